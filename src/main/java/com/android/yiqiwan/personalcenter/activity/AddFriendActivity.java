/*
 * Offers ways to add friends: search and phone contacts open their own activities, and the WeChat
 * and QQ rows share one fixed message through the Umeng-based Share helper.
 */
package com.android.yiqiwan.personalcenter.activity;

import android.content.Intent;
import android.view.View;

import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;
import com.android.yiqiwan.share.Share;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 
 * @ClassName: AddFriendActivity
 * @Description:添加好友
 */
public class AddFriendActivity extends BaseActivity
{

	private Share share;

	@Override
	public void setContentView()
	{
		setContentView(R.layout.activity_add_friend);
		// The Share is built from string resources for the title, text, link and logo, so both
		// share buttons send the same content.
		share = new Share(this, getResources().getString(R.string.share_title), getResources().getString(
				R.string.share_content), getResources().getString(R.string.share_url), getString(R.string.share_logo_url));
	}

	@Override
	public void init()
	{
		findViewById(R.id.rl_add_friend_search).setOnClickListener(this);
		findViewById(R.id.ll_add_friend_back).setOnClickListener(this);
		findViewById(R.id.rl_add_friend_contact).setOnClickListener(this);
		findViewById(R.id.rl_add_friend_weixin).setOnClickListener(this);
		findViewById(R.id.rl_add_friend_qq).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ll_add_friend_back:
			finish();
			break;
		case R.id.rl_add_friend_search:// 搜索好友
			// Both the search and contacts screens are started without extras.
			startActivity(new Intent(this, SearchFriendActivity.class));
			break;
		case R.id.rl_add_friend_contact:// 手机通讯录
			startActivity(new Intent(this, MobileMailListActivity.class));
			break;
		case R.id.rl_add_friend_weixin:// 微信
			share.performShare(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.rl_add_friend_qq:// QQ
			share.performShare(SHARE_MEDIA.QQ);
			break;

		default:
			break;
		}
	}

}
