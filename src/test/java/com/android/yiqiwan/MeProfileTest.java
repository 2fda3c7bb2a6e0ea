/*
 * Drives the Me and Message screens under Robolectric against the test server reached through
 * call, and checks both what each screen shows and what the server holds afterwards. Before each
 * test, me is set from a new logIn, and the contacts table is emptied and registered as the
 * com.android.contacts provider. Screens are opened the way the app opens them: a view is clicked,
 * opened takes the Intent the host started, and that Intent goes to start. Lists are read by
 * forcing a measure and layout through row. Friend-state changes are read back from the follow
 * button's drawable resource id.
 */
package com.android.yiqiwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.User;
import com.android.general.http.FileUploadUtils;
import com.android.yiqiwan.message.activity.SystemMessageActivity;
import com.android.yiqiwan.personalcenter.activity.AccountBalanceActivity;
import com.android.yiqiwan.personalcenter.activity.AddFriendActivity;
import com.android.yiqiwan.personalcenter.activity.ChangeUserNameActivity;
import com.android.yiqiwan.personalcenter.activity.DemandActivity;
import com.android.yiqiwan.personalcenter.activity.EditDataActivity;
import com.android.yiqiwan.personalcenter.activity.ExperienceValueActivity;
import com.android.yiqiwan.personalcenter.activity.FriendActivity;
import com.android.yiqiwan.personalcenter.activity.FunActivity;
import com.android.yiqiwan.personalcenter.activity.InitiatedTravelActivity;
import com.android.yiqiwan.personalcenter.activity.MobileMailListActivity;
import com.android.yiqiwan.personalcenter.activity.MyOrderActivity;
import com.android.yiqiwan.personalcenter.activity.OrdinaryLoginActivity;
import com.android.yiqiwan.personalcenter.activity.PersonalDetailsActivity;
import com.android.yiqiwan.personalcenter.activity.PersonalcenterActivity;
import com.android.yiqiwan.personalcenter.activity.PersonalityLabelActivity;
import com.android.yiqiwan.personalcenter.activity.SearchFriendActivity;
import com.android.yiqiwan.personalcenter.activity.SelfIntroductionActivity;
import com.android.yiqiwan.personalcenter.activity.SettingActivity;
import com.android.yiqiwan.personalcenter.activity.SignUpTripActivity;
import com.android.yiqiwan.personalcenter.activity.SunTravelsActivity;
import com.android.yiqiwan.personalcenter.activity.registered.XieYiActivity;
import com.custom.vg.list.CustomListView;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * The Me tab from MainActivity and its screens, each started as PersonalcenterActivity starts it
 * (its own login user and extras), and the Message tab from MainActivity: profile editing, friends, settings, feedback,
 * messages; then the follow, tag and logout rules.
 */
public class MeProfileTest extends AppTestCase {
	/** The cached login, as PersonalcenterActivity reads it. */
	private User me;

	/** The phone's contacts: Phone rows of display name, number, photo id and contact id. */
	public static class Contacts extends QueryProvider {
		/**
		 * Static, so the registered provider and the test share one list; it is read at query
		 * time, so rows added before a contacts screen opens are the ones that screen sees.
		 */
		static final List<Object[]> rows = new ArrayList<Object[]>();

