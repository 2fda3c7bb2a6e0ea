/*
 * Tests the one-page play editor, the order list and order details, paying with points, confirming
 * and evaluating through Robolectric, with play() and order() also serving other test classes as
 * data builders. The builders create a play and an order directly through server calls shaped like
 * the app's own requests. The screen tests then log in, start an activity, and pass each
 * sub-screen the Intent its host sent, handing its result back with returnResult so the host
 * continues as on a device. The price of 20 set in play() is what the points rules rest on: paying
 * takes 2000 points, so 2000 suffices and 1999 falls short.
 */
package com.android.yiqiwan;

import static com.android.yiqiwan.CreatePlayTest.pickDate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.general.data.entity.Play;
import com.android.general.data.entity.Price;
import com.android.general.data.entity.ProductTime;
import com.android.general.data.entity.TravelInfo;
import com.android.yiqiwan.activity.OperationSuccessActivity;
import com.android.yiqiwan.paly.activity.PayWebActivity;
import com.android.yiqiwan.paly.atravel.activity.AddTextActivity;
import com.android.yiqiwan.paly.atravel.activity.AddTitletActivity;
import com.android.yiqiwan.paly.atravel.activity.NewCreatPlayActivity;
import com.android.yiqiwan.paly.atravel.activity.OrganizatioLlimitActivity;
import com.android.yiqiwan.paly.atravel.activity.PlayContentActivity;
import com.android.yiqiwan.paly.atravel.activity.PlayerSayActivity;
import com.android.yiqiwan.paly.atravel.activity.SetPriceActivity;
import com.android.yiqiwan.personalcenter.activity.order.ConfirmCompletedActivity;
import com.android.yiqiwan.personalcenter.activity.order.EvaluateActivity;
import com.android.yiqiwan.personalcenter.activity.order.MyOrderActivity;
import com.android.yiqiwan.personalcenter.activity.order.MyOrderdetailsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The later version's screens, part 2: the one-page play editor and its success page; my orders
 * in two pages, paying with experience points, confirming the host received me and the
 * evaluation, each status showing only its own buttons; then the rule of enough points.
 */
public class LaterOrdersTest extends AppTestCase {
	/** Login replies: the owner publishes the plays, the buyer orders them. */
	private JSONObject owner, buyer;

	/**
	 * Runs before each test, so every test uses fresh accounts with no plays, orders or points
	 * left from another test.
	 */
	@Before
	public void twoUsers() throws Exception {
		owner = user();
		buyer = user();
	}

	// ---- the server's side ----

	/** The owner's published play, as the editor sends it: from tomorrow, one package at 20. */
	static String play(JSONObject owner) throws Exception {
		// One text item and one package priced "20"; the order and points tests depend on that
		// price, and max_buy_number "5" is what the editing test expects to see.
		JSONArray items = new JSONArray().put(new JSONObject().put("index", 1).put("date", day(0)).put("type", "text").put("content", "采茶"));
		JSONArray packages = new JSONArray().put(new JSONObject().put("name", "单人").put("description", "含茶点").put("price", "20"));
		// An empty activity_guid together with operation create makes a new play, and the reply
		// carries its guid.
		return call("updateActivityV2", owner.getString("token"), new JSONObject().put("operation", "create")
				.put("activity_guid", "").put("title", "品茶").put("start_city", "杭州").put("start_address", "龙井村")
				.put("frequency", "每周六").put("shop_keeper_desc", "新茶上市").put("image_url", "https://image.photohost.example/a.png")
				.put("start_date", day(1)).put("end_date", day(30)).put("max_buy_number", "5").put("is_public", "1")
				.put("packages", packages).put("json_description", items).put("pay_type", 0)).getString("activity_guid");
	}

	/** The buyer's order of one package of a new play of the owner's, as SignupActivity sends it: unpaid, 20. */
	static String order(JSONObject owner, JSONObject buyer) throws Exception {
		// Every call publishes a new play, so two orders made in one test belong to two different
		// plays.
		String guid = play(owner);
		JSONObject play = read(owner, guid);
		// The package id is taken from the first entry of the play as the server returns it, since
		// play() sends no ids.
		return call("submitOrder", buyer.getString("token"), new JSONObject().put("product_guid", guid)
				.put("buyer_guid", buyer.getString("user_guid")).put("product_type", "1")
				.put("package_id", play.getJSONArray("package_array").getJSONObject(0).getString("package_id"))
				.put("package_index", -1).put("package_number", 1).put("contact_name", "李雷")
				.put("contact_mobile", "13912345678")).getString("order_guid");
	}

