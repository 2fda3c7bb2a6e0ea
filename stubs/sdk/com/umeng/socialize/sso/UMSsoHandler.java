// Stand-in for the Umeng share SDK: plain stand-in with the members the app uses, see README.
package com.umeng.socialize.sso;

import android.content.Intent;

/**
 * Single sign-on with a platform's own app; takes the result that app hands back to
 * onActivityResult.
 */
public abstract class UMSsoHandler {
	public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
