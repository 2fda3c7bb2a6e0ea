package com.android.yiqiwan;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.easemob.chat.EMMessage;

/**
 * Base of the app's screens: the library's setContentView()/init() contract, a right swipe that
 * closes the screen (never a screen hosted in MainActivity's tabs), and the new-message notice.
 */
public abstract class BaseActivity extends com.zaldavex.library.activity.BaseActivity {
	private static final String CHANNEL = "message";
	private boolean finishScrollLeft = true;
	private GestureDetector gestureDetector;

	/**
	 * Turns the swipe-to-close gesture on or off (on by default).
	 */
	public void setFinishScrollLeft(boolean finishScrollLeft) {
		this.finishScrollLeft = finishScrollLeft;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A screen hosted in a TabActivity has a parent, so tab screens never close by swiping.
		if (finishScrollLeft && getParent() == null) {
			// The detector is made on the first touch and then reused.
			if (gestureDetector == null) {
				gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
						// e1 can be null when the detector did not see the gesture's down event.
						if (e1 == null) {
							return false;
						}
						float dx = e2.getX() - e1.getX();
						// The swipe must go right more than 200 px, be mostly sideways and be
						// faster than 500 px/s. For example, dx 300 with dy 100 closes the screen,
						// but dy 160 does not, because 300 is not more than 320.
						if (dx > 200 && Math.abs(dx) > 2 * Math.abs(e2.getY() - e1.getY()) && velocityX > 500) {
							finish();
							return true;
						}
						return false;
					}
				});
			}
			// The result is ignored. The event still goes to the views through super.
			gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Shows a status-bar notice for a chat message that arrived on this screen.
	 */
	protected void notifyNewMessage(EMMessage message) {
		// No notice is shown while the screen is closing.
		if (isFinishing()) {
			return;
		}
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From Android O every notice needs a channel. Creating the same channel id again does no
		// harm.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(message.getFrom())
				.setAutoCancel(true);
		// The id comes from the sender, so a new message replaces the earlier notice from the same
		// sender.
		manager.notify(message.getFrom().hashCode(), builder.build());
	}
}
