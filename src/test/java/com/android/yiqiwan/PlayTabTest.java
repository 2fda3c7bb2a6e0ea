/*
 * Drives the play tab and the screens it leads to under Robolectric against the test server: one
 * user publishes the plays, and another, logged in with chat, uses the app. Plays are created on
 * the server by trip or ChatTest.play, then found in the tab's lists by guid rather than by
 * position, since other tests' public plays share those lists. Each test walks tab, details and
 * action screen, starting each one from the Intent the one before produced. Most tests end by
 * checking the server's record through call.
 */
package com.android.yiqiwan;

import static com.android.yiqiwan.MeOrdersTest.row;
import static com.android.yiqiwan.MeOrdersTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.general.contants.UrlConstants;
import com.android.general.data.entity.Chat;
import com.android.general.data.entity.Play;
import com.android.yiqiwan.chat.activity.OnGoingActivity;
import com.android.yiqiwan.chat.activity.outmoded.ChatAndSealActivity;
import com.android.yiqiwan.paly.activity.PayWebActivity;
import com.android.yiqiwan.paly.activity.PaySuccessActivity;
import com.android.yiqiwan.paly.activity.PlayActivity;
import com.android.yiqiwan.paly.activity.PlayDetailsWebActivity;
import com.android.yiqiwan.paly.activity.SignupActivity;
import com.android.yiqiwan.paly.atravel.activity.AtravelActivity;
import com.android.yiqiwan.paly.atravel.activity.AwatchActivity;
import com.android.yiqiwan.share.ShareActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The play tab (MainActivity slot 0): plays under way and plays to come, a play's details and
 * sharing, signing up for a free or a paid package, joining a play's group, editing my own play;
 * then the sign-up checks and the paging of the plays under way.
 */
public class PlayTabTest extends AppTestCase {
	/** Login replies: the owner publishes the plays; I am logged in on the device. */
	private JSONObject owner, me;

	@Before
	public void twoUsers() throws Exception {
		// The owner only publishes; me is the user the app screens act for.
		owner = user();
		me = ChatTest.logInWithChat(user());
	}

	// ---- the server's side, as the create screens send it ----

	/**
	 * A published trip of the user's from daysFromToday, signing up until then; pay type "0" has
	 * a package at each price given.
	 */
	private static String trip(JSONObject user, String title, int daysFromToday, String payType, String isPublic,
			String... prices) throws Exception {
		// One package per price, named after it. With no prices the array is empty, as for the
		// free trips, which pass pay type "1".
		JSONArray packages = new JSONArray();
		for (String price : prices) {
			packages.put(new JSONObject().put("name", price + "元套餐").put("description", "").put("price", price));
		}
		// Start date, stop date and the one description entry share a single day.
		String day = day(daysFromToday);
		// Create with an empty activity_guid makes a new trip, limited to 3 per buyer; the guid
		// from the reply is returned.
		return call("updateActivity", user.getString("token"), new JSONObject().put("operation", "create")
				.put("activity_guid", "").put("title", title).put("reason", "一起去").put("image_url", "https://image.travel-app.example/t.png")
				.put("start_date", day).put("stop_date", day).put("max_size", "20").put("max_buy_number", "3")
				.put("is_public", isPublic).put("pay_type", payType).put("packages", packages).put("json_description",
						new JSONArray().put(new JSONObject().put("index", 1).put("date", day).put("type", "text").put("content", "出发"))))
				.getString("activity_guid");
	}

	// ---- driving the screens ----

	/** MainActivity as the app opens it, on slot 0, and the play tab's screen there. */
	private static PlayActivity playSlot() {
		// A null Intent opens MainActivity on slot 0, as at launch; tab returns the screen hosted
		// there.
		return tab(start(MainActivity.class, null), PlayActivity.class);
	}

	/** The list on the play tab's page: 0 plays under way, 1 plays to come. */
	private static ListView page(PlayActivity screen, int index) {
		return pageList(screen, R.id.viewpager, index, R.id.listview);
	}

	/** The guid of the play whose group this is. */
	private String guid(String group) throws Exception {
		// ChatTest.play returns a group id, so the server is asked which play guid belongs to that
		// group.
		return call("chatMember", me.getString("token"), new JSONObject().put("easemob_group", group)).getString("guid");
	}

	private static String guid(Object item) {
		// Items are either Play or Chat; anything else maps to null and never matches a guid.
		return item instanceof Play ? ((Play) item).getGuid() : item instanceof Chat ? ((Chat) item).getGuid() : null;
	}