		/**
		 * Ignores uri, selection, args and order, so every query gets all rows under the columns
		 * the caller asked for. Each row array must match that column count, or
		 * MatrixCursor.addRow throws; the contacts test passes name, number, photo id and contact
		 * id.
		 */
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(columns);
			for (Object[] row : rows) {
				cursor.addRow(row);
			}
			return cursor;
		}
	}

	@Before
	public void logIn() throws Exception {
		// Kept so tests can pass its token to call and hand the same user to screens through
		// withMe.
		me = logIn(person("我"));
		// Clears rows a previous test added, because the static list outlives each test instance.
		Contacts.rows.clear();
		// Any query the screens send to the com.android.contacts authority now reaches
		// Contacts.query.
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
	}

	// ---- driving the screens ----

	/** Taps the view and starts the screen the host opens for it. */
	private static <T extends Activity> T open(Activity host, int id, Class<T> type) {
		// The click must come first. opened then reads the Intent the host started, and start
		// builds the screen from it, so the returned activity gets the extras the host set.
		click(host, id);
		return start(type, opened(host, type));
	}

	/** Lays out the list and returns its row at position, once the list has that many rows. */
	static View row(final ListView list, final int position) throws Exception {
		// The condition needs a count greater than position, so position 0 waits for at least one
		// row.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > position;
			}
		});
		// A ListView creates child views only during layout; an exact 320 by 2000 box is tall
		// enough for the few rows read here. getChildAt counts visible children, which match
		// adapter positions only while the list is unscrolled.
		list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 2000);
		return list.getChildAt(position);
	}

	/** The follow button's icon on a friend row. */
	private static int icon(View row) {
		// Compares by the resource id the drawable was created from, so callers can check against
		// R.drawable.friends_add, friends_one or friends_mutual.
		return shadowOf(((ImageView) row.findViewById(R.id.img_item_friend_pic)).getDrawable()).getCreatedFromResId();
	}

	/** Taps the row's follow button and waits until its icon shows the state. */
	private static void toggle(final ListView list, final int position, final int state) throws Exception {
		// performClick returns true only when a click listener is set, so the assert also proves
		// the follow button is wired.
		assertTrue(row(list, position).findViewById(R.id.ll_item_friend_change).performClick());
		// The row is fetched again on each poll because the adapter may rebuild its views when the
		// server answers; a view held from before might never show the new icon.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return icon(row(list, position)) == state;
			}
		});
	}

	/** Changes the head on the edit screen: picks an album image and answers the crop with a bitmap. */
	private static void cropHead(EditDataActivity edit) {
		click(edit, R.id.rel_edit_data_change);
		// Item 1 of the picture dialog is taken as the album choice; the PICK check that follows
		// confirms it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The pick is answered with a media content uri, and the screen is expected to start a
		// crop next.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = shadowOf(edit).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The 150 by 150 bitmap in the data extra is what the crop hands back as the new head.
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
	}

	/** The tags in a tag list, in order. */
	private static List<String> tags(Activity screen, int id) {
		// Children are read in layout order, and the add-tag entry is one of them, so it appears
		// in the result like any tag.
		CustomListView view = (CustomListView) screen.findViewById(id);
		List<String> tags = new ArrayList<String>();
		for (int i = 0; i < view.getChildCount(); i++) {
			tags.add(text(view.getChildAt(i), R.id.tv_item_content));
		}
		return tags;
	}

	private static void tapTag(Activity screen, int id, String tag) {
		// If the tag is absent, indexOf gives -1 and getChildAt returns null, so the tap fails
		// with a NullPointerException instead of hitting the wrong tag.
		assertTrue(((CustomListView) screen.findViewById(id)).getChildAt(tags(screen, id).indexOf(tag)).performClick());
	}

	/** Types the tag into the add-tag dialog and confirms it. */
	private static void addTag(PersonalityLabelActivity screen, String tag) {
		// The add entry is tapped first so that getLatestDialog then returns the dialog it opened.
		tapTag(screen, R.id.gv_personality_label_mytags, "添加标签");
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.edit_dialog_add_tags_content)).setText(tag);
		assertTrue(dialog.findViewById(R.id.tv_dialog_add_tags_sure).performClick());
	}

	private JSONObject status(String guid) throws Exception {
		return call("friendStatus", me.getToken(), new JSONObject().put("user_guid", guid));
	}

	private Intent withMe(Class<? extends Activity> type) {
		// For screens started directly, this hands on the cached user under the user extra, as
		// PersonalcenterActivity does.
		return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("user", me);
	}

	// ---- the jobs ----

	@Test
	public void theMeTabShowsMyNameHeadAndCountsAndOpensEachEntryWithItsExtras() throws Exception {
		// The png goes through the app's own upload helper; the stored file name under the image
		// host becomes my head_img, so the tab has a real head to load.
		File file = png();
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("token", me.getToken());
		String image = "https://image.example/" + new JSONObject(FileUploadUtils.uploadFile(
				"https://api.travel-app.example/common/perform_upload_file", file.getPath(), fields)).getString("fileFieldStorageFileName");
		call("updateUser", me.getToken(), new JSONObject().put("head_img", image));
		JSONObject fan = person("小红");
		// The second user follows me, so the fans count should read 1.
		call("friend", fan.getString("token"), new JSONObject().put("operation", "follow").put("to_guid", me.getUserGuid()));

		// Type 4 selects the me tab, as the tag check confirms.
		MainActivity main = start(MainActivity.class, new Intent().putExtra("type", 4));
		assertEquals("me", main.getTabHost().getCurrentTabTag());
		// Built through a controller from the Intent the tab host gives it, so the test can later
		// pause, stop and restart the same instance.
		ActivityController<PersonalcenterActivity> controller = Robolectric.buildActivity(PersonalcenterActivity.class,
				tabIntent(main, PersonalcenterActivity.class)).setup();
		final PersonalcenterActivity tab = controller.get();
		final ImageView head = (ImageView) tab.findViewById(R.id.img_personcenter_head);
		// The head counts as loaded once its drawable exists and is no longer the head_img_nomal
		// placeholder.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return head.getDrawable() != null && shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.head_img_nomal;
			}
		});
		assertEquals("我", text(tab, R.id.tv_personcenter_name));
		int[] counts = {R.id.tv_personcenter_fansnumber, R.id.tv_personcenter_follownumber, R.id.tv_personcenter_grade,
				R.id.tv_personcenter_priginate, R.id.tv_personcenter_cash, R.id.tv_personcenter_point,
				R.id.tv_personcenter_trip, R.id.tv_personcenter_join};
		List<String> shown = new ArrayList<String>();
		for (int id : counts) {
			shown.add(text(tab, id));
		}
		// Read in the order of counts: one fan, no follows, grade 1, then zero for the priginate,
		// cash (shown as 0.00), point, trip and join counts.
		assertEquals("[1, 0, 1, 0, 0.00, 0, 0, 0]", shown.toString());

		// Each pair is a view on the tab and the screen its click should open; open starts each
		// one from the Intent the click produced.
		Object[][] entries = {{R.id.img_personcenter_setting, SettingActivity.class},
				{R.id.img_personcenter_addfriend, AddFriendActivity.class}, {R.id.rl_personcenter_intravel, InitiatedTravelActivity.class},
				{R.id.rl_personcenter_join, SignUpTripActivity.class}, {R.id.rl_personcenter_trip, SunTravelsActivity.class},
				{R.id.rl_myorder, MyOrderActivity.class}, {R.id.rl_experience_value, ExperienceValueActivity.class},
				{R.id.rl_balance_of_account, AccountBalanceActivity.class}, {R.id.rl_tell_us_what_you_need, DemandActivity.class}};
		for (Object[] entry : entries) {
			open(tab, (Integer) entry[0], (Class<? extends Activity>) entry[1]);
		}
		// Opened from my own tab, details shows the edit bar and loads a page ending with my own
		// guid.
		PersonalDetailsActivity details = open(tab, R.id.rl_personcenter_info, PersonalDetailsActivity.class);
		assertEquals(View.VISIBLE, details.findViewById(R.id.ll_personal_detail_edit).getVisibility());
		assertTrue(shadowOf((WebView) details.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("&userGuid=" + me.getUserGuid()));
		FunActivity fans = open(tab, R.id.ll_personcenter_fans, FunActivity.class);
		// The fan's row starts at follow-back, and a tap should turn it to friends_mutual.
		toggle((ListView) fans.findViewById(R.id.lv_fun_show), 0, R.drawable.friends_mutual);
		FriendActivity follows = open(tab, R.id.ll_personcenter_friend, FriendActivity.class);
		// After the follow back, the fan is the first row of my follows.
		assertEquals("小红", text(row((ListView) follows.findViewById(R.id.lv_friend_show), 0), R.id.tv_item_friend_name));

		// Back on the tab, it reads my counts again.
		controller.pause().stop().restart();
		// The follow count reads 0 when the tab is first set up; it can reach 1 only if the
		// restart fetches counts again.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(tab, R.id.tv_personcenter_follownumber).equals("1");
			}
		});
	}

	@Test
	public void editMyProfileAndEachChangeIsSavedAndShown() throws Exception {
		// Only user_guid is passed here, so the screen must fetch the rest itself.
		PersonalDetailsActivity details = start(PersonalDetailsActivity.class,
				new Intent().putExtra("user_guid", me.getUserGuid()));
		// The page gets my token in a header, not in its address.
		ShadowWebView home = shadowOf((WebView) details.findViewById(R.id.webView));
		assertEquals("https://api.travel-app.example/api?func=toUserHome&os=android&userGuid=" + me.getUserGuid(), home.getLastLoadedUrl());
		assertEquals(me.getToken(), home.getLastAdditionalHttpHeaders().get("token"));
		click(details, R.id.ll_personal_detail_edit);
		// The Intent is taken but not started yet, so the test can watch its user extra while the
		// details screen's replies fill it in.
		Intent editing = opened(details, EditDataActivity.class);
		// The screens fill in the user they hand on when the server answers (its profile, then the tags).
		final User user = (User) editing.getSerializableExtra("user");
		// The edit screen is started only after the profile has filled the nick name; the test
		// then also waits for the recommended tags.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return user.getNickName() != null;
			}
		});
		EditDataActivity edit = start(EditDataActivity.class, editing);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return user.getReTags() != null;
			}
		});
		assertEquals("我", text(edit, R.id.tv_edit_data_username));

		// Each editEntry call names the row to tap, the screen it opens, the field to type into,
		// the value and the view that saves it.
		editEntry(edit, R.id.rel_edit_data_cusername, ChangeUserNameActivity.class, R.id.edit_change_username_username, "小明",
				R.id.ll_change_username_preservation);
		assertEquals("小明", text(edit, R.id.tv_edit_data_username));

		editEntry(edit, R.id.rel_edit_data_cintroduction, SelfIntroductionActivity.class, R.id.edit_self_introduction_content,
				"爱爬山", R.id.tv_self_introduction_preservation);
		assertEquals("爱爬山", text(edit, R.id.tv_edit_data_introduction));

		click(edit, R.id.rel_edit_data_ctags);
		Intent request = opened(edit, PersonalityLabelActivity.class);
		PersonalityLabelActivity labels = start(PersonalityLabelActivity.class, request);
		// With no tags saved yet, my list holds only the add entry.
		assertEquals("[添加标签]", tags(labels, R.id.gv_personality_label_mytags).toString());
		tapTag(labels, R.id.gv_personality_label_retags, "摄影");
		addTag(labels, "看海");
		// The recommended tag and the typed tag both go before the add entry, which stays last.
		assertEquals("[摄影, 看海, 添加标签]", tags(labels, R.id.gv_personality_label_mytags).toString());
		tapTag(labels, R.id.gv_personality_label_mytags, "摄影");
		// Tapping one of my tags sends it back to the recommended list, leaving only the typed
		// tag.
		assertTrue(tags(labels, R.id.gv_personality_label_retags).contains("摄影"));
		click(labels, R.id.tv_personality_label_preservation);
		// The label screen must finish before returnResult passes its result back through the
		// request it was started with.
		waitForFinish(labels);
		returnResult(edit, request, labels);
		// The label row shows my tags as a JSON array string.
		assertEquals("[\"看海\"]", text(edit, R.id.tv_edit_data_label));

		cropHead(edit);
		waitForToast("修改头像成功");

		// Read back from the server, so every change must have been saved and not just shown.
		JSONObject saved = call("userDetail", me.getToken(), new JSONObject());
		assertEquals("小明", saved.getString("nick_name"));
		assertEquals("爱爬山", saved.getString("introduction"));
		assertEquals("[\"看海\"]", saved.getString("tags"));
		assertTrue(saved.getString("head_image").startsWith("https://image.example/"));
		// getContent fetches the stored head, so the uploaded image must be reachable at that
		// address.
		assertNotNull(new URL(saved.getString("head_image")).getContent());
	}

	@Test
	public void aHeadThatCannotBeStoredIsNotSent() throws Exception {
		countCalls();
		// The head before the change, compared with the one after.
		String head = call("userDetail", me.getToken(), new JSONObject()).optString("head_image");
		// No external storage: its folder cannot be made.
		ShadowEnvironment.setExternalStorageDirectory(new File(png(), "sdcard").toPath());
		EditDataActivity edit = start(EditDataActivity.class, withMe(EditDataActivity.class));
		cropHead(edit);
		// settle lets any pending work run before the server is asked again; the head must be
		// unchanged.
		settle();
		assertEquals(head, call("userDetail", me.getToken(), new JSONObject()).optString("head_image"));
	}

	@Test
	public void followFansBackUnfollowSearchAUserAndSplitMyContacts() throws Exception {
		JSONObject fan = person("小红"), other = person("小刚");
		// The fan follows me first, so the fans list has a row to follow back.
		call("friend", fan.getString("token"), new JSONObject().put("operation", "follow").put("to_guid", me.getUserGuid()));

		FunActivity fans = start(FunActivity.class, withMe(FunActivity.class));
		ListView fanList = (ListView) fans.findViewById(R.id.lv_fun_show);
		assertEquals("小红", text(row(fanList, 0), R.id.tv_item_friend_name));
		assertEquals(R.drawable.friends_add, icon(row(fanList, 0)));
		toggle(fanList, 0, R.drawable.friends_mutual);
		assertEquals(3, status(fan.getString("user_guid")).getInt("friend_status"));
		// The null params still return counts: one fan, and one follow from the follow back.
		JSONObject counts = call("myself", me.getToken(), null);
		assertEquals(1, counts.getInt("fans_number"));
		assertEquals(1, counts.getInt("follow_number"));

		FriendActivity follows = start(FriendActivity.class, withMe(FriendActivity.class));
		ListView followList = (ListView) follows.findViewById(R.id.lv_friend_show);
		assertEquals("小红", text(row(followList, 0), R.id.tv_item_friend_name));
		// Tapping in the follows list unfollows, which leaves status 1 even though the fan still
		// follows me.
		toggle(followList, 0, R.drawable.friends_add);
		assertEquals(1, status(fan.getString("user_guid")).getInt("friend_status"));

		AddFriendActivity add = open(follows, R.id.ll_friend_addfriend, AddFriendActivity.class);
		SearchFriendActivity search = open(add, R.id.rl_add_friend_search, SearchFriendActivity.class);
		// The search is by the other user's mobile number.
		type(search, R.id.edit_search_friend_content, other.getString("mobile"));
		click(search, R.id.tv_search_friend_search);
		ListView found = (ListView) search.findViewById(R.id.lv_search_friend_show);
		View row = row(found, 0);
		assertEquals("小刚", text(row, R.id.tv_item_friend_name));
		assertEquals(1, found.getAdapter().getCount());
		// The id is passed as 0, and the details Intent must carry the found user's guid.
		found.performItemClick(row, 0, 0);
		Intent intent = opened(search, PersonalDetailsActivity.class);
		assertEquals(other.getString("user_guid"), intent.getStringExtra("user_guid"));
		PersonalDetailsActivity details = start(PersonalDetailsActivity.class, intent);
		// Another user's page hides the edit bar.
		assertEquals(View.GONE, details.findViewById(R.id.ll_personal_detail_edit).getVisibility());
		String home = shadowOf((WebView) details.findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(home.endsWith("&userGuid=" + other.getString("user_guid")));
		assertTrue(fetch(home).contains("<h1>小刚</h1>"));

		call("friend", me.getToken(), new JSONObject().put("operation", "follow").put("to_guid", other.getString("user_guid")));
		// The fan's number gets a space after the third digit; the screen still matches it to the
		// fan's account, as the second row shows.
		Contacts.rows.add(new Object[] {"红", fan.getString("mobile").substring(0, 3) + " " + fan.getString("mobile").substring(3), 0, 1});
		Contacts.rows.add(new Object[] {"刚", other.getString("mobile"), 0, 2});
		// This number has no account, so it goes to the non-user list with an invite button.
		Contacts.rows.add(new Object[] {"丁", "13999999999", 0, 3});
		MobileMailListActivity contacts = open(add, R.id.rl_add_friend_contact, MobileMailListActivity.class);
		ListView users = (ListView) contacts.findViewById(R.id.lv_mobile_mail_list_myshow);
		assertEquals("小刚", text(row(users, 0), R.id.tv_item_friend_name));
		assertEquals(R.drawable.friends_one, icon(row(users, 0)));
		assertEquals("手机联系人：红", text(row(users, 1), R.id.tv_item_friend_level));
		assertEquals(R.drawable.friends_add, icon(row(users, 1)));
		View invite = row((ListView) contacts.findViewById(R.id.lv_mobile_mail_list_nonshow), 0);
		assertEquals("手机联系人：丁", text(invite, R.id.tv_item_non_friend_name));
		// Only the two numbers with accounts are in the user list.
		assertEquals(2, users.getAdapter().getCount());
		assertTrue(invite.findViewById(R.id.tv_item_non_friedn_invitation).performClick());
		// The invite starts an smsto intent for that number.
		assertEquals(Uri.parse("smsto:13999999999"), shadowOf(contacts).getNextStartedActivity().getData());
	}

	@Test
	public void theFanAndFollowListsShowEveryPageAndAReturnDropsWhomIUnfollowedMeanwhile() throws Exception {
		countCalls();
		List<String> others = new ArrayList<String>();
		for (int i = 1; i <= 6; i++) {
			JSONObject other = person("小友" + i);
			call("friend", other.getString("token"), new JSONObject().put("operation", "follow").put("to_guid", me.getUserGuid()));
			call("friend", me.getToken(), new JSONObject().put("operation", "follow").put("to_guid", other.getString("user_guid")));
			others.add(other.getString("user_guid"));
		}
		FunActivity fans = start(FunActivity.class, withMe(FunActivity.class));
		waitForRows((ListView) fans.findViewById(R.id.lv_fun_show), 6);
		ActivityController<FriendActivity> controller = Robolectric.buildActivity(FriendActivity.class, withMe(FriendActivity.class)).setup();
		ListView follows = (ListView) controller.get().findViewById(R.id.lv_friend_show);
		// Position 5 is the sixth row, where the last user created is expected.
		assertEquals("小友6", text(row(follows, 5), R.id.tv_item_friend_name));

		// Unfollowed through the server while the follows screen is still open.
		for (String guid : others) {
			call("friend", me.getToken(), new JSONObject().put("operation", "unfollow").put("to_guid", guid));
		}
		// The restart has to reload the list for the unfollowed rows to go.
		controller.pause().stop().restart();
		settle();
		// Laid out again with the earlier measure; zero children means every unfollowed row has
		// been dropped.
		follows.layout(0, 0, 320, 2000);
		assertEquals(0, follows.getChildCount());
	}

	@Test
	public void settingsShowTheAgreementAndLogOutToTheLoginScreen() throws Exception {
		final boolean[] chat = new boolean[1];
		// Logs into the chat service as yqw plus my guid, so logout has a current chat user to
		// clear.
		EMChatManager.getInstance().login("yqw" + me.getUserGuid(), "p", new EMCallBack() {
			public void onSuccess() {
				chat[0] = true;
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return chat[0];
			}
		});
		SettingActivity settings = start(SettingActivity.class, null);
		// The settings screen shows the version label.
		assertEquals("v1.0", text(settings, R.id.version));
		XieYiActivity agreement = open(settings, R.id.ly_protocol, XieYiActivity.class);
		// The agreement screen adds a WebView as the first child of its ll container.
		assertTrue(((ViewGroup) agreement.findViewById(R.id.ll)).getChildAt(0) instanceof WebView);

		click(settings, R.id.login_out);
		Intent login = opened(settings, OrdinaryLoginActivity.class);
		// The login Intent must clear the task, so back cannot return to the logged-in screens.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		// Logout clears both the cached login and the chat user.
		assertNull(LocalCache.getInstance(settings).getUserLoginInfo());
		assertNull(EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void feedbackIsSentOnlyWithEveryFieldFilled() throws Exception {
		DemandActivity demand = start(DemandActivity.class, null);
		// The fields are checked one at a time: with all empty only the destination toast shows,
		// and each fill moves the toast on to the next empty field.
		click(demand, R.id.submit);
		assertToast("目的地不能为空");
		type(demand, R.id.where_go, "大理");
		click(demand, R.id.submit);
		assertToast("人数不能为空");
		type(demand, R.id.fewer_people, "4");
		click(demand, R.id.submit);
		assertToast("其他说明不能为空");
		// A refused submit leaves the screen open.
		assertFalse(demand.isFinishing());
		type(demand, R.id.other_description, "想看洱海");
		click(demand, R.id.submit);
		waitForToast("您的需求提交成功");
		assertTrue(demand.isFinishing());
	}

	@Test
	public void theMessageTabShowsWhoLikedMyPlaysAndMySystemMessages() throws Exception {
		// A play of mine for the fan to like; its title shows in the like message.
		String play = call("createNonJoinableActivity", me.getToken(), new JSONObject().put("title", "看日出")
				.put("reason", "早起").put("image_url", "https://image.travel-app.example/a.png").put("destination", "泰山")
				.put("start_date", day(0)).put("days", "1")).getString("activity_guid");
		JSONObject fan = person("小红");
		// The fan likes the play and then follows me, giving one row on each message page.
		call("userFavorProduct", fan.getString("token"), new JSONObject().put("product_guid", play));
		call("friend", fan.getString("token"), new JSONObject().put("operation", "follow").put("to_guid", me.getUserGuid()));

		// Type 3 selects the message tab.
		MainActivity main = start(MainActivity.class, new Intent().putExtra("type", 3));
		assertEquals("message", main.getTabHost().getCurrentTabTag());
		SystemMessageActivity messages = tab(main, SystemMessageActivity.class);
		// Idling the main looper lets the pager build its pages before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) messages.findViewById(R.id.viewpager);
		// Page 0 of the pager lists who liked my plays.
		ListView liked = (ListView) pager.getChildAt(0).findViewById(R.id.listview);
		View row = row(liked, 0);
		assertEquals("小红", text(row, R.id.name));
		assertEquals("喜欢了你的活动《看日出》", text(row, R.id.content));
		liked.performItemClick(row, 0, 0);
		Intent details = opened(messages, PersonalDetailsActivity.class);
		assertEquals(fan.getString("user_guid"), details.getStringExtra("user_guid"));
		// Opened from a like, the details Intent carries type 1.
		assertEquals(1, details.getIntExtra("type", -1));

		// Tapping the message header moves the pager to page 1 and selects its label.
		click(messages, R.id.ll_message);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(messages.findViewById(R.id.tv_message).isSelected());
		ListView system = (ListView) pager.getChildAt(1).findViewById(R.id.listview);
		// The follow notice comes before the welcome message.
		assertEquals("小红 关注了你", text(row(system, 0), R.id.message_content));
		assertEquals("欢迎加入一起玩！", text(row(system, 1), R.id.message_content));
	}

	// ---- the rules ----

	@Test
	public void aRowIFollowAloneIsUnfollowedAndOneWithNoTieIsFollowed() throws Exception {
		JSONObject other = person("小刚");
		SearchFriendActivity search = start(SearchFriendActivity.class, null);
		type(search, R.id.edit_search_friend_content, "小刚");
		click(search, R.id.tv_search_friend_search);
		ListView found = (ListView) search.findViewById(R.id.lv_search_friend_show);
		// With no tie between us, the found user's row shows friends_add.
		assertEquals(R.drawable.friends_add, icon(row(found, 0)));
		// One tap follows: the icon becomes friends_one, and the server shows status 2 with
		// attentionMe false.
		toggle(found, 0, R.drawable.friends_one);
		JSONObject status = status(other.getString("user_guid"));
		assertEquals(2, status.getInt("friend_status"));
		assertFalse(status.getBoolean("attentionMe"));
		// A second tap unfollows and takes the status back to 1.
		toggle(found, 0, R.drawable.friends_add);
		assertEquals(1, status(other.getString("user_guid")).getInt("friend_status"));

		// A search with no match shows the nosearch view and hides the result list.
		type(search, R.id.edit_search_friend_content, "没有这个人");
		click(search, R.id.tv_search_friend_search);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return search.findViewById(R.id.ll_search_friend_nosearch).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, found.getVisibility());
	}

	@Test
	public void tagsStopAtTenAndAnEmptyTagIsRefused() throws Exception {
		JSONArray nine = new JSONArray();
		for (int i = 1; i <= 9; i++) {
			nine.put("标签" + i);
		}
		// Nine tags plus the add entry give ten children in my list.
		me.setTags(nine.toString());
		me.setReTags(new JSONArray().put("摄影").put("徒步").toString());
		PersonalityLabelActivity screen = start(PersonalityLabelActivity.class, withMe(PersonalityLabelActivity.class));
		// An empty tag is refused with a toast; the dialog stays open and is dismissed by hand.
		addTag(screen, "");
		assertToast("标签内容不能为空");
		ShadowDialog.getLatestDialog().dismiss();
		// One recommended tag brings my tags to ten, so the list has 11 children with the add
		// entry.
		tapTag(screen, R.id.gv_personality_label_retags, "摄影");
		assertEquals(11, tags(screen, R.id.gv_personality_label_mytags).size());
		// An eleventh tag is refused, and the tapped tag stays in the recommended list.
		tapTag(screen, R.id.gv_personality_label_retags, "徒步");
		assertToast("最多添加10个标签");
		assertTrue(tags(screen, R.id.gv_personality_label_retags).contains("徒步"));
		// Adding through the dialog at ten tags is refused with a different toast.
		addTag(screen, "看海");
		assertToast("您的标签个数不能大于10个");
		assertFalse(tags(screen, R.id.gv_personality_label_mytags).contains("看海"));
		ShadowDialog.getLatestDialog().dismiss();
		// Tapping the second child of the recommended list leaves it showing the remaining tag and
		// one entry with empty text.
		assertTrue(((CustomListView) screen.findViewById(R.id.gv_personality_label_retags)).getChildAt(1).performClick());
		assertEquals("[徒步, ]", tags(screen, R.id.gv_personality_label_retags).toString());

		// Removing the first tag leaves nine to save: the remaining eight in order, then the moved
		// recommended tag at index 8.
		tapTag(screen, R.id.gv_personality_label_mytags, "标签1");
		click(screen, R.id.tv_personality_label_preservation);
		waitForToast("修改个性标签成功");
		JSONArray saved = new JSONArray(call("userDetail", me.getToken(), new JSONObject()).getString("tags"));
		assertEquals(9, saved.length());
		assertEquals("摄影", saved.getString(8));
	}

	@Test
	public void myTagGoesToTheRecommendedOnesBeforeTheyHaveCome() throws Exception {
		// As the edit screen hands me on before my profile and the recommended tags have come back.
		PersonalityLabelActivity screen = start(PersonalityLabelActivity.class, withMe(PersonalityLabelActivity.class));
		// My added tag, tapped off again, joins a recommended list that is still empty and shows
		// beside an empty entry; my list goes back to the add entry alone.
		addTag(screen, "看海");
		tapTag(screen, R.id.gv_personality_label_mytags, "看海");
		assertEquals("[看海, ]", tags(screen, R.id.gv_personality_label_retags).toString());
		assertEquals("[添加标签]", tags(screen, R.id.gv_personality_label_mytags).toString());
	}
}
