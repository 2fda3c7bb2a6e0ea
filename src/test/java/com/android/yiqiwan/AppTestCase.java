package com.android.yiqiwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.general.contants.UrlConstants;
import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.User;
import com.android.general.http.HttpUtils;
import com.android.yiqiwan.paly.atravel.activity.OrganizatioLlimitActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/**
 * Runs the app under Robolectric against the stub backend, reached through the JVM's proxy settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected static StubServer server;
	/**
	 * Calls handed to the counting executor and not yet finished; settle() waits for 0.
	 */
	private static final AtomicInteger calls = new AtomicInteger();
	/**
	 * Numbers the users made by user(): the third gives the mobile 13600000003.
	 */
	private static int users;

	/** A provider that only answers queries, as the phone's album and contacts do for the app. */
	public abstract static class QueryProvider extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The album's stand-in: MediaStore answers a picked image's file path in its _data column. */
	public static class Gallery extends QueryProvider {
		/**
		 * Static and never cleared, so an index handed out earlier keeps naming the same file.
		 */
		static final List<String> files = new ArrayList<String>();

		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
			// The URI's last segment indexes files: .../media/2 answers the third path added. A
			// segment that is not a number, or is out of range, throws.
			cursor.addRow(new Object[] {files.get(Integer.parseInt(uri.getLastPathSegment()))});
			return cursor;
		}

		public String getType(Uri uri) {
			return "image/png";
		}
	}

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			// Port 0 lets the stub take any free port.
			server = StubServer.start(0);
			// Plain http goes to the stub as an ordinary proxy.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
			// https goes through the stub's CONNECT front; the JVM trusts the stub's test certificate.
			System.setProperty("https.proxyHost", "127.0.0.1");
			// File(URI) only takes file: URIs, so the keystore must lie on the test classpath as a
			// plain file, not inside a jar.
			System.setProperty("javax.net.ssl.trustStore", new File(StubServer.class.getResource(StubServer.KEYSTORE).toURI()).getPath());
			System.setProperty("javax.net.ssl.trustStorePassword", StubServer.PASSWORD);
		}
		// Every test starts online even if the last one ended offline.
		online();
		// The cache is a singleton; each test's application gets a fresh one.
		Field field = LocalCache.class.getDeclaredField("localCache");
		field.setAccessible(true);
		field.set(null, null);
	}

	/** The device loses its connection: the app's calls go to a port where nobody answers. */
	protected static void offline() throws Exception {
		// A port bound and closed again was free a moment ago and now has no listener, so https
		// connections are refused. Plain http still reaches the stub.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		System.setProperty("https.proxyPort", String.valueOf(socket.getLocalPort()));
	}

	/** Back online after offline(); every test starts online. */
	protected static void online() {
		// The https proxy is the stub's CONNECT front, a port apart from port().
		System.setProperty("https.proxyPort", String.valueOf(server.connectPort()));
	}

	/** Calls a server func as the app does, for a test's own setup. */
	protected static JSONObject call(String func, String token, JSONObject params) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("func", func);
		map.put("token", token);
		map.put("params", params);
		return new JSONObject(HttpUtils.doPost(UrlConstants.SERVERAPI, map));
	}

	/** Registers a user on the server; returns the login reply (token, expire, ...). */
	protected static JSONObject register(String mobile, String password) throws Exception {
		// Asks for a confirm code first; smsCode below reads the code this request made the server
		// send.
		call("userRegisterConfirm", null, new JSONObject().put("mobile", mobile));
		return call("userRegister", null, new JSONObject().put("mobile", mobile).put("password", password)
				.put("repassword", password).put("confirm_code", server.smsCode(mobile)));
	}

	/** The date daysFromToday days ahead, as the screens write it. */
	protected static String day(int daysFromToday) {
		// Default time zone and locale: day(0) is today, day(-1) yesterday, both as yyyy-MM-dd.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, daysFromToday);
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}

	/** The date of the play's time field (start_date, ...), as the screens write it. */
	protected static String date(JSONObject play, String key) throws Exception {
		// The field's "time" is epoch milliseconds.
		return new SimpleDateFormat("yyyy-MM-dd").format(play.getJSONObject(key).getLong("time"));
	}

	/** The page at the url, as a WebView would fetch it. */
	protected static String fetch(String url) throws Exception {
		// The \A delimiter makes the whole stream one token; an empty page throws
		// NoSuchElementException.
		return new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
	}

	/** A new user of the server; returns the login reply (token, user_guid, mobile, easemob_user, ...). */
	protected static JSONObject user() throws Exception {
		// Every user gets the same password and a fresh number: the first call registers
		// 13600000001.
		return register("1360000" + String.format("%04d", ++users), "secret1");
	}

	/** A new user on the server with the name; returns the login reply. */
	protected static JSONObject person(String name) throws Exception {
		JSONObject reply = user();
		call("updateUser", reply.getString("token"), new JSONObject().put("user_name", name));
		return reply;
	}

	/** Caches the user's login on the device, as the app does after its login screen; returns it. */
	protected static User logIn(JSONObject reply) throws Exception {
		User user = new User();
		user.setToken(reply.getString("token"));
		user.setUserGuid(reply.getString("user_guid"));
		user.setExpire(reply.getLong("expire"));
		LocalCache.getInstance(RuntimeEnvironment.getApplication()).saveUserLoginInfo(user);
		return user;
	}

	/** Runs the main looper until the condition holds, while tasks run on their threads. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Ten seconds of real time, then the test fails with "timed out".
		long end = System.currentTimeMillis() + 10000;
		// A condition that already holds returns without running the looper.
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			// The pause gives background threads time to finish their calls.
			Thread.sleep(10);
		}
	}

	/** Waits until the activity starts another screen, and returns that intent. */
	protected static Intent waitForStart(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity takes the intent off the queue, so a later call sees only
				// later starts.
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Waits until the view with the id on the screen shows the text. */
	protected static void waitForText(final Activity screen, final int id, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(screen, id));
			}
		});
	}

	/** Counts the screens' server calls (BaseTask) under way, for settle(). */
	protected static void countCalls() {
		// Every AsyncTask from here on runs on the shared pool but is counted first.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(final Runnable task) {
				calls.incrementAndGet();
				AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
					public void run() {
						try {
							task.run();
						} finally {
							// Counts down in finally, so a task that throws still lets settle()
							// end.
							calls.decrementAndGet();
						}
					}
				});
			}
		});
	}

	/** Waits until the screens' server calls have come back and been handled. */
	protected static void settle() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return calls.get() == 0;
			}
		});
		// The count drops when the background part ends; the results are posted to the main
		// looper, and this idle delivers them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the screen finishes (after a server call). */
	protected static void waitForFinish(final Activity screen) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
	}

	/** Passes the RESULT_OK the screen finished with back to the host that opened it. */
	protected static void returnResult(Activity host, Intent request, Activity screen) {
		// The screen must already have finished with RESULT_OK before its result is passed on.
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		shadowOf(host).receiveResult(request, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
	}

	/** Answers the text screen of type the host opened (AddTitlet, AddText) with text. */
	protected static void write(Activity host, Class<? extends Activity> type, String text) {
		Intent request = opened(host, type);
		Activity screen = start(type, request);
		type(screen, R.id.text, text);
		click(screen, R.id.determine);
		returnResult(host, request, screen);
	}

	/** Answers the limit screen the host opened (OrganizatioLlimit) with a custom number. */
	protected static void customLimit(Activity host, String number) {
		Intent request = opened(host, OrganizatioLlimitActivity.class);
		OrganizatioLlimitActivity limit = start(OrganizatioLlimitActivity.class, request);
		click(limit, R.id.ly_custom);
		type(limit, R.id.num, number);
		click(limit, R.id.determine);
		returnResult(host, request, limit);
	}

	/**
	 * Taps the host's entry, types the text into the field of the editor of type it opens, saves it
	 * with save, and passes the editor's result back once it finishes (after its server call).
	 */
	protected static void editEntry(Activity host, int entry, Class<? extends Activity> type, int field, String text, int save)
			throws Exception {
		click(host, entry);
		Intent request = opened(host, type);
		Activity editor = start(type, request);
		type(editor, field, text);
		click(editor, save);
		waitForFinish(editor);
		returnResult(host, request, editor);
	}

	/** Waits until the list's adapter holds count rows. */
	protected static void waitForRows(final ListView list, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		});
	}

	/** Waits until the list or grid holds count items. */
	protected static void waitForCount(final AdapterView<?> view, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return view.getCount() == count;
			}
		});
	}

	/**
	 * Only the newest toast; waitForToast accepts any toast shown so far.
	 */
	protected static void assertToast(String text) {
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Plays the video on the player screen (either version's SealVideoActivity) for 30 s and checks
	 * the progress, then pauses it for 10 s and checks that the progress stays.
	 */
	protected static void playThenPause(Activity player) {
		click(player, R.id.btnPlayUrl);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		SeekBar progress = (SeekBar) player.findViewById(R.id.skbProgress);
		// One second of slack either way for a 30 s play.
		assertTrue(String.valueOf(progress.getProgress()), progress.getProgress() >= 29 && progress.getProgress() <= 31);
		click(player, R.id.btnPause);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// After ten more seconds paused the progress has not moved past the play's range.
		assertTrue(progress.getProgress() <= 31);
	}

	/** Waits for a toast with the given text. */
	protected static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** A small PNG file. */
	protected static File png() throws Exception {
		File file = File.createTempFile("img", ".png");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		out.write(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0));
		out.close();
		return file;
	}

	/** Answers the album the screen opened with a small PNG; returns its file. */
	protected static File pickFromAlbum(Activity screen) throws Exception {
		Intent request = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, request.getAction());
		File file = png();
		// Registers Gallery under the authority "media", which the URIs below use.
		Robolectric.setupContentProvider(Gallery.class, "media");
		Gallery.files.add(file.getPath());
		// The index of the file just added, the one query() answers.
		Uri uri = Uri.parse("content://media/external/images/media/" + (Gallery.files.size() - 1));
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
		return file;
	}

	/** Chooses "album" in the host's image dialog and answers the picker with a small PNG. */
	protected static void pickImage(Activity host) throws Exception {
		// Item 1 is the dialog's second entry.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		pickFromAlbum(host);
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() runs the whole start, up to resume and visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the screen of the host's current tab, as the host does (Robolectric leaves it to the test). */
	protected static <T extends Activity> T tab(TabActivity host, Class<T> type) {
		return Robolectric.buildActivity(type, tabIntent(host, type)).setup().get();
	}

	/** The intent of the host's current tab, checked to open the given class. */
	protected static Intent tabIntent(TabActivity host, Class<? extends Activity> type) {
		TabHost.TabSpec spec = shadowOf(host.getTabHost()).getCurrentTabSpec();
		Intent intent = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Lays out the screen's pager on a phone-sized screen and returns the list on its page at index. */
	protected static ListView pageList(Activity screen, int pagerId, int index, int listId) {
		ViewPager pager = (ViewPager) screen.findViewById(pagerId);
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric lays nothing out, so the pager is measured and laid out here before its
		// pages are read.
		pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		pager.layout(0, 0, 480, 800);
		return (ListView) pager.getChildAt(index).findViewById(listId);
	}

	/** The screen the host started last, checked to be of the given class. */
	protected static Intent opened(Activity host, Class<? extends Activity> type) {
		// Takes the started intent off the queue, so it can be opened only once.
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Waits for the host to open the next screen (after a server call), checks its class and starts it. */
	protected static <T extends Activity> T next(Activity host, Class<T> type) throws Exception {
		Intent intent = waitForStart(host);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		// performClick returns false when no listener is set, so a view that does nothing fails
		// here.
		assertTrue(view.performClick());
	}
}
