/*
 * Shows each ongoing activity the user is in as one page of a ViewPager, with a chat view on each
 * page, and lets the user add a photo to the group chat of the page being shown. init builds the
 * pager and calls getData. The request's callback parses the reply through JSONObjectToList and
 * JSONArrayToList into chats. It then builds one OngoingChatView and one page View per chat, so
 * chats, ongoingViewList and views share positions. Page position then picks the chat:
 * onPageSelected keeps it in index for onResume, while sendPicture reads the pager's current item.
 * A new-message receiver registered in setContentView refreshes the matching pages and is
 * unregistered in onDestroy.
 */
package com.android.yiqiwan.chat.activity.outmoded;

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
import com.android.general.data.entity.Owner;
import com.android.general.data.entity.ProductTime;
import com.android.general.data.entity.User;
import com.android.yiqiwan.R;
import com.android.yiqiwan.BaseActivity;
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
 * 正在进行
 */
public class OnGoingActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private ViewPagerAdapter adapter;
	private List<View> views;
	/**
	 * Created and registered in setContentView and unregistered in onDestroy, so it only gets
	 * messages while this screen exists.
	 */
	private NewMessageBroadcastReceiver msgReceiver;
	/**
	 * One entry per page, in pager order; position i here matches position i in ongoingViewList
	 * and views.
	 */
	private List<Chat> chats;
	private OngoingChatView ongoingView;
	private List<OngoingChatView> ongoingViewList;
	/**
	 * Position of the last page selected by swiping, read by onResume; it stays 0 until
	 * onPageSelected first runs.
	 */
	private int index;
	private TextView tv_pagenum;//当前页码

	@Override
	public void setContentView() {
		setFinishScrollLeft(false);
		setContentView(R.layout.activity_ongoing);
		// 注册群聊相关的listener
				msgReceiver = new NewMessageBroadcastReceiver();
				IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
				// Priority orders this receiver among others for the same ordered broadcast;
				// because onReceive calls abortBroadcast, receivers of lower priority do not get
				// the message when the broadcast is ordered.
				intentFilter.setPriority(4);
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
		// Runs while the adapter still has no pages; pages appear only after the request's
		// callback fills views and notifies the adapter.
		getData();
		// First-run flag: while it is unset, a one-time prompt dialog is shown and the flag saved,
		// so later launches skip the dialog.
		boolean isFirst = LocalCache.getInstance(this).getIsFirst3();
		if(!isFirst){
			MyCustomDialog dialog = new MyCustomDialog(this, R.drawable.chat_live_prompt, R.style.dialog, 0);
			dialog.show();
			LocalCache.getInstance(this).saveIsFirst3(true);
		}
	}

	private void getData() {
		User user = LocalCache.getInstance(this).getUserLoginInfo();
		// With no logged-in user the task still runs, with a null token.
		String token = null;
		if (user != null) {
			token = user.getToken();
		}
		BaseTask task = new BaseTask(this, token, "myOngoingChat", null) {

			@Override
			protected void onPostExecute(String result) {
				// A null or empty result leaves the screen as it is and shows no message.
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int error_code = jsonObject.optInt("code", -1);
						String error_message = jsonObject.optString("codeDesc", "");
						if (error_code == 0) {
							// chats is replaced here, but ongoingViewList and views are only
							// appended to, so the pages stay in step only because getData runs
							// once, from init.
							chats.clear();
							chats.addAll(JSONObjectToList(jsonObject));
							// With no chats the empty view is shown and the page label is left
							// unset; otherwise the label starts at the first page, e.g. 3 chats
							// give "1/3".
							if(chats.size()==0){
								findViewById(R.id.empty).setVisibility(View.VISIBLE);
							}else{
								tv_pagenum.setText("1/"+chats.size());
							}
							for (int i = 0; i < chats.size(); i++) {
								ongoingView = new OngoingChatView(OnGoingActivity.this,chats.get(i),i);
								ongoingViewList.add(ongoingView);
							}
							for (int j = 0; j < ongoingViewList.size(); j++) {
								// The buttons on every page go to this activity's onClick; which
								// chat gets the picture is decided later from the pager's current
								// item.
								ongoingViewList.get(j).getView().findViewById(R.id.camera).setOnClickListener(OnGoingActivity.this);
								ongoingViewList.get(j).getView().findViewById(R.id.photo_album).setOnClickListener(OnGoingActivity.this);
								views.add(ongoingViewList.get(j).getView());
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

		};
		task.run();
	}

	/**
	 * A missing or non-array "ongoing_activities" value gives an empty list, which getData shows
	 * as the empty state.
	 */
	public List<Chat> JSONObjectToList(JSONObject jsonObject) {
		List<Chat> chats = new ArrayList<Chat>();
		JSONArray ongoingActivities = jsonObject.optJSONArray("ongoing_activities");
		JSONArrayToList(ongoingActivities, 0, chats);
		return chats;
	}

	/**
	 * Appends one Chat per element of jsonArray that is an object, tagged with type; other
	 * elements are skipped. Missing text fields default to "" and missing numbers to -1, and every
	 * chat is marked as in the group.
	 */
	public void JSONArrayToList(JSONArray jsonArray, int type, List<Chat> chats) {
		if (jsonArray != null && jsonArray.length() != 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject itemObject = jsonArray.optJSONObject(i);
				if (itemObject != null) {
					Chat chat = new Chat();
					chat.setGuid(itemObject.optString("guid", ""));
					chat.setTitle(itemObject.optString("title", ""));

					String easemob_group = itemObject.optString("easemob_group", "");
					chat.setEasemob_group(easemob_group );
					chat.setHead_image(itemObject.optString("head_image", ""));
					chat.setType(type);
					chat.setStage(itemObject.optInt("stage", -1));
					chat.setStage_name(itemObject.optString("stage_name", ""));
					chat.setIs_joinable(itemObject.optInt("joinable", -1));
					chat.setJoined(itemObject.optInt("joined", -1));
					chat.setIn_group(true);
					Owner owner = new Owner();
					owner.setUserGuid(itemObject.optString("owner_guid", ""));
					chat.setOwner(owner);

					// start_date
					boolean hasStartDate = itemObject.has("start_date");
					// An absent key leaves the date unset. A key that is present but not an
					// object, e.g. null, makes continue drop the whole item and not just the date;
					// the same holds for stop_date and end_date.
					if (hasStartDate) {
						JSONObject startDateObject = itemObject.optJSONObject("start_date");
						if (startDateObject == null) {
							continue;
						} else {
							ProductTime startDate = new ProductTime();
							startDate.setTime(startDateObject.optLong("time", -1));
							startDate.setDate(startDateObject.optInt("date", -1));
							startDate.setDay(startDateObject.optInt("day", -1));
							startDate.setMonth(startDateObject.optInt("month", -1));
							startDate.setYear(startDateObject.optInt("year", -1));
							chat.setStart_date(startDate);
						}
					}

					// stop_date
					boolean hasStopDate = itemObject.has("stop_date");
					if (hasStopDate) {
						JSONObject stopDateObject = itemObject.optJSONObject("stop_date");
						if (stopDateObject == null) {
							continue;
						} else {
							// Unlike start_date, no time field is read for stop_date or end_date.
							ProductTime stopDate = new ProductTime();
							stopDate.setDate(stopDateObject.optInt("date", -1));
							stopDate.setDay(stopDateObject.optInt("day", -1));
							stopDate.setMonth(stopDateObject.optInt("month", -1));
							stopDate.setYear(stopDateObject.optInt("year", -1));
							chat.setStop_date(stopDate);
						}
					}

					// end_date
					boolean hasEndDate = itemObject.has("end_date");
					if (hasEndDate) {
						JSONObject endDateObject = itemObject.optJSONObject("end_date");
						if (endDateObject == null) {
							continue;
						} else {
							ProductTime endDate = new ProductTime();
							endDate.setDate(endDateObject.optInt("date", -1));
							endDate.setDay(endDateObject.optInt("day", -1));
							endDate.setMonth(endDateObject.optInt("month", -1));
							endDate.setYear(endDateObject.optInt("year", -1));
							chat.setEnd_date(endDate);
						}
					}
					//群消息
					if(!TextUtils.isEmpty(easemob_group)){
						// The unread count comes from the SDK's local conversation for the group
						// at parse time; chats without a group keep the Chat default.
						EMConversation conversation = EMChatManager.getInstance().getConversation(easemob_group);
		                chat.setUnread_MsgsCount(conversation.getUnreadMsgCount());
					}
					
					chats.add(chat);
				}
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int selId) {
		index  = selId;
		// The label is 1-based: selecting position 0 of 4 chats shows "1/4".
		tv_pagenum.setText(selId+1+"/"+chats.size());
	}
	
	/**
	 * 新消息广播接收者
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			abortBroadcast();
			// 消息id
			String msgId = intent.getStringExtra("msgid");
			// 发消息的人的username(userid)
			String username = intent.getStringExtra("from");
			// 收到这个广播的时候，message已经在db和内存里了，可以通过id获取mesage对象
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);
			EMConversation conversation = EMChatManager.getInstance().getConversation(username);
			
			// Only group messages update pages. The group id is the message's recipient, and every
			// page whose chat has that group gets the message. Other chat types only reach
			// notifyNewMessage.
			if(message.getChatType() == EMMessage.ChatType.GroupChat){//判断如果是群聊
				username = message.getTo();//群的guid
				for(int i = 0 ; i <chats.size() ; i++){
				String easemobGroup = chats.get(i).getEasemob_group();
				if(username.equals(easemobGroup)){
					ongoingViewList.get(i).refresh(message);//刷新该活动的View
				}	
				}
			}
			abortBroadcast();
			// 提示新消息
			notifyNewMessage(message);
		}
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(msgReceiver);
		msgReceiver = null;
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// Only the page at index is refreshed; with no pages loaded, nothing happens before
		// super.onResume.
		if(ongoingViewList.size()>0){
			ongoingViewList.get(index).updateUnreadLabel();
			String easemobGroup = chats.get(index).getEasemob_group();
			if(!TextUtils.isEmpty(easemobGroup)){
				EMConversation conversation =EMChatManager.getInstance().getConversation(easemobGroup);
				// Pushes the group's latest local message into the page, so messages that arrived
				// while the screen was hidden are shown.
				if(conversation.getLastMessage()!=null){
					ongoingViewList.get(index).refresh(conversation.getLastMessage());
				}
			}
		}
		super.onResume();
	}

	/**
	 * Request codes tell camera results from gallery results in onActivityResult.
	 */
	public static final int REQUEST_CODE_CAMERA = 18;
	public static final int REQUEST_CODE_LOCAL = 19;
	/**
	 * Target file of the last camera launch; onActivityResult uses it only if the camera actually
	 * wrote it.
	 */
	private File cameraFile;
	EMConversation conversation;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camera:
			selectPicFromCamera();
			break;
		case R.id.photo_album://相册
			selectPicFromLocal();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, and super.onActivityResult is only called for
		// RESULT_OK.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_CAMERA) { // 发送照片
				if (cameraFile != null && cameraFile.exists())
					sendPicture(cameraFile.getAbsolutePath());
			} else if (requestCode == REQUEST_CODE_LOCAL) { // 发送本地图片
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

	/**
	 * 照相获取图片
	 */
	public void selectPicFromCamera() {
		if (!CommonUtils.hasSdcard()) {
			String noSdCard = getResources().getString(R.string.sd_card_does_not_exist);
			Toast.makeText(this, noSdCard, Toast.LENGTH_SHORT).show();
			return;
		}
		// A timestamped name under the chat SDK's image directory gives each capture a new file;
		// mkdirs creates the directory when it is missing.
		cameraFile = new File(PathUtil.getInstance().getImagePath(), "yiqiwan" + System.currentTimeMillis() + ".jpg");
		cameraFile.getParentFile().mkdirs();
		startActivityForResult(
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
				REQUEST_CODE_CAMERA);
	}

	/**
	 * 选择图片
	 */
	public void selectPicFromLocal() {
		Intent intent;
		// Below API 19 the generic content picker, filtered to images, is used; from 19 on, the
		// user picks from the external images list directly.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");

		} else {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, REQUEST_CODE_LOCAL);
	}
	/**
	 * 根据图库图片uri发送图片
	 * 
	 * @param selectedImage
	 */
	private void sendPicByUri(Uri selectedImage) {

		// Resolves the gallery URI to a file path through the DATA column. With no row, no such
		// column, or a value that is null or the text "null", a centred toast is shown and nothing
		// is sent. When the resolver returns no cursor, the URI's path is tried as a plain file.
		Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
		String notFound = getResources().getString(R.string.cant_find_pictures);
		if (cursor != null) {
			boolean found = cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			String picturePath = found && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
			cursor.close();
			if (picturePath == null || picturePath.equals("null")) {
				Toast toast = Toast.makeText(this, notFound, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			sendPicture(picturePath);
		} else {
			File file = new File(selectedImage.getPath());
			if (!file.exists()) {
				Toast toast = Toast.makeText(this, notFound, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;

			}
			sendPicture(file.getAbsolutePath());
		}

	}

	private void sendPicture(final String filePath) {
		// The target is the chat on the page now shown; a chat with no group id is skipped without
		// any message.
		String toChatUsername =chats.get(viewPager.getCurrentItem()).getEasemob_group();
		if(TextUtils.isEmpty(toChatUsername)){
			return;
		}
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		// create and add image message in view
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
		message.setChatType(EMMessage.ChatType.GroupChat);
		message.setReceipt(toChatUsername);
		ImageMessageBody body = new ImageMessageBody(new File(filePath));
		// 发送原图
		body.setSendOriginalImage(true);
		message.addBody(body);
		conversation.addMessage(message);
		ongoingViewList.get(viewPager.getCurrentItem()).refresh(message);
	}
}
