/*
 * Lets the user search other users by keyword and lists the matches for inviting into the chat
 * passed as the "chat" extra. init binds the search field and the list, sharing userList with the
 * adapter. The search button calls getData, which sends the trimmed keyword to "getUserList" and
 * refills userList from the reply's user_array. The cancel button closes the screen, and row
 * clicks do nothing here.
 */
package com.android.yiqiwan.chat.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.Chat;
import com.android.general.data.entity.User;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;
import com.android.yiqiwan.chat.adapter.InvitationFriendAdapter;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.util.SmartLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请好友：按关键字搜索用户
 */
public class InvitationFriendActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Hides the inherited TAG, so log lines from this class, including its reply handler, carry
     * this class's simple name.
     */
    private String TAG = InvitationFriendActivity.class.getSimpleName();

    private InvitationFriendAdapter adapter;
    private ListView listView;
    private List<User> userList;
    /**
     * Re-read from the cached login info on every search rather than once in init.
     */
    private String token;
    private EditText et_search;
    private Chat chat;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_invitation_friend);
    }

    @Override
    public void init() {
        Intent intent = getIntent();
        chat = (Chat) intent.getSerializableExtra("chat");

        et_search = (EditText) findViewById(R.id.search_edit);
        findViewById(R.id.search).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        userList = new ArrayList<User>();

        listView = (ListView) findViewById(R.id.listview);
        // Besides the shared list, the adapter receives the activity as a listener and the chat;
        // userList is only cleared and refilled, never replaced.
        adapter = new InvitationFriendAdapter(this, userList, this, chat);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);
    }

    /**
     * 获取数据
     */
    private void getData() {
        // Assumes login info is cached whenever a search runs.
        token = LocalCache.getInstance(this).getUserLoginInfo().getToken();

        JSONObject jsonObject = new JSONObject();
        // Trimmed, so "  ab " is sent as "ab"; an empty keyword is still sent.
        String keyword = et_search.getText().toString().trim();
        try {
            jsonObject.put("keywords", keyword);

            new BaseTask(this, token, "getUserList", jsonObject) {
                @Override
                protected void onPostExecute(String result) {
                    if (result != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int error_code = jsonObject.optInt("code", -1);
                            String error_message = jsonObject.optString("codeDesc", "");
                            if (error_code == 0) {
                                // Cleared only on a successful reply; an error reply leaves the
                                // previous results on screen.
                                userList.clear();
                                JSONArray jsonArray = jsonObject.optJSONArray("user_array");
                                List<User> users = new ArrayList<User>();
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject itemObject = jsonArray.optJSONObject(i);
                                        if (itemObject != null) {
                                            User user = new User();

                                            user.setHeadImage(itemObject.optString("head_image", ""));
                                            // The name is read from nick_name here, unlike
                                            // user_name in the group member reply, and grade and
                                            // user_guid are kept as well.
                                            user.setNickName(itemObject.optString("nick_name", ""));
                                            user.setGrade(itemObject.optString("grade", ""));
                                            user.setUserGuid(itemObject.optString("user_guid", ""));

                                            users.add(user);
                                        }
                                    }
                                    userList.addAll(users);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // With no matches the cleared list is redrawn and the empty
                                    // view is registered; the ListView then shows it only while
                                    // the adapter has no rows.
                                    adapter.notifyDataSetChanged();
                                    findViewById(R.id.empty).setVisibility(View.VISIBLE);
                                    listView.setEmptyView(findViewById(R.id.empty));
                                }
                            } else {
                                // On a server error the empty view is registered as well and a
                                // toast shows codeDesc.
                                findViewById(R.id.empty).setVisibility(View.VISIBLE);
                                listView.setEmptyView(findViewById(R.id.empty));
                                Toast.makeText(InvitationFriendActivity.this, error_message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            SmartLog.w(InvitationFriendActivity.this.TAG, "搜索用户失败", e);
                            e.printStackTrace();
                        }
                    }
                }
            }.run();
        } catch (JSONException e) {
            SmartLog.w(TAG, "搜索用户失败", e);
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;
            case R.id.search:
                getData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
