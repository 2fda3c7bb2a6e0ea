/*
 * Shows play categories fetched from the server as cells, followed by one extra cell that acts as
 * a more or retract toggle. getPlayCategory sends the cached city name and view_type to the
 * topCategory request. It rebuilds the shared list from the response and appends a blank Play for
 * the toggle cell. getView draws every position but the last from a Play, and draws the last one
 * as the toggle. The value set through setView_type is both sent with the request and read when
 * the toggle cell is drawn, so the fetched categories and the toggle icon and label follow the
 * same mode.
 */
package com.android.yiqiwan.discovery.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.Play;
import com.android.general.data.entity.User;
import com.android.yiqiwan.R;
import com.android.yiqiwan.YQWApplication;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.adapter.BaseAdapter;
import com.zaldavex.library.util.SmartLog;
import com.zaldavex.library.widget.XCRoundRectImageView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayCategoryAdapter extends BaseAdapter<Play> {

    /**
     * Defaults to 0. Only 0 and 1 pick the toggle icon and label in getView. Any other value gives
     * the toggle cell only the more_bg image and leaves the icon and text the recycled view
     * already had.
     */
    private int view_type;//查询的类型

    public PlayCategoryAdapter(Context context, List<Play> list) {
        super(context, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The holder is created once per inflated row and kept as the view's tag, so recycled rows
        // skip findViewById.
        ItemCache itemCache = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_play_category, parent, false);
            itemCache = new ItemCache();
            itemCache.iv_bg = (XCRoundRectImageView) convertView.findViewById(R.id.play_category_img);
            itemCache.tv_name = (TextView) convertView.findViewById(R.id.play_category_name);
            itemCache.iv_is_last = (ImageView) convertView.findViewById(R.id.more);
            convertView.setTag(itemCache);
        } else {
            itemCache = (ItemCache) convertView.getTag();
        }
        // The last position is always the toggle cell because getPlayCategory appends a blank Play
        // after the parsed categories; for example, 5 categories give a list of 6, and position 5
        // is the toggle.
        if (position == list.size() - 1) {
            itemCache.iv_bg.setRoundPx(8);
            itemCache.iv_bg.setImageResource(R.drawable.more_bg);
            itemCache.iv_is_last.setVisibility(View.VISIBLE);
            switch (view_type) {
                case 0://查询折叠类型
                    itemCache.iv_is_last.setImageResource(R.drawable.discovery_category_more);
                    itemCache.tv_name.setText("更多");
                    break;
                case 1://查询类型
                    itemCache.iv_is_last.setImageResource(R.drawable.discovery_category_retract);
                    itemCache.tv_name.setText("收起");
                    break;
            }
        } else {
            // Hiding the toggle icon here keeps a recycled toggle row from showing it on a
            // category row.
            itemCache.iv_is_last.setVisibility(View.GONE);
            Play play = list.get(position);
            itemCache.iv_bg.setRoundPx(8);
            // The category image loads into the rounded view, with play_category_img_normal as the
            // fallback drawable.
            YQWApplication.displayUriImage(play.getCategory_img(), itemCache.iv_bg, R.drawable.play_category_img_normal);
            itemCache.tv_name.setText(play.getCategory_name());
        }
        itemCache.iv_is_last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return convertView;
    }

    public int getView_type() {
        return view_type;
    }

    public void setView_type(int view_type) {
        this.view_type = view_type;
    }

    private class ItemCache {
        private ImageView iv_is_last;
        private XCRoundRectImageView iv_bg;
        private TextView tv_name;
    }

    /**
     * The token stays null when no user is cached, and the request is still sent with a null
     * token.
     */
    public void getPlayCategory() {
        User user = LocalCache.getInstance(context).getUserLoginInfo();
        String token = null;
        if (user != null) {
            token = user.getToken();
        }
        String city_name = LocalCache.getInstance(context).getLocation();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("city_name", city_name);
            jsonObject.put("view_type", view_type);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        new BaseTask(context, token, "topCategory", jsonObject) {
            @Override
            protected void onPostExecute(String result) {
                // A null or empty response does nothing, so the list keeps whatever it showed
                // before.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int error_code = jsonObject.optInt("code", -1);
                        String error_message = jsonObject.optString("codeDesc", "");
                        if (error_code == 0) {
                            JSONArray jsonArray = jsonObject.optJSONArray("categorys");
                            // The list is replaced only when code is 0 and the categorys array is
                            // present. A success without the array leaves the list unchanged and
                            // shows no toast.
                            if (jsonArray != null) {
                                list.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject categoryJson = jsonArray.optJSONObject(i);
                                    // Entries that are not objects are skipped. Missing fields
                                    // default to an empty string for the image and name, and to -1
                                    // for the id.
                                    if (categoryJson != null) {
                                        Play play = new Play();
                                        play.setCategory_img(categoryJson.optString("category_img_url", ""));
                                        play.setCategory_name(categoryJson.optString("category_name", ""));
                                        play.setCategory_id(categoryJson.optInt("category_id", -1));
                                        list.add(play);
                                    }
                                }
                                // This blank Play is the sentinel that getView draws as the more
                                // or retract cell. Without it the last real category would be
                                // drawn as the toggle.
                                Play play = new Play();
                                list.add(play);
                                notifyDataSetChanged();
                                return;
                            }
                        } else {

                            // Any non-zero code, including the -1 used when code is absent, shows
                            // the server's codeDesc text.
                            Toast.makeText(PlayCategoryAdapter.this.context, error_message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // Only parsing the response itself can throw here, so on failure the list
                        // has not yet been cleared and stays as it was.
                        SmartLog.w("PlayCategoryAdapter", "获取玩法列表失败", e);
                        e.printStackTrace();
                    }
                }
            }
        }.run();
    }
}
