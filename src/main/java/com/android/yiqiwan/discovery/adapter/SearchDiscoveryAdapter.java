/*
 * Binds searched Play items to rows of item_search_discovery, showing the owner's head image,
 * nickname and tags together with the play's category, city, price label, view count and title. It
 * reuses inflated rows through a holder stored as the view tag.
 */
package com.android.yiqiwan.discovery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.general.data.entity.Owner;
import com.android.general.data.entity.Play;
import com.android.yiqiwan.R;
import com.android.yiqiwan.YQWApplication;
import com.zaldavex.library.adapter.BaseAdapter;
import com.zaldavex.library.widget.SelectableRoundedImageView;

import java.util.List;

public class SearchDiscoveryAdapter extends BaseAdapter<Play> {
    public SearchDiscoveryAdapter(Context context, List<Play> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views are looked up once. Recycled rows read the same
        // holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_discovery, parent, false);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_item_search_discovery_name);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_item_search_discovery_content);
            holder.tv_experience = (TextView) convertView.findViewById(R.id.tv_item_search_discovery_experience);
            holder.tv_location = (TextView) convertView.findViewById(R.id.tv_item_search_discovery_location);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_item_search_discovery_price);
            holder.tv_description = (TextView) convertView.findViewById(R.id.tv_item_search_discovery_description);
            holder.tv_category = (TextView) convertView.findViewById(R.id.tv_item_search_discovery_category);
            holder.iv_head = (SelectableRoundedImageView) convertView.findViewById(R.id.head_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every text field is set again on each bind, so nothing from the row's previous play
        // stays visible.
        Play play = list.get(position);
        Owner owner = play.getOwner();
        // Without an owner, the head shows the default image and the name and description are
        // empty, so a recycled row keeps none of the previous play's owner values.
        if (owner != null) {
            YQWApplication.displayUriImage(owner.getHeadImage(), holder.iv_head, R.drawable.head_img_nomal);
            holder.iv_head.setOval(true);
            holder.tv_name.setText(owner.getNickName());
            holder.tv_description.setText(owner.getTags());
        } else {
            holder.iv_head.setImageResource(R.drawable.head_img_nomal);
            holder.tv_name.setText("");
            holder.tv_description.setText("");
        }
        holder.tv_category.setText(play.getCategory());
        holder.tv_location.setText(play.getCity_name());
        // Only pay types 0, 1 and 2 set the price text. A value of -1 or any other value leaves
        // it empty.
        holder.tv_price.setText("");
        if (play.getPay_type() != -1) {
            switch (play.getPay_type()) {
                // For pay type 0 the price is shown as a starting price; for example, a price of
                // "50" yields "¥50元起".
                case 0:
                    String start_price = play.getPrice();
                    holder.tv_price.setText("¥" + start_price + "元起");
                    play.setPrice(start_price);
                    break;
                case 1://免费
                    holder.tv_price.setText("免费");
                    break;
                case 2://AA付款
                    holder.tv_price.setText("AA");
                    break;
            }
        }
        holder.tv_experience.setText(play.getPv_number());
        holder.tv_content.setText(play.getTitle());
        return convertView;
    }

    /**
     * Holds the views found at inflation so each rebind only sets their contents.
     */
    private class ViewHolder {
        TextView tv_name, tv_content, tv_experience, tv_location, tv_price, tv_description, tv_category;
        SelectableRoundedImageView iv_head;
    }
}
