/*
 * Finds chat users by username in the application's contact list and loads avatar images into
 * views with Picasso.
 */
package com.android.applib.utils;

import android.content.Context;
import android.widget.ImageView;

import com.android.general.data.entity.User;
import com.android.yiqiwan.R;
import com.android.yiqiwan.YQWApplication;
import com.squareup.picasso.Picasso;

/**
 * 用uername 获取环信及myInfo的信息
 * 
 * 
 */
public class UserUtils {
	
	/**
	 * 根据username获取相应user，由于demo没有真实的用户数据，这里给的模拟的数据；
	 */
	public static User getUserInfo(String username){
		// A username missing from the contact list yields a new User with only its chat name set,
		// so this method does not return null.
		User user = YQWApplication.getInstance().getContactList().get(username);
		
		if(user == null){
			user = new User();
			user.setUserEasemobName(username);
		}
			
		// The nickname is replaced by the username for every user, including contacts found in the
		// list.
		if(user != null){
			//demo没有这些数据，临时填充
			user.setNickName(username);
		}
		return user;
	}
	/**
	 * 设置用户头像
	 */
	public static void setUserAvatar(Context context, String imgurl, ImageView imageView) {
		Picasso.with(context).load(imgurl).placeholder(R.drawable.head_img_nomal)
		.into(imageView);
	}
}
