/*
 * Drives the chat tab that MainActivity opens with "type" 1 against the test server, as both a
 * member and an onlooker of a group. Test data is made on the server through call(): play()
 * creates a live play and returns its chat group id, join() and members() act on that group, and
 * server.photo() adds photo-log entries. The screens are then started with start(), tab() and
 * next(), and incoming chat messages are fed through EMChatManager. Every test starts with
 * countCalls() installed, so settle() can wait for the screens' server calls, except where
 * holdCalls() replaces that executor to delay calls on purpose. Touch helpers lay views out at a
 * fixed size and dispatch synthetic MotionEvents.
 */
package com.android.yiqiwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.applib.widget.photoview.PhotoView;
import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.Chat;
import com.android.general.data.entity.Seal;
import com.android.general.data.entity.User;
import com.android.yiqiwan.chat.activity.ChatActivity;
import com.android.yiqiwan.chat.activity.GroupDetailsActivity;
import com.android.yiqiwan.chat.activity.InvitationFriendActivity;
import com.android.yiqiwan.chat.activity.JoinGroupActivity;
import com.android.yiqiwan.chat.activity.OnGoingActivity;
import com.android.yiqiwan.chat.activity.SealVideoActivity;
import com.android.yiqiwan.chat.activity.ToViewTripActivity;
import com.android.yiqiwan.chat.activity.outmoded.ChatAndSealActivity;
import com.android.yiqiwan.chat.activity.outmoded.GalleryActivity;
import com.android.yiqiwan.chat.activity.outmoded.SealActivity;
import com.android.yiqiwan.paly.view.PullToRefreshListView;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The chat tab from MainActivity's slot 1: ongoing group chats, a group's chat and photo log, its
 * details, search and join, photo-log videos, the swipe back a page; then the member and unread
 * rules.
 */
public class ChatTest extends AppTestCase {
	/**
	 * One day in milliseconds, 86,400,000; for example now - 5 * DAY is five days back.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	/** A new user, logged in on the device as the app does after its login screen. */
	static JSONObject logIn() throws Exception {
		// The new user is logged in with its chat account, so the chat screens can send and
		// receive.
		return logInWithChat(user());
	}

	/** Caches the user's login with its chat account on the device, and logs it in to the chat SDK. */
	static JSONObject logInWithChat(JSONObject reply) throws Exception {
		User user = new User();
		user.setToken(reply.getString("token"));
		user.setUserGuid(reply.getString("user_guid"));
		user.setExpire(reply.getLong("expire"));
		user.setUserEasemobName(reply.getString("easemob_user"));
		user.setUserEasemobPassword(reply.getString("easemob_password"));
		LocalCache cache = LocalCache.getInstance(RuntimeEnvironment.getApplication());
		cache.saveUserLoginInfo(user);
		cache.saveIsFirst3(true);
		// Logs the same account in to the chat SDK directly, with no callback.
		EMChatManager.getInstance().login(user.getUserEasemobName(), user.getUserEasemobPassword(), null);
		return reply;
	}

	/** A live play of the user's that starts daysFromToday days from today and lasts two days; returns its group. */
	static String play(JSONObject user, String title, int daysFromToday) throws Exception {
		// Starts on start_date and lasts two days, so a play counts as under way from
		// daysFromToday 0 back to -1; the group id comes from the reply's easemob_group.
		return call("createNonJoinableActivity", user.getString("token"), new JSONObject().put("title", title)
				.put("reason", "一起看").put("image_url", "https://image.travel-app.example/a.png").put("destination", "青岛")
				.put("days", "2").put("start_date", day(daysFromToday)))
				.getString("easemob_group");
	}

	static JSONObject join(JSONObject user, String group) throws Exception {
		return call("joinActivity", user.getString("token"), new JSONObject().put("easemob_group", group));
	}

	static JSONObject members(JSONObject user, String group) throws Exception {
		return call("chatMember", user.getString("token"), new JSONObject().put("easemob_group", group));
	}

	// ---- driving the screens ----

	/** The chat slot's screen of MainActivity opened with "type" 1; waits for its pages. */
	static OnGoingActivity chatSlot(String pages) throws Exception {
		// "type" 1 selects the chat slot of the main screen.
		MainActivity main = start(MainActivity.class, new Intent().putExtra("type", 1));
		OnGoingActivity screen = tab(main, OnGoingActivity.class);
		// The page counter, such as "1/2", shows once the list of ongoing groups has loaded.
		waitForText(screen, R.id.pagenum, pages);
		// Waits for the page contents' own server calls after the counter is up.
		settle();
		return screen;
	}

