/*
 * Builds the plain message list for the logged-in user, ready for a caller to attach through
 * getView. The constructor inflates the layout, binds a MessageAdapter to systemMessages and sends
 * a "getMessageList" request carrying the user's guid. The callback refills that shared list in
 * place from "message_array" and notifies the adapter. Rows take no clicks here.
 */
package com.android.yiqiwan.message.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.SystemMessage;
import com.android.general.data.entity.User;
import com.android.yiqiwan.R;
import com.android.yiqiwan.message.adapter.MessageAdapter;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.util.SmartLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息view
 */
public class MessageView {
    private Context context;
    private View view;
    private ListView listview;
    private MessageAdapter adapter;
    /**
     * Shared by reference with the adapter; only its contents change, so the adapter always sees
     * the current rows.
     */
    private List<SystemMessage> systemMessages;

    public MessageView(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        view = LayoutInflater.from(context).inflate(R.layout.view_message, null);
        listview = (ListView) view.findViewById(R.id.listview);
        systemMessages = new ArrayList<SystemMessage>();
        adapter = new MessageAdapter(context, systemMessages);
        listview.setAdapter(adapter);
        // The empty view covers the time before the reply, a missing login, and an empty result.
        listview.setEmptyView(view.findViewById(R.id.empty));
        // Called after the adapter exists, since the callback notifies it.
        getData();
    }

    public View getView() {
        return view;
    }

    /**
     * 获取消息列表
     */
    private void getData() {
        // With no cached user, nothing is requested and the empty view stays.
        User user = LocalCache.getInstance(context).getUserLoginInfo();
        if (user != null) {
            String token = user.getToken();
            String user_guid = user.getUserGuid();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_guid", user_guid);
            } catch (JSONException e) {
                SmartLog.w("MessageView", "获取消息列表失败1", e);
            }
            // The token and the guid body go out under "getMessageList"; a null response string is
            // skipped.
            new BaseTask(context, token, "getMessageList", jsonObject) {
                @Override
                protected void onPostExecute(String result) {
                    if (result != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // A missing "code" becomes -1, so it takes the toast branch with
                            // "codeDesc" or empty text.
                            int error_code = jsonObject.optInt("code", -1);
                            String error_message = jsonObject.optString("codeDesc", "");
                            if (error_code == 0) {
                                // Cleared before refilling so a second load does not duplicate
                                // rows.
                                systemMessages.clear();
                                JSONArray jsonArray = jsonObject.optJSONArray("message_array");
                                if (jsonArray != null) {
                                    systemMessages.addAll(adapter.JsonFormToList(jsonArray));
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                Toast.makeText(context, error_message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            SmartLog.w("MessageView", "获取消息列表失败2", e);
                        }
                    }
                }

            }.run();
        }
    }

}
