/*
 * Drives the play-creation screens under Robolectric by tapping and typing, then reads each play
 * back from the server with getActivity to check what was stored. Every test logs in first and
 * keeps the token, which the server calls and the preview's header check both use. Screens are
 * reached by starting the intent the previous screen opened, and picker screens (date, price,
 * limit) hand their answer back to the caller before the caller goes on. Edits start from an
 * intent carrying a Play filled from the server's own record, so unchanged fields must come back
 * unchanged.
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
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.general.data.entity.Atravel;
import com.android.general.data.entity.Play;
import com.android.general.data.entity.Price;
import com.android.general.data.entity.ProductTime;
import com.android.general.data.entity.TravelInfo;
import com.android.yiqiwan.activity.OperationSuccessActivity;
import com.android.yiqiwan.paly.atravel.activity.AddTextActivity;
import com.android.yiqiwan.paly.atravel.activity.AtravelActivity;
import com.android.yiqiwan.paly.atravel.activity.AwatchActivity;
import com.android.yiqiwan.paly.atravel.activity.NewCreatPlayActivity;
import com.android.yiqiwan.paly.atravel.activity.OrganizatioLlimitActivity;
import com.android.yiqiwan.paly.atravel.activity.OrganizationalSuccessActivity;
import com.android.yiqiwan.paly.atravel.activity.OtherInfoActivity;
import com.android.yiqiwan.paly.atravel.activity.PlayContentActivity;
import com.android.yiqiwan.paly.atravel.activity.PreviewWebActivity;
import com.android.yiqiwan.paly.atravel.activity.SelectDateActivity;
import com.android.yiqiwan.paly.atravel.activity.SetPriceActivity;
import com.android.yiqiwan.paly.atravel.activity.TravelInfoActivity;
import com.zaldavex.library.widget.CalendarView;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Create a play from MainActivity's centre button: the live (watch-only) play, the joinable trip
 * wizard, editing a play, each screen's own checks, images that can't be read, shots taken while a
 * screen was recreated, the one-page editor; then the date, price and edit rules.
 */
public class CreatePlayTest extends AppTestCase {
	/**
	 * Set before every test by logIn; read() and the preview's header check depend on it.
	 */
	private String token;

	/**
	 * Runs before each test, so every server call and screen sees a logged-in user.
	 */
	@Before
	public void logIn() throws Exception {
		token = logIn(user()).getToken();
	}

	// ---- driving the screens ----

