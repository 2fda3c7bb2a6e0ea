/*
 * Plays a video from the "url" intent extra on a landscape screen. onCreate binds the surface, the
 * play and pause buttons and the seek bar, and hands the surface and the bar to a Player. The
 * click listener starts or pauses playback through that Player. The seek listener moves the
 * Player's MediaPlayer once the user lets go of the bar.
 */
package com.android.yiqiwan.chat.activity.outmoded;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.yiqiwan.R;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.chat.video.util.Player;
import com.zaldavex.library.util.SmartLog;

public class SealVideoActivity extends BaseActivity {
	private SurfaceView surfaceView;
	private TextView btnPlayUrl;
	private Player player;
	private SeekBar skbProgress;
	private TextView btnPause;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFinishScrollLeft(false);
		setContentView(R.layout.activity_seal_video);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		surfaceView=(SurfaceView)this.findViewById(R.id.surfaceView1);
		btnPlayUrl=(TextView)this.findViewById(R.id.btnPlayUrl);
		btnPlayUrl.setOnClickListener(new ClickEvent());
		btnPause=(TextView)this.findViewById(R.id.btnPause);
		btnPause.setOnClickListener(new ClickEvent());
		skbProgress=(SeekBar)this.findViewById(R.id.skbProgress);
	    skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
	    player=new Player(surfaceView,skbProgress);
		
	    
	}
	
	
	/**
	 * One listener class serves both buttons and tells them apart by comparing the clicked view
	 * with the stored fields.
	 */
	class ClickEvent implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(v==btnPause){
				player.pause();
			}else if(v==btnPlayUrl){
				String url=getIntent().getStringExtra("url");
				SmartLog.i(TAG, url);
				player.playUrl(url);
			}
		}
		
	}
	
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener{
		/**
		 * Target position in milliseconds, kept between progress updates so the seek happens only
		 * once the drag ends.
		 */
		int progress;
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Scales bar progress to media time: progress 50 on a bar with max 100 and a 200000 ms
			// video gives 100000.
			this.progress=progress*player.mediaPlayer.getDuration()/seekBar.getMax();
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			player.mediaPlayer.seekTo(progress);
		}
		
	}


	/**
	 * The base-class hooks are left empty; onCreate does the layout and view setup itself.
	 */
	@Override
	public void setContentView() {
		
	}


	@Override
	public void init() {
		
	}


	@Override
	public void onClick(View v) {
		
	}
}
