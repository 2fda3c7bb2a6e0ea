/*
 * Drives the app from its launcher activity through the screens it starts by itself. Each screen's
 * class name is printed with the visible non-empty texts of its view tree.
 */
package com.android.yiqiwan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start (README): launches the manifest's launcher activity under Robolectric with
 * the stub backend, follows the screens it opens, and prints the one that shows.
 * Run: mvn -q test -Dtest=ProgramStart
 */
public class ProgramStart extends AppTestCase {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first launcher match; if the app has no launcher activity, get(0) throws
		// IndexOutOfBoundsException.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
		print(activity);
		for (int i = 0; i < 5; i++) {
			// Advancing the main looper's clock by three seconds runs delayed posts, such as a
			// timer that opens the next screen. A screen that waits longer counts as the last one.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
			// Each call takes one started intent off the current activity's queue. The loop
			// follows at most five such hops.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null) {
				break;
			}
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			print(activity);
		}
	}

	private static void print(Activity activity) {
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println("Screen: " + activity.getClass().getName() + texts);
	}

	private static void collect(View view, StringBuilder texts) {
		// A view that is invisible or gone hides its whole subtree, so none of its children's
		// texts are collected.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped. The rest are appended in tree order, so a title then a button
		// give " [Title] [OK]".
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
