/*
 * Shows the member grid of the group chat passed in as the "chat" extra, and lets the user open
 * its schedule or travel notes, invite people, or leave. init binds the views and calls
 * getUserList, whose server reply refills userList, a list shared with the grid adapter;
 * onItemClick and onActivityResult reload it after an invitation. The leave button opens a dialog
 * built by confirmQuit whose buttons report to the same onClick, and confirming calls quitGroup.
 * Every request goes through a BaseTask whose onPostExecute handles the reply string and ignores a
 * null reply.
 */
package com.android.yiqiwan.chat.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.Chat;
import com.android.general.data.entity.User;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.MainActivity;
import com.android.yiqiwan.R;
import com.android.yiqiwan.chat.adapter.GroupDetailsAdapter;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.util.SmartLog;
import com.zaldavex.library.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群成员详情
 */
public class GroupDetailsActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener
{
	private TextView tv_title;
	private TextView tv_group_number;
	/**
	 * Kept so the dialog's own button clicks, handled in onClick, can dismiss it.
	 */
	private AlertDialog dialog;
	private MyGridView gridview;
	private GroupDetailsAdapter adapter;
	/**
	 * Backing list shared with the adapter; it is only cleared and refilled in place, never
	 * replaced, so the adapter always sees the current members.
	 */
	private List<User> userList;
	private TextView tv_login_out;
	/**
	 * Read from the "chat" extra in init; the other methods use it directly, so they assume it was
	 * present.
	 */
	private Chat chat;
	
	@Override
	public void setContentView()
	{
		setContentView(R.layout.activity_group_details);
	}
	
	@Override
	public void init()
	{
		chat = (Chat) getIntent().getSerializableExtra("chat");
		// Without the extra nothing is bound, no listener is set and no request is made, leaving
		// an inert screen.
		if (chat != null)
		{
			tv_title = (TextView) findViewById(R.id.title);
			tv_group_number = (TextView) findViewById(R.id.group_number);
			
			tv_group_number.setText(chat.getEasemob_group());
			
			// Only type 2 hides the schedule entry; the click listener is still set below,
			// but a GONE view takes no clicks.
			if (chat.getType() == 2)
			{
				findViewById(R.id.check_the_schedule).setVisibility(View.GONE);
			}
			
			gridview = (MyGridView) findViewById(R.id.gridview);
			userList = new ArrayList<User>();
			
			// The adapter gets the same list that getUserList refills, plus the joined flag that
			// also decides there whether a trailing blank entry is added.
			adapter = new GroupDetailsAdapter(this, userList, chat.getJoined());
			gridview.setAdapter(adapter);
			
			gridview.setOnItemClickListener(this);
			
			findViewById(R.id.back).setOnClickListener(this);
			findViewById(R.id.check_the_schedule).setOnClickListener(this);
			findViewById(R.id.check_the_travel).setOnClickListener(this);
			tv_login_out = (TextView) findViewById(R.id.login_out);
			tv_login_out.setOnClickListener(this);
			// First load; onActivityResult repeats it after a successful invitation.
			getUserList();
		}
	}
	
