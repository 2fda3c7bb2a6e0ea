package com.android.yiqiwan.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.general.data.entity.User;
import com.android.yiqiwan.R;
import com.android.yiqiwan.YQWApplication;
import com.zaldavex.library.adapter.BaseAdapter;

import java.util.List;

/**
 * The members of a group, avatar and name each. For an onlooker's group (joined 0) the last
 * entry is the invite cell, which the screen opens the invitation from.
 */
public class GroupDetailsAdapter extends BaseAdapter<User> {
	private final int joined;

	public GroupDetailsAdapter(Context context, List<User> list, int joined) {
		super(context, list);
		this.joined = joined;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so both the image and the name are set on each call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_group_details, null);
		}
		ImageView iv_head = (ImageView) convertView.findViewById(R.id.head_img);
		TextView tv_name = (TextView) convertView.findViewById(R.id.name);
		// The invite cell takes the place of the list's last element, so the caller must append a
		// placeholder for it. Otherwise the last real member is hidden. For example, 3 members
		// plus the placeholder make 4 entries, and position 3 is the invite cell.
		if (joined == 0 && position == list.size() - 1) {
			iv_head.setImageResource(R.drawable.invitation_friend);
			tv_name.setText(R.string.invitation);
		} else {
			// In a group that is not an onlooker's, every entry is a member.
			User user = list.get(position);
			YQWApplication.displayUriImage(user.getHeadImage(), iv_head, R.drawable.head_img_nomal);
			tv_name.setText(user.getNickName());
		}
		return convertView;
	}
}
