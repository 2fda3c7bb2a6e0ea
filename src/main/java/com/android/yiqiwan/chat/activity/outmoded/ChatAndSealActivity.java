/*
 * Tab host screen for one group chat, with a ChatActivity tab and a SealActivity tab built from a
 * record fetched from the server. setContentView reads groupId, chatType and type from the
 * launching intent and calls getChat, which posts a chatMember request. Its response is parsed
 * into the chat field, and only a response carrying an owner object sends message 1 to the
 * handler, which runs init on the main thread. init sets the title, adds both tabs with intents
 * carrying the group data, picks the starting tab and wires the clicks. Joining posts a
 * joinActivity request and is blocked by the joinClicked flag until that request fails or returns
 * an error.
 */
package com.android.yiqiwan.chat.activity.outmoded;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.Chat;
import com.android.general.data.entity.Owner;
import com.android.general.data.entity.ProductTime;
import com.android.yiqiwan.R;
import com.android.yiqiwan.chat.activity.ChatActivity;
import com.android.yiqiwan.chat.activity.GroupDetailsActivity;
import com.android.yiqiwan.share.ShareActivity;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.activity.IActivity;
import com.zaldavex.library.util.SmartLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进入群聊列表，加载氛围组的内容
 */
public class ChatAndSealActivity extends TabActivity implements IActivity {
	/**
	 * Group id from the launching intent; sent as easemob_group in the chatMember request and
	 * passed to both tab activities.
	 */
	private String groupId;
	private String TAG = "ChatAndSealActivity";
	/**
	 * Null until getChat parses a successful response; init skips all tab setup while it is null,
	 * and the share, details and join clicks read it.
	 */
	private Chat chat; // 频道
	/**
	 * Defaults to 1 when the intent has no extra; it is only forwarded to ChatActivity.
	 */
	private int chatType;
	/**
	 * Picks the starting tab: 0 is chat and 1 is seal. The default -1, or any other value, leaves
	 * the tab host on the first tab added.
	 */
	private int type;
	//是否点击
	private boolean joinClicked;
	private TextView tv_title; // 标题
	// 数据加载完成后初始化页面
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				init();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only the layout and the data request happen here. init waits for the handler's message
		// 1, so the buttons have no listeners until the group data has arrived.
		super.onCreate(savedInstanceState);
		setContentView();
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_chat_tabhost);
		// Keeps the soft keyboard hidden when the screen first appears.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// 获取群id
		groupId = getIntent().getStringExtra("groupId");
		// 获取chatType
		chatType = getIntent().getIntExtra("chatType", 1);
		// 获取type
		type = getIntent().getIntExtra("type", -1);
		//获取chat的数据
		getChat();
	}
	@Override
	public void init() {
		// 点击事件
		findViewById(R.id.back).setOnClickListener(ChatAndSealActivity.this);
		findViewById(R.id.container_to_group).setOnClickListener(this);
		findViewById(R.id.share).setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.title);
		if (null != chat) {
			tv_title.setText(chat.getTitle());
			// --------------tabhost------------------
			TabHost tabHost = getTabHost();
			// Each tab's content is an activity intent, so ChatActivity and SealActivity run
			// embedded inside this TabActivity.
			Intent chatIntent = new Intent(this, ChatActivity.class);
			chatIntent.putExtra("chat", chat);
			// 传chatType
			chatIntent.putExtra("chatType", chatType);
			// 传群id
			chatIntent.putExtra("groupId", groupId);
			View chatIndicator = LayoutInflater.from(this).inflate(R.layout.tab_chat,
					null);
			tabHost.addTab(tabHost.newTabSpec("群聊").setIndicator(chatIndicator)
					.setContent(chatIntent));
			Intent sealIntent = new Intent(this, SealActivity.class);
			// getChat sets the owner before it sends message 1, so getOwner() is set whenever init
			// reaches this line.
			sealIntent.putExtra("owner_guid",chat.getOwner().getUserGuid());
			SmartLog.i(TAG, chat.getOwner().getUserGuid());
			// 传群id
			sealIntent.putExtra("groupId", groupId);
			View sealIndicator = LayoutInflater.from(this).inflate(R.layout.tab_seal,
					null);
			tabHost.addTab(tabHost.newTabSpec("直播图记").setIndicator(sealIndicator)
					.setContent(sealIntent));
			if (type == 0) {
				tabHost.setCurrentTab(0);
			} else if (type == 1) {
				tabHost.setCurrentTab(1);
			}
			// The join bar is made visible only when the server reported in_group as false.
			if (!chat.isIn_group()) {
				findViewById(R.id.ll_join_group).setVisibility(View.VISIBLE);
			}
			// The listener is attached even when the join bar stays hidden. The click is guarded
			// by joinClicked.
			findViewById(R.id.join_group).setOnClickListener(this);
			// -------------------------------------
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// The share and group-details listeners are attached only in init, which runs after chat
		// is assigned, so chat is set when these clicks arrive.
		case R.id.share:
			Intent shareIntent = new Intent(this,ShareActivity.class);
			shareIntent.putExtra("id", chat.getGuid());
			startActivity(shareIntent);
			break;
		case R.id.container_to_group:// 进入群信息列表
			Intent intent = new Intent(this, GroupDetailsActivity.class);
			intent.putExtra("chat", chat);
			// Request code 0 links this call to onActivityResult, which closes this screen with
			// RESULT_OK when the details screen returns RESULT_OK.
			startActivityForResult(intent, 0);
			break;
		case R.id.join_group:
			//防止反复点击只能生效一次
			if(!joinClicked){
				//加群
				joinGroup(chat);
				joinClicked = true;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; for request 0 the OK is passed on to the caller and
		// this screen finishes.
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {
				setResult(RESULT_OK);
				finish();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 获取频道的info
	 */
	private void getChat() {
		try {
			// The request body is {easemob_group: groupId}, and the token comes from the cached
			// login.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("easemob_group",groupId);
			String token = LocalCache.getInstance(this).getUserLoginInfo().getToken();
			BaseTask baseTask = new BaseTask(this, token, "chatMember", jsonObject){
				@Override
				protected void onPostExecute(String result) {
					// A null response does nothing, so no tabs are built.
					if(result != null){
						try {
							JSONObject resultObject = new JSONObject(result);
							// Code 0 means success; a missing code reads as -1, takes the error
							// branch and shows codeDesc in a toast.
							int error_code = resultObject.optInt("code", -1);
							String error_message = resultObject.optString("codeDesc", "");
							if (error_code == 0) {
								// chat is assigned before the owner check, so a response without
								// an owner leaves a partly filled chat and init never runs.
								chat = new Chat();
								//频道的guid
								chat.setGuid(resultObject.optString("guid", ""));
								//频道的title
								chat.setTitle(resultObject.optString("title", ""));
								//群组id
								String easemob_group = resultObject.optString("easemob_group", "");
								chat.setEasemob_group(easemob_group);
								//是否是成员 
								chat.setIn_group(resultObject.optBoolean("in_group", false));
								//是否可以加群
								chat.setIs_joinable(resultObject.optInt("joinable", -1));
								//是否加入
								chat.setJoined(resultObject.optInt("joined", -1));
								chat.setHead_image(resultObject.optString("head_image",""));
								//拍摄状态
								chat.setStage(resultObject.optInt("stage", -1));
								//拍摄阶段名
								chat.setStage_name(resultObject.optString("stage_name",""));
								JSONObject ownerObject = resultObject.optJSONObject("owner");
								// 只有拿到群主信息时才初始化页面
								if (ownerObject != null) {
									Owner owner = new Owner();
									owner.setNickName(ownerObject.optString("user_name",""));
									owner.setHeadImage(ownerObject.optString("head_image",""));
									owner.setGrade(ownerObject.optString("grade",""));
									owner.setUserGuid(ownerObject.optString("user_guid",""));
									chat.setOwner(owner);
									//start_date
									boolean start_date = resultObject.has("start_date");
									if (start_date) {
										JSONObject startDateObject = resultObject.optJSONObject("start_date");
										if (startDateObject != null) {
											ProductTime startDate = new ProductTime();
											startDate.setTime(startDateObject.optLong("time", -1));
											startDate.setDate(startDateObject.optInt("date", -1));
											startDate.setDay(startDateObject.optInt("day", -1));
											startDate.setMonth(startDateObject.optInt("month", -1));
											startDate.setYear(startDateObject.optInt("year", -1));
											chat.setStart_date(startDate);
										}
									}
									//stop_date
									boolean stop_date = resultObject.has("stop_date");
									if (stop_date) {
										JSONObject stopDateObject = resultObject.optJSONObject("stop_date");
										if (stopDateObject != null) {
											ProductTime stopDate = new ProductTime();
											stopDate.setDate(stopDateObject.optInt("date", -1));
											stopDate.setDay(stopDateObject.optInt("day", -1));
											stopDate.setMonth(stopDateObject.optInt("month", -1));
											stopDate.setYear(stopDateObject.optInt("year", -1));
											chat.setStop_date(stopDate);
										}
									}
									//end_date
									boolean end_date = resultObject.has("end_date");
									if (end_date) {
										JSONObject endDateObject = resultObject.optJSONObject("end_date");
										if (endDateObject != null) {
											ProductTime endDate = new ProductTime();
											endDate.setDate(endDateObject.optInt("date", -1));
											endDate.setDay(endDateObject.optInt("day", -1));
											endDate.setMonth(endDateObject.optInt("month", -1));
											endDate.setYear(endDateObject.optInt("year", -1));
											chat.setEnd_date(endDate);
										}
									}
									// Sent after every field is set, so init sees the whole
									// record.
									handler.sendEmptyMessage(1);
								}
							}else {
								Toast.makeText(ChatAndSealActivity.this, error_message, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							SmartLog.w(TAG, "获取群聊item失败", e);
							e.printStackTrace();
						}
					}
				}
			};
			// run() starts the request; the surrounding catch only covers building the request
			// body.
			baseTask.run();
		} catch (JSONException e) {
			SmartLog.w(TAG, "获取群聊item失败", e);
			e.printStackTrace();
		}
	} 
	
	/**
	 * 加群
	 */
	private void joinGroup(Chat chat) {
		// The body pairs the cached user's guid with the easemob_group from the server response,
		// not with groupId from the intent.
		String user_guid = LocalCache.getInstance(this).getUserLoginInfo().getUserGuid();
		String token = LocalCache.getInstance(this).getUserLoginInfo().getToken();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("user_guid", user_guid);
			jsonObject.put("easemob_group", chat.getEasemob_group());
			BaseTask joinTask = new BaseTask(this, token, "joinActivity", jsonObject) {

				@Override
				protected void onPostExecute(String result) {
					// A failed request (null result) lets the button be tapped again, as an error does.
					if (result == null) {
						joinClicked = false;
						return;
					}
					try {
						JSONObject jsonObject = new JSONObject(result);
						int error_code = jsonObject.optInt("code", -1);
						String error_message = jsonObject.optString("codeDesc", "");
						// On success the join bar is hidden, ChatActivity's static showBottom is
						// called and an image toast appears. joinClicked stays true, so further
						// taps do nothing.
						if (error_code == 0) {
							// 隐藏
							findViewById(R.id.ll_join_group).setVisibility(View.GONE);
							//显示
							ChatActivity.showBottom();
							showToast();
						}else{
							//可以再次点击
							joinClicked = false;
							Toast.makeText(ChatAndSealActivity.this, error_message, Toast.LENGTH_SHORT).show();
							
						}	
					} catch (JSONException e) {
						SmartLog.w("JoinGroupAdapter", "加群失败", e);
						e.printStackTrace();
					}	
				}
			};
			joinTask.run();
		}catch (JSONException e) {
			SmartLog.w("JoinGroupAdapter", "加群失败", e);
			e.printStackTrace();
		}
	}
	/**
	 * 加群成功提示
	 */
	private void showToast() {
		// Builds a centered toast whose view is a plain LinearLayout holding a single image
		// instead of text.
		Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        LinearLayout layout = new LinearLayout(this);
        ImageView iv = new ImageView(this);
        iv.setImageResource(R.drawable.join_group_success);
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        layout.addView(iv);
        toast.setDuration(1000);
        toast.setView(layout);
        toast.show();
	}
}