	/** The position of the play in the list, header included; -1 while the list doesn't show it. */
	private static int position(ListView list, String guid) {
		// A plain scan of every adapter item, including the header position.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (guid.equals(guid(list.getAdapter().getItem(i)))) {
				return i;
			}
		}
		return -1;
	}

	/** Waits for the list to show the play (other tests' public plays show too); its position. */
	private static int waitForPlay(final ListView list, final String guid) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return position(list, guid) >= 0;
			}
		});
		return position(list, guid);
	}

	/** Opens the play's details from the list, as a tap does, and waits for them to load. */
	private static PlayDetailsWebActivity details(PlayActivity screen, ListView list, String guid) throws Exception {
		// The details count as loaded once either the sign-up bar or the onlookers bar is visible.
		tap(list, waitForPlay(list, guid));
		final PlayDetailsWebActivity details = start(PlayDetailsWebActivity.class, opened(screen, PlayDetailsWebActivity.class));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return details.findViewById(R.id.ly_signup).getVisibility() == View.VISIBLE
						|| details.findViewById(R.id.ly_onlookers).getVisibility() == View.VISIBLE;
			}
		});
		return details;
	}

	/** The sign-up screen of the play, opened from its details in the play tab's upcoming page. */
	private static SignupActivity signup(String guid) throws Exception {
		// Each call opens a new MainActivity and looks in page 1, so the guid must be an upcoming
		// play.
		PlayActivity screen = playSlot();
		PlayDetailsWebActivity details = details(screen, page(screen, 1), guid);
		click(details, R.id.signup);
		return start(SignupActivity.class, opened(details, SignupActivity.class));
	}

	private static int image(View row, int id) {
		// Compares by the resource id the drawable was created from.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	// ---- the jobs ----

	@Test
	public void playsUnderWayAndToComeAndALikeThatIsKept() throws Exception {
		String live = guid(ChatTest.play(owner, "海边看日出", 0));
		String mine = trip(owner, "私密的山谷徒步", 0, "1", "0");
		String others = trip(owner, "别人的私密露营", 0, "1", "0");
		call("joinActivity", me.getString("token"), new JSONObject().put("easemob_group",
				call("getActivity", owner.getString("token"), new JSONObject().put("product_guid", mine)).getString("easemob_group")));
		// Public, paid, seven days out, with packages at 100 and 180.
		String coming = trip(owner, "下周去草原", 7, "0", "1", "100", "180");
		PlayActivity screen = playSlot();
		ListView ongoing = page(screen, 0);
		assertEquals("海边看日出", text(row(ongoing, waitForPlay(ongoing, live)), R.id.title));
		waitForPlay(ongoing, mine);
		assertEquals(-1, position(ongoing, others));
		assertEquals(-1, position(ongoing, coming));

		ListView pending = page(screen, 1);
		View row = row(pending, waitForPlay(pending, coming));
		assertEquals(-1, position(pending, live));
		assertEquals("下周去草原", text(row, R.id.title));
		// The row shows the 100 package's price.
		assertEquals("¥100元", text(row, R.id.price));
		assertEquals("0", text(row, R.id.some_praise_num));
		assertEquals(R.drawable.not_some_praise, image(row, R.id.some_praise));
		// Tapping the like icon should make the Play item report favored once the server answers.
		assertTrue(row.findViewById(R.id.some_praise).performClick());
		final ListView list = pending;
		final String guid = coming;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((Play) list.getAdapter().getItem(position(list, guid))).isFavored();
			}
		});
		// Opened again, the tab shows the like the server kept.
		pending = page(playSlot(), 1);
		row = row(pending, waitForPlay(pending, coming));
		// A new tab reads one like and the filled icon.
		assertEquals("1", text(row, R.id.some_praise_num));
		assertEquals(R.drawable.some_praise, image(row, R.id.some_praise));
	}

	@Test
	public void aPlaysDetailsAndSharingIt() throws Exception {
		String guid = trip(owner, "湖边骑行", 5, "0", "1", "150");
		PlayActivity screen = playSlot();
		PlayDetailsWebActivity details = details(screen, page(screen, 1), guid);
		String url = "https://api.travel-app.example/wx/product-details?productGuid=" + guid;
		String loaded = shadowOf((WebView) details.findViewById(R.id.webView)).getLastLoadedUrl();
		// The details page adds os and my token to the product address.
		assertEquals(url + "&os=android&token=" + me.getString("token"), loaded);
		assertTrue(fetch(loaded).contains("湖边骑行"));
		assertEquals("¥ 150元", text(details, R.id.price));
		assertEquals(View.GONE, details.findViewById(R.id.edit).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.ly_onlookers).getVisibility());
		click(details, R.id.share);
		// Sharing hands the play's guid on in the id extra.
		assertEquals(guid, opened(details, ShareActivity.class).getStringExtra("id"));
	}

	@Test
	public void signingUpForAFreePackageLeadsToTheChatSlot() throws Exception {
		String guid = trip(owner, "免费读书会", 3, "1", "1");
		SignupActivity signup = signup(guid);
		// Pay type "1" hides the pay button.
		assertEquals(View.GONE, signup.findViewById(R.id.pay).getVisibility());
		type(signup, R.id.name, "李雷");
		type(signup, R.id.tel, "13912345678");
		click(signup, R.id.signup);
		Intent request = waitForStart(signup);
		assertEquals(PaySuccessActivity.class.getName(), request.getComponent().getClassName());
		assertEquals("报名成功", request.getStringExtra("title"));
		assertEquals(guid, request.getStringExtra("productguid"));
		PaySuccessActivity success = start(PaySuccessActivity.class, request);
		click(success, R.id.go_chat);
		// The MainActivity started from go_chat opens on the chat tab.
		MainActivity main = start(MainActivity.class, opened(success, MainActivity.class));
		assertEquals("chat", main.getTabHost().getCurrentTabTag());
		JSONObject group = call("chatMember", me.getString("token"), new JSONObject().put("easemob_group",
				call("getActivity", me.getString("token"), new JSONObject().put("product_guid", guid)).getString("easemob_group")));
		// The server shows me in the play's group, counted once as joined.
		assertTrue(group.getBoolean("in_group"));
		assertEquals(1, group.getInt("joined"));
	}

	@Test
	public void signingUpForAPaidPackageGoesThroughThePaymentPage() throws Exception {
		SignupActivity signup = signup(trip(owner, "雪山徒步", 6, "0", "1", "100", "180"));
		assertEquals(View.VISIBLE, signup.findViewById(R.id.ly_packages).getVisibility());
		// The total starts at the first package, 100; picking row 1 (180) and adding one gives 180
		// × 2 = 360.
		assertEquals("¥ 100元", text(signup, R.id.total));
		tap((ListView) signup.findViewById(R.id.listview), 1);
		click(signup, R.id.add_buy_number);
		assertEquals("¥ 360元", text(signup, R.id.total));
		type(signup, R.id.name, "韩梅梅");
		type(signup, R.id.tel, "13912345678");
		click(signup, R.id.pay);
		Intent request = waitForStart(signup);
		assertEquals(PayWebActivity.class.getName(), request.getComponent().getClassName());
		String order = request.getStringExtra("order_guid");
		// The server's order holds the same total of 360.
		assertEquals(360.0, call("getOrder", me.getString("token"), new JSONObject().put("order_guid", order)).getDouble("total_price"), 0);

		PayWebActivity pay = start(PayWebActivity.class, request);
		WebView web = (WebView) pay.findViewById(R.id.webView);
		String page = shadowOf(web).getLastLoadedUrl();
		WebViewClient client = shadowOf(web).getWebViewClient();
		assertTrue(fetch(page).contains("等待支付"));
		// While the order is unpaid, the page loads normally and no screen starts.
		assertFalse(client.shouldOverrideUrlLoading(web, page));
		assertNull(shadowOf(pay).getNextStartedActivity());
		assertTrue(server.markPaid(order));
		String done = UrlConstants.PAY_SUCCESS_URL + "?out_trade_no=" + order;
		// Once paid, the payment page links to the success address carrying the order as
		// out_trade_no.
		assertTrue(fetch(page).contains(done));
		// Loading that address is intercepted and opens PaySuccessActivity.
		assertTrue(client.shouldOverrideUrlLoading(web, done));
		assertEquals("支付成功", opened(pay, PaySuccessActivity.class).getStringExtra("title"));
	}

	@Test
	public void joiningAPlaysGroupFromItsDetails() throws Exception {
		String group = ChatTest.play(owner, "湖心岛直播", 0);
		PlayActivity screen = playSlot();
		PlayDetailsWebActivity details = details(screen, page(screen, 0), guid(group));
		// A live play offers onlookers instead of sign-up.
		assertEquals(View.VISIBLE, details.findViewById(R.id.ly_onlookers).getVisibility());
		click(details, R.id.onlookers);
		Intent request = waitForStart(details);
		assertEquals(ChatAndSealActivity.class.getName(), request.getComponent().getClassName());
		assertEquals(group, request.getStringExtra("groupId"));
		// Joining starts the chat with this group id and chatType 2.
		assertEquals(2, request.getIntExtra("chatType", 0));
		OnGoingActivity chats = ChatTest.chatSlot("1/1");
		assertEquals("湖心岛直播", text(ChatTest.page(chats, group), R.id.title));
	}

	@Test
	public void editingMyOwnPlayFromItsDetails() throws Exception {
		// Both plays are mine and nine days out, so both appear on the upcoming page.
		String guid = trip(me, "我的海岛潜水", 9, "0", "1", "300");
		String live = guid(ChatTest.play(me, "我的星空直播", 9));
		PlayActivity screen = playSlot();
		PlayDetailsWebActivity details = details(screen, page(screen, 1), guid);
		assertEquals(View.VISIBLE, details.findViewById(R.id.edit).getVisibility());
		click(details, R.id.edit);
		Intent request = opened(details, AtravelActivity.class);
		// Editing a trip opens AtravelActivity with type 1 and its guid.
		assertEquals(1, request.getIntExtra("type", 0));
		assertEquals(guid, request.getStringExtra("productguid"));
		AtravelActivity edit = start(AtravelActivity.class, request);
		assertEquals("我的海岛潜水", text(edit, R.id.title));

		details = details(screen, page(screen, 1), live);
		click(details, R.id.edit);
		// The live play's edit opens AwatchActivity instead.
		AwatchActivity watch = start(AwatchActivity.class, opened(details, AwatchActivity.class));
		assertEquals("我的星空直播", text(watch, R.id.title));
	}

	// ---- the rules ----

	@Test
	public void signUpChecksTheContactFieldsAndTheCount() throws Exception {
		SignupActivity signup = signup(trip(owner, "古镇一日游", 2, "1", "1"));
		// With the name empty, the name check comes first.
		click(signup, R.id.signup);
		assertToast("姓名不能为空");
		type(signup, R.id.name, "李雷");
		type(signup, R.id.tel, "");
		click(signup, R.id.signup);
		assertToast("联系电话不能为空");
		// A ten-digit number fails the mobile check.
		type(signup, R.id.tel, "1391234567");
		click(signup, R.id.signup);
		assertToast("请输入正确的手机号码");
		// No refused sign-up starts a screen.
		assertNull(shadowOf(signup).getNextStartedActivity());
		// The count stops at the limit of 3 a person, which the server takes.
		type(signup, R.id.tel, "13912345678");
		// The count starts at 1: two taps raise it to 3, and the third shows the limit toast.
		for (int i = 0; i < 3; i++) {
			click(signup, R.id.add_buy_number);
		}
		assertToast("您已到达最大限购数量");
		assertEquals("3", text(signup, R.id.buy_number));
		click(signup, R.id.signup);
		assertEquals(PaySuccessActivity.class.getName(), waitForStart(signup).getComponent().getClassName());
	}

	@Test
	public void playsUnderWayComePageByPageUntilTheLast() throws Exception {
		List<String> plays = new ArrayList<String>();
		// Eleven public, free plays starting today, all under way.
		for (int i = 1; i <= 11; i++) {
			plays.add(trip(owner, "进行中的第" + i + "站", 0, "1", "1"));
		}
		final ListView ongoing = page(playSlot(), 0);
		// The newest show first.
		waitForPlay(ongoing, plays.get(10));
		// The oldest play is not on the first page.
		assertEquals(-1, position(ongoing, plays.get(0)));
		// Each round lays the list out tall enough to show every loaded row and reports an idle
		// scroll, which should load the next page; the loop ends at the last-page toast.
		while (!ShadowToast.showedToast("已经是最后一页")) {
			// Captured before the scroll, so the wait below can see the count grow.
			final int shown = ongoing.getAdapter().getCount();
			ongoing.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1000000, View.MeasureSpec.EXACTLY));
			ongoing.layout(0, 0, 480, 1000000);
			((AbsListView.OnScrollListener) ongoing).onScrollStateChanged(ongoing, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			// Either a new page grew the list or the last-page toast showed.
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return ongoing.getAdapter().getCount() > shown || ShadowToast.showedToast("已经是最后一页");
				}
			});
		}
		// Each play shows once: no page repeats another's.
		for (String guid : plays) {
			int times = 0;
			for (int at = 0; at < ongoing.getAdapter().getCount(); at++) {
				times += guid.equals(guid(ongoing.getAdapter().getItem(at))) ? 1 : 0;
			}
			assertEquals(1, times);
		}
	}
}
