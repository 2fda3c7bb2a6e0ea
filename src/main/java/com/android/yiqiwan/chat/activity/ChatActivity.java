package com.android.yiqiwan.chat.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.applib.utils.UserUtils;
import com.android.general.data.entity.Chat;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;
import com.android.yiqiwan.YQWApplication;
import com.zaldavex.library.adapter.BaseAdapter;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊页面：the group's conversation, newest message last, and a text box to send to it. Only
 * members see the text box; a member who joins on the screen gets it through showBottom().
 * Extras: "chat", "chatType" (2 is a group chat), "groupId", and "type" 1 when the screen is
 * opened on its own rather than as a tab of ChatAndSealActivity.
 */
public class ChatActivity extends BaseActivity {
	public static final int CHATTYPE_GROUP = 2;
	/** The chat screen on show, for showBottom. */
	private static ChatActivity current;

	private Chat chat;
	private int chatType;
	private String toChatUsername;
	private ListView listView;
	private EditText et_sendmessage;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private MessageAdapter adapter;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_chat);
	}

	@Override
	public void init() {
		// The newest screen takes over showBottom(). onDestroy clears current only if it is still
		// this screen, so closing an older screen leaves a newer one in place.
		current = this;
		chat = (Chat) getIntent().getSerializableExtra("chat");
		// Only CHATTYPE_GROUP marks sent messages as group chat. Any other value leaves the chat
		// type as createSendMessage set it.
		chatType = getIntent().getIntExtra("chatType", 1);
		toChatUsername = getIntent().getStringExtra("groupId");
		// The default of -1 means a missing extra counts as the tab case, with no title bar.
		if (getIntent().getIntExtra("type", -1) == 1) {
			findViewById(R.id.title_bar).setVisibility(View.VISIBLE);
			findViewById(R.id.back).setOnClickListener(this);
			if (chat != null) {
				((TextView) findViewById(R.id.title)).setText(chat.getTitle());
			}
		}
		// Members of the group: those in it, and those who signed up for its play.
		if (chat != null && (chat.isIn_group() || chat.getJoined() > 0)) {
			findViewById(R.id.bar_bottom).setVisibility(View.VISIBLE);
		}
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		findViewById(R.id.btn_send).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.list);
		adapter = new MessageAdapter(this, messages);
		listView.setAdapter(adapter);
	}

	/**
	 * Shows the text box of the chat screen on show, once its user has joined the group.
	 */
	public static void showBottom() {
		// This touches views, so it must be called on the main thread. It does nothing when no
		// chat screen is open.
		if (current != null) {
			current.findViewById(R.id.bar_bottom).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so messages that arrived while the screen was away are shown
		// and marked as read.
		refresh();
	}

	@Override
	protected void onDestroy() {
		if (current == this) {
			current = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_send:
			sendText(et_sendmessage.getText().toString());
			break;
		}
	}

	/**
	 * Shows the conversation again, every message now read.
	 */
	private void refresh() {
		// Without a groupId nothing is loaded and the list stays empty. sendText ignores input
		// too.
		if (TextUtils.isEmpty(toChatUsername)) {
			return;
		}
		EMConversation conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		conversation.resetUnreadMsgCount();
		messages.clear();
		messages.addAll(conversation.getAllMessages());
		adapter.notifyDataSetChanged();
		// Scrolls to the newest message. With no messages the position is -1.
		listView.setSelection(messages.size() - 1);
	}

	private void sendText(String content) {
		// Text that is only whitespace is not sent. Other text is sent as typed, untrimmed.
		if (TextUtils.isEmpty(content.trim()) || TextUtils.isEmpty(toChatUsername)) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		if (chatType == CHATTYPE_GROUP) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.setReceipt(toChatUsername);
		message.addBody(new TextMessageBody(content));
		EMChatManager.getInstance().getConversation(toChatUsername).addMessage(message);
		// The box is cleared before the reload, so the list shows the new message while the box is
		// empty.
		et_sendmessage.setText("");
		refresh();
	}

	/**
	 * One row a message: who sent it, and its text or picture.
	 */
	private static class MessageAdapter extends BaseAdapter<EMMessage> {
		MessageAdapter(Context context, List<EMMessage> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled, so every view below is set on each call. Otherwise a reused
				// row would show the previous message.
				convertView = LayoutInflater.from(context).inflate(R.layout.row_chat_message, null);
			}
			EMMessage message = list.get(position);
			TextView tv_userid = (TextView) convertView.findViewById(R.id.tv_userid);
			TextView tv_chatcontent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			ImageView iv_picture = (ImageView) convertView.findViewById(R.id.iv_sendPicture);
			// My own messages show the "me" label. Everyone else's show the nickname UserUtils has
			// for the sender.
			tv_userid.setText(message.direct == EMMessage.Direct.SEND ? context.getString(R.string.main_me)
					: UserUtils.getUserInfo(message.getFrom()).getNickName());
			boolean picture = message.getType() == EMMessage.Type.IMAGE;
			tv_chatcontent.setVisibility(picture ? View.GONE : View.VISIBLE);
			iv_picture.setVisibility(picture ? View.VISIBLE : View.GONE);
			if (picture) {
				YQWApplication.displayUriImage("file://" + ((ImageMessageBody) message.getBody()).getLocalUrl(), iv_picture,
						R.drawable.photostream_default);
			} else {
				// Messages that are neither text nor picture show empty text.
				tv_chatcontent.setText(message.getType() == EMMessage.Type.TXT
						? ((TextMessageBody) message.getBody()).getMessage() : "");
			}
			return convertView;
		}
	}
}
