/*
 * Drives play management, the balance and bank choice, the signed-up plays and travel notes, and
 * the chat screens in the outmoded package through Robolectric, against the test server that
 * call() and fetch() reach. Each test first seeds data as the owner or buyer through server calls,
 * then logs in and starts a screen. It waits for the asynchronously loaded list, taps a row,
 * checks the Intent that row sent, and starts the target screen with that same Intent. Results
 * travel back through returnResult or receiveResult, so the caller's onActivityResult runs as it
 * would on a device. The owner and buyer set up before each test are the only state the tests
 * share, and the data helpers come from LaterOrdersTest and ChatTest.
 */
package com.android.yiqiwan;

import static com.android.yiqiwan.MeOrdersTest.page;
import static com.android.yiqiwan.MeOrdersTest.row;
import static com.android.yiqiwan.MeOrdersTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.android.general.contants.UrlConstants;
import com.android.general.data.entity.Bank;
import com.android.general.data.entity.Chat;
import com.android.general.data.entity.InitiatedTravelCallViewModel;
import com.android.yiqiwan.chat.activity.outmoded.InvitationFriendActivity;
import com.android.yiqiwan.chat.activity.outmoded.OnGoingActivity;
import com.android.yiqiwan.chat.activity.outmoded.SealVideoActivity;
import com.android.yiqiwan.paly.atravel.activity.NewCreatPlayActivity;
import com.android.yiqiwan.personalcenter.activity.MyTravelActivity;
import com.android.yiqiwan.personalcenter.activity.WithdrawalActivity;
import com.android.yiqiwan.personalcenter.activity.accountbalance.AccountBalanceActivity;
import com.android.yiqiwan.personalcenter.activity.accountbalance.ChooseBankActivity;
import com.android.yiqiwan.personalcenter.activity.order.MyOrderdetailsActivity;
import com.android.yiqiwan.personalcenter.activity.playmanagement.CheckEnrollmentNumberActivity;
import com.android.yiqiwan.personalcenter.activity.playmanagement.InitiatedTravelActivity;
import com.android.yiqiwan.personalcenter.activity.playmanagement.TravelDetailsActivity;
import com.android.yiqiwan.personalcenter.activity.signupplay.SignUpTripActivity;
import com.android.yiqiwan.personalcenter.activity.suntravels.SunTravelsActivity;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;

import java.io.File;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The later version's screens, part 3: play management (online and offline pages, details,
 * editing, sign-ups), the balance and bank choice, the plays I signed up for and my travel notes,
 * the outmoded chat screens (ongoing pages, invitation, video) doing what their twins do; then the
 * rule they rest on (a status change moves a play between the pages and the public lists).
 */
public class LaterMeTest extends AppTestCase {
	/** Login replies: the owner publishes plays with the one-page editor, the buyer orders them. */
	private JSONObject owner, buyer;

	/**
	 * Runs before each test, so every test gets two fresh accounts; their login replies supply the
	 * token and user_guid that the server calls and logIn use.
	 */
	@Before
	public void twoUsers() throws Exception {
		owner = user();
		buyer = user();
		countCalls();
	}

	/**
	 * LaterOrdersTest.order returns only the order guid, so this reads the order back as the buyer
	 * through getOrderV2 and returns the play guid it belongs to.
	 */
	private String productOf(String order) throws Exception {
		return call("getOrderV2", buyer.getString("token"), new JSONObject().put("order_guid", order)).getString("product_guid");
	}

	/**
	 * Reads the guid from the adapter's data item, not from the drawn row, which holds only while
	 * the page's adapter serves InitiatedTravelCallViewModel items.
	 */
	private static String guid(ListView list, int position) {
		return ((InitiatedTravelCallViewModel) list.getAdapter().getItem(position)).getGuid();
	}

