package com.android.yiqiwan.chat.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.Chat;
import com.android.general.data.entity.User;
import com.android.yiqiwan.R;
import com.android.yiqiwan.chat.activity.ChatActivity;
import com.android.yiqiwan.chat.activity.ChatAndSealActivity;
import com.android.yiqiwan.chat.adapter.FinishedChatAdapter;
import com.android.yiqiwan.chat.adapter.PendingChatAdapter;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.util.ListViewUtil;
import com.zaldavex.library.util.SmartLog;
import com.zaldavex.library.widget.MyLineGridView;
import com.zaldavex.library.widget.ObservableScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PendingChatView implements AdapterView.OnItemClickListener{
	private List<Chat> pending_ChatList;
	private List<Chat> finished_ChatList;
	private PendingChatAdapter pending_adapter;
	private FinishedChatAdapter finished_adapter;
	private ListView listView1;
	private Activity context;
	private MyLineGridView gridview;
	private View view;
	private String TAG = "PendingChatView";
	private TextView tv_unread_messages_num;
	private int index = -1; // 点击的项 -1为没有点击
	private int type;
	
	public PendingChatView(Activity context,int type) {
		super();
		this.context = context;
		this.type = type;
		init();
	}
	
	private void init() {
		view = LayoutInflater.from(context).inflate(R.layout.view_pending_chat, null);
		gridview = (MyLineGridView) view.findViewById(R.id.gridview);
		pending_ChatList = new ArrayList<Chat>();
		pending_adapter = new PendingChatAdapter(context, pending_ChatList);
		gridview.setAdapter(pending_adapter);
		gridview.setOnItemClickListener(this);
		
		listView1 = (ListView) view.findViewById(R.id.listview1);
		finished_ChatList = new ArrayList<Chat>();
		finished_adapter = new FinishedChatAdapter(context, finished_ChatList);
		listView1.setAdapter(finished_adapter);
		listView1.setOnItemClickListener(this);
		
		handler.sendEmptyMessage(1001);
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001 :
				handler.post(runnable);
				break;
			}
			
		};
	};
	
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			getData();
		}
	};
	
	private void getData() {
		String token = null;
		User user = LocalCache.getInstance(context).getUserLoginInfo();
		if (user != null) {
			token = user.getToken();
		}
		new BaseTask(context, token, "myPendingAndFinishedChat", null) {

			@Override
			protected void onPostExecute(String result) {
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int error_code = jsonObject.optInt("code", -1);
						String error_message = jsonObject.optString("codeDesc","");
						if (error_code == 0) {         // 请求成功
							LocalCache.getInstance(context).saveChatList(result); 
							pending_ChatList.clear();
							if(type==1){
								pending_ChatList.addAll(pending_adapter
										.JSONObjectToList(jsonObject, "unjoined_pending_activities"));
							}else{
								pending_ChatList.addAll(pending_adapter
										.JSONObjectToList(jsonObject, "joined_pending_activities"));
							}
							
							if(pending_ChatList.size()>0){
								view.findViewById(R.id.head).setVisibility(View.VISIBLE);
							}
							pending_adapter.notifyDataSetChanged();
							finished_ChatList.clear();
							if(type==1){
								finished_ChatList.addAll(finished_adapter.JSONObjectToList(jsonObject, "unjoined_finished_activities"));
							}else{
								finished_ChatList.addAll(finished_adapter.JSONObjectToList(jsonObject, "joined_finished_activities"));
							}
							
							ListViewUtil.setListViewHeightBasedOnChildren(listView1);
							if(finished_ChatList.size()>0){
								view.findViewById(R.id.head1).setVisibility(View.VISIBLE);
							}
							finished_adapter.notifyDataSetChanged();
							ObservableScrollView scrollView = (ObservableScrollView) view.findViewById(R.id.scrollView);
							scrollView.scrollTo(10, 10);
							handler.removeCallbacks(this);
							if(finished_ChatList.size()==0&&pending_ChatList.size()==0){
								if(type==1){
									((ImageView)view.findViewById(R.id.empty)).setImageResource(R.drawable.chat_live_ring);
								}else{
									((ImageView)view.findViewById(R.id.empty)).setImageResource(R.drawable.chat_signup_ring);
								}
							view.findViewById(R.id.empty).setVisibility(View.VISIBLE);
							}else{
								view.findViewById(R.id.empty).setVisibility(View.GONE);
							}
						} else {
							Toast.makeText(context, error_message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						SmartLog.w(TAG, "获取围观聊天列表失败", e);
						e.printStackTrace();
					}
				}
			}
		}.run();
	}
	public void updateUnreadLabel() {
		if(index!=-1){
			tv_unread_messages_num.setVisibility(View.GONE);
			index = -1;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Chat chat = (Chat) parent.getItemAtPosition(position);
		Intent intent;
		
		if(chat.getJoined()==0){
			intent = new Intent(context, ChatAndSealActivity.class);
		}else{
			intent = new Intent(context, ChatActivity.class);
			intent.putExtra("type", 1);
		}
		
		intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
		intent.putExtra("chat", chat);
		intent.putExtra("groupId", chat.getEasemob_group());
		switch (parent.getId()) {
		case R.id.gridview:
			tv_unread_messages_num = (TextView) view.findViewById(R.id.unread_messages_num);
			index = position;
			context.startActivityForResult(intent, 0);
			break;
		case R.id.listview1:
			tv_unread_messages_num = (TextView) view.findViewById(R.id.unread_messages_num);
			index = position;
			context.startActivityForResult(intent, 0);
			break;
		}
	}

	public View getView() {
		return view;
	}
	
	public void refresh(){
		handler.post(runnable);
	}

	private void setData(String chatlist) {
		try {
			JSONObject jsonObject = new JSONObject(chatlist);

				pending_ChatList.clear();
				if(type==1){
					pending_ChatList.addAll(pending_adapter
							.JSONObjectToList(jsonObject, "unjoined_pending_activities"));
				}else{
					pending_ChatList.addAll(pending_adapter
							.JSONObjectToList(jsonObject, "joined_pending_activities"));
				}
				
				if(pending_ChatList.size()>0){
					view.findViewById(R.id.head).setVisibility(View.VISIBLE);
				}
				pending_adapter.notifyDataSetChanged();
				finished_ChatList.clear();
				if(type==1){
					finished_ChatList.addAll(finished_adapter.JSONObjectToList(jsonObject, "unjoined_finished_activities"));
				}else{
					finished_ChatList.addAll(finished_adapter.JSONObjectToList(jsonObject, "joined_finished_activities"));
				}
				
				ListViewUtil.setListViewHeightBasedOnChildren(listView1);
				if(finished_ChatList.size()>0){
					view.findViewById(R.id.head1).setVisibility(View.VISIBLE);
				}
				finished_adapter.notifyDataSetChanged();
				ObservableScrollView scrollView = (ObservableScrollView) view.findViewById(R.id.scrollView);
				scrollView.scrollTo(10, 10);
				handler.removeCallbacks(runnable);
				if(finished_ChatList.size()==0&&pending_ChatList.size()==0){
					if(type==1){
						((ImageView)view.findViewById(R.id.empty)).setImageResource(R.drawable.chat_live_ring);
					}else{
						((ImageView)view.findViewById(R.id.empty)).setImageResource(R.drawable.chat_signup_ring);
					}
				view.findViewById(R.id.empty).setVisibility(View.VISIBLE);
				}else{
					view.findViewById(R.id.empty).setVisibility(View.GONE);
				}
		} catch (JSONException e) {
			SmartLog.w(TAG, "获取围观聊天列表失败", e);
			e.printStackTrace();
		}
	}
}
