// Stand-in for the Umeng share SDK: plain stand-in with the members the app uses, see README.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SocializeConfig;

/**
 * A share controller and its settings.
 */
public class UMSocialService {
	private final SocializeConfig config = new SocializeConfig();

	public SocializeConfig getConfig() {
		return config;
	}
}
