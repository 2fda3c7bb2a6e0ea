/*
 * Drives each screen through Robolectric against a server that the tests also write to directly
 * through call, then checks what the screen shows and which intents it starts. The server helpers
 * create a play, read a play's link from its owner's home page and read the follow state. The view
 * helpers lay a list out, simulate a pull and a stop at the end, collect play titles and find a
 * date cell. Each test seeds the server first, then starts the activity with the extras its caller
 * would pass, then polls with the waitFor family before asserting, because the screens load
 * asynchronously.
 */
package com.android.yiqiwan;

import static com.android.yiqiwan.AccountTest.afterWelcome;
import static com.android.yiqiwan.AccountTest.cacheLogin;
import static com.android.yiqiwan.MeProfileTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.Banner;
import com.android.general.data.entity.City;
import com.android.general.data.entity.Play;
import com.android.general.data.entity.User;
import com.android.yiqiwan.activity.WelcomeActivity;
import com.android.yiqiwan.discovery.activity.CategoryActivity;
import com.android.yiqiwan.discovery.activity.DiscoveryActivity;
import com.android.yiqiwan.discovery.activity.SearchDiscoveryActivity;
import com.android.yiqiwan.message.activity.SendDirectMessageActivity;
import com.android.yiqiwan.paly.activity.BannerActivity;
import com.android.yiqiwan.paly.activity.MasterDetailsActivity;
import com.android.yiqiwan.paly.activity.PlayDetailsWebActivity;
import com.android.yiqiwan.paly.activity.SelectPlayDateActivity;
import com.android.yiqiwan.paly.view.PullToRefreshListView;
import com.android.yiqiwan.personalcenter.activity.SelfIntroductionActivity;
import com.android.yiqiwan.personalcenter.activity.modifieddata.ChangeUserNameActivity;
import com.android.yiqiwan.personalcenter.activity.modifieddata.EditDataActivity;
import com.android.yiqiwan.personalcenter.activity.modifieddata.PersonalDetailsActivity;
import com.android.yiqiwan.share.ShareActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The later version's screens, part 1, each started with the extras its callers pass: its welcome,
 * discovery (cities, categories, the list, search), a master's page, private messages, a banner
 * page, the travel-date picker and the profile editor; then the rules they rest on (the chosen
 * city kept, the follow state, paging that stops when the server has no more and asks for a page
 * that failed again).
 */
public class LaterDiscoveryTest extends AppTestCase {

	// ---- the server's side ----

	/** The owner's published free play in the city, as the one-page editor sends it; its guid. */
	private static String play(JSONObject owner, String city, String title) throws Exception {
		// The description holds one text item, index 1, dated day(1), and the play spans day(1) to
		// day(10).
		JSONArray items = new JSONArray().put(new JSONObject().put("index", 1).put("date", day(1)).put("type", "text").put("content", "集合"));
		// Operation "create" with an empty activity_guid makes a new play. The guid is read from
		// the reply with getString, which throws JSONException if the key is absent, so a failed
		// create stops the test here.
		return call("updateActivityV2", owner.getString("token"), new JSONObject().put("operation", "create")
				.put("activity_guid", "").put("title", title).put("start_city", city).put("start_date", day(1))
				.put("end_date", day(10)).put("image_url", "https://image.photohost.example/a.png").put("is_public", "1")
				.put("json_description", items).put("pay_type", 1)).getString("activity_guid");
	}

	/** The link to the play on its owner's home page, as the page shows it. */
	private static String link(JSONObject owner, String play) throws Exception {
		// Fetches the same home page the web screens load, so the returned link is exactly what a
		// tap on that page would hand to the WebViewClient.
		String page = fetch("https://api.app-service.example/api?func=toUserHome&os=android&userGuid=" + owner.getString("user_guid"));
		// Locates the play by its productGuid parameter and expects the surrounding link to be
		// wrapped in double quotes.
		int at = page.indexOf("productGuid=" + play);
		// For a page containing href="p?productGuid=G&x=1", lastIndexOf finds the quote before p
		// and indexOf finds the closing quote, so the substring is p?productGuid=G&x=1.
		return page.substring(page.lastIndexOf('"', at) + 1, page.indexOf('"', at));
	}

