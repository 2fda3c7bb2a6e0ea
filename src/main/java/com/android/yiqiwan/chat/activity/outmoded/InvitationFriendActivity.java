/*
 * Screen for searching users to invite to a channel. init reads the Chat passed in the intent,
 * wires the search and cancel buttons and binds an InvitationFriendAdapter over userList, passing
 * it this activity and the chat. Each tap on search runs getData, which posts the trimmed keyword
 * to getUserList. On code 0 it replaces userList with the parsed users and refreshes the adapter;
 * an empty result or an error code brings up the empty view instead. Item clicks are received but
 * do nothing.
 */
package com.android.yiqiwan.chat.activity.outmoded;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.Chat;
import com.android.general.data.entity.User;
import com.android.yiqiwan.R;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.chat.adapter.InvitationFriendAdapter;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.util.SmartLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**频道邀请好友
 * 
 *
 */
public class InvitationFriendActivity extends BaseActivity implements 
																	View.OnClickListener,
																	AdapterView.OnItemClickListener {

	private EditText et_search;  //搜索框
	private ListView listView; 
	/**
	 * The adapter holds this same list; getData clears and refills it in place rather than
	 * replacing it.
	 */
	private List<User> userList; //用户List
	private InvitationFriendAdapter adapter; 
	private Chat chat; 
	/**
	 * Read again from the cached login on every search.
	 */
	private String token; //签名
	private String TAG = "InvitationFriendActivity";
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_invitation_friend);
		
	}

	@Override
	public void init() {
		chat = (Chat) getIntent().getSerializableExtra("chat");
		
		et_search = (EditText) findViewById(R.id.search_edit);
		//搜索按钮的监听事件
		findViewById(R.id.search).setOnClickListener(this);
		//取消按钮的监听事件
		findViewById(R.id.cancel).setOnClickListener(this);
		//用户List
		userList = new ArrayList<User>();
		listView = (ListView) findViewById(R.id.listview);
		adapter = new InvitationFriendAdapter(this, userList ,this ,chat);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	/**调取网络接口，获取数据
	 * 
	 */
	private void getData() {
		//token
		token = LocalCache.getInstance(this).getUserLoginInfo().getToken();
		JSONObject jsonObject = new JSONObject();
		//关键字
		String keyword = et_search.getText().toString().trim();
		try {
			jsonObject.put("keywords", keyword);
			BaseTask baseTask = new BaseTask(this, token, "getUserList", jsonObject){
				@Override
				protected void onPostExecute(String result) {
					// A null response is ignored and the previous results stay on screen.
					if(result != null){
						try {
							JSONObject jsonObject = new JSONObject(result);
							int error_code = jsonObject.optInt("code", -1);
							String error_message = jsonObject.optString("codeDesc", "");
							if (error_code == 0) {
								//为了防止重复查询，先将集合中的数据清空
								userList.clear();
								JSONArray jsonArray = jsonObject.optJSONArray("user_array");
								// Users are collected in a temporary list and appended with one
								// addAll; for example, 4 entries of which 3 are objects add 3
								// rows, and the non-object entry is skipped.
								List<User> users = new ArrayList<User>();
								// On an empty or missing array the old entries are already
								// cleared; the adapter is told and the list shows the empty view.
								if (jsonArray != null && jsonArray.length() > 0) {
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject userObject = jsonArray.optJSONObject(i);
										if (userObject != null) {
											User user = new User();
											//用户头像
											user.setHeadImage(userObject.optString("head_image", ""));
											//用户昵称
											user.setNickName(userObject.optString("nick_name", ""));
											//等级
											user.setGrade(userObject.optString("grade", ""));
											//guid
											user.setUserGuid(userObject.optString("user_guid", ""));
											users.add(user);
										}
									}
									userList.addAll(users);
									//刷新适配器
									adapter.notifyDataSetChanged();
								}else {
									adapter.notifyDataSetChanged();
									// 显示空视图
									findViewById(R.id.empty).setVisibility(
									View.VISIBLE);
									// 设置emptyview
									listView.setEmptyView(findViewById(R.id.empty));
								}
							}else {//返回错误
								// 显示空视图
								findViewById(R.id.empty).setVisibility(View.VISIBLE);
								// 设置emptyview
								listView.setEmptyView(findViewById(R.id.empty));
								Toast.makeText(InvitationFriendActivity.this, error_message, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							SmartLog.w(TAG, "搜索用户失败", e);
							e.printStackTrace();
						}

					}
				}
			};
			baseTask.run();
		} catch (JSONException e) {
			SmartLog.w(TAG, "搜索用户失败", e);
			e.printStackTrace();
		}
	}

	/**点击事件
	 * */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			//返回上一页
			finish();
			break;
		case R.id.search:
			//获取数据
			getData();
			break;
		default:
			break;
		}
	}

	/**listview的点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
	}
}