	/** Opens the details of the page's play at position; the request. */
	private static Intent details(InitiatedTravelActivity screen, ListView page, int position) {
		// The tapped row starts the details screen, and opened hands back the Intent it sent, so
		// the caller can check its extras before starting the screen with it.
		tap(page, position);
		return opened(screen, TravelDetailsActivity.class);
	}

	/** Takes the play on the details screen offline or online, confirming in the dialog, and passes the result back. */
	private static void switchStatus(InitiatedTravelActivity screen, Intent request, String question) throws Exception {
		// Starts the details screen from the very request the list sent, so it sees the same guid
		// and status; the expected dialog title is what tells taking offline apart from taking
		// online.
		TravelDetailsActivity details = start(TravelDetailsActivity.class, request);
		click(details, R.id.iv_travel_details_delete);
		assertEquals(question, text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_dialog_title));
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_trip_sure).performClick());
		// The details screen finishes itself once the server accepts the change; only then does
		// returnResult deliver its result, and the list screen reloads its pages in response.
		waitForFinish(details);
		assertToast("操作成功");
		returnResult(screen, request, details);
	}

	// ---- the jobs ----

	@Test
	public void myOnlinePlayItsDetailsEditingAndSignUps() throws Exception {
		// Makes a new play of the owner's with one unpaid order by the buyer in it; the play guid
		// is then recovered from the order.
		String order = LaterOrdersTest.order(owner, buyer);
		String play = productOf(order);
		// Opened while no login is cached, the details still show the play's page.
		TravelDetailsActivity loggedOut = start(TravelDetailsActivity.class, new Intent().putExtra("guid", play).putExtra("status", 1));
		assertEquals("https://api.playapp.example/wx/product-details?productGuid=" + play + "&os=android",
				shadowOf((WebView) loggedOut.findViewById(R.id.wv_travel_details_show)).getLastLoadedUrl());
		// Logging in only after the logged-out check means the list screen below loads the owner's
		// plays.
		logIn(owner);
		InitiatedTravelActivity screen = start(InitiatedTravelActivity.class, null);
		ListView online = page(screen, 0);
		// The page fills asynchronously from the server, so the test waits for the single play
		// before reading its title.
		waitForRows(online, 1);
		assertEquals("品茶", text(row(online, 0), R.id.tv_item_initiated_travel_live_title));
		Intent request = details(screen, online, 0);
		// The three extras are joined into one string so a single assertion reports all of them:
		// guid, status 1 for the online page, and type 2.
		assertEquals(play + " 1 2", request.getStringExtra("guid") + " " + request.getIntExtra("status", 0) + " "
				+ request.getIntExtra("type", 0));
		final TravelDetailsActivity details = start(TravelDetailsActivity.class, request);

		// The check button opens the sign-up list for the play, keyed by the productguid extra.
		click(details, R.id.tv_travel_details_check);
		Intent signUpsRequest = opened(details, CheckEnrollmentNumberActivity.class);
		assertEquals(play, signUpsRequest.getStringExtra("productguid"));
		CheckEnrollmentNumberActivity signUps = start(CheckEnrollmentNumberActivity.class, signUpsRequest);
		ListView list = (ListView) signUps.findViewById(R.id.lv_check_enrollment_number_show);
		// The only sign-up is the buyer's order, whose contact name was set when
		// LaterOrdersTest.order submitted it.
		waitForRows(list, 1);
		assertEquals("李雷", text(row(list, 0), R.id.tv_item_check_enrollment_number_name));
		tap(list, 0);
		Intent orderRequest = opened(signUps, MyOrderdetailsActivity.class);
		// Each sign-up row opens that order's details with type 1; the order was never paid, so
		// the details show the unpaid status.
		assertEquals(order + " 1", orderRequest.getStringExtra("order_guid") + " " + orderRequest.getIntExtra("type", 0));
		MyOrderdetailsActivity orderScreen = start(MyOrderdetailsActivity.class, orderRequest);
		waitForText(orderScreen, R.id.status, "未支付");
		assertEquals("李雷", text(orderScreen, R.id.name));

		// Editing opens once the play is read (getActivityV3), and saves it in place.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				details.findViewById(R.id.iv_travel_details_edit).performClick();
				return shadowOf(details).peekNextStartedActivity() != null;
			}
		});
		Intent editRequest = opened(details, NewCreatPlayActivity.class);
		// Type 1 marks editing an existing play, the same extra that editingAPlaySavesItInPlace
		// passes by hand.
		assertEquals(1, editRequest.getIntExtra("type", 0));
		final NewCreatPlayActivity editor = start(NewCreatPlayActivity.class, editRequest);
		type(editor, R.id.et_new_creat_play_title, "品新茶");
		click(editor, R.id.tv_new_creat_play_release);
		waitForFinish(editor);
		returnResult(details, editRequest, editor);
		// Reading the title back under the same guid shows the editor updated the existing play
		// rather than creating another one.
		assertEquals("品新茶", LaterOrdersTest.read(owner, play).getString("title"));
	}

	@Test
	public void theBalanceReloadsAfterAWithdrawalAndABankIsChosen() throws Exception {
		// Marking the order paid turns its 20 into the owner's income, so the balance screen
		// starts at 20.0 with that order as its newest row.
		assertTrue(server.markPaid(LaterOrdersTest.order(owner, buyer)));
		logIn(owner);
		AccountBalanceActivity screen = start(AccountBalanceActivity.class, null);
		waitForText(screen, R.id.cash_balances, "20.0");
		ListView list = (ListView) screen.findViewById(R.id.listview);
		assertEquals("订单收入：品茶", text(row(list, 0), R.id.description));
		click(screen, R.id.withdrawal);
		Intent request = opened(screen, WithdrawalActivity.class);
		// The usable cash reaches the withdrawal screen as a double extra; the delta of 0 demands
		// an exact match.
		assertEquals(20.0, request.getDoubleExtra("cash_usable", 0), 0);
		// As the withdrawal screen sends it before it returns RESULT_OK.
		assertEquals(0, call("cashWithdrawal", owner.getString("token"), new JSONObject().put("cash", "12.5").put("bank_id", "2")
				.put("real_name", "韩梅梅").put("id_card", "11010119900307123X").put("bank_card_number", "6222021234565678")).getInt("code"));
		// Delivers RESULT_OK to the balance screen's onActivityResult for the withdrawal request,
		// which makes it reload: 20.0 minus the 12.5 withdrawn leaves 7.5, and the newest row
		// shows -12.50 with two decimals.
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent());
		waitForText(screen, R.id.cash_balances, "7.5");
		assertEquals("-12.50", text(row(list, 0), R.id.value));

		// The screen marks the bank whose name matches the bankName extra: of the 6 rows, only row
		// 4 shows its mark, and the others keep theirs INVISIBLE rather than GONE.
		ChooseBankActivity banks = start(ChooseBankActivity.class, new Intent().putExtra("bankName", "招商银行"));
		ListView bankList = (ListView) banks.findViewById(R.id.listview);
		waitForRows(bankList, 6);
		assertEquals(View.VISIBLE, row(bankList, 4).findViewById(R.id.is_selected).getVisibility());
		assertEquals(View.INVISIBLE, row(bankList, 1).findViewById(R.id.is_selected).getVisibility());
		// Tapping a row finishes the screen at once with RESULT_OK and that row's Bank as the
		// Serializable "bank" extra; the row tapped here is not the marked one.
		tap(bankList, 1);
		assertTrue(banks.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(banks).getResultCode());
		assertEquals("中国建设银行", ((Bank) shadowOf(banks).getResultIntent().getSerializableExtra("bank")).getBankName());
	}

	@Test
	public void thePlaysISignedUpForAndMyTravelNotesOpenTheirPages() throws Exception {
		String play = productOf(LaterOrdersTest.order(owner, buyer));
		// The buyer's read of the play supplies the chat group that getShine needs to create the
		// buyer's travel note for the play; the note's guid and url are checked further down.
		String group = LaterOrdersTest.read(buyer, play).getString("easemob_group");
		JSONObject shine = call("getShine", buyer.getString("token"), new JSONObject()
				.put("user_guid", buyer.getString("user_guid")).put("group_id", group).put("product_guid", play));
		logIn(buyer);
		// Lists the plays the buyer signed up for; its row opens MyTravelActivity with the play
		// guid in shineguid and type 1, and that screen loads the play's details page.
		SignUpTripActivity signedUp = start(SignUpTripActivity.class, null);
		ListView list = (ListView) signedUp.findViewById(R.id.listview);
		waitForRows(list, 1);
		assertEquals("品茶", text(row(list, 0), R.id.tv_item_initiated_travel_live_title));
		tap(list, 0);
		Intent request = opened(signedUp, MyTravelActivity.class);
		assertEquals(play + " 1", request.getStringExtra("shineguid") + " " + request.getIntExtra("type", 0));
		assertEquals("https://api.travel.example/wx/product-details?productGuid=" + play,
				shadowOf((WebView) start(MyTravelActivity.class, request).findViewById(R.id.webView)).getLastLoadedUrl());

		// The travel notes screen sends the note's own guid instead, and MyTravelActivity then
		// loads the url that getShine returned; fetching that page shows the play's title.
		SunTravelsActivity notes = start(SunTravelsActivity.class, null);
		list = (ListView) notes.findViewById(R.id.listview);
		waitForRows(list, 1);
		assertEquals("品茶", text(row(list, 0), R.id.title));
		tap(list, 0);
		request = opened(notes, MyTravelActivity.class);
		assertEquals(shine.getString("guid"), request.getStringExtra("shineguid"));
		String url = shadowOf((WebView) start(MyTravelActivity.class, request).findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals(shine.getString("url"), url);
		assertTrue(fetch(url).contains("品茶"));
	}

	@Test
	public void theOutmodedOngoingPagesSendAPhotoAndCountAnArrivingMessage() throws Exception {
		// Logs in a chat user and makes two plays through ChatTest; the friend joins only the
		// first one, which is the page that later receives the friend's message.
		JSONObject me = ChatTest.logIn();
		String sunrise = ChatTest.play(me, "看日出", 0);
		String sunset = ChatTest.play(me, "看日落", -1);
		JSONObject friend = user();
		ChatTest.join(friend, sunrise);
		OnGoingActivity screen = start(OnGoingActivity.class, null);
		// The pager shows one page per play, so its counter reads 1/2 at first.
		waitForText(screen, R.id.pagenum, "1/2");
		// After settling, the test switches to the second page and idles the main looper so the
		// page-change listener has updated the counter before it is read.
		settle();
		((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2/2", text(screen, R.id.pagenum));
		// The photo button on the second play's page opens the album; the picked file goes out as
		// an image message whose file name matches, and the page previews it as the image tag
		// followed by that name.
		assertTrue(ChatTest.page(screen, sunset).findViewById(R.id.photo_album).performClick());
		File photo = pickFromAlbum(screen);
		ImageMessageBody sent = (ImageMessageBody) EMChatManager.getInstance().getConversation(sunset).getLastMessage().getBody();
		assertEquals(photo.getName(), sent.getFileName());
		assertEquals("[图片]" + photo.getName(), text(ChatTest.page(screen, sunset), R.id.content));

		// Simulates the friend's text arriving in the first group; idling the looper runs the UI
		// update that sets the preview and the unread count of 1.
		EMChatManager.getInstance().receiveGroupMessage(sunrise, friend.getString("easemob_user"), new TextMessageBody("早上好"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("早上好", text(ChatTest.page(screen, sunrise), R.id.content));
		assertEquals("1", text(ChatTest.page(screen, sunrise), R.id.unread_messages_num));
	}

	@Test
	public void theOutmodedInvitationInvitesAFoundUserToTheGroup() throws Exception {
		// The group belongs to another user's play, which the logged-in user then joins, so the
		// invitation is sent by a member who is not the owner.
		String group = ChatTest.play(user(), "看日出", 0);
		JSONObject me = ChatTest.logIn();
		ChatTest.join(me, group);
		JSONObject friend = user();
		Chat chat = new Chat();
		chat.setEasemob_group(group);
		// The Chat extra carries only the group id, and that is all this screen needs for the
		// invitation.
		InvitationFriendActivity invite = start(InvitationFriendActivity.class, new Intent().putExtra("chat", chat));
		type(invite, R.id.search_edit, friend.getString("mobile"));
		click(invite, R.id.search);
		// The search by mobile number is answered asynchronously, so the test settles before it
		// counts exactly one result.
		settle();
		ListView found = (ListView) invite.findViewById(R.id.listview);
		assertEquals(1, found.getCount());
		assertTrue(ChatTest.row(found, 0).findViewById(R.id.invitaion).performClick());
		waitForToast("邀请成功");
		// After the invitation, the group's participator list on the server holds two entries.
		assertEquals(2, ChatTest.members(me, group).getJSONArray("participator").length());
	}

	@Test
	public void theOutmodedVideoScreenPlaysItsUrlAndPauses() throws Exception {
		String video = "https://image.travel-app.example/v.mp4";
		// Robolectric's ShadowMediaPlayer rejects a data source it has no media info for, so this
		// registers a 100000 ms duration with no preparation delay for the URL the screen plays.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(100000, 0));
		SealVideoActivity player = start(SealVideoActivity.class, new Intent().putExtra("url", video));
		playThenPause(player);
	}

	// ---- the rules ----

	@Test
	public void aStatusChangeMovesThePlayBetweenThePagesAndThePublicLists() throws Exception {
		// Two plays are made so that moving one leaves one play on each page and shows the page
		// counts really changing.
		LaterOrdersTest.play(owner);
		LaterOrdersTest.play(owner);
		// This is the owner's public personal-center page; the fetched text contains a play's guid
		// only while that play is public.
		String home = UrlConstants.PERSONALCENTER_URL + "&userGuid=" + owner.getString("user_guid");
		logIn(owner);
		InitiatedTravelActivity screen = start(InitiatedTravelActivity.class, null);
		ListView online = page(screen, 0);
		waitForRows(online, 2);
		String play = guid(online, 0);
		assertTrue(fetch(home).contains(play));

		// Takes the first online play offline; afterwards the two pages are read again and must
		// hold one play each, with the moved play on the offline page.
		switchStatus(screen, details(screen, online, 0), "确认要下线该玩法吗?");
		online = page(screen, 0);
		ListView offline = page(screen, 1);
		waitForRows(online, 1);
		waitForRows(offline, 1);
		assertEquals(play, guid(offline, 0));
		assertFalse(fetch(home).contains(play));
		// Only its owner takes a play online again.
		assertEquals(4, call("updateActivityStatus", buyer.getString("token"), new JSONObject().put("productGuid", play)
				.put("operation", "online")).getInt("code"));

		// A play opened from the offline page carries status 2, where the online page sent 1.
		Intent request = details(screen, offline, 0);
		assertEquals(2, request.getIntExtra("status", 0));
		switchStatus(screen, request, "确认要上线该玩法吗?");
		// Taking it online again brings the online page back to 2 plays and the play back onto the
		// public page.
		waitForRows(page(screen, 0), 2);
		assertTrue(fetch(home).contains(play));
		// No play of the owner's is left in the joinable list with status 2, the status the
		// offline page sent.
		assertEquals(0, call("getActivityList", owner.getString("token"), new JSONObject().put("operation", "organized")
				.put("joinable", 1).put("status", 2)).getJSONArray("activity_array").length());
	}
}