	/**
	 * Asks the server, as me, for my relation to user; the tests read friend_status and
	 * favor_status from the reply.
	 */
	private static JSONObject friendStatus(JSONObject me, JSONObject user) throws Exception {
		return call("friendStatus", me.getString("token"), new JSONObject().put("user_guid", user.getString("user_guid")));
	}

	// ---- driving the screens ----

	/** Lays the list out on a phone-sized screen, so that all its rows are in view. */
	private static void layOut(ListView list) {
		// A list that has never been measured and laid out has no child views, so getChildAt and
		// row lookups depend on this step; the 4000-pixel exact height leaves room for many rows.
		list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 4000);
	}

	/** Drags the list down from its top and lets go. */
	private static void pull(ListView list) {
		// Lays the list out before touching it, so the touch coordinates fall inside it.
		layOut(list);
		// All three events share one time, which serves as both their down time and their event
		// time.
		long time = SystemClock.uptimeMillis();
		// x stays at 10 while y goes from 10 to 1000, a 990-pixel drag downwards that ends in a
		// release.
		for (int[] event : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 1000}, {MotionEvent.ACTION_UP, 1000}}) {
			// Events go straight to onTouchEvent rather than through dispatch, so the list's own
			// pull handling sees each one.
			list.onTouchEvent(MotionEvent.obtain(time, time, event[0], 10, event[1], 0));
		}
	}

	/** Scrolls the list to its end and stops there. */
	private static void scrollToEnd(PullToRefreshListView list) {
		// Layout comes first so the list has rows and a footer when the idle state is reported.
		layOut(list);
		// Reporting the idle scroll state is what the paging tests use to trigger the next page;
		// the list passes itself as the view.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The titles of the plays the list shows, in order. */
	private static List<String> titles(ListView list) {
		// Only Play items with a title are collected, so header or footer positions are skipped.
		// Indices into this list therefore need not match list positions.
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof Play && ((Play) item).getTitle() != null) {
				titles.add(((Play) item).getTitle());
			}
		}
		return titles;
	}

	private static void waitForTitles(final ListView list, final String... titles) throws Exception {
		// Keeps polling until the titles match exactly and in order, so an extra, missing or
		// reordered play keeps it waiting.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return titles(list).equals(Arrays.asList(titles));
			}
		});
	}

	/** Opens the discovery screen's city picker, waits for its cities and picks the city. */
	private static void pickCity(DiscoveryActivity screen, final String city) throws Exception {
		// The click opens the city popup, and the latest popup window from Robolectric's shadow
		// application is taken as that one.
		click(screen, R.id.ll_city);
		final GridView cities = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.gridview);
		// Cities arrive asynchronously, so the grid is empty at first.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cities.getCount() > 0;
			}
		});
		// The first city whose name matches is clicked. If none matches, the method returns
		// without clicking and the screen keeps its current city.
		for (int i = 0; i < cities.getCount(); i++) {
			if (((City) cities.getItemAtPosition(i)).getName().equals(city)) {
				// The row view is null and the id 0, so the listener can go only by position.
				cities.performItemClick(null, i, 0);
				return;
			}
		}
	}

	/** The date picker's cell of the day ("yyyy-MM-dd"): the day's text, tagged with its time. */
	private static TextView dayCell(View view, String day) {
		// A date cell is a TextView tagged with a Long time in milliseconds. SimpleDateFormat
		// formats that Long in the default time zone and compares the result with the wanted day.
		if (view instanceof TextView && view.getTag() instanceof Long
				&& new SimpleDateFormat("yyyy-MM-dd").format(view.getTag()).equals(day)) {
			return (TextView) view;
		}
		// Searches depth first in child order and returns the first match, or null if there is
		// none. A view that is not a ViewGroup ends the loop at once.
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
		// With no login cached, the welcome screen leads to the guide; afterWelcome yields the
		// intent that the welcome screen starts.
		assertEquals(GuidePageActivity.class.getName(), afterWelcome(WelcomeActivity.class).getComponent().getClassName());
		// The cached login is given a time 60000 ms after now, and with it the welcome screen goes
		// to the main screen.
		cacheLogin(System.currentTimeMillis() + 60000);
		assertEquals(MainActivity.class.getName(), afterWelcome(WelcomeActivity.class).getComponent().getClassName());
	}

	@Test
	public void discoveryListsTheChosenCitysPlaysRefreshesAndOpensTheirMaster() throws Exception {
		JSONObject owner = person("小张");
		// The two plays are in different cities, so a list showing only one of them proves the
		// city filter.
		play(owner, "西安", "大唐不夜城");
		play(owner, "深圳", "深圳湾骑行");
		DiscoveryActivity screen = start(DiscoveryActivity.class, null);
		// With no city picked or cached in this test, the label reads 北京.
		assertEquals("北京", text(screen, R.id.tv_city));
		PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.listview);

		pickCity(screen, "西安");
		assertEquals("西安", text(screen, R.id.tv_city));
		// An exact match, so the 深圳 play must not appear.
		waitForTitles(list, "大唐不夜城");
		// The play rows exist as views only after layout; child 3 holds the row of the sole play
		// here.
		layOut(list);
		assertEquals("小张", text(list.getChildAt(3), R.id.tv_item_search_discovery_name));
		assertEquals("免费", text(list.getChildAt(3), R.id.tv_item_search_discovery_price));

		// A play added after the list has loaded shows up only after the pull below.
		play(owner, "西安", "兵马俑一日");
		pull(list);
		// After the refresh, the newer play comes first.
		waitForTitles(list, "兵马俑一日", "大唐不夜城");

		// Both plays belong to the same owner, so the row at position 4 must open that owner's
		// page, with the name passed along as from_user_name.
		list.performItemClick(null, 4, 0);
		Intent master = opened(screen, MasterDetailsActivity.class);
		assertEquals(owner.getString("user_guid"), master.getStringExtra("user_guid"));
		assertEquals("小张", master.getStringExtra("from_user_name"));
	}

	@Test
	public void discoveryShowsTheCategoriesAndACategoryPageListsItsPlays() throws Exception {
		JSONObject owner = person("小赵");
		play(owner, "上海", "佘山徒步");
		play(owner, "上海", "城隍庙美食");
		// The cached location decides the city whose plays the screen lists, so it is set before
		// the screen starts.
		LocalCache.getInstance(RuntimeEnvironment.getApplication()).setLocation("上海");
		DiscoveryActivity screen = start(DiscoveryActivity.class, null);
		layOut((ListView) screen.findViewById(R.id.listview));
		GridView grid = (GridView) screen.findViewById(R.id.gridview1);
		// The grid starts with 4 cells; clicking the one at position 3 expands it to 9.
		waitForCount(grid, 4);
		grid.performItemClick(null, 3, 0);
		waitForCount(grid, 9);

		// In the expanded grid, position 1 is the category whose name the intent carries.
		grid.performItemClick(null, 1, 0);
		Intent intent = opened(screen, CategoryActivity.class);
		assertEquals("徒步", intent.getStringExtra("category_name"));
		// The captured intent is replayed, so the category screen gets exactly the extras that
		// discovery passed.
		CategoryActivity category = start(CategoryActivity.class, intent);
		assertEquals("徒步", text(category, R.id.title));
		ListView list = (ListView) category.findViewById(R.id.listview);
		// Only the matching play is listed, not the other play in the same city.
		waitForTitles(list, "佘山徒步");
		list.performItemClick(null, 1, 0);
		assertEquals(owner.getString("user_guid"), opened(category, MasterDetailsActivity.class).getStringExtra("user_guid"));
	}

	@Test
	public void searchFindsPlaysByKeywordOrShowsTheEmptyView() throws Exception {
		JSONObject owner = person("小孙");
		play(owner, "北京", "城墙夜跑");
		logIn(person("我"));
		SearchDiscoveryActivity screen = start(SearchDiscoveryActivity.class, null);
		TextView search = (TextView) screen.findViewById(R.id.search_edit);
		search.setText("城墙夜");
		// The search runs on the keyboard's search action; setting the text alone does not start
		// it.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView list = (ListView) screen.findViewById(R.id.listview);
		waitForTitles(list, "城墙夜跑");
		// row comes from MeProfileTest and returns the view of a row by index.
		assertEquals("小孙", text(row(list, 0), R.id.tv_item_search_discovery_name));
		list.performItemClick(null, 0, 0);
		assertEquals(owner.getString("user_guid"), opened(screen, MasterDetailsActivity.class).getStringExtra("user_guid"));

		// A keyword with no matches empties the list, and the empty view becomes visible.
		search.setText("没有这样的玩法");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitForRows(list, 0);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());
	}

	@Test
	public void aMastersPageFollowsLikesWritesOpensTheirPlayAndShares() throws Exception {
		JSONObject owner = person("老周"), me = person("我");
		String play = play(owner, "北京", "终南山");
		logIn(me);
		MasterDetailsActivity screen = start(MasterDetailsActivity.class, new Intent()
				.putExtra("from_user_name", "老周").putExtra("user_guid", owner.getString("user_guid")));
		// The web view loads the owner's home page, sending my token as an extra HTTP header.
		WebView web = (WebView) screen.findViewById(R.id.webView);
		assertEquals("https://api.app-service.example/api?func=toUserHome&os=android&userGuid=" + owner.getString("user_guid"),
				shadowOf(web).getLastLoadedUrl());
		assertEquals(me.getString("token"), shadowOf(web).getLastAdditionalHttpHeaders().get("token"));
		// Before any follow, the hint reads 好友.
		waitForText(screen, R.id.tv_masterdetails_friend_hint, "好友");

		click(screen, R.id.ll_friend);
		waitForText(screen, R.id.tv_masterdetails_friend_hint, "已加好友");
		// After the follow, the test expects friend_status 2 on the server.
		assertEquals(2, friendStatus(me, owner).getInt("friend_status"));
		click(screen, R.id.ll_love);
		// The like is checked only through the server's favor_status, polled because the request
		// is asynchronous.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return friendStatus(me, owner).getInt("favor_status") == 2;
			}
		});

		// The letter button passes the owner under the from_user_guid and from_user_name keys.
		click(screen, R.id.ll_letter);
		Intent letter = opened(screen, SendDirectMessageActivity.class);
		assertEquals(owner.getString("user_guid"), letter.getStringExtra("from_user_guid"));
		assertEquals("老周", letter.getStringExtra("from_user_name"));

		String link = link(owner, play);
		// A tap on a play link is taken over: shouldOverrideUrlLoading returns true, and the play
		// details screen opens with the guid and the full link.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		Intent details = opened(screen, PlayDetailsWebActivity.class);
		assertEquals(play, details.getStringExtra("productguid"));
		assertEquals(link, details.getStringExtra("url"));

		// The share intent carries type 1001 and uses the owner's guid as its id.
		click(screen, R.id.share);
		Intent share = opened(screen, ShareActivity.class);
		assertEquals(1001, share.getIntExtra("type", 0));
		assertEquals(owner.getString("user_guid"), share.getStringExtra("id"));
	}

	@Test
	public void aPrivateMessageShowsTheConversationAndSendsANewOne() throws Exception {
		JSONObject me = person("我"), partner = person("小王");
		logIn(me);
		// The partner writes first, so the conversation already holds one message when the screen
		// opens.
		call("sendMessage", partner.getString("token"), new JSONObject().put("to_user_guid", me.getString("user_guid"))
				.put("content", "你好"));
		SendDirectMessageActivity screen = start(SendDirectMessageActivity.class, new Intent()
				.putExtra("from_user_name", "小王").putExtra("from_user_guid", partner.getString("user_guid")));
		assertEquals("小王", text(screen, R.id.title));
		ListView list = (ListView) screen.findViewById(R.id.listview);
		// No wait here, so the conversation is expected to be in the list as soon as start
		// returns.
		assertEquals("你好", text(row(list, 0), R.id.content));
		assertEquals("小王", text(row(list, 0), R.id.name));

		// Sending with empty content is refused with a toast.
		click(screen, R.id.send);
		waitForToast("私信内容不能为空");
		type(screen, R.id.content, "明天见");
		click(screen, R.id.send);
		waitForToast("发送私信成功");
		// The sent message is appended as the second row under my name, and the input is cleared.
		waitForRows(list, 2);
		assertEquals("明天见", text(row(list, 1), R.id.content));
		assertEquals("我", text(row(list, 1), R.id.name));
		assertEquals("", text(screen, R.id.content));
	}

	@Test
	public void aBannerPageOpensThePlayItLinksTo() throws Exception {
		JSONObject owner = person("阿强");
		String play = play(owner, "北京", "华山日出");
		// The banner is built locally, and its page_url points at the owner's home page.
		Banner banner = new Banner();
		banner.setTitle("华山专题");
		banner.setPage_url("https://api.travel-app.example/api?func=toUserHome&os=android&userGuid=" + owner.getString("user_guid"));
		// Not logged in, the link opens the play too.
		BannerActivity guest = start(BannerActivity.class, new Intent().putExtra("banner", banner));
		WebView page = (WebView) guest.findViewById(R.id.webView);
		// Even without a login, the intercepted link starts a screen that carries the play's guid.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link(owner, play)));
		assertEquals(play, waitForStart(guest).getStringExtra("productguid"));
		logIn(person("我"));
		BannerActivity screen = start(BannerActivity.class, new Intent().putExtra("banner", banner));
		assertEquals("华山专题", text(screen, R.id.title));
		WebView web = (WebView) screen.findViewById(R.id.webView);
		// The web view loads page_url unchanged.
		assertEquals(banner.getPage_url(), shadowOf(web).getLastLoadedUrl());
		String link = link(owner, play);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		Intent details = waitForStart(screen);
		assertEquals(PlayDetailsWebActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(play, details.getStringExtra("productguid"));
		// The owner is passed under the palyer_user_guid key, spelled as it is here, along with
		// the owner's name.
		assertEquals(owner.getString("user_guid"), details.getStringExtra("palyer_user_guid"));
		assertEquals("阿强", details.getStringExtra("from_user_name"));
	}

	@Test
	public void theTravelDatePickerReturnsABookableDayAndRefusesOthers() throws Exception {
		HashMap<String, String> effectives = new HashMap<String, String>();
		// Only day(3) is listed in effectives, so day(4) gets a disabled cell.
		effectives.put(day(3), "1");
		SelectPlayDateActivity screen = start(SelectPlayDateActivity.class, new Intent()
				.putExtra("effectives", effectives).putExtra("select_time", day(3)));
		// Runs the tasks posted to the main looper, so the calendar cells exist before they are
		// searched.
		shadowOf(Looper.getMainLooper()).idle();
		View root = screen.findViewById(R.id.ll);
		assertFalse(dayCell(root, day(4)).isEnabled());
		// Clicking the bookable day finishes the screen with RESULT_OK and that day, in the same
		// yyyy-MM-dd form, as depart_date.
		dayCell(root, day(3)).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(day(3), shadowOf(screen).getResultIntent().getStringExtra("depart_date"));
	}

	@Test
	public void theLaterProfilePageOpensMyPlaysAndTheEditorWhichSavesThroughTheServer() throws Exception {
		JSONObject me = person("我");
		String play = play(me, "北京", "故宫一日");
		logIn(me);
		PersonalDetailsActivity details = start(PersonalDetailsActivity.class, new Intent().putExtra("user_guid", me.getString("user_guid")));
		WebView web = (WebView) details.findViewById(R.id.webView);
		assertEquals("https://api.app-host.example/api?func=toUserHome&os=android&userGuid=" + me.getString("user_guid"),
				shadowOf(web).getLastLoadedUrl());
		// The profile page sends my token with the home page request, as the master's page does.
		assertEquals(me.getString("token"), shadowOf(web).getLastAdditionalHttpHeaders().get("token"));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(me, play)));
		Intent page = waitForStart(details);
		assertEquals(PlayDetailsWebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(play, page.getStringExtra("productguid"));

		click(details, R.id.ll_personal_detail_edit);
		Intent editing = opened(details, EditDataActivity.class);
		// The editor receives a serialized User through the intent.
		final User user = (User) editing.getSerializableExtra("user");
		// The user's details arrive asynchronously, so the nickname is polled until the server's
		// value shows up.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "我".equals(user.getNickName());
			}
		});
		EditDataActivity edit = start(EditDataActivity.class, editing);

		// Each field is changed through its own sub-screen and saved there, and the new value then
		// appears on the editor's label.
		editEntry(edit, R.id.rel_edit_data_cusername, ChangeUserNameActivity.class, R.id.edit_change_username_username, "小李",
				R.id.ll_change_username_preservation);
		assertEquals("小李", text(edit, R.id.tv_edit_data_username));

		editEntry(edit, R.id.rel_edit_data_cintroduction, SelfIntroductionActivity.class, R.id.edit_self_introduction_content,
				"爱骑行", R.id.tv_self_introduction_preservation);
		assertEquals("爱骑行", text(edit, R.id.tv_edit_data_introduction));

		// userDetail, called with the token from the passed User, proves that both edits reached
		// the server.
		JSONObject saved = call("userDetail", user.getToken(), new JSONObject());
		assertEquals("小李", saved.getString("nick_name"));
		assertEquals("爱骑行", saved.getString("introduction"));

		// Where the cropped avatar cannot be written, the editor still shows it.
		assertTrue(new File(Environment.getExternalStorageDirectory(), edit.getPackageName()).createNewFile());
		click(edit, R.id.rel_edit_data_change);
		// Choosing a new avatar starts an image picker, whose result is fed back below.
		pickImage(edit);
		Bitmap photo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		// The result of the next started activity is delivered as RESULT_OK, with a 150×150 bitmap
		// under "data".
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// assertSame requires the very Bitmap instance to be shown, not a copy.
		assertSame(photo, ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.img_edit_data_head)).getDrawable()).getBitmap());
	}

	@Test
	public void aVisitorWithoutALoginOpensAPlayFromAProfilePage() throws Exception {
		JSONObject owner = person("玩主");
		String play = play(owner, "北京", "故宫一日");
		PersonalDetailsActivity page = start(PersonalDetailsActivity.class, new Intent().putExtra("user_guid", owner.getString("user_guid")));
		WebView web = (WebView) page.findViewById(R.id.webView);
		// Without logIn, the profile page still takes over a play link.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(owner, play)));
		assertEquals(play, waitForStart(page).getStringExtra("productguid"));
	}

	// ---- the rules ----

	@Test
	public void aChosenCityIsKeptForTheNextDiscoveryAndTheCategoryPages() throws Exception {
		play(person("小吴"), "成都", "宽窄巷子徒步");
		// The city is picked on one screen, then checked on a fresh screen.
		pickCity(start(DiscoveryActivity.class, null), "成都");
		DiscoveryActivity next = start(DiscoveryActivity.class, null);
		assertEquals("成都", text(next, R.id.tv_city));
		waitForTitles((ListView) next.findViewById(R.id.listview), "宽窄巷子徒步");
		click(next, R.id.ll_city);
		GridView cities = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.gridview);
		// The picker holds 8 cities, and only the kept city is marked as selected.
		waitForCount(cities, 8);
		for (int i = 0; i < cities.getCount(); i++) {
			City city = (City) cities.getItemAtPosition(i);
			assertEquals(city.getName().equals("成都"), city.isIsSelect());
		}
		// No location is cached here, so the category page lists the 成都 play only if it keeps the
		// chosen city.
		CategoryActivity category = start(CategoryActivity.class, new Intent().putExtra("category_id", 1)
				.putExtra("category_name", "徒步"));
		waitForTitles((ListView) category.findViewById(R.id.listview), "宽窄巷子徒步");
	}

	@Test
	public void theFriendButtonFollowsBackAMasterWhoFollowsMeThenUnfollows() throws Exception {
		final JSONObject owner = person("老吴"), me = person("我");
		// The owner follows me first, so my click below is a follow back.
		call("friend", owner.getString("token"), new JSONObject().put("operation", "follow")
				.put("user_guid", owner.getString("user_guid")).put("from_guid", owner.getString("user_guid"))
				.put("to_guid", me.getString("user_guid")));
		logIn(me);
		MasterDetailsActivity screen = start(MasterDetailsActivity.class, new Intent()
				.putExtra("from_user_name", "老吴").putExtra("user_guid", owner.getString("user_guid")));
		// Being followed alone still shows 好友.
		waitForText(screen, R.id.tv_masterdetails_friend_hint, "好友");
		click(screen, R.id.ll_friend);
		// Following back changes the hint to 互为好友, and the test expects friend_status 3.
		waitForText(screen, R.id.tv_masterdetails_friend_hint, "互为好友");
		assertEquals(3, friendStatus(me, owner).getInt("friend_status"));
		// A second click unfollows: the hint returns to 好友, and the test expects friend_status 1.
		click(screen, R.id.ll_friend);
		waitForText(screen, R.id.tv_masterdetails_friend_hint, "好友");
		assertEquals(1, friendStatus(me, owner).getInt("friend_status"));
	}

	@Test
	public void pagingStopsWhenTheServerHasNoMorePlays() throws Exception {
		JSONObject owner = person("小郑");
		// 12 plays are more than one page of 10.
		for (int i = 1; i <= 12; i++) {
			play(owner, "广州", "广州游" + i);
		}
		LocalCache.getInstance(RuntimeEnvironment.getApplication()).setLocation("广州");
		DiscoveryActivity screen = start(DiscoveryActivity.class, null);
		final PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return titles(list).size() == 10;
			}
		});
		// The first page holds 10 plays, newest first, so it starts with the 12th.
		assertEquals("广州游12", titles(list).get(0));
		// Stopping at the end loads the remaining 2.
		scrollToEnd(list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return titles(list).size() == 12;
			}
		});
		// A second stop at the end finds nothing more: it shows a toast and footer text, and the
		// last play stays the first one created.
		scrollToEnd(list);
		waitForToast("已经是最后一页");
		assertEquals("没有更多数据了", text(list, R.id.foot_tipsTextView));
		assertEquals("广州游1", titles(list).get(11));
	}

	@Test
	public void aLoadMoreThatFailsOnTheNetworkIsAskedForAgainByTheNext() throws Exception {
		JSONObject owner = person("小冯");
		for (int i = 1; i <= 12; i++) {
			play(owner, "大连", "海岸徒步" + i);
		}
		LocalCache.getInstance(RuntimeEnvironment.getApplication()).setLocation("大连");
		countCalls();
		CategoryActivity screen = start(CategoryActivity.class, new Intent().putExtra("category_id", 1)
				.putExtra("category_name", "徒步"));
		final PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.listview);
		settle();
		assertEquals(10, titles(list).size());
		// While offline, the load-more fails and the list keeps its 10 plays.
		offline();
		scrollToEnd(list);
		settle();
		online();
		assertEquals(10, titles(list).size());
		// Back online, the next stop at the end asks for the same page again, so the missing 2
		// plays arrive and none are skipped.
		scrollToEnd(list);
		settle();
		assertEquals(12, titles(list).size());
		assertEquals("海岸徒步1", titles(list).get(11));
	}
}