	/** The page of the ongoing chats that shows the group. */
	static View page(Activity screen, String group) {
		ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Pages are told apart by their group number label, the fixed prefix followed by the
			// group id.
			if (text(pager.getChildAt(i), R.id.group_number).equals("群号：" + group)) {
				return pager.getChildAt(i);
			}
		}
		// Fails with the group id when no page the pager has created shows it.
		throw new AssertionError("no page of group " + group);
	}

	@Before
	public void countServerCalls() {
		// Runs after AppTestCase's own @Before, as JUnit runs superclass befores first, so the
		// server and cache are ready.
		countCalls();
	}

	/** The album once the picked image has been deleted: MediaStore answers with no row. */
	public static class EmptyAlbum extends QueryProvider {
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			// The _data column is there but no row, as MediaStore answers for a deleted image.
			return new MatrixCursor(new String[] {"_data"});
		}
	}

	/** Answers the album the screen opened with an image deleted meanwhile. */
	private static void pickDeleted(Activity screen) {
		Intent request = shadowOf(screen).getNextStartedActivity();
		// Registered under the same "media" authority that pickFromAlbum uses, so the same kind of
		// URI now finds no row.
		Robolectric.setupContentProvider(EmptyAlbum.class, "media");
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/0")));
	}

	/** Holds the screens' server calls from now on, as a slow network does, until released. */
	private static List<Runnable> holdCalls() {
		final List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable task) {
				// Tasks are only stored; this replaces countCalls' executor, so settle() no longer
				// sees these calls and callers wait with waitFor instead.
				held.add(task);
			}
		});
		return held;
	}

	/** Lets the held calls go. */
	private static void release(List<Runnable> held) {
		for (Runnable task : held) {
			// The held tasks go to the pool that countCalls also uses.
			AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
		}
		// Cleared so a later release doesn't run the same tasks twice; the executor keeps holding
		// any new calls.
		held.clear();
	}

	/** Searches the invitation screen for the keyword; returns its list of users found. */
	private static ListView search(Activity invite, String keyword) throws Exception {
		type(invite, R.id.search_edit, keyword);
		click(invite, R.id.search);
		// The search is a server call, so settle() waits for its reply before the list is read.
		settle();
		return (ListView) invite.findViewById(R.id.listview);
	}

	/** Scrolls to the end of the list and stops there, which asks for the next page. */
	private static void loadMore(PullToRefreshListView list) {
		// Laying out the last row brings the end of the list on screen before the scroll state
		// changes.
		row(list, list.getCount() - 1);
		// The idle scroll state at the end is what asks for the next page.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Waits for the ongoing chats' empty view: I am in no group under way. */
	private static void waitForEmpty(final OnGoingActivity screen) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.findViewById(R.id.empty).getVisibility() == View.VISIBLE;
			}
		});
	}

	/** Lays the list out and returns its row at position. */
	static View row(ListView list, int position) {
		// Idling first lets adapter changes reach the list before it is laid out.
		shadowOf(Looper.getMainLooper()).idle();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		// Turns an adapter position into a child index; with nothing scrolled, position 2 is child
		// 2, and a row outside the laid-out range gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The rows of a list of the screens behind its header and footer. */
	private static int rows(ListView list) {
		// The list adds a header and footer, so its own getCount is larger; the wrapped adapter
		// counts only the data rows.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Taps the grid's cell at position, as a finger would. */
	private static void tapCell(GridView grid, int position) {
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
		grid.layout(0, 0, 480, grid.getMeasuredHeight());
		// performItemClick returns true only if an item click listener is set.
		assertTrue(grid.performItemClick(grid.getChildAt(position), position, position));
	}

	/**
	 * Taps the view twice, from the time given. The main looper does not run meanwhile, so that
	 * a picture the loader hands over later cannot come in between.
	 */
	private static void doubleTap(View view, long time) {
		// Two taps 100 ms apart, each a down then an up 20 ms later at the same point.
		for (long at : new long[] {time, time + 100}) {
			view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 50, 50, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(at, at + 20, MotionEvent.ACTION_UP, 50, 50, 0));
		}
	}

	/** Flicks a finger across the screen from one x to the other, as quickly as a user does. */
	private static void swipe(Activity screen, int fromX, int toX) {
		shadowOf(Looper.getMainLooper()).idle();
		long now = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		// Five moves 10 ms apart on integer steps; from 300 to 20 they fall at x 244, 188, 132, 76
		// and 20.
		for (int step = 1; step <= 5; step++) {
			screen.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * step / 5, 200, 0));
		}
		// The up comes 60 ms after the down, fast enough to count as a flick.
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, toX, 200, 0));
	}

	/** Drags the list down from its top by the distance and lets go. */
	private static void pull(View list, int distance) {
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Moves in 50-pixel steps from y 10; a distance of 1000 gives moves at 10, 60, ... 960,
		// then the up at 1000.
		for (int y = 10; y <= distance; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, distance, 0));
	}

	/** Opens the group from its page of the ongoing chats, as an onlooker does, with its chat tab shown. */
	private static ChatAndSealActivity openGroup(OnGoingActivity screen, String group, String title) throws Exception {
		// Tapping the page's content area opens the group as an onlooker does.
		assertTrue(page(screen, group).findViewById(R.id.content).performClick());
		ChatAndSealActivity host = next(screen, ChatAndSealActivity.class);
		// The title arrives from a server call, so it is waited for.
		waitForText(host, R.id.title, title);
		return host;
	}

	// ---- the jobs ----

	@Test
	public void ongoingChatsShowAsPagesWithACounterOrTheEmptyView() throws Exception {
		JSONObject me = logIn();
		// Of the four plays, only those started today or yesterday are under way, so the counter
		// reads 1/2.
		String sunrise = play(me, "看日出", 0);
		String sunset = play(me, "看日落", -1);
		play(me, "下周看海", 7);
		play(me, "上周看山", -3);
		OnGoingActivity screen = chatSlot("1/2");
		assertEquals("看日出", text(page(screen, sunrise), R.id.title));
		// A play started today is on its first day; the one started yesterday is on its second.
		assertEquals("DAY 1", text(page(screen, sunrise), R.id.days));
		assertEquals("DAY 2", text(page(screen, sunset), R.id.days));
		Calendar today = Calendar.getInstance();
		// DAY_OF_WEEK runs from 1 for Sunday, so subtracting 1 indexes the seven weekday
		// characters from Sunday on.
		assertEquals("星期" + "日一二三四五六".charAt(today.get(Calendar.DAY_OF_WEEK) - 1), text(page(screen, sunset), R.id.day));
		ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Turning the pager updates the counter.
		assertEquals("2/2", text(screen, R.id.pagenum));
		assertEquals(View.GONE, screen.findViewById(R.id.empty).getVisibility());

		// A second new user with no plays sees the empty view instead of pages.
		logIn();
		waitForEmpty(tab(start(MainActivity.class, new Intent().putExtra("type", 1)), OnGoingActivity.class));
	}

	@Test
	public void swipingBackAPageKeepsTheTabAndTheMainScreenWhileAnOrdinaryScreenCloses() throws Exception {
		JSONObject me = logIn();
		play(me, "看日出", 0);
		play(me, "看日落", -1);
		MainActivity main = start(MainActivity.class, new Intent().putExtra("type", 1));
		OnGoingActivity screen = tab(main, OnGoingActivity.class);
		// Hosted as MainActivity's tab host hosts it: Robolectric starts tab screens on their own.
		ReflectionHelpers.setField(screen, "mParent", main);
		// Robolectric's shadow keeps its own parent, so it is set as well as the field.
		shadowOf(screen).setParent(main);
		waitForText(screen, R.id.pagenum, "1/2");
		// A leftward flick within the tab turns the page.
		swipe(screen, 300, 20);
		assertEquals("2/2", text(screen, R.id.pagenum));
		swipe(screen, 20, 300);
		assertEquals("1/2", text(screen, R.id.pagenum));
		// Turning the page back does not close the tab or the main screen.
		assertFalse(screen.isFinishing());
		assertFalse(main.isFinishing());

		JoinGroupActivity ordinary = start(JoinGroupActivity.class, null);
		swipe(ordinary, 20, 300);
		// The same rightward flick on a screen started on its own closes it.
		assertTrue(ordinary.isFinishing());
	}

	@Test
	public void aPhotoGoesToTheGroupOnShowAndAMessageThatArrivesIsCountedOnItsPage() throws Exception {
		JSONObject me = logIn();
		String sunrise = play(me, "看日出", 0);
		String sunset = play(me, "看日落", -1);
		JSONObject friend = user();
		join(friend, sunrise);
		OnGoingActivity screen = chatSlot("1/2");
		((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(1);
		assertTrue(page(screen, sunset).findViewById(R.id.photo_album).performClick());
		// The picked image is sent to the group at once, as an image message from the logged-in
		// chat user.
		File photo = pickFromAlbum(screen);
		EMMessage sent = EMChatManager.getInstance().getConversation(sunset).getLastMessage();
		assertEquals(me.getString("easemob_user"), sent.getFrom());
		assertEquals(photo.getName(), ((ImageMessageBody) sent.getBody()).getFileName());
		assertEquals("[图片]" + photo.getName(), text(page(screen, sunset), R.id.content));
		// A message of one's own adds no unread count.
		assertEquals(View.GONE, page(screen, sunset).findViewById(R.id.unread_messages_num).getVisibility());
		assertTrue(page(screen, sunset).findViewById(R.id.photo_album).performClick());
		// With the image gone, a toast shows and no message is sent, so the last message is
		// unchanged.
		pickDeleted(screen);
		assertToast("找不到图片");
		assertEquals(sent, EMChatManager.getInstance().getConversation(sunset).getLastMessage());

		EMChatManager.getInstance().receiveGroupMessage(sunrise, friend.getString("easemob_user"), new TextMessageBody("早上好"));
		// Idling delivers the SDK's message callback to the screen.
		shadowOf(Looper.getMainLooper()).idle();
		View page = page(screen, sunrise);
		assertEquals("早上好", text(page, R.id.content));
		assertEquals(View.VISIBLE, page.findViewById(R.id.unread_messages_num).getVisibility());
		// One message from the friend gives an unread count of 1.
		assertEquals("1", text(page, R.id.unread_messages_num));

		// The later version's screen of the ongoing chats, which nothing opens.
		Activity older = start(com.android.yiqiwan.chat.activity.outmoded.OnGoingActivity.class, null);
		// This screen loads its pages the same way, so the same wait applies.
		waitForText(older, R.id.pagenum, "1/2");
		settle();
		assertTrue(page(older, sunrise).findViewById(R.id.photo_album).performClick());
		pickDeleted(older);
		assertToast("找不到图片");
	}

	@Test
	public void aMessageThatArrivesBeforeAPageHasItsMembersShowsWhenTheyCome() throws Exception {
		JSONObject me = logIn();
		String group = play(me, "看日出", 0);
		JSONObject friend = user();
		join(friend, group);
		// Held before the screen starts, so its first request waits too.
		List<Runnable> calls = holdCalls();
		OnGoingActivity screen = tab(start(MainActivity.class, new Intent().putExtra("type", 1)), OnGoingActivity.class);
		// Lets the list request go, so the page appears while its member request is still to come.
		release(calls);
		waitForText(screen, R.id.pagenum, "1/1");
		// The page is up; its member request is still held when the message comes.
		EMChatManager.getInstance().receiveGroupMessage(group, friend.getString("easemob_user"), new TextMessageBody("早上好"));
		shadowOf(Looper.getMainLooper()).idle();
		// The member request held since the page appeared is let go now, after the message.
		release(calls);
		final View page = page(screen, group);
		// settle() can't be used while calls are held, so the wait is on the page's text.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(page, R.id.content).equals("早上好");
			}
		});
	}

	@Test
	public void aGroupOpensOnItsChatAndOnItsPhotoLog() throws Exception {
		JSONObject me = logIn();
		String group = play(me, "看日出", 0);
		long now = System.currentTimeMillis();
		server.photo(group, "img", "https://image.travel-app.example/1.jpg", "https://image.travel-app.example/1s.jpg", now - DAY);
		// Photos a day apart, so the log has two day rows.
		server.photo(group, "img", "https://image.travel-app.example/2.jpg", "https://image.travel-app.example/2s.jpg", now);
		ChatAndSealActivity host = openGroup(chatSlot("1/1"), group, "看日出");

		ChatActivity chat = tab(host, ChatActivity.class);
		type(chat, R.id.et_sendmessage, "大家好");
		click(chat, R.id.btn_send);
		ListView messages = (ListView) chat.findViewById(R.id.list);
		assertEquals(1, messages.getCount());
		// A sent message shows at once as the list's only row.
		assertEquals("大家好", text(row(messages, 0), R.id.tv_chatcontent));
		// Sending clears the input box.
		assertEquals("", text(chat, R.id.et_sendmessage));
		assertEquals("大家好", ((TextMessageBody) EMChatManager.getInstance().getConversation(group).getLastMessage().getBody()).getMessage());

		// Switching the tab only records it; tab() then starts the log screen.
		host.getTabHost().setCurrentTab(1);
		final SealActivity log = tab(host, SealActivity.class);
		final ListView list = (ListView) log.findViewById(R.id.listview);
		settle();
		assertEquals(2, rows(list));
		// A third photo on the newest day, added after the log loaded.
		server.photo(group, "img", "https://image.travel-app.example/3.jpg", "https://image.travel-app.example/3s.jpg", now + 1);
		// Pulling down far enough refreshes the log from the server.
		pull(list, 1000);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Position 0 is the header, so position 1 is the newest day, which now holds two
				// items.
				return ((Seal) list.getItemAtPosition(1)).getImageAndVideos().size() == 2;
			}
		});
		// Tapping the second cell of the newest day opens the gallery on that item.
		tapCell((GridView) row(list, 1).findViewById(R.id.gridview), 1);
		GalleryActivity gallery = next(log, GalleryActivity.class);
		assertEquals("2/2", text(gallery, R.id.pagenum));
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.viewpager);
		// The gallery opens on the tapped item, index 1 of 2.
		assertEquals(1, pager.getCurrentItem());
		PhotoView picture = (PhotoView) pager.getChildAt(0).findViewById(R.id.image_img);
		assertEquals(View.VISIBLE, picture.getVisibility());
		long tap = SystemClock.uptimeMillis();
		// A double tap zooms the picture, which switches it to a matrix scale.
		doubleTap(picture, tap);
		assertEquals(ImageView.ScaleType.MATRIX, picture.getScaleType());
		// A second double tap a second later is a gesture of its own and zooms back out.
		doubleTap(picture, tap + 1000);
		assertEquals(ImageView.ScaleType.FIT_CENTER, picture.getScaleType());
	}

	@Test
	public void groupDetailsListMembersInviteShowTheScheduleAndQuit() throws Exception {
		JSONObject owner = user();
		String group = play(owner, "看日出", 0);
		JSONObject me = logIn();
		join(me, group);
		JSONObject friend = user();
		ChatAndSealActivity host = openGroup(chatSlot("1/1"), group, "看日出");
		click(host, R.id.container_to_group);
		final GroupDetailsActivity details = next(host, GroupDetailsActivity.class);
		final GridView grid = (GridView) details.findViewById(R.id.gridview);
		// The title counts the two members, owner and joiner.
		waitForText(details, R.id.title, "详情（2人）");
		// The grid holds one cell more than the members; the extra cell at index 2 opens the
		// invitation.
		assertEquals(3, grid.getCount());

		tapCell(grid, 2);
		Intent invitation = shadowOf(details).getNextStartedActivity();
		InvitationFriendActivity invite = start(InvitationFriendActivity.class, invitation);
		ListView found = search(invite, friend.getString("mobile"));
		assertEquals(1, found.getCount());
		assertTrue(row(found, 0).findViewById(R.id.invitaion).performClick());
		waitForToast("邀请成功");
		// A successful invite sets RESULT_OK on the invitation screen.
		assertEquals(Activity.RESULT_OK, shadowOf(invite).getResultCode());
		// A search with no match empties the list rather than keeping the last result.
		assertEquals(0, search(invite, "没有这个人").getCount());
		// The later version's invitation screen, which nothing opens, empties its list the same way.
		Activity older = start(com.android.yiqiwan.chat.activity.outmoded.InvitationFriendActivity.class,
				new Intent().putExtras(invitation));
		// This screen is started with a copy of the same invitation extras.
		assertEquals(1, search(older, friend.getString("mobile")).getCount());
		assertEquals(0, search(older, "没有这个人").getCount());
		// The server's participator array has length 2 at this point.
		assertEquals(2, members(me, group).getJSONArray("participator").length());
		// The result is passed back by hand; the details screen then reloads and counts three.
		shadowOf(details).receiveResult(invitation, Activity.RESULT_OK, null);
		waitForText(details, R.id.title, "详情（3人）");

		click(details, R.id.check_the_schedule);
		ToViewTripActivity schedule = next(details, ToViewTripActivity.class);
		String url = shadowOf((WebView) schedule.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals(url, schedule.getIntent().getStringExtra("url"));
		// The schedule URL is fetched through the test server and shows the play's title.
		assertTrue(fetch(url).contains("看日出"));

		click(details, R.id.check_the_travel);
		ToViewTripActivity note = next(details, ToViewTripActivity.class);
		// Type 2 and the title mark the travel-note case of the same screen.
		assertEquals(2, note.getIntent().getIntExtra("type", 0));
		assertEquals("查看游记", text(note, R.id.title));
		String noteUrl = shadowOf((WebView) note.findViewById(R.id.webview)).getLastLoadedUrl();
		JSONObject shine = call("getShineList", me.getString("token"), new JSONObject()).getJSONArray("shine_array").getJSONObject(0);
		// The note opened is the first of the user's shine list, by URL and guid.
		assertEquals(shine.getString("url"), noteUrl);
		assertEquals(shine.getString("guid"), note.getIntent().getStringExtra("shineguid"));

		click(details, R.id.login_out);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Quitting needs the dialog's confirm button.
		assertTrue(dialog.findViewById(R.id.tv_dialog_sure).performClick());
		waitForToast("退群成功");
		Intent main = waitForStart(details);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The main screen restarts with exactly these two flags, clearing the task.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
		// The restarted main screen's chat slot shows no group left.
		waitForEmpty(tab(start(MainActivity.class, main), OnGoingActivity.class));
		assertFalse(members(owner, group).getJSONArray("participator").toString().contains(me.getString("user_guid")));
		logInWithChat(owner);
		// The owner opens the same group's details.
		GroupDetailsActivity owners = start(GroupDetailsActivity.class, details.getIntent());
		waitForText(owners, R.id.title, "详情（2人）");
		// The owner gets no quit button.
		assertEquals(View.GONE, owners.findViewById(R.id.login_out).getVisibility());
	}

	@Test
	public void searchAGroupByItsNumberAndJoinIt() throws Exception {
		JSONObject owner = user();
		play(owner, "看日落", 0);
		String group = play(owner, "看日出", 0);
		logIn();
		JoinGroupActivity screen = start(JoinGroupActivity.class, null);
		// Searches by the group id of the second play; only that one comes back.
		type(screen, R.id.search_edit, group);
		click(screen, R.id.search);
		settle();
		ListView list = (ListView) screen.findViewById(R.id.listview);
		assertEquals(1, list.getCount());
		View row = row(list, 0);
		assertEquals("看日出", text(row, R.id.title));
		assertTrue(row.findViewById(R.id.join).performClick());
		Intent chat = waitForStart(screen);
		assertEquals(ChatAndSealActivity.class.getName(), chat.getComponent().getClassName());
		// Joining opens the group's chat screen with the group id.
		assertEquals(group, chat.getStringExtra("groupId"));
		// The joined group now shows in the chat slot.
		OnGoingActivity mine = chatSlot("1/1");
		assertEquals("看日出", text(page(mine, group), R.id.title));
	}

	@Test
	public void aPhotoLogVideoPlaysInSealVideoActivity() throws Exception {
		JSONObject me = logIn();
		String group = play(me, "看日出", 0);
		String video = "https://image.travel-app.example/v.mp4";
		// A video entry with an empty thumbnail URL.
		server.photo(group, "video", video, "", System.currentTimeMillis());
		ChatAndSealActivity host = openGroup(chatSlot("1/1"), group, "看日出");
		host.getTabHost().setCurrentTab(1);
		SealActivity log = tab(host, SealActivity.class);
		settle();
		ListView list = (ListView) log.findViewById(R.id.listview);
		// Row 1 is the first day row behind the header; its cell 0 is the video.
		tapCell((GridView) row(list, 1).findViewById(R.id.gridview), 0);
		GalleryActivity gallery = next(log, GalleryActivity.class);
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.viewpager);
		assertTrue(pager.getChildAt(0).findViewById(R.id.image_video).performClick());
		Intent view = shadowOf(gallery).getNextStartedActivity();
		// Checks that the app's manifest resolves the video intent to its player.
		ResolveInfo handler = gallery.getPackageManager().resolveActivity(view, 0);
		assertEquals(SealVideoActivity.class.getName(), handler.activityInfo.name);

		// Registers a 100-second video with no preparation delay, so playback can run for the 30
		// seconds playThenPause needs.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(100000, 0));
		SealVideoActivity player = start(SealVideoActivity.class, view);
		playThenPause(player);
	}

	// ---- the rules ----

	@Test
	public void aSignedUpPlayersPageOpensTheChatItselfAndJoinedFollowsTheirOrder() throws Exception {
		JSONObject owner = user();
		String today = day(0);
		JSONArray items = new JSONArray().put(new JSONObject().put("index", 1).put("date", today).put("type", "text")
				.put("content", "出发")).put(new JSONObject().put("index", 2).put("date", "2099-01-01").put("type", "text")
				.put("content", "返回"));
		// Creates a paid trip with one package at price 100 and a two-item schedule.
		JSONObject trip = call("updateActivity", owner.getString("token"), new JSONObject().put("operation", "create")
				.put("activity_guid", "").put("title", "海边露营").put("reason", "看星星").put("start_date", today)
				.put("image_url", "https://image.travel-app.example/a.png").put("stop_date", today).put("pay_type", "0")
				.put("packages", new JSONArray().put(new JSONObject().put("name", "单人").put("price", "100")))
				.put("json_description", items));
		String group = trip.getString("easemob_group");
		JSONObject me = logIn();
		String pack = call("getActivity", me.getString("token"), new JSONObject().put("product_guid", trip.getString("activity_guid")))
				.getJSONArray("package_array").getJSONObject(0).getString("package_id");
		// Nobody has joined before an order.
		assertEquals(0, members(me, group).getInt("joined"));
		String order = call("submitOrder", me.getString("token"), new JSONObject().put("product_guid", trip.getString("activity_guid"))
				.put("package_id", pack).put("package_number", "1").put("contact_name", "小明")
				.put("contact_mobile", me.getString("mobile"))).getString("order_guid");
		// With an unpaid order submitted, joined reads 2.
		assertEquals(2, members(me, group).getInt("joined"));
		assertTrue(server.markPaid(order));
		// After the order is marked paid, joined reads 1.
		assertEquals(1, members(me, group).getInt("joined"));

		OnGoingActivity screen = chatSlot("1/1");
		assertTrue(page(screen, group).findViewById(R.id.content).performClick());
		// A signed-up player's page opens the chat screen itself rather than the group host.
		ChatActivity chat = next(screen, ChatActivity.class);
		// Type 1 is what shows the title bar and bottom bar checked below.
		assertEquals(1, chat.getIntent().getIntExtra("type", 0));
		assertEquals("海边露营", text(chat, R.id.title));
		assertEquals(View.VISIBLE, chat.findViewById(R.id.title_bar).getVisibility());
		assertEquals(View.VISIBLE, chat.findViewById(R.id.bar_bottom).getVisibility());
	}

	@Test
	public void onlyMembersGetTheTextBoxAndJoiningOnTheScreenShowsIt() throws Exception {
		JSONObject owner = user();
		String group = play(owner, "看日出", 0);
		JSONObject me = logIn();
		Chat chat = new Chat();
		chat.setEasemob_group(group);
		// Opened as an onlooker with chatType 2.
		ChatAndSealActivity host = start(ChatAndSealActivity.class, new Intent().putExtra("chatType", 2)
				.putExtra("chat", chat).putExtra("groupId", group));
		waitForText(host, R.id.title, "看日出");
		// A non-member sees the join bar.
		assertEquals(View.VISIBLE, host.findViewById(R.id.ll_join_group).getVisibility());
		ChatActivity screen = tab(host, ChatActivity.class);
		// A non-member gets no text box.
		assertEquals(View.GONE, screen.findViewById(R.id.bar_bottom).getVisibility());
		// Offline, joining fails and the join bar stays.
		offline();
		click(host, R.id.join_group);
		settle();
		assertEquals(View.VISIBLE, host.findViewById(R.id.ll_join_group).getVisibility());
		online();
		click(host, R.id.join_group);
		settle();
		assertEquals(View.GONE, host.findViewById(R.id.ll_join_group).getVisibility());
		// Once the join succeeds, the already open chat screen shows the text box without
		// restarting.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.bar_bottom).getVisibility());
		assertTrue(members(me, group).getBoolean("in_group"));
	}

	@Test
	public void receivedMessagesCountAsUnreadUntilTheChatOpens() throws Exception {
		JSONObject me = logIn();
		String group = play(me, "看日出", 0);
		JSONObject friend = user();
		join(friend, group);
		// The controller is kept so the screen can be paused and resumed later.
		ActivityController<OnGoingActivity> slot = Robolectric.buildActivity(OnGoingActivity.class,
				tabIntent(start(MainActivity.class, new Intent().putExtra("type", 1)), OnGoingActivity.class)).setup();
		OnGoingActivity list = slot.get();
		waitForText(list, R.id.pagenum, "1/1");
		settle();
		EMChatManager chats = EMChatManager.getInstance();
		for (String text : new String[] {"一", "二"}) {
			chats.receiveGroupMessage(group, friend.getString("easemob_user"), new TextMessageBody(text));
			// Idling after each message lets the screen count it.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("2", text(page(list, group), R.id.unread_messages_num));

		ChatActivity chat = tab(openGroup(list, group, "看日出"), ChatActivity.class);
		// Opening the chat marks the group's messages read.
		assertEquals(0, chats.getConversation(group).getUnreadMsgCount());
		ListView messages = (ListView) chat.findViewById(R.id.list);
		assertEquals(2, messages.getCount());
		// Row 1 is the friend's second message, labeled with the friend's chat user name.
		assertEquals(friend.getString("easemob_user"), text(row(messages, 1), R.id.tv_userid));
		type(chat, R.id.et_sendmessage, "三");
		click(chat, R.id.btn_send);
		assertEquals(0, chats.getConversation(group).getUnreadMsgCount());
		// A message of one's own is labeled with the fixed self label.
		assertEquals("我", text(row(messages, 2), R.id.tv_userid));
		// Pausing and resuming refreshes the page from the conversation.
		slot.pause().resume();
		assertEquals(View.GONE, page(list, group).findViewById(R.id.unread_messages_num).getVisibility());
		assertEquals("三", text(page(list, group), R.id.content));
	}

	@Test
	public void thePhotoLogPagesByDayNewestFirst() throws Exception {
		JSONObject me = logIn();
		String group = play(me, "看日出", 0);
		long now = System.currentTimeMillis();
		// One photo on each of the last six days, newest as day 0.
		for (int day = 0; day < 6; day++) {
			server.photo(group, "img", "https://image.travel-app.example/" + day + ".jpg", "", now - day * DAY);
		}
		JSONArray first = call("photoList", me.getString("token"), new JSONObject().put("group", group).put("page_no", 1))
				.getJSONArray("day_list");
		// The first page holds five days, newest first.
		assertEquals(5, first.length());
		assertTrue(first.getJSONObject(0).getJSONObject("date").getLong("time") > first.getJSONObject(1)
				.getJSONObject("date").getLong("time"));
		// Today's photo, 0.jpg, comes first on the newest day.
		assertTrue(first.getJSONObject(0).getJSONArray("photo_list").getJSONObject(0).getString("url").endsWith("/0.jpg"));

		// owner_guid is the logged-in user, which shows the bottom bar.
		Intent intent = new Intent().putExtra("groupId", group).putExtra("owner_guid", me.getString("user_guid"));
		SealActivity log = start(SealActivity.class, intent);
		assertEquals(View.VISIBLE, log.findViewById(R.id.ll_bottom_bar).getVisibility());
		settle();
		PullToRefreshListView list = (PullToRefreshListView) log.findViewById(R.id.listview);
		assertEquals(5, rows(list));
		loadMore(list);
		settle();
		// The next page brings the sixth day.
		assertEquals(6, rows(list));
		loadMore(list);
		waitForToast("已经是最后一页");
		// Past the last page a toast shows and no rows are added.
		assertEquals(6, rows(list));

		// The program's own photo log screen, which nothing opens: a page that fails to load comes on the next try.
		Activity current = start(com.android.yiqiwan.chat.activity.SealActivity.class, intent);
		settle();
		PullToRefreshListView pages = (PullToRefreshListView) current.findViewById(R.id.listview);
		assertEquals(5, rows(pages));
		// Offline, the second page fails to load.
		offline();
		loadMore(pages);
		settle();
		online();
		loadMore(pages);
		settle();
		// Back online, the next try loads the page that failed rather than skipping it.
		assertEquals(6, rows(pages));
	}
}
