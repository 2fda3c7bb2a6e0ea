/*
 * Drives the app's start and account screens under Robolectric against the test server that
 * AppTestCase sets up. The screens covered are the welcome routing on first start and with a
 * cached login, phone registration, phone and password login, password reset and the agreement
 * page; two more tests make low-level HTTP calls. Each test starts screens with start(), fills
 * fields with type() and taps with click(), then waits on the main looper for the toast or next
 * screen that a server reply brings. Results are checked through call() against the server and
 * through the LocalCache singleton, which AppTestCase clears before every test, and sent SMS codes
 * are read back with server.smsCode().
 */
package com.android.yiqiwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.android.general.contants.UrlConstants;
import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.User;
import com.android.general.http.HttpUtils;
import com.android.yiqiwan.personalcenter.activity.LoginActivity;
import com.android.yiqiwan.personalcenter.activity.OrdinaryLoginActivity;
import com.android.yiqiwan.personalcenter.activity.forgetpassword.ResetPasswordActivity;
import com.android.yiqiwan.personalcenter.activity.registered.PhoneRegisteredActivity;
import com.android.yiqiwan.personalcenter.activity.registered.XieYiActivity;
import com.android.yiqiwan.task.BaseTask;
import com.easemob.chat.EMChatManager;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start and the account jobs: guide, register, log in, cached login, reset password, agreement.
 */
public class AccountTest extends AppTestCase {

	/** Starts the welcome screen of either version and returns the screen it opens once its animation ends. */
	static Intent afterWelcome(Class<? extends BaseActivity> type) {
		BaseActivity welcome = start(type, null);
		// The main looper is paused, so nothing the welcome screen posted with a delay runs until
		// its clock is advanced; three seconds lets the delayed hand-off fire, and with less,
		// getNextStartedActivity can still be null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Only the intent comes back, nothing is started from it, so callers compare its component
		// class name.
		return shadowOf(welcome).getNextStartedActivity();
	}

	/**
	 * Puts a login straight into the cache as if the user had logged in before; expire is an
	 * absolute time in milliseconds, which callers give as now plus or minus an offset, or as 0.
	 */
	static void cacheLogin(long expire) {
		User user = new User();
		user.setToken("t");
		user.setUserEasemobName("yqw1");
		user.setUserEasemobPassword("p");
		user.setExpire(expire);
		LocalCache cache = LocalCache.getInstance(RuntimeEnvironment.getApplication());
		cache.saveIsFirst0(true);
		cache.saveUserLoginInfo(user);
	}

	@Test
	public void firstStartShowsTheGuideThenLoginAndTheNextStartSkipsIt() throws Exception {
		// With a fresh cache the first welcome routes to the guide rather than to login.
		assertEquals(GuidePageActivity.class.getName(), afterWelcome(WelcomeActivity.class).getComponent().getClassName());
		GuidePageActivity guide = start(GuidePageActivity.class, null);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		// Index 2 is the last of the three pages counted just above.
		pager.setCurrentItem(2);
		// Idling lets the pager handle the page change before its children are read.
		shadowOf(Looper.getMainLooper()).idle();
		View open = pager.getChildAt(2).findViewById(R.id.open);
		// The open button shows only on the last page; the first page's copy is GONE.
		assertEquals(View.GONE, pager.getChildAt(0).findViewById(R.id.open).getVisibility());
		open.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		// The guide closes itself once it opens login.
		assertTrue(guide.isFinishing());
		// A second welcome after the guide goes straight to login, so the guide's completion was
		// recorded.
		assertEquals(LoginActivity.class.getName(), afterWelcome(WelcomeActivity.class).getComponent().getClassName());
	}

