/*
 * Robolectric tests that drive the personal-center screens against the test server: published
 * plays, signed-up plays, travel notes, orders and paying, balance and withdrawal. The private
 * helpers first put data on the server through call(...), sending the same requests the other
 * screens send. Only then does a test log in and start a screen, because each screen loads its
 * lists when it starts. Each test waits for rows, reads them, and taps or clicks. It checks the
 * Intent the screen opened and starts that screen with it, following the flow one screen at a
 * time. The owner and buyer fields are refilled before every test.
 */
package com.android.yiqiwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.android.general.contants.UrlConstants;
import com.android.general.data.entity.Bank;
import com.android.yiqiwan.paly.activity.PayWebActivity;
import com.android.yiqiwan.personalcenter.activity.AccountBalanceActivity;
import com.android.yiqiwan.personalcenter.activity.CheckEnrollmentNumberActivity;
import com.android.yiqiwan.personalcenter.activity.ChooseBankActivity;
import com.android.yiqiwan.personalcenter.activity.InitiatedTravelActivity;
import com.android.yiqiwan.personalcenter.activity.MyOrderActivity;
import com.android.yiqiwan.personalcenter.activity.MyOrderdetailsActivity;
import com.android.yiqiwan.personalcenter.activity.MyTravelActivity;
import com.android.yiqiwan.personalcenter.activity.SignUpTripActivity;
import com.android.yiqiwan.personalcenter.activity.SunTravelsActivity;
import com.android.yiqiwan.personalcenter.activity.TravelDetailsActivity;
import com.android.yiqiwan.personalcenter.activity.WithdrawalActivity;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Me screens of part 1, each from the screen PersonalcenterActivity opens: my published plays
 * (details, sign-ups, deleting), the plays I signed up for, my travel notes, my orders and paying,
 * the balance and withdrawing; then the rules they rest on.
 */
public class MeOrdersTest extends AppTestCase {
	/** Login replies: the owner publishes the plays, the buyer signs up for them. */
	private JSONObject owner, buyer;

	/**
	 * Runs before each test: user() is called twice. The owner's token publishes plays and reads
	 * sign-ups and the balance; the buyer's token signs up and pays.
	 */
	@Before
	public void twoUsers() throws Exception {
		owner = user();
		buyer = user();
	}

	// ---- the server's side, as the other screens send it ----

	/** A published trip in 4 days, up to 20 people; pay type "0" has one package at 100. */
	private String trip(String title, String payType) throws Exception {
		// The description holds a single text entry dated on day 4, the same day the trip starts.
		JSONArray items = new JSONArray().put(new JSONObject().put("index", 1).put("date", day(4)).put("type", "text").put("content", "出发"));
		// An empty activity_guid with operation "create" makes a new trip. stop_date day(1) is the
		// sign-up deadline shown as "报名截止：" on the signed-up list, and max_size 20 is the "/20" in
		// each row's count.
		JSONObject params = new JSONObject().put("operation", "create").put("activity_guid", "").put("title", title)
				.put("reason", "看星星").put("image_url", "https://image.travel-app.example/a.png").put("start_date", day(4))
				.put("stop_date", day(1)).put("max_size", "20").put("max_buy_number", "3").put("json_description", items)
				.put("pay_type", payType);
		// Only pay type "0" gets a package. Its price of 100 is where the tests get their numbers:
		// x2 makes ¥ 200.0, and 3 paid makes a 300.0 balance.
		if (payType.equals("0")) {
			params.put("packages", new JSONArray().put(new JSONObject().put("name", "单人").put("description", "").put("price", "100")));
		}
		// The server's activity_guid is what the tests pass on as product_guid, guid or
		// productguid.
		return call("updateActivity", owner.getString("token"), params).getString("activity_guid");
	}

	/** A published live play of the owner's, starting daysFromToday. */
	private String live(String title, int daysFromToday) throws Exception {
		// A negative daysFromToday starts the play in the past; at -3 the row reads "已结束" and the
		// play can no longer be edited.
		return call("createNonJoinableActivity", owner.getString("token"), new JSONObject().put("title", title)
				.put("reason", "海边").put("image_url", "https://images.travel-app.example/b.png").put("destination", "青岛")
				.put("start_date", day(daysFromToday)).put("days", "1").put("preview", 0)).getString("activity_guid");
	}