	private void getUserList()
	{
		// Asks "chatMember" for the owner and participants of this chat's group; nothing is
		// requested when no login info is cached.
		User user = LocalCache.getInstance(this).getUserLoginInfo();
		if (user != null)
		{
			String token = user.getToken();
			try
			{
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("easemob_group", chat.getEasemob_group());
				
				new BaseTask(this, token, "chatMember", jsonObject)
				{
					@Override
					protected void onPostExecute(String result)
					{
						if (result != null)
						{
							try
							{
								JSONObject jsonObject = new JSONObject(result);
								int error_code = jsonObject.optInt("code", -1);
								String error_message = jsonObject.optString("codeDesc", "");
								if (error_code == 0)
								{
									// Cleared as soon as a reply succeeds, but refilled and
									// redrawn only when the owner object, the cached login user
									// and the participator array are all present.
									userList.clear();
									List<User> users = new ArrayList<User>();
									JSONObject ownerObject = jsonObject.optJSONObject("owner");
									if (ownerObject != null)
									{
										User owner = new User();
										owner.setHeadImage(ownerObject.optString("head_image", ""));
										owner.setNickName(ownerObject.optString("user_name", ""));
										owner.setUserEasemobName(ownerObject.optString("easemob_user_name", ""));
										
										chat.setOwner(owner);
										String ownerEasemobName = chat.getOwner().getUserEasemobName();
										User loginUser = LocalCache.getInstance(GroupDetailsActivity.this).getUserLoginInfo();
										if (loginUser != null)
										{
											String loginEasemobName = loginUser.getUserEasemobName();
											
											// If either name is empty the leave button keeps its
											// current visibility; otherwise it is hidden for the
											// owner and shown for anyone else.
											if (!TextUtils.isEmpty(ownerEasemobName) && !TextUtils.isEmpty(loginEasemobName))
											{
												if (ownerEasemobName.equals(loginEasemobName))
												{
													findViewById(R.id.login_out).setVisibility(View.GONE);
												}
												else
												{
													findViewById(R.id.login_out).setVisibility(View.VISIBLE);
												}
											}
											
											// The owner is always the first cell, ahead of the
											// participants in reply order.
											users.add(owner);
											JSONArray jsonArray = jsonObject.optJSONArray("participator");
											if (jsonArray != null)
											{
												for (int i = 0; i < jsonArray.length(); i++)
												{
													JSONObject participatorObject = jsonArray.optJSONObject(i);
													if (participatorObject != null)
													{
														User user = new User();
														user.setHeadImage(participatorObject.optString("head_image", ""));
														user.setNickName(participatorObject.optString("user_name", ""));
														user.setUserEasemobName(participatorObject.optString("easemob_user_name", ""));
														users.add(user);
													}
												}
												
												// The count is taken before any placeholder is
												// added: an owner plus 3 participants shows 4 here
												// even when a fifth, blank cell follows.
												tv_title.setText("详情（" + users.size() + "人）");
												// For an unjoined chat a blank User is appended as
												// the last cell; onItemClick treats that last
												// position as the invite entry.
												if (chat.getJoined() == 0)
												{
													tv_login_out.setText("退出直播圈");
													User user = new User();
													users.add(user);
												}
												SmartLog.i(GroupDetailsActivity.this.TAG, "users.size()" + users.size());
												userList.addAll(users);
												adapter.notifyDataSetChanged();
											}
										}
									}
								}
								else
								{
									Toast.makeText(GroupDetailsActivity.this, error_message, Toast.LENGTH_SHORT).show();
								}
							}
							catch (JSONException e)
							{
								SmartLog.w(GroupDetailsActivity.this.TAG, "获取群聊用户列表失败", e);
								e.printStackTrace();
							}
						}
					}
				}.run();
			}
			catch (JSONException e)
			{
				SmartLog.w(TAG, "获取群聊用户列表失败", e);
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.back:
				finish();
				break;
			case R.id.check_the_schedule:
				// Opens directly with type 1 and a product-detail url built from the chat guid;
				// unlike the travel entry, no request is made first.
				Intent intent = new Intent(this, ToViewTripActivity.class);
				intent.putExtra("type", 1);
				String url = "https://api.app.example/wx/product-details?productGuid=" + chat.getGuid();
				intent.putExtra("url", url);
				intent.putExtra("productguid", chat.getGuid());

				startActivity(intent);
				break;
			case R.id.check_the_travel:// 跳转到游记界面
				
				// Declared final so the reply handler below can fill and start it; it is launched
				// only after getShine succeeds, with type 2 and the url and guid taken from the
				// reply.
				final Intent travelIntent = new Intent(this, ToViewTripActivity.class);
				try
				{
					//获取userGuid
					String user_guid = LocalCache.getInstance(this).getUserLoginInfo().getUserGuid();
					//获取token
					String token = LocalCache.getInstance(this).getUserLoginInfo().getToken();

					JSONObject jsonObject = new JSONObject();
					jsonObject.put("user_guid", user_guid);
					jsonObject.put("group_id", chat.getEasemob_group());
					jsonObject.put("product_guid", chat.getGuid());

					// The request names the current user, the chat's group id and the chat guid as
					// product.
					new BaseTask(this, token, "getShine", jsonObject)
					{
						@Override
						protected void onPostExecute(String result)
						{
							if (result != null)
							{
								try
								{
									JSONObject jsonObject = new JSONObject(result);
									int error_code = jsonObject.optInt("code", -1);
									String error_message = jsonObject.optString("codeDesc", "");
									if (error_code == 0)
									{
										String url=jsonObject.optString("url", "");
										String shineguid=jsonObject.optString("guid", "");
										travelIntent.putExtra("type", 2);
										travelIntent.putExtra("url",url);
										travelIntent.putExtra("shineguid",shineguid);
										travelIntent.putExtra("productguid",chat.getGuid());
										startActivity(travelIntent);
									}
									else
									{
										Toast.makeText(GroupDetailsActivity.this, error_message, Toast.LENGTH_SHORT).show();
									}
								}
								catch (JSONException e)
								{
									SmartLog.w(GroupDetailsActivity.this.TAG, "查看游记失败", e);
									e.printStackTrace();
								}
							}
						}
					}.run();
				}
				catch (JSONException e)
				{
					SmartLog.w(TAG, "查看游记失败", e);
					e.printStackTrace();
				}
				break;
			case R.id.login_out:
				confirmQuit();
				break;
			// The dialog buttons from confirmQuit() share this listener, so their ids are handled
			// alongside the screen's own views.
			case R.id.tv_dialog_sure:
				dialog.dismiss();
				quitGroup();
				break;
			case R.id.tv_dialog_cancel:
				dialog.dismiss();
				break;
		}
	}
	
	/***
	 * 退群功能
	 */
	private void confirmQuit()
	{
		// Builds the leave confirmation dialog sized to the screen width; the actual leave happens
		// only when its confirm button reaches onClick.
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		int width = display.getWidth();
		
		dialog = new AlertDialog.Builder(this).create();
		// show() comes before setContentView because AlertDialog installs its own layout when
		// first shown, which would replace a view set earlier.
		dialog.show();
		dialog.setContentView(R.layout.dialog_change_self_introduction);
		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setText("确定要退出吗？");
		
		Window window = dialog.getWindow();
		// The width is four fifths of the screen: a 1080 px display gives an 864 px dialog.
		window.setLayout(4 * width / 5, WindowManager.LayoutParams.WRAP_CONTENT);
		// Both buttons use this activity as listener, so their clicks arrive in onClick by id.
		window.findViewById(R.id.tv_dialog_cancel).setOnClickListener(this);
		window.findViewById(R.id.tv_dialog_sure).setOnClickListener(this);
	}
	
	private void quitGroup()
	{
		try
		{
			JSONObject jsonObject = new JSONObject();
			// Sends the group id and the logged-in user's chat name to "quitActivity"; reached
			// only from the dialog's confirm button.
			String easemob_group = chat.getEasemob_group();
			String easemob_user_name = LocalCache.getInstance(this).getUserLoginInfo().getUserEasemobName();
			jsonObject.put("easemob_group", easemob_group);
			
			jsonObject.put("easemob_user_name", easemob_user_name);
			
			String token = LocalCache.getInstance(this).getUserLoginInfo().getToken();
			
			new BaseTask(this, token, "quitActivity", jsonObject)
			{
				@Override
				protected void onPostExecute(String result)
				{
					if (result != null)
					{
						try
						{
							JSONObject jsonObject = new JSONObject(result);
							int error_code = jsonObject.optInt("code", -1);
							String error_message = jsonObject.optString("codeDesc", "");
							if (error_code == 0)
							{
								Toast.makeText(GroupDetailsActivity.this, "退群成功", Toast.LENGTH_SHORT).show();
								//退出成功后跳转到主界面
								Intent intent = new Intent(GroupDetailsActivity.this,
										MainActivity.class);
								intent.putExtra("type", 1);
								// NEW_TASK with CLEAR_TASK empties the task, so back cannot return
								// to this group screen after leaving.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);
							}
							else
							{
								Toast.makeText(GroupDetailsActivity.this, error_message, Toast.LENGTH_SHORT).show();
							}
						}
						catch (JSONException e)
						{
							SmartLog.w(GroupDetailsActivity.this.TAG, "获取用户列表失败", e);
							e.printStackTrace();
						}
					}
				}
			}.run();
		}
		catch (JSONException e)
		{
			SmartLog.w(TAG, "获取用户列表失败", e);
			e.printStackTrace();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		
		// Only unjoined chats react, and only on the last cell, which getUserList filled with the
		// blank placeholder.
		if (chat.getJoined() == 0)
		{
			if (position == userList.size() - 1)
			{
				Intent intent = new Intent(this, InvitationFriendActivity.class);
				intent.putExtra("chat", chat);
				// Request code 0 pairs with onActivityResult, which reloads the members when the
				// invite screen returns RESULT_OK.
				startActivityForResult(intent, 0);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any other result, such as backing out of the invite screen, leaves the grid as it is.
		if (resultCode == RESULT_OK)
		{
			if (requestCode == 0)
			{
				getUserList();
			}
		}
	}
}