	@Test
	public void registerByPhoneLandsInMainLoggedIn() throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.registered);
		// The login screen only records the intent, so the test starts the registration screen
		// from it.
		PhoneRegisteredActivity screen = start(PhoneRegisteredActivity.class, shadowOf(login).getNextStartedActivity());
		click(screen, R.id.hq_yzm);
		// An empty phone number is rejected before any server call, so the toast is checked at
		// once without waiting.
		assertTrue(ShadowToast.showedToast("手机号码不能为空！"));
		type(screen, R.id.phone_num, "13800000001");
		click(screen, R.id.hq_yzm);
		waitForToast("验证码已发送，请注意查收");
		// Picks a code sure to differ from the one sent: if the server's code is "000000" it types
		// "111111", otherwise "000000".
		type(screen, R.id.yzm, "000000".equals(server.smsCode("13800000001")) ? "111111" : "000000");
		click(screen, R.id.next);
		type(screen, R.id.password, "secret1");
		type(screen, R.id.confirm_password, "secret1");
		// The wrong code is only rejected after the password step is submitted, which is why both
		// steps are filled first.
		click(screen, R.id.next);
		waitForToast("验证码错误");
		// Back returns to the code step on the same screen, so the right code can be typed into
		// the same field.
		screen.onBackPressed();
		type(screen, R.id.yzm, server.smsCode("13800000001"));
		click(screen, R.id.next);
		type(screen, R.id.password, "secret1");
		type(screen, R.id.confirm_password, "secret1");
		click(screen, R.id.next);
		waitForToast("注册成功");
		type(screen, R.id.name, "小明");
		click(screen, R.id.complete);
		// The last step goes through a server call, so the started screen is waited for rather
		// than read at once.
		assertEquals(MainActivity.class.getName(), waitForStart(screen).getComponent().getClassName());
		// Every step went to the server over https.
		assertEquals("[https]", server.apiSchemes().toString());
		assertEquals("13800000001", LocalCache.getInstance(screen).getUserLoginInfo().getTelphone());
		// The chat account name is "yqw" followed by the phone number, as the next login test also
		// shows.
		assertEquals("yqw13800000001", EMChatManager.getInstance().getCurrentUser());
		String token = LocalCache.getInstance(screen).getUserLoginInfo().getToken();
		// The name typed on the last step has reached the server as the user's nickname.
		assertEquals("小明", call("myself", token, null).getString("nick_name"));
	}

	@Test
	public void logInWithPhoneAndPassword() throws Exception {
		// Registers through the server directly, so only the login screen is exercised here.
		register("13800000002", "secret2");
		OrdinaryLoginActivity screen = start(OrdinaryLoginActivity.class, null);
		type(screen, R.id.phone_num, "13800000002");
		type(screen, R.id.password, "wrong");
		click(screen, R.id.login);
		waitForToast("手机号或密码错误");
		// A failed login leaves nothing cached.
		assertNull(LocalCache.getInstance(screen).getUserLoginInfo());
		type(screen, R.id.password, "secret2");
		click(screen, R.id.login);
		assertEquals(MainActivity.class.getName(), waitForStart(screen).getComponent().getClassName());
		User user = LocalCache.getInstance(screen).getUserLoginInfo();
		assertTrue(user.getExpire() > System.currentTimeMillis());
		// Code 0 shows the server accepts the cached token.
		assertEquals(0, call("myself", user.getToken(), null).getInt("code"));
		assertEquals("yqw13800000002", EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void aCachedLoginOpensMainUntilItExpires() throws Exception {
		// An expiry a minute ahead counts as a live login and routes to the main screen.
		cacheLogin(System.currentTimeMillis() + 60000);
		assertEquals(MainActivity.class.getName(), afterWelcome(WelcomeActivity.class).getComponent().getClassName());
		// An expiry one millisecond past routes to login and shows the expiry toast.
		cacheLogin(System.currentTimeMillis() - 1);
		assertEquals(LoginActivity.class.getName(), afterWelcome(WelcomeActivity.class).getComponent().getClassName());
		assertTrue(ShadowToast.showedToast("检测到授权已失效，请您重新登录"));
		// Clearing the recorded toasts lets the next check count only what the expire-0 case
		// shows.
		ShadowToast.reset();
		cacheLogin(0);
		assertEquals(LoginActivity.class.getName(), afterWelcome(WelcomeActivity.class).getComponent().getClassName());
		// An expiry of 0 also routes to login, but with no toast, so it is handled apart from a
		// past time.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void resetPasswordThenOnlyTheNewOneLogsIn() throws Exception {
		register("13800000003", "oldpass");
		ResetPasswordActivity screen = start(ResetPasswordActivity.class, null);
		type(screen, R.id.phone_num, "13800000003");
		click(screen, R.id.confirm_send);
		waitForToast("验证码已发送，请注意查收");
		type(screen, R.id.sms_password, server.smsCode("13800000003"));
		click(screen, R.id.next);
		// After the code is checked, the screen swaps to the password layout; the wait ends once
		// the confirm field exists.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.findViewById(R.id.confirm_password) != null;
			}
		});
		type(screen, R.id.password, "newpass");
		type(screen, R.id.confirm_password, "newpass");
		click(screen, R.id.complete);
		// The screen closes only after the server has taken the new password.
		waitForFinish(screen);
		assertEquals("[https]", server.apiSchemes().toString());
		// The same params object is reused: put replaces the password, so the two logins differ
		// only in that field.
		JSONObject params = new JSONObject().put("login_id", "13800000003");
		assertEquals(0, call("login", null, params.put("password", "newpass")).getInt("code"));
		// The old password no longer logs in.
		assertTrue(call("login", null, params.put("password", "oldpass")).getInt("code") != 0);
	}

	@Test
	public void theAgreementPageOpensOnItsUrl() throws Exception {
		PhoneRegisteredActivity register = start(PhoneRegisteredActivity.class, null);
		click(register, R.id.xieyi);
		XieYiActivity screen = start(XieYiActivity.class, shadowOf(register).getNextStartedActivity());
		// The WebView is reached as the first child of the ll container rather than by its own id.
		WebView web = (WebView) ((LinearLayout) screen.findViewById(R.id.ll)).getChildAt(0);
		assertEquals(UrlConstants.XIEYI_URL, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aTaskWithoutTokenOrParamsStillReachesTheServer() throws Exception {
		final String[] result = new String[1];
		// Null token and null params, so the task's request is made with neither.
		new BaseTask(RuntimeEnvironment.getApplication(), null, "myOngoingActivity", null) {
			@Override
			protected void onPostExecute(String r) {
				result[0] = r;
			}
		}.run();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return result[0] != null;
			}
		});
		// A nonzero code shows a JSON reply still came back from the server.
		assertTrue(new JSONObject(result[0]).getInt("code") != 0);
	}

	@Test
	public void anHttpErrorGivesNull() throws Exception {
		// A path the server doesn't serve makes doPost return null rather than throw.
		assertNull(HttpUtils.doPost(UrlConstants.SERVER + "/missing", new HashMap<String, Object>()));
	}
}