	/** The buyer signs up for the play's first package, as SignupActivity sends it; the order's guid. */
	private String signUp(String guid, int number) throws Exception {
		// The play is read first only to get the package_id of its first package, which
		// submitOrder needs.
		JSONObject play = call("getActivity", buyer.getString("token"), new JSONObject().put("product_guid", guid));
		// contact_email carries "素食", which the order details show as the note. travel_date day(4)
		// is the trip's start.
		JSONObject reply = call("submitOrder", buyer.getString("token"), new JSONObject().put("product_guid", guid)
				.put("buyer_guid", buyer.getString("user_guid")).put("product_type", "1")
				.put("package_id", play.getJSONArray("package_array").getJSONObject(0).getString("package_id"))
				.put("package_index", -1).put("package_number", number).put("contact_name", "李雷")
				.put("contact_mobile", "13912345678").put("contact_email", "素食").put("travel_date", day(4)));
		// The whole reply is the failure message, so a refused sign-up shows the server's reason.
		assertEquals(reply.toString(), 0, reply.getInt("code"));
		return reply.getString("order_guid");
	}

	private JSONObject order(String guid) throws Exception {
		return call("getOrder", buyer.getString("token"), new JSONObject().put("order_guid", guid));
	}

	// ---- driving the screens ----

	static View row(ListView list, int position) {
		// With no view to recycle, the adapter builds a new row, so reading it shows what the list
		// would draw now.
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps the list's row at position, as a finger would. */
	static void tap(ListView list, int position) {
		// performItemClick reaches the list's OnItemClickListener with this position and id, just
		// as a real tap would.
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
	}

	/** The list on an InitiatedTravelActivity's page: 0 my live plays (online), 1 my trips (offline). */
	static ListView page(Activity screen, int index) {
		// Both pages use the same list id; index picks the ViewPager page whose list is returned.
		return pageList(screen, R.id.vp_initiated_travel_viewpager, index, R.id.lv_view_initiated_travel_live_show);
	}

	// ---- the jobs ----

	@Test
	public void myPublishedPlaysTheirSignUpsAndDeletingOne() throws Exception {
		String live = live("看日出", 3);
		String trip = trip("海边露营", "0");
		String order = signUp(trip, 2);
		logIn(owner);
		InitiatedTravelActivity screen = start(InitiatedTravelActivity.class, null);
		// Both lists belong to the one screen, so a later returned result can be checked on each
		// of them.
		ListView lives = page(screen, 0), trips = page(screen, 1);
		waitForRows(lives, 1);
		waitForRows(trips, 1);
		assertEquals("看日出", text(row(lives, 0), R.id.tv_item_initiated_travel_live_title));
		View row = row(trips, 0);
		assertEquals("海边露营", text(row, R.id.tv_item_initiated_travel_live_title));
		assertEquals("报名中", text(row, R.id.tv_item_initiated_travel_live_progress));
		assertEquals("出发日期：" + day(4), text(row, R.id.tv_item_initiated_travel_live_daynumber));
		// The trip shows 0 of its 20 places, even though an unpaid order for 2 people exists.
		assertEquals("0/20", text(row, R.id.tv_item_initiated_travel_live_number));

		tap(trips, 0);
		Intent request = opened(screen, TravelDetailsActivity.class);
		assertEquals(trip, request.getStringExtra("guid"));
		assertEquals(2, request.getIntExtra("type", -1));
		TravelDetailsActivity details = start(TravelDetailsActivity.class, request);
		WebView web = (WebView) details.findViewById(R.id.wv_travel_details_show);
		// The details page is web content: the product URL with productGuid plus "&os=android".
		assertEquals("https://api.tripapp.example/wx/product-details?productGuid=" + trip + "&os=android",
				shadowOf(web).getLastLoadedUrl());
		click(details, R.id.tv_travel_details_check);
		CheckEnrollmentNumberActivity signUps = start(CheckEnrollmentNumberActivity.class,
				opened(details, CheckEnrollmentNumberActivity.class));
		ListView list = (ListView) signUps.findViewById(R.id.lv_check_enrollment_number_show);
		waitForRows(list, 1);
		row = row(list, 0);
		assertEquals("李雷", text(row, R.id.tv_item_check_enrollment_number_name));
		assertEquals("未支付", text(row, R.id.tv_item_check_enrollment_number_state));
		assertEquals("100.00", text(row, R.id.tv_item_check_enrollment_number_price));
		assertEquals("x2", text(row, R.id.tv_item_check_enrollment_number_number));
		// Each row shows the unit price 100.00 times x2, and the income stays 0 while the order is
		// unpaid.
		assertEquals("总收入：¥ 0", text(row, R.id.tv_item_check_enrollment_number_total));
		tap(list, 0);
		Intent orderRequest = opened(signUps, MyOrderdetailsActivity.class);
		assertEquals(order, orderRequest.getStringExtra("id"));
		MyOrderdetailsActivity orderScreen = start(MyOrderdetailsActivity.class, orderRequest);
		waitForText(orderScreen, R.id.status, "未支付");
		assertEquals("13912345678", text(orderScreen, R.id.tel));
		// 100 per person times 2 people gives ¥ 200.0.
		assertEquals("¥ 200.0", text(orderScreen, R.id.total));

		// Nobody signed up for the live play: it can be deleted, and its row goes.
		tap(lives, 0);
		request = opened(screen, TravelDetailsActivity.class);
		// The "number" extra is true because nobody has signed up, so delete goes on to the
		// confirm dialog rather than the refusing toast.
		assertTrue(request.getBooleanExtra("number", false));
		TravelDetailsActivity liveDetails = start(TravelDetailsActivity.class, request);
		click(liveDetails, R.id.iv_travel_details_delete);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_trip_sure).performClick());
		waitForFinish(liveDetails);
		assertToast("删除成功");
		// Hands the finished details screen's result back to InitiatedTravelActivity, which drops
		// the row; the trips page keeps its one row.
		returnResult(screen, request, liveDetails);
		assertEquals(0, lives.getAdapter().getCount());
		assertEquals(1, trips.getAdapter().getCount());
		// A non-zero code from getActivity shows the server no longer serves the deleted play.
		assertTrue(call("getActivity", owner.getString("token"), new JSONObject().put("product_guid", live)).getInt("code") != 0);
	}

	@Test
	public void thePlaysISignedUpForOpenTheirPage() throws Exception {
		String trip = trip("周末爬山", "1");
		signUp(trip, 1);
		logIn(buyer);
		SignUpTripActivity screen = start(SignUpTripActivity.class, null);
		ListView list = (ListView) screen.findViewById(R.id.listview);
		waitForRows(list, 1);
		View row = row(list, 0);
		assertEquals("周末爬山", text(row, R.id.tv_item_initiated_travel_live_title));
		// The deadline shown is the trip's stop_date, day(1).
		assertEquals("报名截止：" + day(1), text(row, R.id.tv_item_initiated_travel_live_time));
		assertEquals("1/20", text(row, R.id.tv_item_initiated_travel_live_number));
		tap(list, 0);
		Intent request = opened(screen, MyTravelActivity.class);
		assertEquals(trip, request.getStringExtra("productguid"));
		MyTravelActivity page = start(MyTravelActivity.class, request);
		// Unlike TravelDetailsActivity, this page's URL has no "&os=android" suffix.
		assertEquals("https://api.tripapp.example/wx/product-details?productGuid=" + trip,
				shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void myTravelNotesOpenTheirPage() throws Exception {
		String trip = trip("古镇一日游", "1");
		signUp(trip, 1);
		// easemob_group is the play's group id; getShine needs it together with the user and
		// product.
		String group = call("getActivity", buyer.getString("token"), new JSONObject().put("product_guid", trip)).getString("easemob_group");
		// As GroupDetailsActivity asks for the note of the play's group.
		JSONObject shine = call("getShine", buyer.getString("token"), new JSONObject().put("user_guid", buyer.getString("user_guid"))
				.put("group_id", group).put("product_guid", trip));
		logIn(buyer);
		SunTravelsActivity screen = start(SunTravelsActivity.class, null);
		ListView list = (ListView) screen.findViewById(R.id.listview);
		waitForRows(list, 1);
		assertEquals("古镇一日游", text(row(list, 0), R.id.title));
		assertEquals(day(4), text(row(list, 0), R.id.date));
		tap(list, 0);
		Intent request = opened(screen, MyTravelActivity.class);
		// The note's guid travels as "shineguid", and the page loads the note's own url. Fetching
		// that url finds the play's title in it.
		assertEquals(shine.getString("guid"), request.getStringExtra("shineguid"));
		MyTravelActivity page = start(MyTravelActivity.class, request);
		String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals(shine.getString("url"), url);
		assertTrue(fetch(url).contains("古镇一日游"));
	}

	@Test
	public void myOrdersTheirDetailsAndPayingAnUnpaidOne() throws Exception {
		String trip = trip("海岛潜水", "0");
		String order = signUp(trip, 2);
		logIn(buyer);
		MyOrderActivity screen = start(MyOrderActivity.class, null);
		ListView list = (ListView) screen.findViewById(R.id.listview);
		waitForRows(list, 1);
		View row = row(list, 0);
		assertEquals("海岛潜水", text(row, R.id.title));
		assertEquals("未支付", text(row, R.id.status));
		assertEquals("x2", text(row, R.id.number));
		// 2 × 100 = ¥ 200.0.
		assertEquals("¥ 200.0", text(row, R.id.total));
		tap(list, 0);
		MyOrderdetailsActivity details = start(MyOrderdetailsActivity.class, opened(screen, MyOrderdetailsActivity.class));
		waitForText(details, R.id.status, "未支付");
		assertEquals("素食", text(details, R.id.note));
		// rl_foot holds the pay button: it is visible while the order is unpaid and GONE once it
		// is paid.
		assertEquals(View.VISIBLE, details.findViewById(R.id.rl_foot).getVisibility());
		click(details, R.id.pay);
		Intent request = opened(details, PayWebActivity.class);
		assertEquals(order, request.getStringExtra("order_guid"));
		assertEquals(trip, request.getStringExtra("productguid"));
		PayWebActivity pay = start(PayWebActivity.class, request);
		// The pay page is UrlConstants.PAY_URL with the order guid and "&os=android" appended.
		assertEquals(UrlConstants.PAY_URL + "&order_guid=" + order + "&os=android",
				shadowOf((WebView) pay.findViewById(R.id.webView)).getLastLoadedUrl());
		assertTrue(server.markPaid(order));
		// The details screen is started again with its own Intent so it reads the order afresh
		// after markPaid.
		details = start(MyOrderdetailsActivity.class, details.getIntent());
		waitForText(details, R.id.status, "已支付");
		assertEquals(View.GONE, details.findViewById(R.id.rl_foot).getVisibility());
	}

	@Test
	public void theBalanceAndAWithdrawalToAChosenBank() throws Exception {
		// Three people at 100, marked paid, put 300.0 in the owner's balance.
		String order = signUp(trip("草原骑马", "0"), 3);
		assertTrue(server.markPaid(order));
		logIn(owner);
		AccountBalanceActivity screen = start(AccountBalanceActivity.class, null);
		waitForText(screen, R.id.cash_balances, "300.0");
		assertEquals("300.0", text(screen, R.id.overall_balance));
		ListView list = (ListView) screen.findViewById(R.id.listview);
		assertEquals("订单收入：草原骑马", text(row(list, 0), R.id.description));
		assertEquals("+300.00", text(row(list, 0), R.id.value));
		click(screen, R.id.withdrawal);
		Intent request = opened(screen, WithdrawalActivity.class);
		// The usable cash goes to WithdrawalActivity as a double; the delta of 0 asks for exactly
		// 300.0.
		assertEquals(300.0, request.getDoubleExtra("cash_usable", 0), 0);
		WithdrawalActivity withdrawal = start(WithdrawalActivity.class, request);

		click(withdrawal, R.id.ly_bank_info);
		Intent bankRequest = opened(withdrawal, ChooseBankActivity.class);
		ChooseBankActivity banks = start(ChooseBankActivity.class, bankRequest);
		ListView bankList = (ListView) banks.findViewById(R.id.listview);
		// Six banks are loaded; row 1 is 中国建设银行, which the withdrawal screen shows once the result
		// comes back.
		waitForRows(bankList, 6);
		assertEquals("中国建设银行", text(row(bankList, 1), R.id.bank_name));
		tap(bankList, 1);
		returnResult(withdrawal, bankRequest, banks);
		assertEquals("中国建设银行", text(withdrawal, R.id.bank_info));

		type(withdrawal, R.id.name, "韩梅梅");
		type(withdrawal, R.id.id_card, "11010119900307123X");
		type(withdrawal, R.id.bank_card_number, "6222021234565678");
		// 300.01 is one cent over the 300.0 passed in, so the screen refuses it with a toast.
		type(withdrawal, R.id.num, "300.01");
		click(withdrawal, R.id.confirm_withdrawal);
		assertToast("提现金额不能超过可提现余额");
		type(withdrawal, R.id.num, "120.5");
		click(withdrawal, R.id.confirm_withdrawal);
		// The dialog with the "know" button appears only after the server accepts, so the test
		// polls for it instead of checking at once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && dialog.findViewById(R.id.know) != null;
			}
		});
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.know).performClick());
		returnResult(screen, request, withdrawal);
		// 300.0 − 120.5 = 179.5. The newest entry is row 0, named by the bank and the card's last
		// four digits, 5678.
		waitForText(screen, R.id.cash_balances, "179.5");
		assertEquals("-120.50", text(row(list, 0), R.id.value));
		assertEquals("提现到中国建设银行（尾号5678）", text(row(list, 0), R.id.description));
	}

	// ---- the rules ----

	@Test
	public void aPlayCanBeDeletedOnlyWhileNobodyPaidAndEditedOnlyTillItEnds() throws Exception {
		String trip = trip("湖边骑行", "1");
		signUp(trip, 1);
		live("看流星", -3);
		logIn(owner);
		InitiatedTravelActivity screen = start(InitiatedTravelActivity.class, null);
		ListView lives = page(screen, 0), trips = page(screen, 1);
		waitForRows(trips, 1);
		tap(trips, 0);
		Intent request = opened(screen, TravelDetailsActivity.class);
		// The free trip's sign-up counts as paid (see the last test), so "number" is false and
		// delete gives a toast without a dialog.
		assertFalse(request.getBooleanExtra("number", true));
		TravelDetailsActivity details = start(TravelDetailsActivity.class, request);
		click(details, R.id.iv_travel_details_delete);
		assertToast("已有小伙伴报名付款，暂不能删除");
		assertNull(ShadowDialog.getLatestDialog());
		// Opened without the flag the screen asks, and the server refuses.
		details = start(TravelDetailsActivity.class, new Intent().putExtra("guid", trip).putExtra("type", 2));
		click(details, R.id.iv_travel_details_delete);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_trip_sure).performClick());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("已有小伙伴报名付款，暂不能删除") && ShadowToast.shownToastCount() == 2;
			}
		});
		assertFalse(details.isFinishing());

		waitForRows(lives, 1);
		// The live play started 3 days ago, so its row reads "已结束" and it opens with "edit" false.
		assertEquals("已结束", text(row(lives, 0), R.id.tv_item_initiated_travel_live_progress));
		tap(lives, 0);
		request = opened(screen, TravelDetailsActivity.class);
		assertFalse(request.getBooleanExtra("edit", true));
		details = start(TravelDetailsActivity.class, request);
		click(details, R.id.iv_travel_details_edit);
		assertToast("活动已结束，不能编辑");
		// The refused edit opens no other screen.
		assertNull(shadowOf(details).getNextStartedActivity());
	}

	@Test
	public void aPlayOpenedWithNoLoginStillShowsItsPage() throws Exception {
		String trip = trip("山间徒步", "1");
		// No logIn here: the details page still loads its product URL.
		TravelDetailsActivity details = start(TravelDetailsActivity.class, new Intent().putExtra("guid", trip).putExtra("type", 2));
		assertEquals("https://api.tripapp.example/wx/product-details?productGuid=" + trip + "&os=android",
				shadowOf((WebView) details.findViewById(R.id.wv_travel_details_show)).getLastLoadedUrl());
	}

	@Test
	public void aReturnedDeletionDropsItsRowOrReloadsTheList() throws Exception {
		String first = trip("第一次露营", "1");
		trip("第二次露营", "1");
		logIn(owner);
		InitiatedTravelActivity screen = start(InitiatedTravelActivity.class, null);
		ListView trips = page(screen, 1);
		waitForRows(trips, 2);
		assertEquals("第一次露营", text(row(trips, 0), R.id.tv_item_initiated_travel_live_title));
		// As TravelDetailsActivity deletes it and returns the row's position.
		call("deleteProduct", owner.getString("token"), new JSONObject().put("product_guid", first));
		tap(trips, 0);
		Intent request = opened(screen, TravelDetailsActivity.class);
		// A result with a position makes the page remove just that row, with no call to the
		// server.
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("type", 2).putExtra("position", 0));
		assertEquals(1, trips.getAdapter().getCount());
		assertEquals("第二次露营", text(row(trips, 0), R.id.tv_item_initiated_travel_live_title));
		// Without a position the page asks the server again.
		trip("第三次露营", "1");
		tap(trips, 0);
		request = opened(screen, TravelDetailsActivity.class);
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("type", 2));
		waitForRows(trips, 2);
		assertEquals(0, page(screen, 0).getAdapter().getCount());
	}

	@Test
	public void theWithdrawalFormIsCheckedByTheScreenThenByTheServer() throws Exception {
		logIn(owner);
		// 50.0 is the usable cash the form checks amounts against.
		WithdrawalActivity withdrawal = start(WithdrawalActivity.class, new Intent().putExtra("cash_usable", 50.0));
		click(withdrawal, R.id.confirm_withdrawal);
		assertToast("请输入提现金额");
		// An amount with three decimal places is refused as wrong.
		type(withdrawal, R.id.num, "1.234");
		click(withdrawal, R.id.confirm_withdrawal);
		assertToast("请输入正确的提现金额");
		type(withdrawal, R.id.num, "20");
		click(withdrawal, R.id.confirm_withdrawal);
		assertToast("请选择开户银行");
		// A Bank built by hand stands in as ChooseBankActivity's result under the "bank" extra.
		Bank bank = new Bank();
		bank.setBankId(1);
		bank.setBankName("中国工商银行");
		click(withdrawal, R.id.ly_bank_info);
		shadowOf(withdrawal).receiveResult(opened(withdrawal, ChooseBankActivity.class), Activity.RESULT_OK,
				new Intent().putExtra("bank", bank));
		click(withdrawal, R.id.confirm_withdrawal);
		assertToast("请填写持卡人姓名");
		type(withdrawal, R.id.name, "韩梅梅");
		// "123" gets past the screen's own checks; the server refuses it, so the toast is awaited,
		// no dialog opens and the screen stays.
		type(withdrawal, R.id.id_card, "123");
		type(withdrawal, R.id.bank_card_number, "6222021234565678");
		click(withdrawal, R.id.confirm_withdrawal);
		waitForToast("身份证号码不正确");
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(withdrawal.isFinishing());
	}

	@Test
	public void theSignUpsOfAFreePlayShowHowItIsPaid() throws Exception {
		String trip = trip("森林徒步", "1");
		signUp(trip, 2);
		logIn(owner);
		CheckEnrollmentNumberActivity screen = start(CheckEnrollmentNumberActivity.class, new Intent().putExtra("productguid", trip));
		ListView list = (ListView) screen.findViewById(R.id.lv_check_enrollment_number_show);
		waitForRows(list, 1);
		// The free trip's sign-ups show "免费" as the price and "已支付" as the state.
		assertEquals("免费", text(row(list, 0), R.id.tv_item_check_enrollment_number_price));
		assertEquals("已支付", text(row(list, 0), R.id.tv_item_check_enrollment_number_state));
	}
}
