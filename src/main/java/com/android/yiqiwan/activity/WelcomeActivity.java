/*
 * Splash screen that fades in an image and, when the fade ends, sends the user to the guide pages,
 * the login screen or the main screen. init loads the alpha animation, attaches it to the image
 * and registers this activity as its listener, so onAnimationEnd is where the route is chosen.
 * That method reads the first-run flag and the cached login from LocalCache and checks the login's
 * expiry against the clock. If the login is still valid, it makes sure the chat SDK session is
 * logged in before opening MainActivity. Every branch that navigates also calls finish() on this
 * activity.
 */
package com.android.yiqiwan.activity;

import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.applib.controller.HXSDKHelper;
import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.User;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.GuidePageActivity;
import com.android.yiqiwan.MainActivity;
import com.android.yiqiwan.R;
import com.android.yiqiwan.YQWApplication;
import com.android.yiqiwan.personalcenter.activity.LoginActivity;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.igexin.sdk.PushManager;

/**@category 引导页
 * 
 *
 */
public class WelcomeActivity extends BaseActivity implements Animation.AnimationListener{
	private ImageView imageView = null;
	private Animation alphaAnimation = null;

	@Override
	public void onAnimationEnd(Animation animation) {
		// When getIsFirst0 returns false the guide pages open; only a true value goes on to the
		// login checks.
		boolean isFirst = LocalCache.getInstance(this).getIsFirst0();
		if (!isFirst) {
			// 引导页
			Intent in = new Intent(this, GuidePageActivity.class);
			startActivity(in);
			finish();
		} else { // 取出登录事件
			// A null cached user means there is no stored login, so the login screen opens.
			final User user = LocalCache.getInstance(this).getUserLoginInfo();
			if (user == null) { // 用户没有登录
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				finish();
			} else { // 判断是否过期
				// expire is compared with System.currentTimeMillis(), so it is read as epoch
				// milliseconds: with expire 1000, a current time of 999 is still valid, and 1000
				// or later counts as expired.
				long current_time = System.currentTimeMillis();
				long expire = user.getExpire();
				// An expire of 0 goes straight to login without the expiry toast; the return skips
				// the time comparison below.
				if(expire == 0){
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					finish();
					return;
				}
				if (current_time < expire) {// 授权还在，直接登录
					// If the chat SDK already holds a session, groups and conversations are loaded
					// and MainActivity opens at once; otherwise the stored chat credentials are
					// used to log in first.
					if (HXSDKHelper.getInstance().isLogined()) {
						// 群聊列表
						EMGroupManager.getInstance().loadAllGroups();
						// 最近会话
						EMChatManager.getInstance().loadAllConversations();
						Intent intent = new Intent(this, MainActivity.class);
						startActivity(intent);
					}else {
						// login completes asynchronously and finish() below runs right away, so
						// whichever callback fires later starts the next screen from an activity
						// that is already finishing.
						EMChatManager.getInstance().login(user.getUserEasemobName(),
								user.getUserEasemobPassword(),
								new EMCallBack() {// 回调
							@Override
							public void onSuccess() {
								// The success work is posted to the UI thread before it touches
								// application state and starts an activity.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// The chat account name and password are saved on the
										// application singleton before the groups and
										// conversations are loaded.
										YQWApplication.getInstance().setUserName(user.getUserEasemobName());
										YQWApplication.getInstance().setPassword(user.getUserEasemobPassword());
										// 群聊列表
										EMGroupManager.getInstance().loadAllGroups();
										// 最近会话
										EMChatManager.getInstance().loadAllConversations();
										//启动main页面
										Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
										startActivity(intent);
									}
								});

							}

							@Override
							public void onProgress(int progress, String status) {

							}

							@Override
							public void onError(int code, String message) {
								// onError may be called off the UI thread too, so the toast and the
								// navigation are posted back to it.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(WelcomeActivity.this, "检测到授权已失效，请您重新登录", Toast.LENGTH_SHORT)
										.show();
										Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
										startActivity(intent);
									}
								});
							}
						});
					}
					finish();
				} else { // 授权失效
					// An expired authorization shows a toast before sending the user back to log
					// in.
					Toast.makeText(this, "检测到授权已失效，请您重新登录",
							Toast.LENGTH_SHORT).show();
					// authen过期
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}
	}

	@Override
	public void setContentView() {
		// requestWindowFeature has to run before any content is set, which is why it precedes
		// setContentView; the fullscreen flag hides the status bar during the splash.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_welcome);
	}

	@Override
	public void init() {
		imageView = (ImageView) findViewById(R.id.welcome_image_view);
		alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.welcome_alpha);
		// With fill enabled and fill-after set, the image keeps the animation's final alpha after
		// it ends instead of snapping back.
		alphaAnimation.setFillEnabled(true);
		alphaAnimation.setFillAfter(true);
		// The listener is registered right after the animation is attached, before the view draws,
		// so the end callback that drives navigation is received.
		imageView.setAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(this);
		// The push SDK is initialized with the application context rather than this activity.
		PushManager.getInstance().initialize(getApplicationContext());
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onClick(View v) {

	}
}
