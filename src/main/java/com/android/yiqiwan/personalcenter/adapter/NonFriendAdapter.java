/*
 * Lists contacts by name, each with an invite button that opens an SMS to the contact's number
 * with the sms_information text. The click listener is set once per inflated row and finds its
 * model through the position stored in the button's tag.
 */
package com.android.yiqiwan.personalcenter.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.general.data.entity.FriendModel;
import com.android.yiqiwan.R;
import com.zaldavex.library.adapter.BaseAdapter;

import java.util.List;

/**
 * 还不是用户的手机联系人：名字和邀请按钮，邀请以短信发给联系人的号码
 */
public class NonFriendAdapter extends BaseAdapter<FriendModel> {

	public NonFriendAdapter(Context context, List<FriendModel> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_non_friend, null);
			ItemCache itemCache = new ItemCache();
			itemCache.tv_name = (TextView) view.findViewById(R.id.tv_item_non_friend_name);
			itemCache.tv_invitation = (TextView) view.findViewById(R.id.tv_item_non_friedn_invitation);
			itemCache.tv_invitation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The list is read at click time, so the model used is whichever is now at the
					// tagged position.
					FriendModel model = list.get((Integer) v.getTag());
					// The number is appended as is; a null number gives "smsto:null".
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + model.getPhoneNumber()));
					intent.putExtra("sms_body", context.getString(R.string.sms_information));
					context.startActivity(intent);
				}
			});
			view.setTag(itemCache);
		}
		ItemCache itemCache = (ItemCache) view.getTag();
		// Rewritten on each bind so a recycled row's button points at its new position.
		itemCache.tv_invitation.setTag(position);
		itemCache.tv_name.setText(list.get(position).getUser_name());
		return view;
	}

	private class ItemCache {
		private TextView tv_name;
		private TextView tv_invitation;
	}
}
