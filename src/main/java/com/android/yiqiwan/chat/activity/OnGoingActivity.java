/*
 * Shows one chat page per ongoing activity in a ViewPager, lets the user put a camera or gallery
 * photo into the current page's group conversation, and refreshes pages when group messages
 * arrive. init sets up an empty adapter, then getData requests "myOngoingChat", parses the reply
 * into Chat objects and builds one OngoingChatView per chat. Those views fill the adapter's view
 * list. Chats, page views and adapter views share one index, and paging, resume, sending and the
 * receiver all rely on it. The receiver is registered in setContentView and unregistered in
 * onDestroy. A photo goes from onClick to a picker, then onActivityResult, then sendPicture.
 */
package com.android.yiqiwan.chat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.applib.utils.CommonUtils;
import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.Chat;
import com.android.general.data.entity.ProductTime;
import com.android.general.data.entity.User;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;
import com.android.yiqiwan.chat.view.OngoingChatView;
import com.android.yiqiwan.task.BaseTask;
import com.android.yiqiwan.view.MyCustomDialog;
import com.zaldavex.library.adapter.ViewPagerAdapter;
import com.zaldavex.library.util.SmartLog;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进行中的聊天页面
 **/
public class OnGoingActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Request codes let onActivityResult tell a camera result from a gallery result.
	 */
	public static final int REQUEST_CODE_CAMERA = 18;// 拍照
	public static final int REQUEST_CODE_LOCAL = 19;// 本地图库
	private ViewPager viewPager;
	// Page序号TextView
	private TextView tv_pagenum;
	private List<OngoingChatView> ongoingViewList;// 页面集合
	private OngoingChatView ongoingView;
	private List<View> views;// 视图集合
	private List<Chat> chats;
	private ViewPagerAdapter adapter;
	/**
	 * Updated only by onPageSelected and read by onResume, so it starts at 0 until the user pages.
	 */
	private int index;// 当前选中的页面的索引
	/**
	 * Set just before the camera is launched, so onActivityResult can find the photo that the
	 * camera wrote to this path.
	 */
	private File cameraFile;// 照片文件
	
	/**
	 * Holds the conversation used by the most recent sendPicture call.
	 */
	EMConversation conversation;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_ongoing);

		// ****************注册消息通知接收器***************************
		msgReceiver = new NewMessageBroadcastReceiver();
		// Listens for the chat SDK's new-message broadcast; priority 4 orders this receiver among
		// receivers of that ordered broadcast.
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		intentFilter.setPriority(4);
		// RECEIVER_NOT_EXPORTED keeps other apps from delivering broadcasts to this receiver.
		registerReceiver(msgReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
		EMChat.getInstance().setAppInited();
	}

	@Override
	public void init() {
		ongoingViewList = new ArrayList<OngoingChatView>();
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		tv_pagenum = (TextView) findViewById(R.id.pagenum);
		views = new ArrayList<View>();
		chats = new ArrayList<Chat>();
		adapter = new ViewPagerAdapter(views);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
		getData();
		// The prompt dialog is shown only while the stored flag is false, and the flag is saved as
		// true right after, so it appears on first use only.
		boolean isFirst = LocalCache.getInstance(this).getIsFirst3();
		if(!isFirst){
		MyCustomDialog dialog = new MyCustomDialog(this,R.drawable.chat_live_prompt,R.style.dialog,0);
			dialog.show();
			LocalCache.getInstance(this).saveIsFirst3(true);
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camera:
			selectPicFromCamera();// 拍照
			break;
		case R.id.photo_album:
			selectPicFromLocal();// 从图库中选择图片
			break;
		}
	}

	private void getData() {
		// 获取本地缓存中保存的用户信息
		User user = LocalCache.getInstance(OnGoingActivity.this).getUserLoginInfo();
		// Without a cached login the token stays null and the request is still sent with it.
		String token = null;
		if (user != null) {
			token = user.getToken();
		}
		new BaseTask(this, token, "myOngoingChat", null) {

			@Override
			protected void onPostExecute(String result) {
				// A null or empty reply is ignored, leaving the pager empty.
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// A missing "code" defaults to -1, so a reply without it is treated as an
						// error and its "codeDesc" (or "") is toasted.
						int error_code = jsonObject.optInt("code", -1);
						String error_message = jsonObject.optString("codeDesc", "");
						if (error_code == 0) {
							// getData is called only from init, so the page and view lists are
							// still empty here and stay index-aligned with chats as they are
							// filled.
							chats.clear();
							chats.addAll(JSONObjectToList(jsonObject));
							if (chats.size() == 0) {
								findViewById(R.id.empty).setVisibility(View.VISIBLE);
							} else {
								// The label starts at the first page, e.g. "1/3" for three chats.
								tv_pagenum.setText("1/" + chats.size());
							}
							for (int i = 0; i < chats.size(); i++) {
								// 加载创建聊天的视图
								ongoingView = new OngoingChatView(OnGoingActivity.this, chats.get(i), i);
								ongoingViewList.add(ongoingView);// 添加到集合
							}
							// 为每个控件添加监听器
							for (int i = 0; i < ongoingViewList.size(); i++) {
								// Every page's camera and album buttons route to this activity's
								// onClick, which acts on whichever page is current.
								ongoingViewList.get(i).getView().findViewById(R.id.camera).setOnClickListener(OnGoingActivity.this);
								ongoingViewList.get(i).getView().findViewById(R.id.photo_album).setOnClickListener(OnGoingActivity.this);
								views.add(ongoingViewList.get(i).getView());
							}
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(OnGoingActivity.this, error_message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						SmartLog.w(OnGoingActivity.this.TAG, "获取正在进行的数据失败", e);
						e.printStackTrace();
					}
				}
			}

		}.run();
	}

	public List<Chat> JSONObjectToList(JSONObject jsonObject) {
		List<Chat> chatList = new ArrayList<Chat>();
		// A missing "ongoing_activities" array gives null, which JSONArrayToList treats as empty.
		JSONArray ongoingActivities = jsonObject.optJSONArray("ongoing_activities");
		JSONArrayToList(ongoingActivities, 0, chatList);
		return chatList;
	}

	/**
	 * Builds Chat objects from each array element and tags each with the given type; missing
	 * string fields become "" and missing numbers -1.
	 */
	public void JSONArrayToList(JSONArray jsonArray, int type, List<Chat> chatList) {
		if (jsonArray == null || jsonArray.length() == 0) {
			return;
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			// Elements that are not JSON objects are skipped.
			if (jsonObject == null)
				continue;
			Chat chat = new Chat();
			chat.setGuid(jsonObject.optString("guid", ""));
			chat.setTitle(jsonObject.optString("title", ""));
			String easemob_group = jsonObject.optString("easemob_group", "");
			chat.setEasemob_group(easemob_group);
			chat.setHead_image(jsonObject.optString("head_image", ""));
			chat.setType(type);// 正在进行
			chat.setStage(jsonObject.optInt("stage", -1));// 待定
			chat.setStage_name(jsonObject.optString("stage_name", ""));
			chat.setIs_joinable(jsonObject.optInt("joinable", -1));// 未结束
			chat.setJoined(jsonObject.optInt("joined", -1));// 未加入
			boolean start_date = jsonObject.has("start_date");
			// If "start_date" is present but not an object, continue drops the whole chat, not
			// just its date; the stop and end dates behave the same way.
			if (start_date) {
				JSONObject startJson = jsonObject.optJSONObject("start_date");
				if (startJson == null)
					continue;
				ProductTime startTime = new ProductTime();
				startTime.setTime(startJson.optLong("time", -1));
				startTime.setDate(startJson.optInt("date", -1));
				startTime.setDay(startJson.optInt("day", -1));
				startTime.setMonth(startJson.optInt("month", -1));
				startTime.setYear(startJson.optInt("year", -1));
				chat.setStart_date(startTime);
			}

			boolean stop_date = jsonObject.has("stop_date");
			if (stop_date) {
				JSONObject stopJson = jsonObject.optJSONObject("stop_date");
				if (stopJson == null)
					continue;
				// Only the start date reads "time"; stop and end dates carry date, day, month and
				// year only.
				ProductTime stopTime = new ProductTime();
				stopTime.setDate(stopJson.optInt("date", -1));
				stopTime.setDay(stopJson.optInt("day", -1));
				stopTime.setMonth(stopJson.optInt("month", -1));
				stopTime.setYear(stopJson.optInt("year", -1));
				chat.setStop_date(stopTime);
			}

			boolean end_date = jsonObject.has("end_date");
			if (end_date) {
				JSONObject endJson = jsonObject.optJSONObject("end_date");
				if (endJson == null)
					continue;
				ProductTime endTime = new ProductTime();// 创建时间对象
				endTime.setDate(endJson.optInt("date", -1));
				endTime.setDay(endJson.optInt("day", -1));
				endTime.setMonth(endJson.optInt("month", -1));
				endTime.setYear(endJson.optInt("year", -1));
				chat.setEnd_date(endTime);
			}
			// The unread count comes from the locally held conversation for the group, and is set
			// only when the chat has a group id.
			if (!TextUtils.isEmpty(easemob_group)) {
				EMConversation conversation = EMChatManager.getInstance().getConversation(easemob_group);
				// ****************获取会话中的消息数************************
				// 更新数据
				chat.setUnread_MsgsCount(conversation.getUnreadMsgCount());
			}
			
			chatList.add(chat);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int pPosition) {
		// 滑动页面更新页签
		index = pPosition;
		// Converts the 0-based position to a 1-based label, e.g. position 1 of 3 chats shows
		// "2/3".
		tv_pagenum.setText((pPosition + 1)+"/"+chats.size());
	}
	
	@Override
	protected void onDestroy() {
		// Balances the registerReceiver call in setContentView.
		unregisterReceiver(msgReceiver);
		msgReceiver = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skips the refresh when no pages exist yet, avoiding get(index) on an empty list.
		if (ongoingViewList.size() > 0) {
			ongoingViewList.get(index).updateUnreadLabel();
			// 获取当前正在进行聊天的群组的easemob_group
			String chatGroupName = chats.get(index).getEasemob_group();
			if (TextUtils.isEmpty(chatGroupName))
				return;
			EMConversation conversation = EMChatManager.getInstance().getConversation(chatGroupName);
			// Only a conversation that has at least one message triggers a refresh of the page's
			// list.
			if (conversation.getLastMessage() != null) {
				// 有消息，更新ListView
				ongoingViewList.get(index).refresh(conversation.getLastMessage());
			}
		}
	}
	
	/**
	 * 拍照
	 */
	public void selectPicFromCamera() {
		if (!CommonUtils.hasSdcard()) {
			String noSdCard = getResources().getString(R.string.sd_card_does_not_exist);
			Toast.makeText(OnGoingActivity.this, noSdCard, Toast.LENGTH_SHORT).show();
			return;
		}

		// The millisecond timestamp gives each capture a distinct file name.
		cameraFile = new File(PathUtil.getInstance().getImagePath(), 
				"yiqiwan" + System.currentTimeMillis() + ".jpg");
		// Creates the image directory so the camera app can write the file there.
		cameraFile.getParentFile().mkdirs();
		// 调转到相机拍照界面
		startActivityForResult(
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
				REQUEST_CODE_CAMERA);
	}
	
	/**
	 * 从图库获取图片
	 */
	public void selectPicFromLocal() {
		Intent intent;
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");

		} else {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		}
		startActivityForResult(intent, REQUEST_CODE_LOCAL);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored.
		if (resultCode == RESULT_OK) {
			// 获取拍照返回的相片
			if (requestCode == REQUEST_CODE_CAMERA) {
				// The camera writes to cameraFile, so the result intent is not read; the file must
				// exist before it is sent.
				if (cameraFile != null && cameraFile.exists())
					sendPicture(cameraFile.getAbsolutePath());// 发送相片
			} else if (requestCode == REQUEST_CODE_LOCAL) {
				// 获取本地图库返回的相片
				if (data != null) {
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						sendPicByUri(selectedImage);
					}
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private void sendPicByUri(Uri selectedImage) {
		// Looks the URI up through the content resolver to get the file path stored in the DATA
		// column.
		Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
		String notFound = getResources().getString(R.string.cant_find_pictures);
		if (cursor != null) {
			boolean found = cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			// An empty cursor or a missing DATA column yields null, which leads to the not-found
			// toast.
			String picturePath = found && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
			cursor.close();

			// The literal text "null" is also treated as no path.
			if (picturePath == null || picturePath.equals("null")) {
				Toast toast = Toast.makeText(OnGoingActivity.this, notFound, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			sendPicture(picturePath);
		} else {
			// With no cursor, the URI's own path is used as a file path.
			File file = new File(selectedImage.getPath());
			if (!file.exists()) {
				Toast toast = Toast.makeText(OnGoingActivity.this, notFound, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;

			}
			sendPicture(file.getAbsolutePath());
		}

	}
	
	
	private void sendPicture(String filePath) {
		// 根据当前页面获取easemob_group
		String toChatUsername = chats.get(viewPager.getCurrentItem()).getEasemob_group();
		if(!TextUtils.isEmpty(toChatUsername)){
			// The image message is added to the local conversation for the current page's group.
			conversation = EMChatManager.getInstance().getConversation(toChatUsername);
			// create and add image message in view
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
			// 群聊，设置chattype,默认是单聊
				message.setChatType(EMMessage.ChatType.GroupChat);

			// For a group message the receipt is the group id.
			message.setReceipt(toChatUsername);
			ImageMessageBody body = new ImageMessageBody(new File(filePath));
			// 发送原图
			body.setSendOriginalImage(true);

			message.addBody(body);
			conversation.addMessage(message);
			// Shows the new message on the current page at once.
			ongoingViewList.get(viewPager.getCurrentItem()).refresh(message);
		}
	}
	
	private NewMessageBroadcastReceiver msgReceiver;
	/**
	 * 新消息广播接收者
	 * 
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		// 消息广播的intent
		@Override
		public void onReceive(Context context, Intent intent) {
			// 主页面收到消息后，主要为了提示未读，实际消息内容需要到chat页面查看
			// 消息id
			abortBroadcast();
			// "msgid" identifies the message to load from EMChatManager, and "from" is the
			// sender's username.
			String msgId = intent.getStringExtra("msgid");
			// 发消息的人的username(userid)
			String username = intent.getStringExtra("from");
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);
			EMChatManager.getInstance().getConversation(username);
			// 如果是群聊消息，获取到group id
			if (message.getChatType() == EMMessage.ChatType.GroupChat) {
				// For group messages the group id is the message's recipient, so every page whose
				// chat has that group id is refreshed.
				username = message.getTo();
				for (int i = 0; i <chats.size(); i++) {
					if(username.equals(chats.get(i).getEasemob_group()))
					ongoingViewList.get(i).refresh(message);
				}
			}

			// Aborting the ordered broadcast keeps lower-priority receivers from getting it.
			abortBroadcast();
			notifyNewMessage(message);

		}
	}

}
