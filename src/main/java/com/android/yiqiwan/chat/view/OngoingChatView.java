package com.android.yiqiwan.chat.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.Chat;
import com.android.general.data.entity.User;
import com.android.yiqiwan.R;
import com.android.yiqiwan.YQWApplication;
import com.android.yiqiwan.chat.activity.ChatActivity;
import com.android.yiqiwan.chat.activity.outmoded.ChatAndSealActivity;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.util.NumberFormatTest;
import com.zaldavex.library.util.SmartLog;
import com.zaldavex.library.widget.SelectableRoundedImageView;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OngoingChatView implements View.OnClickListener {
	private Activity context;
	private Chat chat;
	private SelectableRoundedImageView iv_icon;
	private TextView tv_content;
	private TextView tv_date;
	private TextView tv_days;
	private TextView tv_day;
	private TextView tv_month;
	private TextView tv_title;
	private TextView tv_unread_messages_num;
	private TextView tv_group_number;
	private View convertView;
	private int index;
	private List<User> userList = new ArrayList<User>(); // 参与者
	private LinearLayout ll_bg;
	private String easemob_group; // 群聊id
	
	public OngoingChatView(Activity context,Chat chat, int index) {
		super();
		this.context = context;
		this.chat = chat;
		this.index = index;
		init();
	}
	
	public void init(){
		convertView = LayoutInflater.from(context).inflate(R.layout.view_ongoing_chat, null);
		iv_icon = (SelectableRoundedImageView) convertView.findViewById(R.id.head_img);
		tv_days = (TextView) convertView.findViewById(R.id.days);
		tv_day = (TextView) convertView.findViewById(R.id.day);
		tv_month = (TextView) convertView.findViewById(R.id.month);
		tv_date = (TextView) convertView.findViewById(R.id.date);
		tv_title = (TextView) convertView.findViewById(R.id.title);
		tv_content = (TextView) convertView.findViewById(R.id.content);
		tv_content.setOnClickListener(this);
		tv_group_number = (TextView) convertView.findViewById(R.id.group_number);
		tv_unread_messages_num = (TextView) convertView.findViewById(R.id.unread_messages_num);
		ll_bg = (LinearLayout) convertView.findViewById(R.id.ll);
		
		long time = System.currentTimeMillis();
		Date date = new Date(time);
		
		int days = (int)((time - chat.getStart_date().getTime()) / (1000 * 60 * 60 * 24)) +1;
		tv_days.setText("DAY " + days);
		tv_date.setText(date.getDate()+"");
		if(date.getDay()==0){
			tv_day.setText("星期日");
		}else{
			tv_day.setText("星期" + NumberFormatTest.formatInteger(date.getDay()));
		}
		tv_month.setText((date.getMonth() + 1) + "月");
		tv_title.setText(chat.getTitle());
		easemob_group = chat.getEasemob_group();
		tv_group_number.setText("群号：" + easemob_group);
		YQWApplication.displayUriImage(chat.getHead_image(), iv_icon, R.drawable.head_img_nomal);
		iv_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv_icon.setOval(true);
		
		if(index % 2 == 0){
			ll_bg.setBackgroundResource(R.drawable.chat_activitying_background1);
		}else{
			ll_bg.setBackgroundResource(R.drawable.chat_activitying_background2);
		}
		
		if(chat.getJoined()==0){
			((ImageView) convertView.findViewById(R.id.is_live_ring)).setImageResource(R.drawable.live_ring);
		}else{
			((ImageView) convertView.findViewById(R.id.is_live_ring)).setImageResource(R.drawable.sigup_ring);
		}
		getUserList();
	}
	

	@Override
	public void onClick(View v) {
		Intent intent;
		
		if(chat.getJoined()==0){
			intent = new Intent(context, ChatAndSealActivity.class);
		}else{
			intent = new Intent(context, ChatActivity.class);
			intent.putExtra("type", 1);
		}
		
		intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
		intent.putExtra("chat", chat);
		intent.putExtra("groupId", easemob_group);
		switch (v.getId()) {
		case R.id.content:
			context.startActivity(intent);
			break;

		default:
			break;
		}
		
	}
	

	public View getView() {
		return convertView;
	}

	public void refresh(final EMMessage message) {
		String groupId = message.getTo();
		if(groupId.equals(chat.getEasemob_group())){
			for(int i=0;i<userList.size();i++){
				User user = userList.get(i);
				if(message.getFrom().equals(user.getUserEasemobName())){
					YQWApplication.displayUriImage(user.getHeadImage(), iv_icon, R.drawable.head_img_nomal);
					iv_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
					iv_icon.setOval(true);
					tv_content.setText(getMessageDigest(message));
					EMConversation conversation = EMChatManager.getInstance().getConversation(groupId);
					chat.setUnread_MsgsCount(conversation.getUnreadMsgCount());
					if (chat.getUnread_MsgsCount() > 0) {
						tv_unread_messages_num.setVisibility(View.VISIBLE);
						tv_unread_messages_num.setText(String.valueOf(chat.getUnread_MsgsCount()));
					} else {
						tv_unread_messages_num.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	public void updateUnreadLabel() {
		tv_unread_messages_num.setVisibility(View.GONE);
	}
	
	public void getUserList() {
		String token = LocalCache.getInstance(context).getUserLoginInfo()
				.getToken();
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("easemob_group", chat.getEasemob_group());
			new BaseTask(context, token, "chatMember", jsonObject) {
				@Override
				protected void onPostExecute(String result) {

					if (result != null) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							int error_code = jsonObject.optInt("code", -1);
							String error_message = jsonObject.optString(
									"codeDesc", "");
							if (error_code == 0) {
								userList = new ArrayList<User>();

								JSONObject ownerObject = jsonObject
										.optJSONObject("owner");
								User owner = new User();
								owner.setHeadImage(ownerObject.optString(
										"head_image", ""));
								owner.setNickName(ownerObject.optString(
										"user_name", ""));
								owner.setUserEasemobName(ownerObject.optString("easemob_user_name", ""));
								chat.setOwner(owner);
								userList.add(owner);

								JSONArray jsonArray = jsonObject
										.optJSONArray("participator");
								if (jsonArray != null && jsonArray.length() > 0) {
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject participatorObject = jsonArray
												.optJSONObject(i);
										if (participatorObject != null) {
											User user = new User();
											user.setHeadImage(participatorObject
													.optString("head_image", ""));
											user.setNickName(participatorObject
													.optString("user_name", ""));
											user.setUserEasemobName(participatorObject
													.optString(
															"easemob_user_name",
															""));
											userList.add(user);
										}
									}
								}
								
								if (!TextUtils.isEmpty(easemob_group)) {
									EMConversation conversation = EMChatManager.getInstance().getConversation(easemob_group);
									if (conversation.getLastMessage() != null) {
										refresh(conversation.getLastMessage());
									}
								}
							} else {
								Toast.makeText(context, error_message,
										Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							SmartLog.w("OngoingView", "获取群聊列表失败", e);
							e.printStackTrace();
						}
					}

				}

			}.run();
		} catch (JSONException e) {
			SmartLog.w("OngoingView", "获取群聊列表失败", e);
			e.printStackTrace();
		}

	}
	
	public String getMessageDigest(EMMessage message) {
		String digest = "";
		switch (message.getType()) {
		case LOCATION: // 位置消息
			if (message.direct == EMMessage.Direct.RECEIVE) {
				digest = getString(context, R.string.location_recv);
				digest = String.format(digest, message.getFrom());
				return digest;
			} else {
				digest = getString(context, R.string.location_prefix);
			}
			break;
		case IMAGE: // 图片消息
			ImageMessageBody imageBody = (ImageMessageBody) message.getBody();
			digest = getString(context, R.string.picture) + imageBody.getFileName();
			break;
		case VOICE:// 语音消息
			digest = getString(context, R.string.voice);
			break;
		case VIDEO: // 视频消息
			digest = getString(context, R.string.video);
			break;
		case TXT: // 文本消息
			if (!message.getBooleanAttribute("is_voice_call", false)) {
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				digest = txtBody.getMessage();
			} else {
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				digest = getString(context, R.string.voice_call) + txtBody.getMessage();
			}
			break;
		case FILE: // 普通文件消息
			digest = getString(context, R.string.file);
			break;
		default:
			System.err.println("error, unknow type");
			return "";
		}

		return digest;
	}
	
	String getString(Context context, int resId) {
		return context.getResources().getString(resId);
	}
}
