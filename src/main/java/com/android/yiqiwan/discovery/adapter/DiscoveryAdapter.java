/*
 * Binds Play items to a list whose first row is a fixed title, and turns server JSON arrays into
 * Play lists. getView() inflates R.layout.item_title for position 0 on every call. For every other
 * position it reuses rows through a ViewHolder kept in the view tag. It fills in the owner's
 * avatar, name and tags, the category, city, title and pv_number, and a price label from pay_type.
 * The Play at index 0 of the list is therefore never displayed. JsonFormToList() builds a new list
 * from a JSONArray without touching the adapter's data.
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

public class DiscoveryAdapter extends BaseAdapter<Play> {
    /**
     * Hands context and list to the library BaseAdapter, where getView() reads them.
     */
    public DiscoveryAdapter(Context context, List<Play> list) {
        super(context, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Row 0 ignores convertView and is inflated anew on every call, so the title is never
        // built from a recycled row.
        if(position==0){
            // The title view gets no tag. If it is later handed back as convertView for another
            // position, the null-tag check below makes that position inflate a proper row instead
            // of reading a missing holder.
            convertView= LayoutInflater.from(context).inflate(R.layout.item_title,null);
        }else {
            ViewHolder holder;
            if (convertView != null && convertView.getTag() != null) {
                holder=(ViewHolder) convertView.getTag();
            } else {
                holder=new ViewHolder();
                // Inflated with parent for its layout params but not attached; the ListView
                // attaches it.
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
            // position maps straight to the list index, so row 1 shows list.get(1).
            final Play play=list.get(position);
            final Owner owner = play.getOwner();
            // Avatar, name and tags are filled only when the Play has an owner.
            if (owner != null) {
                YQWApplication.displayUriImage(owner.getHeadImage(),holder.iv_head,R.drawable.head_img_nomal);
                holder.iv_head.setOval(true);
                holder.tv_name.setText(owner.getNickName());
                holder.tv_description.setText(owner.getTags());
            }
            // Category text is set on every non-title row; no row hides it here.
            holder.tv_category.setText(play.getCategory());
            holder.tv_location.setText(play.getCity_name());
            // pay_type -1 means the field was absent; it and values outside 0 to 2 leave the price
            // text empty.
            holder.tv_price.setText("");
            if (play.getPay_type() != -1) {
                switch (play.getPay_type()) {
                    case 0:
                        String start_price = play.getPrice();
                        // Example: price "120" with pay_type 0 gives "¥120元起".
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
            // pv_number and title are shown as the parsed text, "" when missing.
            holder.tv_experience.setText(play.getPv_number());
            holder.tv_content.setText(play.getTitle());
        }

        return convertView;
    }

    /**
     * Turns each object entry that has a nested "owner" object into a Play, and skips entries that
     * are not objects. A null jsonArray fails on length().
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
                // Missing numbers become -1 and missing flags false; getView() treats pay_type -1
                // as no price.
                play.setPay_type(jsonObject.optInt("pay_type", -1));
                play.setIs_public(jsonObject.optBoolean("is_public", false));
                play.setIs_joinable(jsonObject.optInt("joinable", -1));
                play.setWatchable(jsonObject.optInt("watchable", -1));
                play.setProductFavorNumber(jsonObject.optInt("productFavorNumber", -1));
                play.setFavored(jsonObject.optBoolean("favored", false));
                play.setCategory(jsonObject.optString("category",""));
                play.setPv_number(jsonObject.optString("pv_number",""));
                final JSONObject ownerJson = jsonObject.optJSONObject("owner");
                // The add at the end is inside this block, so an entry with no "owner" object
                // never reaches the result.
                if (ownerJson != null){
                    Owner owner = new Owner();
                    owner.setNickName(ownerJson.optString("user_name", ""));
                    owner.setHeadImage(ownerJson.optString("head_image", ""));
                    owner.setGrade(ownerJson.optString("grade", ""));
                    owner.setUserGuid(ownerJson.optString("user_guid", ""));
                    owner.setTags(ownerJson.optString("tags",""));

                    play.setOwner(owner);
                    play.setHead_image(jsonObject.optString("head_image", ""));
                    // The same "type" key is read here as a boolean. Only a boolean true or the
                    // text "true" makes hot true, so a number leaves it false.
                    play.setHot(jsonObject.optBoolean("type", false));
                    // The type is read from the "type" key as a number; -1 when it is not one.
                    play.setType(jsonObject.optInt("type", -1));
                    boolean start_date = jsonObject.has("start_date");
                    if (start_date) {
                        // has() is also true for a JSON null or a non-object value, hence the null
                        // check on the object.
                        final JSONObject startDateJson = jsonObject.optJSONObject("start_date");
                        if (startDateJson == null) {
                            // continue skips the rest of this entry, including stop_date and the
                            // add, so a start_date that is not an object drops the item.
                            continue;
                        }
                        ProductTime startDate = new ProductTime();
                        // Parts missing from the date object are stored as -1.
                        startDate.setDate(startDateJson.optInt("date", -1));
                        startDate.setDay(startDateJson.optInt("day", -1));
                        startDate.setMonth(startDateJson.optInt("month", -1));
                        startDate.setYear(startDateJson.optInt("year", -1));
                        play.setStart_date(startDate);
                    }
                    boolean stop_date = jsonObject.has("stop_date");
                    if (stop_date) {
                        final JSONObject stopDateJson = jsonObject.optJSONObject("stop_date");
                        // A stop_date that is not an object is simply left unset, and the item is
                        // still added.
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
     * Caches the row's views in the tag so that binding does not repeat findViewById.
     */
    private class ViewHolder{
        TextView tv_name,tv_content,tv_experience,tv_location,tv_price,tv_description,tv_category;
        SelectableRoundedImageView iv_head;
    }
}
