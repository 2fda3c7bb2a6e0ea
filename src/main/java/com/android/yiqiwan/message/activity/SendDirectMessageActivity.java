/*
 * Shows the full direct-message conversation with one user and sends new messages to that user.
 * init reads the other user's guid and name from the intent extras and backs the list view with
 * directMessages, which the adapter shares. It then loads the conversation through getData.
 * sendMessage posts the typed text and, on success, calls getData again to reload the whole
 * conversation and clears the input. Both requests are made only when a logged-in user is cached;
 * otherwise they do nothing.
 */
package com.android.yiqiwan.message.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.DirectMessage;
import com.android.general.data.entity.User;
import com.android.yiqiwan.R;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.message.adapter.SendDirectMessageAdapter;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.util.SmartLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送私信
 */
public class SendDirectMessageActivity extends BaseActivity {
    private TextView tv_title;//show dialog user name
    private ListView listView;
    private EditText et_content;
    /**
     * Sent as user_guid_2 when loading and as to_user_guid when sending, so both requests address
     * the same counterpart.
     */
    private String from_user_guid;//dialog user id
    private String from_user_name;
    /**
     * The same list instance is handed to the adapter. Clearing and refilling it here, followed by
     * notifyDataSetChanged, is what updates the visible rows.
     */
    private List<DirectMessage> directMessages;
    private SendDirectMessageAdapter adapter;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_send_directmessage);
    }

    @Override
    public void init() {
        // A missing extra yields null; the title then shows nothing, and put with a null value
        // leaves the guid key out of the request.
        from_user_guid = getIntent().getStringExtra("from_user_guid");
        from_user_name = getIntent().getStringExtra("from_user_name");
        findViewById(R.id.back).setOnClickListener(this);
        directMessages = new ArrayList<>();
        adapter = new SendDirectMessageAdapter(this, directMessages);
        listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);
        tv_title = (TextView) findViewById(R.id.title);
        tv_title.setText(from_user_name);
        et_content = (EditText) findViewById(R.id.content);
        findViewById(R.id.send).setOnClickListener(this);
        // getData runs last because its callback uses adapter, directMessages and listView, which
        // must already be set.
        getData();
    }

    //获取与单个用户私信全部内容
    private void getData() {
        // With no cached login the conversation is never requested and the list stays empty.
        User user = LocalCache.getInstance(SendDirectMessageActivity.this).getUserLoginInfo();
        if (user != null) {
            String token = user.getToken();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_guid_2", from_user_guid);
            } catch (JSONException e) {
                SmartLog.w(TAG, "获取与单个用户私信全部内容失败", e);
            }
            new BaseTask(SendDirectMessageActivity.this, token, "getUserDialogMessageList", jsonObject) {
                @Override
                protected void onPostExecute(String result) {
                    // A null response is ignored and the current messages stay on screen.
                    if (result != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int error_code = jsonObject.optInt("code", -1);
                            String error_message = jsonObject.optString("codeDesc", "");
                            if (error_code == 0) {
                                //更新数据
                                JSONArray jsonArray = jsonObject.optJSONArray("message_array");
                                if (jsonArray != null) {
                                    // The old messages are cleared only when the array converts to
                                    // at least one message. An empty array therefore keeps what is
                                    // shown, and the following addAll adds nothing.
                                    if (adapter.JsonFormToList(jsonArray).size() > 0) {
                                        directMessages.clear();
                                    }
                                    directMessages.addAll(adapter.JsonFormToList(jsonArray));
                                    adapter.notifyDataSetChanged();
                                    int count = directMessages.size();
                                    if (count > 0) {
                                        // Selecting the last index scrolls to the newest message;
                                        // with 12 messages, position 11 is selected.
                                        listView.setSelection(count - 1);//移动到底部
                                    }
                                }
                            } else {
                                Toast.makeText(SendDirectMessageActivity.this, error_message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            SmartLog.w(SendDirectMessageActivity.this.TAG, "获取与单个用户私信全部内容失败", e);
                        }
                    }
                }
            }.run();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.send://发送私信
                sendMessage();
                break;
        }
    }

    //发送私信
    private void sendMessage() {
        // With no cached login the send button does nothing at all, not even the empty-content
        // toast.
        User user = LocalCache.getInstance(SendDirectMessageActivity.this).getUserLoginInfo();
        if (user != null) {
            String token = user.getToken();
            String content = et_content.getText().toString();
            // TextUtils.isEmpty checks only for null or zero length, so text made of spaces is
            // still sent.
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(SendDirectMessageActivity.this, "私信内容不能为空", Toast.LENGTH_SHORT).show();
            } else {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("to_user_guid", from_user_guid);
                    jsonObject.put("content", content);
                } catch (JSONException e) {
                    SmartLog.w(TAG, "发送私信失败1", e);
                }
                new BaseTask(SendDirectMessageActivity.this, token, "sendMessage", jsonObject) {
                    @Override
                    protected void onPostExecute(String result) {
                        if (result != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int error_code = jsonObject.optInt("code", -1);
                                String error_message = jsonObject.optString("codeDesc", "");
                                if (error_code == 0) {
                                    Toast.makeText(SendDirectMessageActivity.this, "发送私信成功", Toast.LENGTH_SHORT).show();
                                    // The conversation is reloaded from the server instead of the
                                    // sent message being appended locally. The input is cleared
                                    // only after a successful send, so a failed send keeps the
                                    // typed text for another try.
                                    getData();
                                    et_content.setText("");
                                } else {
                                    Toast.makeText(SendDirectMessageActivity.this, error_message, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // A response that is not valid JSON is logged, and the typed text
                                // stays in the input.
                                SmartLog.w(SendDirectMessageActivity.this.TAG, "发送私信失败2", e);
                            }
                        }
                    }
                }.run();
            }
        }
    }
}