	/** The play as the server gives it to the user (getActivityV3). */
	static JSONObject read(JSONObject user, String guid) throws Exception {
		return call("getActivityV3", user.getString("token"), new JSONObject().put("product_guid", guid));
	}

	/** The buyer calls func on the order; the reply's code. */
	private int send(String func, String order, JSONObject params) throws Exception {
		// Puts order_guid into the caller's params object and returns only the reply code; the
		// tests expect 0 where the step goes through and 1 where the points fall short.
		return call(func, buyer.getString("token"), params.put("order_guid", order)).getInt("code");
	}

	private int status(String order) throws Exception {
		// The tests assert 0 for an unpaid order and 5 for one that has been evaluated.
		return call("getOrderV2", buyer.getString("token"), new JSONObject().put("order_guid", order)).getInt("order_status");
	}

	// ---- driving the screens ----

	/** The order details screen of the order, loaded. */
	private static MyOrderdetailsActivity details(String order, String status) throws Exception {
		// Waiting for the given status text ensures the order has loaded before the screen is
		// returned.
		MyOrderdetailsActivity screen = start(MyOrderdetailsActivity.class, new Intent().putExtra("order_guid", order));
		waitForText(screen, R.id.status, status);
		return screen;
	}

	/** Passes the success page the host opened through its close button, back to the host. */
	private static void closeSuccess(Activity host, int type) throws Exception {
		// Waits for the host to start the success page and checks its type: 4 after a points
		// payment, 2 after an evaluation.
		Intent request = waitForStart(host);
		assertEquals(type, request.getIntExtra("type", 0));
		OperationSuccessActivity success = start(OperationSuccessActivity.class, request);
		// The close button ends the success page, and returnResult then hands its result to the
		// host so the host reloads.
		click(success, R.id.shotdown);
		returnResult(host, request, success);
	}

	// ---- the jobs ----

	@Test
	public void createAPlayOnOnePage() throws Exception {
		// Logging in first gives the cover upload and the release the owner's token.
		logIn(owner);
		NewCreatPlayActivity screen = start(NewCreatPlayActivity.class, null);
		type(screen, R.id.et_new_creat_play_title, "周末品茶");
		type(screen, R.id.et_new_creat_play_city, "杭州");
		type(screen, R.id.et_new_creat_play_citydetail, "龙井村");
		type(screen, R.id.et_new_creat_play_timedetail, "每周六上午");
		click(screen, R.id.iv_new_creat_play_cover);
		pickImage(screen);
		waitForToast("上传封面图片成功");
		click(screen, R.id.ll_new_creat_play_startTime);
		// The dates are picked 3 and 10 days out, and the saved play must match day(3) and
		// day(10).
		pickDate(screen, 3);
		click(screen, R.id.ll_new_creat_play_endTime);
		pickDate(screen, 10);
		click(screen, R.id.rl_new_creat_play_playersay);
		// Each sub-screen is started from the editor's own request, and its result is returned so
		// that the editor's onActivityResult stores the value.
		Intent request = opened(screen, PlayerSayActivity.class);
		PlayerSayActivity say = start(PlayerSayActivity.class, request);
		type(say, R.id.et_player_say_content, "新茶上市");
		click(say, R.id.tv_player_say_save);
		returnResult(screen, request, say);
		click(screen, R.id.ll_new_creat_play_playcontent);
		request = opened(screen, PlayContentActivity.class);
		PlayContentActivity content = start(PlayContentActivity.class, request);
		click(content, R.id.add_title);
		write(content, AddTitletActivity.class, "第一站");
		click(content, R.id.add_text);
		write(content, AddTextActivity.class, "采茶、炒茶");
		click(content, R.id.add_img);
		pickImage(content);
		// A title, a text and an image make 3 rows, and the wait covers the image upload
		// finishing.
		waitForCount((ListView) content.findViewById(R.id.listview), 3);
		click(content, R.id.save);
		returnResult(screen, request, content);
		assertEquals("已填写", text(screen, R.id.tv_new_creat_play_playcontentstate));
		click(screen, R.id.rl_new_creat_play_limite);
		// A custom limit of 8 becomes buy_max_number 8 on the server.
		customLimit(screen, "8");
		click(screen, R.id.rl_new_creat_play_price);
		request = opened(screen, SetPriceActivity.class);
		SetPriceActivity prices = start(SetPriceActivity.class, request);
		click(prices, R.id.add_set_price);
		// The row is built by calling the adapter's getView directly with no parent, and its
		// fields are filled in before determine is pressed.
		View row = ((ListView) prices.findViewById(R.id.listview)).getAdapter().getView(0, null, null);
		((TextView) row.findViewById(R.id.name)).setText("单人");
		((TextView) row.findViewById(R.id.description)).setText("含茶点");
		((TextView) row.findViewById(R.id.price)).setText("80");
		click(prices, R.id.determine);
		returnResult(screen, request, prices);
		click(screen, R.id.tv_new_creat_play_release);
		// Releasing a new play opens the success page with type 1 and the new product_guid, which
		// is used to read the play back.
		OperationSuccessActivity success = next(screen, OperationSuccessActivity.class);
		assertEquals(1, success.getIntent().getIntExtra("type", 0));
		JSONObject play = read(owner, success.getIntent().getStringExtra("product_guid"));
		assertEquals(play.getString("easemob_group"), text(success, R.id.easemob_group));
		assertEquals("周末品茶", play.getString("title"));
		assertEquals("杭州 龙井村 每周六上午 新茶上市", play.getString("start_city") + " " + play.getString("start_address") + " "
				+ play.getString("frequency") + " " + play.getString("shopkeeper_desc"));
		assertEquals(day(3) + " " + day(10), date(play, "start_date") + " "
				+ date(play, "end_date"));
		assertEquals(8, play.getInt("buy_max_number"));
		assertEquals(0, play.getInt("pay_type"));
		assertEquals("80", play.getJSONArray("package_array").getJSONObject(0).getString("price"));
		JSONArray description = new JSONArray(play.getString("json_description"));
		// json_description comes back as a string holding a JSON array, so it is parsed; its items
		// keep the order they were added in: title, text, then image.
		assertEquals("title 第一站 text 采茶、炒茶 image", description.getJSONObject(0).getString("type") + " "
				+ description.getJSONObject(0).getString("content") + " " + description.getJSONObject(1).getString("type") + " "
				+ description.getJSONObject(1).getString("content") + " " + description.getJSONObject(2).getString("type"));
		click(success, R.id.shotdown);
		// Closing the success page opens MainActivity with type 0 and NEW_TASK together with
		// CLEAR_TASK, which drops the editor screens from the task.
		Intent main = opened(success, MainActivity.class);
		assertEquals(0, main.getIntExtra("type", -1));
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
	}

