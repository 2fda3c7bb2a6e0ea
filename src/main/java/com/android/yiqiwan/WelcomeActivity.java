/*
 * Splash screen that fades in the welcome image and, when the animation ends, picks the next
 * screen: the guide pages, the login screen, or the main screen once the Easemob chat account is
 * logged in. The choice reads the first-run flag and the saved user from LocalCache. A user whose
 * expiry is 0 or already past must log in again, and a chat login that fails also leads back to
 * login.
 */
package com.android.yiqiwan;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.applib.controller.HXSDKHelper;
import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.User;
import com.android.yiqiwan.personalcenter.activity.LoginActivity;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;

public class WelcomeActivity extends BaseActivity implements Animation.AnimationListener{
	private ImageView imageView = null;
	private Animation alphaAnimation = null;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_welcome);
	}

	@Override
	public void init() {
		imageView = (ImageView) findViewById(R.id.welcome_image_view);
		alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.welcome_alpha);
		alphaAnimation.setFillEnabled(true);
		// Fill-after keeps the image at the animation's last frame instead of snapping back when
		// it ends.
		alphaAnimation.setFillAfter(true);
		imageView.setAnimation(alphaAnimation);
		// Navigation happens only in onAnimationEnd, so this listener is what moves the app past
		// the splash.
		alphaAnimation.setAnimationListener(this);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		final boolean isFirst = LocalCache.getInstance(this).getIsFirst0();
		if (!isFirst) {
			startActivity(new Intent(WelcomeActivity.this, GuidePageActivity.class) );
			finish();
		} else {
			final User user = LocalCache.getInstance(this).getUserLoginInfo();
			if (user == null) {
				startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
				finish();
			} else {
				// The expiry is compared with the current time in milliseconds, and an expiry of 0
				// counts as no valid login at all.
				long current_time = System.currentTimeMillis();
				long expire = user.getExpire();
				if (expire == 0){
					startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
					finish();
					return;
				}
				if (current_time < expire) {
					if (HXSDKHelper.getInstance().isLogined()) {
						EMGroupManager.getInstance().loadAllGroups();
						EMChatManager.getInstance().loadAllConversations();
						startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
			        } else {
			        	//登录环信账户
			        	EMChatManager.getInstance().login(user.getUserEasemobName(), user.getUserEasemobPassword(),new EMCallBack() {
			        		@Override
							public void onSuccess() {
			        			runOnUiThread(new Runnable() {
			        				public void run() {
			        					YQWApplication.getInstance().setUserName(user.getUserEasemobName());  
			        					YQWApplication.getInstance().setPassword(user.getUserEasemobPassword());
			        					
			        					EMGroupManager.getInstance().loadAllGroups();
			        					EMChatManager.getInstance().loadAllConversations();
			        					startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
			        				}
			        			});
			        		}
			        		@Override
							public void onProgress(int progress, String status) {
							}
			        		@Override
							public void onError(int code, String message) {
			        			// On failure the user is sent to log in again, on the UI thread as in
			        			// onSuccess.
			        			runOnUiThread(new Runnable() {
			        				public void run() {
			        					Toast.makeText(WelcomeActivity.this, "检测到授权已失效，请您重新登录", Toast.LENGTH_SHORT)
			        					.show();
			        					startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
			        				}
			        			});
							}
								
			        	});
			        }
					// This runs right after the login is started, so the success or error callback
					// starts the next screen after this activity is already finishing.
					finish();
				} else {
					Toast.makeText(this, "检测到授权已失效，请您重新登录", Toast.LENGTH_SHORT)
	        		.show();
					startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
					finish();
				}
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
	
	
}