	/** Taps MainActivity's centre button and an entry of its chooser; starts the screen it opens. */
	private static <T extends Activity> T choose(int entry, Class<T> type) {
		// A fresh MainActivity each time, so the chooser dialog found below is the one this tap
		// opened.
		MainActivity main = start(MainActivity.class, null);
		// Robolectric's TabHost keeps the tabs' indicators in their specs, off the window.
		TabHost.TabSpec centre = shadowOf(main.getTabHost()).getSpecByTag("initiate");
		// The indicator taken from the spec is the same view the tab shows; the id check guards
		// against picking up a different tab's indicator.
		View initiate = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(centre)).getIndicatorAsView();
		assertEquals(R.id.initiate, initiate.getId());
		assertTrue(initiate.performClick());
		// The chooser is the most recent dialog shown, which holds only while nothing else opens a
		// dialog between the tap and this line.
		Dialog chooser = ShadowDialog.getLatestDialog();
		assertTrue(chooser.findViewById(entry).performClick());
		// Choosing an entry must also dismiss the chooser, or it would sit over the screen it
		// started.
		assertFalse(chooser.isShowing());
		return start(type, opened(main, type));
	}

	/** Taps the day on the calendar, turning to its month first, as a finger would. */
	private static void tap(SelectDateActivity screen, int daysFromToday) {
		CalendarView calendar = (CalendarView) screen.findViewById(R.id.calendarView1);
		String target = day(daysFromToday);
		// Turns the month at most 13 times so a date text that never matches the shown month can't
		// loop forever. The direction comes from comparing strings, which works only while the
		// date text sorts in date order.
		for (int i = 0; i < 13 && !target.startsWith(calendar.getYearAndmonth()); i++) {
			click(screen, target.compareTo(calendar.getYearAndmonth()) > 0 ? R.id.right : R.id.left);
		}
		Calendar month = Calendar.getInstance();
		month.add(Calendar.DAY_OF_MONTH, daysFromToday);
		int dayOfMonth = month.get(Calendar.DAY_OF_MONTH);
		month.set(Calendar.DAY_OF_MONTH, 1);
		// Grid index of the day, counting from Sunday in the first row. For a month whose 1st is a
		// Wednesday (DAY_OF_WEEK 4) and day 10, cell = 4 - 1 + 10 - 1 = 12.
		int cell = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + dayOfMonth - 1;
		// Seven columns; a weekday row 0.7 cells high over six rows of days.
		float width = calendar.getWidth() / 7f, height = calendar.getHeight() / 6.7f;
		// Aims at the centre of the cell; cell / 7 is integer division. For cell 12: column 12 % 7
		// = 5 and row 1, so x = 5.5 widths and y = (0.7 + 1 + 0.5) = 2.2 heights.
		float x = width * (cell % 7 + 0.5f), y = height * (0.7f + cell / 7 + 0.5f);
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point and time make a tap; sending only the down would
		// select nothing.
		calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Answers the date picker the host opened with the day tapped there, then `determine`. */
	static void pickDate(Activity host, int daysFromToday) {
		// The picker must have been opened by the host already (a click on a date row), or there
		// is no request to answer.
		Intent request = opened(host, SelectDateActivity.class);
		SelectDateActivity screen = start(SelectDateActivity.class, request);
		tap(screen, daysFromToday);
		click(screen, R.id.determine);
		// Feeds the picker's result back to the host under the host's own request, so the host
		// sees the chosen date as it would on a phone.
		returnResult(host, request, screen);
	}

	/** Lays out the screen's list and returns its row at position. */
	private static View row(Activity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.listview);
		// Idles the main looper first so adapter changes posted by an earlier click are in the
		// list before it lays out.
		shadowOf(Looper.getMainLooper()).idle();
		// An exact 320 by 2000 layout builds the rows; getChildAt counts visible children, so it
		// matches the position only while the list starts at row 0 and all rows fit in 2000 px.
		list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 2000);
		return list.getChildAt(position);
	}

	/** Taps the list's row at position, as a finger would; returns the row. */
	private static View tapRow(Activity screen, int position) {
		View row = row(screen, position);
		ListView list = (ListView) screen.findViewById(R.id.listview);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		return row;
	}

	/** Long-presses the list's row at position (its listener, as the list calls it); returns the row. */
	private static View pressRow(Activity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.listview);
		// Calls the long-click listener directly with the position as the id, since no real long
		// press is dispatched here.
		list.getOnItemLongClickListener().onItemLongClick(list, row(screen, position), position, position);
		// Lays the list out again so the returned row reflects what the listener changed, such as
		// a delete button now showing.
		return row(screen, position);
	}

	/** A picker's provider that finds nothing at the picked address (an empty cursor). */
	public static class EmptyAlbum extends QueryProvider {
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			// A cursor with the `_data` column and no rows, so any lookup of the picked image's
			// file path comes back empty.
			return new MatrixCursor(new String[] {"_data"});
		}
	}

	/** An image the picker's provider finds nothing for. */
	private static Uri gone() {
		// Registers the empty provider under the authority `cloud`; the returned address uses that
		// authority so queries reach it.
		Robolectric.setupContentProvider(EmptyAlbum.class, "cloud");
		return Uri.parse("content://cloud/images/1");
	}

	/** The album's address of a file that is no image; the decoder then gives null, as a phone's does. */
	private static Uri notAnImage() throws Exception {
		// With invalid data disallowed, Robolectric's decoder returns null for bytes that are not
		// an image instead of a made-up bitmap.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		File file = File.createTempFile("img", ".jpg");
		file.deleteOnExit();
		// Text written to a .jpg file: the file exists and can be read, but it can't be decoded.
		Files.write(file.toPath(), "不是图片".getBytes(StandardCharsets.UTF_8));
		Robolectric.setupContentProvider(Gallery.class, "media");
		Gallery.files.add(file.getPath());
		// The last path segment is the index of the file just added to Gallery.files, so the
		// provider can map the address back to this file.
		return Uri.parse("content://media/external/images/media/" + (Gallery.files.size() - 1));
	}

	/** Chooses "album" in the host's image dialog and answers the picker with the address. */
	private static void pick(Activity host, Uri uri) {
		// Item 1 of the image dialog is the album choice; camera() uses item 0.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Answers the album request the dialog started with RESULT_OK and the address as the
		// intent's data.
		shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** Chooses "camera" in the host's image dialog; returns the camera's request. */
	private static Intent camera(Activity host) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(host).getNextStartedActivity();
		// Asserts the started intent really is the image-capture action, so a wrong dialog item
		// can't pass unseen.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		return camera;
	}

	/** Chooses "camera", and the camera writes a small PNG to the file the request names; returns the request. */
	private static Intent shoot(Activity host) throws Exception {
		Intent camera = camera(host);
		// The screen names the output file in EXTRA_OUTPUT; the camera result carries no data, so
		// the screen has to read this file.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// REPLACE_EXISTING lets the copy succeed if the screen created the output file ahead of
		// time.
		Files.copy(png().toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		return camera;
	}

	private static void type(View row, int id, String text) {
		((TextView) row.findViewById(id)).setText(text);
	}

	// ---- the server's side ----

	private JSONObject read(String guid) throws Exception {
		// Reads the stored play by guid with the logged-in token; every assertion on saved values
		// goes through here.
		return call("getActivity", token, new JSONObject().put("product_guid", guid));
	}

	/** A trip on the server: two priced packages and a two-item itinerary starting in 4 days. */
	private String trip() throws Exception {
		// The two packages are priced 100 and 180; later edits check that untouched fields such as
		// descriptions survive.
		JSONArray packages = new JSONArray().put(new JSONObject().put("name", "单人").put("description", "一人").put("price", "100"))
				.put(new JSONObject().put("name", "双人").put("description", "两人").put("price", "180"));
		JSONArray items = new JSONArray().put(new JSONObject().put("index", 1).put("date", day(4)).put("type", "text").put("content", "出发"))
				.put(new JSONObject().put("index", 2).put("date", day(5)).put("type", "text").put("content", "返回"));
		// An empty activity_guid together with operation `create` makes a new play; its guid comes
		// back in the answer. The stop date day(1) is the sign-up deadline, before the start
		// day(4), as the date rules require.
		return call("updateActivity", token, new JSONObject().put("operation", "create").put("activity_guid", "")
				.put("title", "海边露营").put("reason", "看星星").put("image_url", "https://image.travel-app.example/a.png")
				.put("start_date", day(4)).put("stop_date", day(1)).put("max_size", "20").put("max_buy_number", "3")
				.put("is_public", "1").put("packages", packages).put("json_description", items).put("pay_type", "0"))
				.getString("activity_guid");
	}

	/** The edit intent PlayDetailsWebActivity sends: "type" 1, the play it built from getActivity, its guid. */
	private Intent edit(Class<? extends Activity> screen, String guid) throws Exception {
		// Built from the server's current record, so an edit screen starts with exactly what is
		// stored.
		JSONObject d = read(guid);
		Play play = new Play();
		play.setGuid(guid);
		play.setTitle(d.getString("title"));
		play.setReason(d.getString("reason"));
		play.setHead_image(d.getString("image_url"));
		play.setDestination(d.getString("json_destination"));
		play.setDays(d.getInt("days"));
		play.setMax_size(d.getInt("max_size"));
		play.setBuy_max_number(d.getInt("buy_max_number"));
		play.setPay_type(d.getInt("pay_type"));
		play.setStart_date(new ProductTime());
		// Dates come back as objects holding a millisecond time, copied into ProductTime.
		play.getStart_date().setTime(d.getJSONObject("start_date").getLong("time"));
		play.setStop_date(new ProductTime());
		play.getStop_date().setTime(d.getJSONObject("stop_date").getLong("time"));
		List<Price> prices = new ArrayList<Price>();
		for (int i = 0; i < d.getJSONArray("package_array").length(); i++) {
			JSONObject item = d.getJSONArray("package_array").getJSONObject(i);
			Price price = new Price();
			price.setName(item.getString("name"));
			price.setDescription(item.getString("description"));
			price.setPrice(item.getString("price"));
			prices.add(price);
		}
		play.setPackages(prices);
		List<TravelInfo> infos = new ArrayList<TravelInfo>();
		// json_description arrives as a string holding a JSON array, so it is parsed separately;
		// only each item's date and content are carried into the Play.
		JSONArray items = new JSONArray(d.getString("json_description"));
		for (int i = 0; i < items.length(); i++) {
			TravelInfo info = new TravelInfo();
			info.setDate(items.getJSONObject(i).getString("date"));
			info.setTextDescription(items.getJSONObject(i).getString("content"));
			infos.add(info);
		}
		play.setTravelInfoList(infos);
		// type 1 makes the screen edit rather than create; the guid goes both inside the Play and
		// as productguid.
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("type", 1).putExtra("play", play)
				.putExtra("productguid", guid);
	}

	/** The trip's other-info step, reached through the edit wizard. */
	private OtherInfoActivity otherInfo(String guid) throws Exception {
		// Walks start, itinerary and other-info steps unchanged, so only the caller's edits differ
		// from the stored trip.
		AtravelActivity screen = start(AtravelActivity.class, edit(AtravelActivity.class, guid));
		click(screen, R.id.next);
		TravelInfoActivity info = start(TravelInfoActivity.class, opened(screen, TravelInfoActivity.class));
		click(info, R.id.next);
		return start(OtherInfoActivity.class, opened(info, OtherInfoActivity.class));
	}

	// ---- the jobs ----

	@Test
	public void publishALivePlay() throws Exception {
		// The `live` entry creates a play that can't be joined; joinable 0 is checked below.
		AwatchActivity screen = choose(R.id.live, AwatchActivity.class);
		type(screen, R.id.title, "看日出");
		type(screen, R.id.reason, "一起看海上日出");
		click(screen, R.id.ly_start_date);
		pickDate(screen, 3);
		click(screen, R.id.add_cover_img);
		pickImage(screen);
		// Release needs the uploaded cover's address, so the test waits for the upload to finish
		// first.
		waitForToast("上传封面图片成功");
		type(screen, R.id.days_trip, "2");
		type(screen, R.id.destination, "青岛");
		click(screen, R.id.determine_release);
		final OrganizationalSuccessActivity success = next(screen, OrganizationalSuccessActivity.class);
		JSONObject play = read(success.getIntent().getStringExtra("product_guid"));
		assertEquals("看日出", play.getString("title"));
		assertEquals(day(3), date(play, "start_date"));
		assertEquals("青岛", play.getString("json_destination"));
		assertEquals(0, play.getInt("joinable"));
		// Opens the stored cover address and checks it serves a PNG, proving the picked image was
		// uploaded and not just shown.
		assertEquals("image/png", new URL(play.getString("image_url")).openConnection().getContentType());
		assertEquals(play.getString("easemob_group"), text(success, R.id.easemob_group));
		// The share buttons get listeners only after the success screen has finished some work, so
		// this polls until the last one has one before tapping.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return success.findViewById(R.id.sina).hasOnClickListeners();
			}
		});
		// Each share button must open a chooser whose text includes the title and the play's share
		// link.
		for (int id : new int[] {R.id.weixin, R.id.weixinpyq, R.id.qq, R.id.sina}) {
			click(success, id);
			Intent shared = shadowOf(success).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, shared.getAction());
			// The chooser wraps the real share intent in EXTRA_INTENT; the text is read from that
			// inner intent.
			String text = ((Intent) shared.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
			assertTrue(text, text.contains("看日出") && text.contains(play.getString("share_url")));
		}
		click(success, R.id.shotdown);
		Intent main = opened(success, MainActivity.class);
		// Closing goes back to MainActivity with type 0, and the new-task plus clear-task flags
		// drop the creation screens from the stack.
		assertEquals(0, main.getIntExtra("type", -1));
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
		// type 0 must land on the first tab.
		assertEquals(0, start(MainActivity.class, main).getTabHost().getCurrentTab());
	}

	@Test
	public void publishATripThroughTheWizard() throws Exception {
		AtravelActivity screen = choose(R.id.take_he_away, AtravelActivity.class);
		type(screen, R.id.title, "周末去爬山");
		type(screen, R.id.reason, "山顶看云海");
		click(screen, R.id.ly_start_date);
		pickDate(screen, 5);
		click(screen, R.id.ly_stop_date);
		// day(2) is before the start day(5), which the deadline rule allows.
		pickDate(screen, 2);
		click(screen, R.id.add_cover_img);
		pickImage(screen);
		// Idles so the cover's upload result is handled; next becomes clickable only once the
		// cover is in.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.findViewById(R.id.next).isClickable());
		click(screen, R.id.next);
		TravelInfoActivity info = next(screen, TravelInfoActivity.class);
		click(info, R.id.add_text);
		write(info, AddTextActivity.class, "早上集合");
		click(info, R.id.add_img);
		pickImage(info);
		ListView list = (ListView) info.findViewById(R.id.listview);
		// The image row appears only after its upload, so the test waits for two rows before
		// adding the third.
		waitForCount(list, 2);
		click(info, R.id.add_text);
		write(info, AddTextActivity.class, "下午返程");
		// Tapping row 0 and then its text opens the text editor on that row; the written text
		// replaces the first note.
		assertTrue(tapRow(info, 0).findViewById(R.id.text).performClick());
		write(info, AddTextActivity.class, "早上八点集合");
		// Row 2 is the second note; a long press shows its delete button and the click removes it,
		// leaving the first note and the image.
		View last = tapRow(info, 2);
		assertTrue(last.findViewById(R.id.text).performLongClick());
		assertTrue(last.findViewById(R.id.delete_text).performClick());
		assertEquals(2, list.getCount());
		click(info, R.id.next);
		OtherInfoActivity other = next(info, OtherInfoActivity.class);
		type(other, R.id.num, "2");
		click(other, R.id.ly_pople_num);
		// A custom people limit of 10, stored as max_size; the 2 typed above is the per-person
		// purchase limit.
		customLimit(other, "10");
		click(other, R.id.pricing_price);
		Intent request = opened(other, SetPriceActivity.class);
		SetPriceActivity prices = start(SetPriceActivity.class, request);
		String[][] packages = {{"单人", "含午餐", "120"}, {"双人", "两人同行", "200"}};
		for (int i = 0; i < packages.length; i++) {
			click(prices, R.id.add_set_price);
			// A new package row appears at index i after each add, and its three fields are filled
			// in place.
			View item = row(prices, i);
			type(item, R.id.name, packages[i][0]);
			type(item, R.id.description, packages[i][1]);
			type(item, R.id.price, packages[i][2]);
		}
		click(prices, R.id.determine);
		returnResult(other, request, prices);
		click(other, R.id.preview);
		PreviewWebActivity preview = next(other, PreviewWebActivity.class);
		// Preview saves a draft and names its guid; publishing must reuse this guid rather than
		// create a second play.
		String guid = preview.getIntent().getStringExtra("productGuid");
		WebView web = (WebView) ((LinearLayout) preview.findViewById(R.id.ll)).getChildAt(0);
		String page = shadowOf(web).getLastLoadedUrl();
		assertTrue(page.endsWith("func=toProductDetail&productGuid=" + guid));
		// The WebView must send the login token as a header, or the draft's page would not be
		// served to this user.
		assertEquals(token, shadowOf(web).getLastAdditionalHttpHeaders().get("token"));
		// The draft's page, as the WebView would fetch it.
		assertTrue(fetch(page).contains("<h1>周末去爬山</h1>"));
		Thread.sleep(2000); // preview and publish refuse a second tap within 2 s
		click(other, R.id.determine_release);
		OrganizationalSuccessActivity success = next(other, OrganizationalSuccessActivity.class);
		// Same guid as the preview's draft, so publishing updated the draft.
		assertEquals(guid, success.getIntent().getStringExtra("product_guid"));
		JSONObject play = read(guid);
		assertEquals(play.getString("easemob_group"), text(success, R.id.easemob_group));
		assertEquals("周末去爬山", play.getString("title"));
		assertEquals(day(5), date(play, "start_date"));
		assertEquals(day(2), date(play, "stop_date"));
		assertEquals(1, play.getInt("joinable"));
		assertEquals(10, play.getInt("max_size"));
		assertEquals(2, play.getInt("buy_max_number"));
		assertEquals(0, play.getInt("pay_type"));
		JSONArray sold = play.getJSONArray("package_array");
		assertEquals(2, sold.length());
		assertEquals("双人", sold.getJSONObject(1).getString("name"));
		assertEquals("两人同行", sold.getJSONObject(1).getString("description"));
		assertEquals("200", sold.getJSONObject(1).getString("price"));
		JSONArray items = new JSONArray(play.getString("json_description"));
		assertEquals(2, items.length());
		assertEquals("早上八点集合", items.getJSONObject(0).getString("content"));
		// The image row is stored with type `image` and its uploaded address as content.
		assertEquals("image", items.getJSONObject(1).getString("type"));
		assertEquals("image/png", new URL(items.getJSONObject(1).getString("content")).openConnection().getContentType());
		// The image was added without picking a day, so it takes the trip's start date.
		assertEquals(day(5), items.getJSONObject(1).getString("date"));
	}

	@Test
	public void editAPlayAndATripFromTheirDetails() throws Exception {
		// A non-joinable play made directly on the server; preview 0 stores it as published.
		String live = call("createNonJoinableActivity", token, new JSONObject().put("title", "看日落").put("reason", "海边")
				.put("image_url", "https://images.travel-app.example/b.png").put("destination", "三亚").put("start_date", day(3))
				.put("days", "1").put("preview", 0)).getString("activity_guid");
		AwatchActivity watch = start(AwatchActivity.class, edit(AwatchActivity.class, live));
		// The edit screen shows the stored start date before anything is changed.
		assertEquals(day(3), text(watch, R.id.tv_start_date));
		type(watch, R.id.title, "看日落和晚霞");
		click(watch, R.id.determine_release);
		// Editing a live play finishes the screen with RESULT_OK instead of opening the success
		// screen.
		waitForFinish(watch);
		assertEquals(Activity.RESULT_OK, shadowOf(watch).getResultCode());
		assertEquals("看日落和晚霞", read(live).getString("title"));

		String guid = trip();
		AtravelActivity screen = start(AtravelActivity.class, edit(AtravelActivity.class, guid));
		type(screen, R.id.reason, "看银河");
		click(screen, R.id.next);
		Intent request = opened(screen, TravelInfoActivity.class);
		TravelInfoActivity info = start(TravelInfoActivity.class, request);
		assertEquals(2, ((ListView) info.findViewById(R.id.listview)).getCount());
		click(info, R.id.next);
		Intent request2 = opened(info, OtherInfoActivity.class);
		OtherInfoActivity other = start(OtherInfoActivity.class, request2);
		// The stored max_size of 20 is shown as the people limit.
		assertEquals("20", text(other, R.id.pople_num));
		click(other, R.id.determine_release);
		waitForFinish(other);
		// Results pass back step by step: other-info to itinerary, then itinerary to the first
		// screen, which then finishes with RESULT_OK.
		returnResult(info, request2, other);
		returnResult(screen, request, info);
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("看银河", read(guid).getString("reason"));
	}

	@Test
	public void eachScreenRefusesAMissingTitleDateOrPrice() throws Exception {
		// Awatch refuses a second tap within 2 s as a repeat, so each check gets a fresh screen.
		AwatchActivity watch = start(AwatchActivity.class, null);
		click(watch, R.id.determine_release);
		// An empty title is refused before any other field is looked at.
		assertToast("标题不能为空");
		watch = start(AwatchActivity.class, null);
		type(watch, R.id.title, "看日出");
		type(watch, R.id.reason, "海边");
		click(watch, R.id.determine_release);
		// With title and reason filled, a missing start date is the next refusal, and nothing is
		// started.
		assertToast("请选择出发时间");
		assertNull(shadowOf(watch).getNextStartedActivity());

		AtravelActivity trip = start(AtravelActivity.class, null);
		click(trip, R.id.next);
		assertToast("标题不能为空");
		type(trip, R.id.title, "爬山");
		type(trip, R.id.reason, "云海");
		click(trip, R.id.ly_stop_date);
		// The deadline picker refuses to open before a start date exists, as it needs one to bound
		// the deadline.
		assertToast("请先选择出发日期");
		assertNull(shadowOf(trip).getNextStartedActivity());
		click(trip, R.id.next);
		assertToast("请选择出发时间");
		click(trip, R.id.ly_start_date);
		pickDate(trip, 3);
		click(trip, R.id.next);
		assertToast("请选择报名截止时间");
		click(trip, R.id.ly_stop_date);
		pickDate(trip, 1);
		shadowOf(Looper.getMainLooper()).idle();
		click(trip, R.id.next);
		// Title, reason and both dates are in; the cover is the last missing piece.
		assertToast("请上传封面图片");
		// Until the cover too is there, a finger can't tap "next" at all.
		assertFalse(trip.findViewById(R.id.next).isClickable());
		assertNull(shadowOf(trip).getNextStartedActivity());

		// type 0 is the start-date picker; confirming with no day tapped is refused and the screen
		// stays open.
		SelectDateActivity date = start(SelectDateActivity.class, new Intent().putExtra("type", 0));
		click(date, R.id.determine);
		assertToast("请选择有效的日期");
		assertFalse(date.isFinishing());

		Play play = new Play();
		play.setAtravel(new Atravel());
		// SetPrice needs a Play with an Atravel, since the chosen packages are returned inside the
		// Atravel.
		SetPriceActivity prices = start(SetPriceActivity.class, new Intent().putExtra("play", play));
		click(prices, R.id.determine);
		assertToast("您还没有添加任何价格");
		click(prices, R.id.add_set_price);
		type(row(prices, 0), R.id.name, "单人");
		type(row(prices, 0), R.id.description, "含午餐");
		click(prices, R.id.determine);
		// A package with no price counts as unfinished and blocks confirming.
		assertToast("请完善当前的条目");
		assertFalse(prices.isFinishing());
	}

	@Test
	public void choosingUnlimitedAfterACustomLimitPublishesNoLimit() throws Exception {
		String guid = trip();
		OtherInfoActivity other = otherInfo(guid);
		click(other, R.id.ly_pople_num);
		Intent request = opened(other, OrganizatioLlimitActivity.class);
		OrganizatioLlimitActivity limit = start(OrganizatioLlimitActivity.class, request);
		// Custom is chosen first and then unlimited; the last choice must win.
		click(limit, R.id.ly_custom);
		click(limit, R.id.ly_unlimited);
		click(limit, R.id.determine);
		returnResult(other, request, limit);
		assertEquals("无限制", text(other, R.id.pople_num));
		click(other, R.id.determine_release);
		waitForFinish(other);
		// Unlimited is stored as max_size -1.
		assertEquals(-1, read(guid).getInt("max_size"));
	}

	@Test
	public void aCustomLimitNeedsNoPurchaseLimitButPublishingDoes() throws Exception {
		OtherInfoActivity other = otherInfo(trip());
		// Clears the purchase limit the trip brought, so only that field is missing.
		type(other, R.id.num, "");
		click(other, R.id.ly_pople_num);
		customLimit(other, "8");
		// The custom limit is accepted and shown even with the purchase limit empty; only release
		// checks it.
		assertEquals("8", text(other, R.id.pople_num));
		click(other, R.id.determine_release);
		assertToast("每人限购数量不能为空");
		assertFalse(other.isFinishing());
	}

	@Test
	public void aCancelledShotOrAnImageThatCantBeReadLeavesTheTripsCover() throws Exception {
		AtravelActivity screen = start(AtravelActivity.class, edit(AtravelActivity.class, trip()));
		click(screen, R.id.add_cover_img);
		// A cancelled camera result comes with no data and must leave the stored cover in place.
		shadowOf(screen).receiveResult(camera(screen), Activity.RESULT_CANCELED, null);
		click(screen, R.id.next);
		Play play = (Play) opened(screen, TravelInfoActivity.class).getSerializableExtra("play");
		// The cover address passed on to the next step is still the stored one.
		assertEquals("https://image.travel-app.example/a.png", play.getAtravel().getCoverImgUrl());
		click(screen, R.id.add_cover_img);
		// An undecodable file and an address with no row each must leave the screen open.
		pick(screen, notAnImage());
		click(screen, R.id.add_cover_img);
		pick(screen, gone());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void aShotTakenWhileTheScreenWasRecreatedBecomesTheLivePlaysCover() throws Exception {
		// A controller is used so the activity can be recreated between starting the camera and
		// getting its answer.
		ActivityController<AwatchActivity> controller = Robolectric.buildActivity(AwatchActivity.class, null).setup();
		click(controller.get(), R.id.add_cover_img);
		// An album address that finds nothing comes first; the screen must still take the later
		// shot.
		pick(controller.get(), gone());
		click(controller.get(), R.id.add_cover_img);
		Intent camera = shoot(controller.get());
		// The recreated instance is a new object; it must still know which output file the camera
		// was told to write.
		controller.recreate();
		// The result goes to the new instance, as it would after a phone recreates the screen.
		shadowOf(controller.get()).receiveResult(camera, Activity.RESULT_OK, null);
		waitForToast("上传封面图片成功");
	}

	@Test
	public void itineraryRowsKeepTheirShotTextAndDay() throws Exception {
		Play play = new Play();
		play.setAtravel(new Atravel());
		// The itinerary's first day is the trip's start date, day(3).
		play.getAtravel().setStartDate(day(3));
		ActivityController<TravelInfoActivity> controller = Robolectric.buildActivity(TravelInfoActivity.class,
				new Intent().putExtra("play", play)).setup();
		// The screen is recreated while the camera is open; the shot still fills the first row.
		click(controller.get(), R.id.add_img);
		Intent camera = shoot(controller.get());
		controller.recreate();
		final TravelInfoActivity info = controller.get();
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The first row's image shows only once the shot has been handled, so this polls
				// for it.
				return row(info, 0).findViewById(R.id.img).getVisibility() == View.VISIBLE;
			}
		});
		click(info, R.id.add_text);
		write(info, AddTextActivity.class, "出发");
		click(info, R.id.add_img);
		shadowOf(info).receiveResult(shoot(info), Activity.RESULT_OK, null);
		ListView list = (ListView) info.findViewById(R.id.listview);
		// Rows now: shot, note, shot; the next note makes four.
		waitForCount(list, 3);
		click(info, R.id.add_text);
		write(info, AddTextActivity.class, "返回");
		// A row's text, tapped after another row was, is the one rewritten.
		View second = tapRow(info, 1);
		tapRow(info, 3);
		assertTrue(second.findViewById(R.id.text).performClick());
		write(info, AddTextActivity.class, "上午出发");
		// Scrolled down and back up, the first row still shows day 1.
		row(info, 0);
		list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 150);
		// Ten scrolls of 100 px down and ten back up bring the first row back as a reused view.
		for (int i = 0; i < 20; i++) {
			list.scrollListBy(i < 10 ? 100 : -100);
		}
		assertEquals(0, list.getFirstVisiblePosition());
		// The reused row must show its own day label, Day 1 and the start date, not another row's.
		assertEquals("Day 1  " + day(3), text(list.getChildAt(0), R.id.date));
		click(info, R.id.next);
		List<TravelInfo> rows = ((Play) opened(info, OtherInfoActivity.class).getSerializableExtra("play")).getAtravel()
				.getTravelInfos();
		// Row 1 holds the rewritten note and row 3 the last one added.
		assertEquals("上午出发 返回", rows.get(1).getTextDescription() + " " + rows.get(3).getTextDescription());
	}

	@Test
	public void theOnePageEditorOutlastsABadImageAndAReleaseWithoutAnAnswer() throws Exception {
		NewCreatPlayActivity screen = start(NewCreatPlayActivity.class, null);
		type(screen, R.id.et_new_creat_play_title, "周末品茶");
		type(screen, R.id.et_new_creat_play_city, "杭州");
		click(screen, R.id.iv_new_creat_play_cover);
		// An undecodable file, then an address with no row, must both leave the editor usable for
		// the real image.
		pick(screen, notAnImage());
		click(screen, R.id.iv_new_creat_play_cover);
		pick(screen, gone());
		click(screen, R.id.iv_new_creat_play_cover);
		pickImage(screen);
		waitForToast("上传封面图片成功");
		click(screen, R.id.ll_new_creat_play_playcontent);
		Intent request = opened(screen, PlayContentActivity.class);
		PlayContentActivity content = start(PlayContentActivity.class, request);
		click(content, R.id.add_text);
		write(content, AddTextActivity.class, "采茶");
		click(content, R.id.save);
		// The content screen's saved text goes back to the editor under the editor's request.
		returnResult(screen, request, content);
		// The network is down for the first tap on release; the second goes through.
		countCalls();
		// The first release is sent while offline; settle lets that failed attempt finish before
		// going back online.
		offline();
		click(screen, R.id.tv_new_creat_play_release);
		settle();
		online();
		click(screen, R.id.tv_new_creat_play_release);
		// The second tap must still publish and reach the success screen.
		next(screen, OperationSuccessActivity.class);
	}

	// ---- the rules ----

	@Test
	public void datesAreFromTodayOnAndWithinTheTrip() throws Exception {
		SelectDateActivity start = start(SelectDateActivity.class, new Intent().putExtra("type", 0));
		// Yesterday is refused in the start-date picker.
		tap(start, -1);
		assertToast("请选择有效的日期");
		click(start, R.id.determine);
		assertFalse(start.isFinishing());
		tap(start, 0);
		// Tapping a valid day shows that day's date as a toast.
		assertToast(day(0));
		click(start, R.id.determine);
		// The chosen day comes back in the `date` extra.
		assertEquals(day(0), shadowOf(start).getResultIntent().getStringExtra("date"));

		// The sign-up deadline (type 1): from today up to the start date.
		SelectDateActivity stop = start(SelectDateActivity.class, new Intent().putExtra("type", 1).putExtra("date", day(5)));
		tap(stop, 6);
		assertToast("请选择有效的日期");
		tap(stop, -1);
		assertToast("请选择有效的日期");
		tap(stop, 5);
		// Day 7 is past the start date and refused, so the earlier choice of day 5 stays.
		tap(stop, 7);
		click(stop, R.id.determine);
		assertEquals(day(5), shadowOf(stop).getResultIntent().getStringExtra("date"));

		// An itinerary day (type 2): not before the day it was given.
		SelectDateActivity item = start(SelectDateActivity.class, new Intent().putExtra("type", 2).putExtra("date", day(5)));
		tap(item, 4);
		assertToast("请选择有效的日期");
		// No upper limit for itinerary days; day 40 is accepted even though the calendar must turn
		// a month or more to reach it.
		tap(item, 40);
		click(item, R.id.determine);
		assertEquals(day(40), shadowOf(item).getResultIntent().getStringExtra("date"));
	}

	@Test
	public void everyPackageNeedsNameDescriptionAndPrice() throws Exception {
		Play play = new Play();
		play.setAtravel(new Atravel());
		SetPriceActivity screen = start(SetPriceActivity.class, new Intent().putExtra("play", play));
		ListView list = (ListView) screen.findViewById(R.id.listview);
		click(screen, R.id.add_set_price);
		type(row(screen, 0), R.id.name, "单人");
		type(row(screen, 0), R.id.description, "含午餐");
		// Blank spaces count as no price, so the row is unfinished.
		type(row(screen, 0), R.id.price, "  ");
		click(screen, R.id.add_set_price);
		assertToast("请完善当前的条目");
		// The footer rows are subtracted so only packages are counted; the refused add left one.
		assertEquals(1, list.getCount() - list.getFooterViewsCount());
		type(row(screen, 0), R.id.price, "120");
		click(screen, R.id.add_set_price);
		type(row(screen, 1), R.id.name, "双人");
		click(screen, R.id.determine);
		assertToast("请完善当前的条目");
		// A long press makes a finished row editable again; an unfinished row's delete removes it.
		assertEquals(View.GONE, row(screen, 0).findViewById(R.id.delete).getVisibility());
		assertEquals(View.VISIBLE, pressRow(screen, 0).findViewById(R.id.delete).getVisibility());
		type(row(screen, 0), R.id.price, "100");
		// Row 1 has only a name; its delete removes it so confirming can succeed.
		assertTrue(row(screen, 1).findViewById(R.id.delete).performClick());
		click(screen, R.id.determine);
		// The packages come back inside the `atravel` extra; only row 0 with its new price
		// remains.
		List<Price> returned = ((Atravel) shadowOf(screen).getResultIntent().getSerializableExtra("atravel")).getPriceList();
		assertEquals(1, returned.size());
		assertEquals("100", returned.get(0).getPrice());
		assertEquals("含午餐", returned.get(0).getDescription());
	}

	@Test
	public void anEditedTripIsReadBackThroughGetActivity() throws Exception {
		String guid = trip();
		AtravelActivity screen = start(AtravelActivity.class, edit(AtravelActivity.class, guid));
		click(screen, R.id.ly_start_date);
		// A later start date with the deadline day(2) still before it.
		pickDate(screen, 6);
		click(screen, R.id.ly_stop_date);
		pickDate(screen, 2);
		click(screen, R.id.next);
		TravelInfoActivity info = start(TravelInfoActivity.class, opened(screen, TravelInfoActivity.class));
		click(info, R.id.next);
		OtherInfoActivity other = start(OtherInfoActivity.class, opened(info, OtherInfoActivity.class));
		click(other, R.id.pricing_price);
		Intent request = opened(other, SetPriceActivity.class);
		SetPriceActivity prices = start(SetPriceActivity.class, request);
		// A long press opens row 1 for editing; only its price changes, to 160.
		type(pressRow(prices, 1), R.id.price, "160");
		click(prices, R.id.determine);
		returnResult(other, request, prices);
		click(other, R.id.determine_release);
		waitForFinish(other);
		JSONObject play = read(guid);
		assertEquals("海边露营", play.getString("title"));
		// Title and cover were not touched, so they must keep the stored values.
		assertEquals("https://image.travel-app.example/a.png", play.getString("image_url"));
		assertEquals(day(6), date(play, "start_date"));
		assertEquals(day(2), date(play, "stop_date"));
		// A new start date moves the whole itinerary to it.
		JSONArray items = new JSONArray(play.getString("json_description"));
		assertEquals("返回", items.getJSONObject(1).getString("content"));
		assertEquals(day(6), items.getJSONObject(1).getString("date"));
		// Limits and pay type pass through the edit unchanged.
		assertEquals(20, play.getInt("max_size"));
		assertEquals(3, play.getInt("buy_max_number"));
		assertEquals(0, play.getInt("pay_type"));
		JSONArray sold = play.getJSONArray("package_array");
		assertEquals("100", sold.getJSONObject(0).getString("price"));
		assertEquals("160", sold.getJSONObject(1).getString("price"));
		// The edited package keeps its stored description.
		assertEquals("两人", sold.getJSONObject(1).getString("description"));
	}
}
