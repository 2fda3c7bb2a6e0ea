/*
 * Searches chat groups by text and lists the matches. The search button calls getData, which sends
 * the trimmed text as searchConn to "searchEaseMobGroup" and refills chatList, the list shared
 * with the adapter, from the reply's "groups" array; cancel closes the screen. Each match keeps
 * only its image, title and group id, and row clicks are not handled here.
 */
package com.android.yiqiwan.chat.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.Chat;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;
import com.android.yiqiwan.chat.adapter.JoinGroupAdapter;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.util.SmartLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加入群组：按关键字搜索群组
 */
public class JoinGroupActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * Hides the inherited TAG, so log lines from this class and its reply handler carry its simple
	 * name.
	 */
	private String TAG = JoinGroupActivity.class.getSimpleName();
	
	private JoinGroupAdapter adapter;
	private ListView listView;
	private List<Chat> chatList;
	private String token;
	private EditText et_search;
	
	@Override
	public void setContentView()
	{
		setContentView(R.layout.activity_jion_group);
	}
	
	@Override
	public void init()
	{
		et_search = (EditText) findViewById(R.id.search_edit);
		findViewById(R.id.search).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		chatList = new ArrayList<Chat>();

		listView = (ListView) findViewById(R.id.listview);
		// The activity is also passed to the adapter as a listener, and chatList is only cleared
		// and refilled, never replaced.
		adapter = new JoinGroupAdapter(this, chatList, this);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(this);
	}
	
	/**
	 * 获取数据
	 */
	private void getData()
	{
		// The token is re-read from cached login info on each search, which assumes a login is
		// cached.
		token = LocalCache.getInstance(this).getUserLoginInfo().getToken();
		
		JSONObject jsonObject = new JSONObject();
		// Trimmed, so "  ab " is sent as "ab"; an empty text is still sent.
		String searchConn=et_search.getText().toString().trim();
		try
		{
			jsonObject.put("searchConn", searchConn);
			
			new BaseTask(this, token, "searchEaseMobGroup", jsonObject)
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
								// Cleared only on a successful reply; an error reply keeps the
								// previous matches.
								chatList.clear();
								JSONArray jsonArray = jsonObject.optJSONArray("groups");
								List<Chat> chats = new ArrayList<Chat>();
								if (jsonArray != null && jsonArray.length() > 0)
								{
									for (int i = 0; i < jsonArray.length(); i++)
									{
										JSONObject itemObject = jsonArray.optJSONObject(i);
										if (itemObject != null)
										{
											Chat chat = new Chat();
											
											// Reply keys differ from the Chat fields: image_url
											// fills the head image and easemob_group_id the group
											// id.
											chat.setHead_image(itemObject.optString("image_url", ""));
											chat.setTitle(itemObject.optString("title",""));
											chat.setEasemob_group(itemObject.optString("easemob_group_id",""));							

											chats.add(chat);
										}
									}
									chatList.addAll(chats);
									adapter.notifyDataSetChanged();
								}
								else
								{
									// No groups found: the empty view is registered, and the
									// ListView shows it only while the adapter has no rows.
									findViewById(R.id.empty).setVisibility(View.VISIBLE);
									listView.setEmptyView(findViewById(R.id.empty));
								}
							}
							else
							{
								// On a server error the empty view is registered and a toast shows
								// codeDesc.
								findViewById(R.id.empty).setVisibility(View.VISIBLE);
								listView.setEmptyView(findViewById(R.id.empty));
								Toast.makeText(JoinGroupActivity.this, error_message, Toast.LENGTH_SHORT).show();
							}
						}
						catch (JSONException e)
						{
							SmartLog.w(JoinGroupActivity.this.TAG, "搜索用户失败", e);
							e.printStackTrace();
						}
					}
				}
			}.run();
		}
		catch (JSONException e)
		{
			SmartLog.w(TAG, "搜索用户失败", e);
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.cancel:
				finish();
				break;
			case R.id.search:
				getData();
				break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	}
}
