/*
 * Binds friend rows and passes taps on each row's follow button to an optional listener as a
 * position. The button's click listener is attached once per inflated row and reads the position
 * from the button's tag. getView rewrites that tag on every bind, so a recycled row reports its
 * current position.
 */
package com.android.yiqiwan.personalcenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.general.data.entity.FriendModel;
import com.android.yiqiwan.R;
import com.android.yiqiwan.YQWApplication;
import com.zaldavex.library.adapter.BaseAdapter;

import java.util.List;

/**
 * 好友列表：头像、昵称、等级，和一个表示关注状态的按钮
 * 
 * The button's icon shows the row's flags: mutual, followed by me, or not followed by me. A tap on
 * it tells the listener the row's position; the host changes the flags and calls the server.
 */
public class FriendAdapter extends BaseAdapter<FriendModel> {

	/** Told of a tap on a row's follow button. */
	public interface MyItemStateChangeListenter {
		/**
		 * Receives the adapter position of the row whose button was tapped.
		 */
		void setOnMyItemStateChangeListenter(int position);
	}

	/**
	 * May be null; taps are then ignored.
	 */
	private MyItemStateChangeListenter listener;

	public FriendAdapter(Context context, List<FriendModel> list) {
		super(context, list);
	}

	public void setMyItemStateChangeListenter(MyItemStateChangeListenter listener) {
		this.listener = listener;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_friend, null);
			ItemCache itemCache = new ItemCache();
			itemCache.iv_head = (ImageView) view.findViewById(R.id.img_item_friend_head);
			itemCache.tv_name = (TextView) view.findViewById(R.id.tv_item_friend_name);
			itemCache.tv_level = (TextView) view.findViewById(R.id.tv_item_friend_level);
			itemCache.iv_state = (ImageView) view.findViewById(R.id.img_item_friend_pic);
			itemCache.ll_change = view.findViewById(R.id.ll_item_friend_change);
			itemCache.ll_change.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// The tag is set to an Integer position in getView before the row is
						// shown, so this cast holds.
						listener.setOnMyItemStateChangeListenter((Integer) v.getTag());
					}
				}
			});
			view.setTag(itemCache);
		}
		ItemCache itemCache = (ItemCache) view.getTag();
		FriendModel model = list.get(position);
		// Must be rebound on every call, because the click listener stays with the recycled view.
		itemCache.ll_change.setTag(position);
		itemCache.tv_name.setText(model.getUser_name());
		itemCache.tv_level.setText(model.getGrade());
		YQWApplication.displayUriImage(model.getHead_image(), itemCache.iv_head, R.drawable.head_img_nomal);
		// The flags are strings compared with "true". Mutual wins over one-way, and null or any
		// other text falls to the add icon. For example, also "false" with i_follow_him "true"
		// shows friends_one.
		if ("true".equals(model.getAlso())) {
			itemCache.iv_state.setImageResource(R.drawable.friends_mutual);
		} else if ("true".equals(model.getI_follow_him())) {
			itemCache.iv_state.setImageResource(R.drawable.friends_one);
		} else {
			itemCache.iv_state.setImageResource(R.drawable.friends_add);
		}
		return view;
	}

	private class ItemCache {
		private ImageView iv_head;
		private TextView tv_name;
		private TextView tv_level;
		private ImageView iv_state;
		private View ll_change;
	}
}
