// Stand-in for the Umeng share SDK: plain stand-in with the members the app uses, see README.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Settings of a share controller.
 */
public class SocializeConfig {
	/**
	 * The sign-on handler that started the activity with this request code, or null. The
	 * stand-in signs in to no platform, so no request code has a handler.
	 */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
