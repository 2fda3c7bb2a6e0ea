/*
 * Builds the list of people who favored the logged-in user, ready for a caller to attach through
 * getView. The constructor inflates the layout, binds a LoveYouAdapter to systemMessages and sends
 * a "whoFavorMe" request carrying the user's guid. The request callback and the adapter share that
 * one list, so the callback refills it in place and then notifies the adapter. Tapping a row opens
 * that person's details screen.
 */
package com.android.yiqiwan.message.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.SystemMessage;
import com.android.general.data.entity.User;
import com.android.yiqiwan.R;
import com.android.yiqiwan.message.adapter.LoveYouAdapter;
import com.android.yiqiwan.personalcenter.activity.PersonalDetailsActivity;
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
public class LoveYouView implements AdapterView.OnItemClickListener {
    private Context context;
    private View view;
    private ListView listview;
    private LoveYouAdapter adapter;
    /**
     * Handed to the adapter by reference, so it is cleared and refilled in place rather than
     * reassigned, which keeps the adapter reading the same list.
     */
    private List<SystemMessage> systemMessages;

    public LoveYouView(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        // Inflated without a parent, so the root is not attached here; getView returns it for the
        // caller to place.
        view = LayoutInflater.from(context).inflate(R.layout.view_message, null);
        listview = (ListView) view.findViewById(R.id.listview);
        systemMessages = new ArrayList<SystemMessage>();
        adapter = new LoveYouAdapter(context, systemMessages);
        listview.setAdapter(adapter);
        // The empty view shows whenever the list has no rows: before a response arrives, when no
        // user is logged in, or when the server returns nothing.
        listview.setEmptyView(view.findViewById(R.id.empty));
        listview.setOnItemClickListener(this);
        // Runs last because the request callback writes into systemMessages and notifies the
        // adapter, and both must exist first.
        getData();
    }

    public View getView() {
        return view;
    }

    /**
     * 获取爱你列表
     */
    private void getData() {
        // Without cached login info no request is sent, and the list stays on its empty view.
        User user = LocalCache.getInstance(context).getUserLoginInfo();
        if (user != null) {
            String token = user.getToken();
            String user_guid = user.getUserGuid();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_guid", user_guid);
            } catch (JSONException e) {
                SmartLog.w("LoveYouView", "获取爱你列表失败1", e);
            }
            // Sends the token and the guid body under "whoFavorMe"; the callback gets the raw
            // response string, or null, which it ignores.
            new BaseTask(context, token, "whoFavorMe", jsonObject) {
                @Override
                protected void onPostExecute(String result) {
                    if (result != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // A missing "code" defaults to -1, so it is treated as a failure and
                            // the toast shows "codeDesc", or empty text if that is absent too.
                            int error_code = jsonObject.optInt("code", -1);
                            String error_message = jsonObject.optString("codeDesc", "");
                            if (error_code == 0) {
                                // Clearing on every successful reply means a reload replaces the
                                // rows rather than appending duplicates.
                                systemMessages.clear();
                                JSONArray jsonArray = jsonObject.optJSONArray("favor_array");
                                if (jsonArray != null) {
                                    // The adapter turns the JSON array into SystemMessage items.
                                    systemMessages.addAll(adapter.JsonFormToList(jsonArray));
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                Toast.makeText(context, error_message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            SmartLog.w("LoveYouView", "获取爱你列表失败2", e);
                        }
                    }
                }

            }.run();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the row from the adapter through the parent, so the position maps straight onto
        // the shared list.
        SystemMessage systemMessage = (SystemMessage) parent.getItemAtPosition(position);
        Intent intent = new Intent(context, PersonalDetailsActivity.class);
        intent.putExtra("user_guid", systemMessage.getUser_guid());
        intent.putExtra("type", 1);
        context.startActivity(intent);
    }
}
