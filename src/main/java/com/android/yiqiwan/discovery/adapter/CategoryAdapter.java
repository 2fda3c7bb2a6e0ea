/*
 * Binds Play items to search-result rows and turns server JSON arrays into Play lists. getView()
 * reuses rows through a ViewHolder stored as the view tag. It fills in the owner's avatar, name
 * and tags, the city, title and pv_number, and a price label built from pay_type. The category
 * text is shown only when the adapter was created with category_id 1001. JsonFormToList() is
 * separate from display: it returns a new list and does not change the adapter's own data, so the
 * caller must add the result and refresh the adapter.
 */
package com.android.yiqiwan.discovery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.general.data.entity.Owner;
import com.android.general.data.entity.Play;
import com.android.general.data.entity.ProductTime;
import com.android.yiqiwan.R;
import com.android.yiqiwan.YQWApplication;
import com.zaldavex.library.adapter.BaseAdapter;
import com.zaldavex.library.widget.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryAdapter extends BaseAdapter<Play> {

    /**
     * Fixed for the adapter's lifetime; 1001 shows each row's category, and any other value hides
     * the category view.
     */
    private int category_id;

    public CategoryAdapter(Context context, List<Play> list,int category_id) {
        super(context, list);
        this.category_id=category_id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row is reused only if it carries a holder; otherwise a new row is inflated
        // and its views are looked up once.
        if (convertView != null && convertView.getTag() != null) {
            holder=(ViewHolder) convertView.getTag();
        } else {
            holder=new ViewHolder();
            // Inflating against parent without attaching gives the row the parent's layout params,
            // while the ListView adds the row itself.
            convertView= LayoutInflater.from(context).inflate(R.layout.item_search_discovery,parent,false);
            holder.tv_name=(TextView) convertView.findViewById(R.id.tv_item_search_discovery_name);
            holder.tv_content=(TextView) convertView.findViewById(R.id.tv_item_search_discovery_content);
            holder.tv_experience=(TextView) convertView.findViewById(R.id.tv_item_search_discovery_experience);
            holder.tv_location=(TextView)convertView.findViewById(R.id.tv_item_search_discovery_location);
            holder.tv_price=(TextView) convertView.findViewById(R.id.tv_item_search_discovery_price);
            holder.tv_description=(TextView) convertView.findViewById(R.id.tv_item_search_discovery_description);
            holder.tv_category=(TextView) convertView.findViewById(R.id.tv_item_search_discovery_category);
            holder.iv_head=(SelectableRoundedImageView) convertView.findViewById(R.id.head_img);
            convertView.setTag(holder);
        }
        // list and context are held by the library BaseAdapter that the constructor passes them
        // to.
        final Play play=list.get(position);
        final Owner owner = play.getOwner();
        // Avatar, name and tags are filled only when the Play has an owner.
        if (owner != null) {
            YQWApplication.displayUriImage(owner.getHeadImage(),holder.iv_head,R.drawable.head_img_nomal);
            holder.iv_head.setOval(true);
            holder.tv_name.setText(owner.getNickName());
            holder.tv_description.setText(owner.getTags());
        }
        // Because category_id never changes, every row takes the same branch, so a hidden category
        // view is never recycled into a row that needs it shown.
        if(category_id==1001){
            holder.tv_category.setText(play.getCategory());
        }else{
            holder.tv_category.setVisibility(View.GONE);
        }
        holder.tv_location.setText(play.getCity_name());
        // pay_type -1 means the field was absent; it and any value other than 0 to 2 leave the
        // price text empty.
        holder.tv_price.setText("");
        if (play.getPay_type() != -1) {
            switch (play.getPay_type()) {
                case 0:
                    String start_price = play.getPrice();
                    // Example: pay_type 0 with price "99" shows "¥99元起".
                    holder.tv_price.setText("\u00a5" + start_price + "元起");
                    play.setPrice(start_price);
                    break;
                case 1:
                    //免费
                    holder.tv_price.setText("免费");
                    break;
                case 2:
                    //AA
                    holder.tv_price.setText("AA");
                    break;

            }
        }
        // pv_number and title are shown as the parsed text, "" when the key was missing.
        holder.tv_experience.setText(play.getPv_number());
        holder.tv_content.setText(play.getTitle());
        return convertView;
    }

    /**
     * Each array entry becomes one Play only if it is a JSON object with a nested "owner" object.
     * jsonArray must not be null, because its length() is read directly.
     */
    public List<Play> JsonFormToList(JSONArray jsonArray) {
        List<Play> playList = new ArrayList<Play>();
        for (int i = 0; i < jsonArray.length(); i++) {
            final JSONObject jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject != null) {
                final Play play = new Play();
                play.setCity_name(jsonObject.optString("city_name", ""));
                play.setReason(jsonObject.optString("reason", ""));
                play.setGuid(jsonObject.optString("guid", ""));
                play.setPay_number(jsonObject.optString("pay_number", ""));
                play.setTitle(jsonObject.optString("title", ""));
                play.setPrice(jsonObject.optString("price", ""));
                // Numeric fields default to -1 and flags to false when their keys are missing,
                // matching the -1 check that getView() makes on pay_type.
                play.setPay_type(jsonObject.optInt("pay_type", -1));
                play.setIs_public(jsonObject.optBoolean("is_public", false));
                play.setIs_joinable(jsonObject.optInt("joinable", -1));
                play.setWatchable(jsonObject.optInt("watchable", -1));
                play.setProductFavorNumber(jsonObject.optInt("productFavorNumber", -1));
                play.setFavored(jsonObject.optBoolean("favored", false));
                play.setCategory(jsonObject.optString("category",""));
                play.setPv_number(jsonObject.optString("pv_number",""));
                // Entries without an "owner" object are dropped, because the add at the end sits
                // inside this branch.
                final JSONObject ownerJson = jsonObject.optJSONObject("owner");
                if (ownerJson != null){
                    Owner owner = new Owner();
                    owner.setNickName(ownerJson.optString("user_name", ""));
                    owner.setHeadImage(ownerJson.optString("head_image", ""));
                    owner.setGrade(ownerJson.optString("grade", ""));
                    owner.setUserGuid(ownerJson.optString("user_guid", ""));
                    owner.setTags(ownerJson.optString("tags",""));

                    play.setOwner(owner);
                    play.setHead_image(jsonObject.optString("head_image", ""));
                    // Reads the same "type" key as the next line, but as a boolean. optBoolean
                    // gives true only for a boolean true or the text "true", so a numeric type
                    // leaves hot false.
                    play.setHot(jsonObject.optBoolean("type", false));
                    // The type is read from the "type" key as a number; -1 when it is not one.
                    play.setType(jsonObject.optInt("type", -1));
                    // has() is true even when the value is JSON null or not an object, which is
                    // why optJSONObject is checked next.
                    boolean start_date = jsonObject.has("start_date");
                    if (start_date) {
                        final JSONObject startDateJson = jsonObject.optJSONObject("start_date");
                        if (startDateJson == null) {
                            // A start_date that is present but not an object skips the whole
                            // entry, so it is never added to the result.
                            continue;
                        }
                        ProductTime startDate = new ProductTime();
                        // Each date part missing from the object is stored as -1.
                        startDate.setDate(startDateJson.optInt("date", -1));
                        startDate.setDay(startDateJson.optInt("day", -1));
                        startDate.setMonth(startDateJson.optInt("month", -1));
                        startDate.setYear(startDateJson.optInt("year", -1));
                        play.setStart_date(startDate);
                    }
                    boolean stop_date = jsonObject.has("stop_date");
                    if (stop_date) {
                        final JSONObject stopDateJson = jsonObject.optJSONObject("stop_date");
                        // Unlike start_date, a stop_date that is not an object only leaves the
                        // stop date unset, and the entry is still kept.
                        if (stopDateJson != null) {
                            ProductTime stopDate = new ProductTime();
                            stopDate.setDate(stopDateJson.optInt("date", -1));
                            stopDate.setDay(stopDateJson.optInt("day", -1));
                            stopDate.setMonth(stopDateJson.optInt("month", -1));
                            stopDate.setYear(stopDateJson.optInt("year", -1));
                            play.setStop_date(stopDate);
                        }
                    }
                    playList.add(play);
                }
            }
        }
        return playList;
    }

    /**
     * Holds the row's views so findViewById runs once per inflated row, not on every bind.
     */
    private class ViewHolder{
        TextView tv_name,tv_content,tv_experience,tv_location,tv_price,tv_description,tv_category;
        SelectableRoundedImageView iv_head;
    }
}
