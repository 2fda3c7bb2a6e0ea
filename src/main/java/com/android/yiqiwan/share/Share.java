package com.android.yiqiwan.share;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

/**
 * One thing to share (title, text, link and picture) and the Umeng controller it goes through.
 * performShare hands it to the chosen platform's app as plain text; when that app is not
 * installed the system chooser is shown instead.
 */
public class Share {

	private Activity activity;
	private String title;
	private String content;
	private String targetUrl;
	private UMSocialService mController;

	public Share(Activity activity, String title, String content, String targetUrl, String imageUrl) {
		this.activity = activity;
		this.title = title;
		this.content = content;
		// A plain-text share carries no picture, so imageUrl is not used.
		this.targetUrl = targetUrl;
		// performShare never uses the controller; ShareActivity asks it for SSO handlers in
		// onActivityResult.
		mController = new UMSocialService();
	}

	/**
	 * Shares to the given platform: title, text and link in one message.
	 */
	public void performShare(SHARE_MEDIA media) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, getText());
		String packageName = getPackageName(media);
		if (packageName != null) {
			intent.setPackage(packageName);
			// Null when no installed app in that package takes a text/plain send.
			if (intent.resolveActivity(activity.getPackageManager()) != null) {
				activity.startActivity(intent);
				return;
			}
			// The platform's app is not installed: let the user pick another.
			intent.setPackage(null);
		}
		// Also reached for platforms with no package of their own.
		activity.startActivity(Intent.createChooser(intent, "分享到"));
	}

	public UMSocialService getmController() {
		return mController;
	}

	/**
	 * Joins the non-empty parts with newlines: title "A", no content and link "u" give "A\nu". All
	 * three empty give "".
	 */
	private String getText() {
		StringBuilder text = new StringBuilder();
		if (title != null && title.length() > 0) {
			text.append(title);
		}
		if (content != null && content.length() > 0) {
			if (text.length() > 0) {
				text.append("\n");
			}
			text.append(content);
		}
		if (targetUrl != null && targetUrl.length() > 0) {
			if (text.length() > 0) {
				text.append("\n");
			}
			text.append(targetUrl);
		}
		return text.toString();
	}

	/**
	 * WEIXIN and WEIXIN_CIRCLE give the same package, so the intent cannot tell them apart. Null
	 * makes performShare fall back to the chooser.
	 */
	private static String getPackageName(SHARE_MEDIA media) {
		if (media == null) {
			return null;
		}
		switch (media) {
		case WEIXIN:
		case WEIXIN_CIRCLE:
			return "com.tencent.mm";
		case QQ:
			return "com.tencent.mobileqq";
		case SINA:
			return "com.sina.weibo";
		default:
			return null;
		}
	}
}
