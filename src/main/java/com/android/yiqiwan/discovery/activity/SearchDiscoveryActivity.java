/*
 * Runs a keyword search for activities and lists the results. init() builds the list over the
 * plays field and hooks the keyboard's search action to getData(). getData() reads the logged-in
 * user's token and sends the trimmed search box text as "search_key" through a BaseTask named
 * "searchActivityV2". On a reply with code 0 it refills plays in place and notifies the adapter;
 * empty or failed replies reveal the R.id.empty view. Tapping a row opens MasterDetailsActivity
 * with the item's url and owner details, and the back view finishes the activity.
 */
package com.android.yiqiwan.discovery.activity;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.Owner;
import com.android.general.data.entity.Play;
import com.android.general.data.entity.User;
import com.android.yiqiwan.R;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.discovery.adapter.SearchDiscoveryAdapter;
import com.android.yiqiwan.paly.activity.MasterDetailsActivity;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.util.SmartLog;
import com.zaldavex.library.widget.ClearEditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索项目的界面
 */
public class SearchDiscoveryActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Set from the logged-in user on each getData() call and passed to BaseTask with the request.
     */
    private String token;
    private ListView listView;
    /**
     * Created once in init() and handed to the adapter; getData() only empties and refills this
     * same object.
     */
    private List<Play> plays;
    private SearchDiscoveryAdapter adapter;
    private ClearEditText et_search;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_jion_group);
    }

    @Override
    public void init() {
        et_search = (ClearEditText) findViewById(R.id.search_edit);
        // The activity itself is the click listener; onClick() acts only on R.id.back.
        findViewById(R.id.back).setOnClickListener(this);
        // plays must exist before the adapter is built on it below.
        plays = new ArrayList<>();
        listView = (ListView) findViewById(R.id.listview);
        adapter = new SearchDiscoveryAdapter(this, plays);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // Only the keyboard's search action starts a query; returning true marks it
                // consumed, while any other action returns false so the widget's default handling
                // still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) v.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    getData();
                    flag = true;
                }
                return flag;
            }
        });
    }

    /***
     * 获取网络数据
     */
    private void getData() {
        User user = LocalCache.getInstance(this).getUserLoginInfo();
        // With no cached login nothing is sent and the list keeps whatever it already showed.
        if (user != null) {
            token = user.getToken();
            JSONObject jsonObject = new JSONObject();
            // The trimmed text is sent as is, so an empty box still issues a search with an empty
            // key.
            final String searchConn = et_search.getText().toString().trim();
            try {
                jsonObject.put("search_key", searchConn);
                // The callback receives the raw reply string; run() is called on the task as soon
                // as it is built.
                new BaseTask(this, token, "searchActivityV2", jsonObject) {
                    @Override
                    protected void onPostExecute(String result) {
                        // A null result leaves the screen unchanged.
                        if (result != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // A missing "code" reads as -1 and takes the failure branch, like
                                // any other non-zero code.
                                int error_code = jsonObject.optInt("code", -1);
                                if (error_code == 0) {
                                    // Old rows are dropped only after a successful code, so a
                                    // failed reply keeps the previous results in plays.
                                    plays.clear();
                                    JSONArray jsonArray = jsonObject.optJSONArray("activitys");
                                    List<Play> foundPlays = new ArrayList<Play>();
                                    // A missing "activitys" key or an empty array goes to the else
                                    // branch, where plays has already been cleared.
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            // Entries that are not JSON objects are skipped rather
                                            // than failing the whole parse.
                                            JSONObject playJson = jsonArray.optJSONObject(i);
                                            if (playJson != null) {
                                                Play play = new Play();
                                                // pay_type defaults to -1 and every text field to ""
                                                // when its key is missing.
                                                play.setPay_type(playJson.optInt("pay_type", -1));
                                                play.setCity_name(playJson.optString("city_name", ""));
                                                play.setReason(playJson.optString("reason", ""));
                                                play.setGuid(playJson.optString("product_guid", ""));
                                                play.setTitle(playJson.optString("title", ""));
                                                play.setCategory(playJson.optString("category", ""));
                                                play.setPv_number(playJson.optString("pv_number", ""));
                                                play.setPrice(playJson.optString("price", ""));
                                                // In this reply the owner comes from flat keys on
                                                // the item itself (owner_guid, owner_head_img,
                                                // owner_user_name, tags), not from a nested object.
                                                Owner owner = new Owner();
                                                owner.setUserGuid(playJson.optString("owner_guid", ""));
                                                owner.setHeadImage(playJson.optString("owner_head_img", ""));
                                                owner.setNickName(playJson.optString("owner_user_name", ""));
                                                owner.setTags(playJson.optString("tags",""));
                                                play.setOwner(owner);
                                                foundPlays.add(play);
                                            }
                                        }
                                        // plays is the adapter's backing list, so it must be
                                        // filled in place and then notified; replacing the
                                        // reference would leave the adapter on the old list.
                                        plays.addAll(foundPlays);
                                        adapter.notifyDataSetChanged();

                                    } else {
                                        // Notifying after the clear lets the list drop the old
                                        // rows before the empty view appears.
                                        adapter.notifyDataSetChanged();
                                        //显示数据为空的时候显示的页面
                                        findViewById(R.id.empty).setVisibility(View.VISIBLE);
                                        // setEmptyView makes the ListView swap to this view
                                        // whenever its adapter reports no items, in addition to
                                        // the explicit show above.
                                        listView.setEmptyView(findViewById(R.id.empty));
                                    }

                                } else {
                                    //显示数据为空的时候显示的页面
                                    findViewById(R.id.empty).setVisibility(View.VISIBLE);
                                    listView.setEmptyView(findViewById(R.id.empty));

                            }

                            } catch (JSONException e) {
                                // The only call here that can throw is the parse of result, which
                                // runs before plays is cleared, so a malformed reply is logged and
                                // the list stays as it was.
                                SmartLog.w(SearchDiscoveryActivity.this.TAG, "搜索玩法失败", e);
                                e.printStackTrace();
                            }
                        }
                    }
                }.run();
            } catch (JSONException e) {
                // Reached only if building the request body fails; no request is sent then.
                SmartLog.w(TAG, "搜索玩法失败", e);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the adapter, that is, the plays entry at the tapped row.
        Play play = (Play) parent.getItemAtPosition(position);
        Intent intent=new Intent(this, MasterDetailsActivity.class);
        intent.putExtra("url", play.getUrl());
        final Owner owner = play.getOwner();
        // The detail screen starts only when the item has an owner; the owner's nickname and guid
        // go as "from_user_name" and "user_guid".
        if (owner != null) {
            intent.putExtra("from_user_name",owner.getNickName());
            intent.putExtra("user_guid",owner.getUserGuid());

            startActivity(intent);
        }

    }

}
