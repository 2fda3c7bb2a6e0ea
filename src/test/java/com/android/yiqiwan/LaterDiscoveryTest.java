package com.android.yiqiwan;

import static com.android.yiqiwan.AccountTest.afterWelcome;
import static com.android.yiqiwan.AccountTest.cacheLogin;
import static com.android.yiqiwan.CreatePlayTest.opened;
import static com.android.yiqiwan.MeOrdersTest.day;
import static com.android.yiqiwan.LaterOrdersTest.waitForText;
import static com.android.yiqiwan.MeOrdersTest.logIn;
import static com.android.yiqiwan.MeOrdersTest.waitForRows;
import static com.android.yiqiwan.MeProfileTest.person;
import static com.android.yiqiwan.MeProfileTest.returnResult;
import static com.android.yiqiwan.MeProfileTest.row;
import static com.android.yiqiwan.MeProfileTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.User;
import com.android.yiqiwan.activity.WelcomeActivity;
import com.android.yiqiwan.message.activity.SendDirectMessageActivity;
import com.android.yiqiwan.paly.activity.SelectPlayDateActivity;
import com.android.yiqiwan.personalcenter.activity.SelfIntroductionActivity;
import com.android.yiqiwan.personalcenter.activity.modifieddata.ChangeUserNameActivity;
import com.android.yiqiwan.personalcenter.activity.modifieddata.EditDataActivity;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The later version's screens, part 1, each started with the extras its callers pass: its welcome,
 * the travel-date picker, private messages and the profile editor; then the rules they rest on.
 */
public class LaterDiscoveryTest extends AppTestCase {

	// ---- driving the screens ----

	/** The date picker's cell of the day ("yyyy-MM-dd"): the day's text, tagged with its time. */
	private static TextView dayCell(View view, String day) {
		if (view instanceof TextView && view.getTag() instanceof Long
				&& new SimpleDateFormat("yyyy-MM-dd").format(view.getTag()).equals(day)) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView cell = dayCell(((ViewGroup) view).getChildAt(i), day);
			if (cell != null) {
				return cell;
			}
		}
		return null;
	}

	// ---- the jobs ----

	@Test
	public void theLaterWelcomeShowsTheGuideFirstThenACachedLoginOpensMain() throws Exception {
		assertEquals(GuidePageActivity.class.getName(), afterWelcome(WelcomeActivity.class).getComponent().getClassName());
		cacheLogin(System.currentTimeMillis() + 60000);
		assertEquals(MainActivity.class.getName(), afterWelcome(WelcomeActivity.class).getComponent().getClassName());
	}

	@Test
	public void theTravelDatePickerReturnsABookableDayAndRefusesOthers() throws Exception {
		HashMap<String, String> effectives = new HashMap<String, String>();
		effectives.put(day(3), "1");
		SelectPlayDateActivity screen = start(SelectPlayDateActivity.class, new Intent()
				.putExtra("effectives", effectives).putExtra("select_time", day(3)));
		shadowOf(Looper.getMainLooper()).idle();
		View root = screen.findViewById(R.id.ll);
		assertFalse(dayCell(root, day(4)).isEnabled());
		dayCell(root, day(3)).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(day(3), shadowOf(screen).getResultIntent().getStringExtra("depart_date"));
	}

	@Test
	public void aPrivateMessageShowsTheConversationAndSendsANewOne() throws Exception {
		JSONObject me = person("我"), partner = person("小王");
		logIn(me);
		call("sendMessage", partner.getString("token"), new JSONObject().put("to_user_guid", me.getString("user_guid"))
				.put("content", "你好"));
		SendDirectMessageActivity screen = start(SendDirectMessageActivity.class, new Intent()
				.putExtra("from_user_name", "小王").putExtra("from_user_guid", partner.getString("user_guid")));
		assertEquals("小王", text(screen.getWindow().getDecorView(), R.id.title));
		ListView list = (ListView) screen.findViewById(R.id.listview);
		assertEquals("你好", text(row(list, 0), R.id.content));
		assertEquals("小王", text(row(list, 0), R.id.name));

		click(screen, R.id.send);
		waitForToast("私信内容不能为空");
		type(screen, R.id.content, "明天见");
		click(screen, R.id.send);
		waitForToast("发送私信成功");
		waitForRows(list, 2);
		assertEquals("明天见", text(row(list, 1), R.id.content));
		assertEquals("我", text(row(list, 1), R.id.name));
		assertEquals("", text(screen.getWindow().getDecorView(), R.id.content));
	}

	@Test
	public void theLaterProfileEditorSavesTheNameAndIntroductionThroughTheServer() throws Exception {
		logIn(person("我"));
		User user = LocalCache.getInstance(RuntimeEnvironment.getApplication()).getUserLoginInfo();
		user.setNickName("我");
		EditDataActivity edit = start(EditDataActivity.class, new Intent().putExtra("user", user));

		click(edit, R.id.rel_edit_data_cusername);
		Intent request = opened(edit, ChangeUserNameActivity.class);
		ChangeUserNameActivity name = start(ChangeUserNameActivity.class, request);
		type(name, R.id.edit_change_username_username, "小李");
		click(name, R.id.ll_change_username_preservation);
		returnResult(edit, request, name);
		assertEquals("小李", text(edit.getWindow().getDecorView(), R.id.tv_edit_data_username));

		click(edit, R.id.rel_edit_data_cintroduction);
		request = opened(edit, SelfIntroductionActivity.class);
		SelfIntroductionActivity introduction = start(SelfIntroductionActivity.class, request);
		type(introduction, R.id.edit_self_introduction_content, "爱骑行");
		click(introduction, R.id.tv_self_introduction_preservation);
		returnResult(edit, request, introduction);
		assertEquals("爱骑行", text(edit.getWindow().getDecorView(), R.id.tv_edit_data_introduction));

		JSONObject saved = call("userDetail", user.getToken(), new JSONObject());
		assertEquals("小李", saved.getString("nick_name"));
		assertEquals("爱骑行", saved.getString("introduction"));
	}
}
