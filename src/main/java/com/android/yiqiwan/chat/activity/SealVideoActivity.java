/*
 * Plays a video from the "url" intent extra on a SurfaceView in landscape. onCreate builds the
 * screen itself, and the BaseActivity setContentView and init hooks are left empty. The play
 * button hands the URL to a Player built on the surface and seek bar, and the pause button pauses
 * it. The seek bar maps its position to a time in milliseconds and seeks only when the drag ends.
 */
package com.android.yiqiwan.chat.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;
import com.android.yiqiwan.chat.video.util.Player;
import com.zaldavex.library.util.SmartLog;

public class SealVideoActivity extends BaseActivity {

	
	private SurfaceView surfaceView;
	private TextView btnPlayUrl;
	private TextView btnPause;
	private SeekBar skbProgress;
	private Player player;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishScrollLeft(false);
        setContentView(R.layout.activity_seal_video);
        
        // Forces landscape for playback.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        surfaceView = (SurfaceView)this.findViewById(R.id.surfaceView1);
        btnPlayUrl = (TextView)this.findViewById(R.id.btnPlayUrl);
        btnPlayUrl.setOnClickListener(new ClickEvent());
        btnPause = (TextView)this.findViewById(R.id.btnPause);
        btnPause.setOnClickListener(new ClickEvent());
        
        skbProgress = (SeekBar)this.findViewById(R.id.skbProgress);
        skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
        player = new Player(surfaceView, skbProgress); 
    }
	@Override
	public void setContentView() {
		
	}
	@Override
	public void init() {
		
	}
	
	class ClickEvent implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if (v == btnPause) {
				player.pause();
			}else if(v == btnPlayUrl){
				// The URL is read on each click, so every press replays from the intent's "url"
				// extra.
				String url = getIntent().getStringExtra("url");
				SmartLog.i(TAG, url);
				player.playUrl(url);
			
			}
		}
		
	}

	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener{
		/**
		 * Last target time in milliseconds, kept until the drag ends.
		 */
		int progress;
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Scales the seek bar position to the media duration, e.g. 50 of max 100 with a 120000
			// ms video gives 60000 ms.
			this.progress = progress * player.mediaPlayer.getDuration() / seekBar.getMax(); 
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeking happens once, on release, not on every progress change while dragging.
			player.mediaPlayer.seekTo(progress);
		}
		
	}
	
	
	@Override
	public void onClick(View v) {
		
	}

}