	@Test
	public void myOrdersInTwoPagesThenPayWithPoints() throws Exception {
		// The first order is finished entirely through server calls: 2000 points pay exactly for
		// the package of 20, then the order is confirmed and commented on.
		String finished = order(owner, buyer);
		server.setExperience(buyer.getString("user_guid"), 2000);
		assertEquals(0, send("orderPayByExp", finished, new JSONObject()));
		assertEquals(0, send("orderConfirm", finished, new JSONObject()));
		assertEquals(0, send("orderComment", finished, new JSONObject().put("comment_content", "好").put("comment_number", 5)));
		String unpaid = order(owner, buyer);
		// The second order stays unpaid, with 2500 points available to pay it.
		server.setExperience(buyer.getString("user_guid"), 2500);
		logIn(buyer);
		MyOrderActivity orders = start(MyOrderActivity.class, null);
		final ListView ongoing = pageList(orders, R.id.viewpager, 0, R.id.listview);
		final ListView ended = pageList(orders, R.id.viewpager, 1, R.id.listview);
		// The two pages load separately, so the wait lasts until each holds its one order.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ongoing.getCount() == 1 && ended.getCount() == 1;
			}
		});
		// The row is built straight from the adapter to read its status text, without depending on
		// the list having been laid out.
		assertEquals("未支付", text(ongoing.getAdapter().getView(0, null, ongoing), R.id.status));
		assertEquals("已完成", text(ended.getAdapter().getView(0, null, ended), R.id.status));
		ongoing.performItemClick(ongoing.getAdapter().getView(0, null, ongoing), 0, 0);
		Intent request = opened(orders, MyOrderdetailsActivity.class);
		assertEquals(unpaid, request.getStringExtra("order_guid"));
		MyOrderdetailsActivity details = start(MyOrderdetailsActivity.class, request);
		waitForText(details, R.id.experiencevalue, "经验值支付(经验值：2500.0)");
		assertEquals(View.GONE, details.findViewById(R.id.confirm).getVisibility());
		click(details, R.id.pay);
		// Worked numbers: the package of 20 costs 2000 points, so 2500 minus 2000 leaves 500, and
		// the server's usable_exp agrees after paying.
		Dialog pay = ShadowDialog.getLatestDialog();
		assertEquals("扣除经验值：2000.0", text(pay.getWindow().getDecorView(), R.id.pay_experience_value));
		assertEquals("剩余经验值：500.0", text(pay.getWindow().getDecorView(), R.id.residual_experience_value));
		assertTrue(pay.findViewById(R.id.pay_sure).performClick());
		closeSuccess(details, 4);
		waitForText(details, R.id.status, "已支付");
		// Once the order is paid, only the confirm button shows, and the unpaid hint and the
		// payment choice disappear.
		assertEquals(View.VISIBLE, details.findViewById(R.id.confirm).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.no_pay_hint).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.ly_pay_way).getVisibility());
		assertEquals(500, call("getUserExp", buyer.getString("token"), null).getInt("usable_exp"));
	}

	@Test
	public void confirmTheHostReceivedMeThenEvaluate() throws Exception {
		String order = order(owner, buyer);
		// The order starts out paid, so the details screen offers confirm but not evaluation.
		assertTrue(server.markPaid(order));
		logIn(buyer);
		MyOrderActivity orders = start(MyOrderActivity.class, null);
		final ListView ongoing = pageList(orders, R.id.viewpager, 0, R.id.listview);
		final ListView ended = pageList(orders, R.id.viewpager, 1, R.id.listview);
		waitForCount(ongoing, 1);
		ongoing.performItemClick(ongoing.getAdapter().getView(0, null, ongoing), 0, 0);
		Intent opening = opened(orders, MyOrderdetailsActivity.class);
		MyOrderdetailsActivity details = start(MyOrderdetailsActivity.class, opening);
		waitForText(details, R.id.status, "已支付");
		assertEquals(View.GONE, details.findViewById(R.id.evaluation).getVisibility());
		click(details, R.id.confirm);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确认玩主已接待？", text(confirm.getWindow().getDecorView(), R.id.title));
		assertTrue(confirm.findViewById(R.id.tv_dialog_sure).performClick());
		// The completion screen opens only after the server accepts the confirmation, so the test
		// waits for the start.
		Intent request = waitForStart(details);
		ConfirmCompletedActivity completed = start(ConfirmCompletedActivity.class, request);
		assertEquals("品茶", text(completed, R.id.title));
		// The evaluation button on the completion screen opens EvaluateActivity, but this flow
		// goes back and evaluates from the details screen instead.
		click(completed, R.id.evaluation);
		opened(completed, EvaluateActivity.class);
		click(completed, R.id.back);
		returnResult(details, request, completed);
		waitForText(details, R.id.status, "待评价");
		assertEquals(View.GONE, details.findViewById(R.id.confirm).getVisibility());
		assertEquals(View.VISIBLE, details.findViewById(R.id.evaluation).getVisibility());
		click(details, R.id.evaluation);
		Intent evaluation = opened(details, EvaluateActivity.class);
		EvaluateActivity evaluate = start(EvaluateActivity.class, evaluation);
		// A submit with empty content and no rating starts nothing, even after the looper is
		// idled; only with text and 4 stars does it reach the success page.
		click(evaluate, R.id.btn_evaluate_comment);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(evaluate).getNextStartedActivity());
		type(evaluate, R.id.et_evaluate_content, "茶很香");
		((RatingBar) evaluate.findViewById(R.id.rb_evaluate_star)).setRating(4);
		click(evaluate, R.id.btn_evaluate_comment);
		closeSuccess(evaluate, 2);
		returnResult(details, evaluation, evaluate);
		waitForText(details, R.id.status, "已完成");
		// The server agrees with the screen: an evaluated order has status 5.
		assertEquals(5, status(order));
		// Back in my orders, the finished order has left the ongoing page for the ended one.
		click(details, R.id.back);
		returnResult(orders, opening, details);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ongoing.getCount() == 0 && ended.getCount() == 1;
			}
		});
	}

	@Test
	public void backFromMyOrdersOpenedWithType1GoesToMe() throws Exception {
		logIn(buyer);
		// Type 1 opens the list on the ended tab, and pressing back goes to MainActivity on its
		// "me" tab with the task cleared.
		MyOrderActivity orders = start(MyOrderActivity.class, new Intent().putExtra("type", 1));
		assertTrue(orders.findViewById(R.id.tv_end).isSelected());
		orders.onBackPressed();
		Intent main = opened(orders, MainActivity.class);
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
		assertEquals("me", start(MainActivity.class, main).getTabHost().getCurrentTabTag());
	}

	// ---- the rules ----

	@Test
	public void editingAPlaySavesItInPlace() throws Exception {
		String guid = play(owner);
		JSONObject d = read(owner, guid);
		// Builds the Play extra the editor receives when editing, filled from the server read; the
		// package and text match what play() sent, so fields left untouched save unchanged.
		Play play = new Play();
		play.setGuid(guid);
		play.setTitle(d.getString("title"));
		play.setHead_image(d.getString("image_url"));
		play.setStart_date(new ProductTime());
		play.getStart_date().setTime(d.getJSONObject("start_date").getLong("time"));
		play.setEnd_date(new ProductTime());
		play.getEnd_date().setTime(d.getJSONObject("end_date").getLong("time"));
		play.setBuy_max_number(d.getInt("buy_max_number"));
		play.setStart_city(d.getString("start_city"));
		play.setShopkeeper_desc(d.getString("shopkeeper_desc"));
		play.setPay_type(d.getInt("pay_type"));
		List<Price> prices = new ArrayList<Price>();
		prices.add(new Price());
		prices.get(0).setName("单人");
		prices.get(0).setDescription("含茶点");
		prices.get(0).setPrice("20");
		play.setPackages(prices);
		List<TravelInfo> infos = new ArrayList<TravelInfo>();
		infos.add(new TravelInfo());
		infos.get(0).setTextDescription("采茶");
		play.setTravelInfoList(infos);
		logIn(owner);
		NewCreatPlayActivity screen = start(NewCreatPlayActivity.class,
				new Intent().putExtra("type", 1).putExtra("play", play).putExtra("productguid", guid));
		// The limit shows the 5 that play() sent as max_buy_number.
		assertEquals("5", text(screen, R.id.tv_new_creat_play_number));
		click(screen, R.id.rl_new_creat_play_limite);
		Intent request = opened(screen, OrganizatioLlimitActivity.class);
		OrganizatioLlimitActivity limit = start(OrganizatioLlimitActivity.class, request);
		// Confirming the limit screen without entering a number sets no limit, which the editor
		// shows as such and the server stores as -1.
		click(limit, R.id.determine);
		returnResult(screen, request, limit);
		assertEquals("不限", text(screen, R.id.tv_new_creat_play_number));
		type(screen, R.id.et_new_creat_play_title, "品新茶");
		click(screen, R.id.tv_new_creat_play_release);
		// When editing, release finishes the editor with RESULT_OK instead of opening the success
		// page.
		waitForFinish(screen);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		JSONObject saved = read(owner, guid);
		assertEquals("品新茶", saved.getString("title"));
		assertEquals(-1, saved.getInt("buy_max_number"));
		// The chat group, the price of 20, the description and the end date at day(30) survive the
		// edit unchanged.
		assertEquals(d.getString("easemob_group"), saved.getString("easemob_group"));
		assertEquals("20 新茶上市 " + day(30), saved.getJSONArray("package_array").getJSONObject(0).getString("price") + " "
				+ saved.getString("shopkeeper_desc") + " "
				+ date(saved, "end_date"));
	}

	@Test
	public void pointsShortOfTheTotalLeaveOnlyAlipay() throws Exception {
		String order = order(owner, buyer);
		// 1999 is one point short of the 2000 the package of 20 costs.
		server.setExperience(buyer.getString("user_guid"), 1999);
		logIn(buyer);
		MyOrderdetailsActivity details = details(order, "未支付");
		waitForText(details, R.id.experiencevalue, "经验值支付(经验值：1999.0不足)");
		click(details, R.id.pay);
		// Without enough points, pay goes straight to PayWebActivity, passing the order and its
		// product guid.
		Intent alipay = opened(details, PayWebActivity.class);
		assertEquals(order, alipay.getStringExtra("order_guid"));
		assertEquals("品茶", read(owner, alipay.getStringExtra("productguid")).getString("title"));
		// The server also refuses the points payment, with code 1, and leaves both the points at
		// 1999 and the order status at 0.
		assertEquals(1, send("orderPayByExp", order, new JSONObject()));
		assertEquals(1999, call("getUserExp", buyer.getString("token"), null).getInt("usable_exp"));
		assertEquals(0, status(order));
	}
}
