package com.android.yiqiwan.chat.video.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;

import com.zaldavex.library.util.SmartLog;

/**
 * Plays a video from its URL on a SurfaceView; the SeekBar shows the position while it plays and
 * how much of it has loaded.
 */
public class Player implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnBufferingUpdateListener {
	private static final String TAG = "Player";
	public MediaPlayer mediaPlayer;
	private final SeekBar skbProgress;
	/**
	 * Runs on the main looper, so progress updates touch the SeekBar on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable showProgress = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				int duration = mediaPlayer.getDuration();
				// The duration is not known yet, or the stream has none. The bar stays put, but
				// polling goes on.
				if (duration > 0) {
					// The long cast keeps the product from overflowing an int. A max of 1000 times
					// a position of one hour (3,600,000 ms) is 3.6e9. For example, max 100,
					// position 30,000 ms and duration 120,000 ms give 25.
					skbProgress.setProgress((int) ((long) skbProgress.getMax() * mediaPlayer.getCurrentPosition() / duration));
				}
				// Polls once a second while playing. The loop stops when playback pauses or ends,
				// and only onPrepared starts it again.
				handler.postDelayed(this, 1000);
			}
		}
	};

	public Player(SurfaceView surfaceView, SeekBar skbProgress) {
		this.skbProgress = skbProgress;
		surfaceView.getHolder().addCallback(this);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
	}

	/**
	 * Loads the video and starts it once it is ready; a video already playing stops first.
	 */
	public void playUrl(String url) {
		try {
			// setDataSource is allowed only on an idle player, so reset comes first, whatever
			// state it is in.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			// Prepares without blocking. onPrepared starts playback, and failures here are only
			// logged.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			SmartLog.w(TAG, "播放失败：" + url, e);
		}
	}

	public void pause() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		player.start();
		handler.post(showProgress);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer player, int percent) {
		// percent runs from 0 to 100. For example, max 100 and percent 40 give 40.
		skbProgress.setSecondaryProgress(skbProgress.getMax() * percent / 100);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The picture appears only once the surface exists.
		mediaPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/**
	 * The screen is hidden: the video pauses until the play button is pressed again.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		pause();
		// The surface is gone, so the player must stop drawing to it.
		mediaPlayer.setDisplay(null);
	}
}
