/*
 * Builds a standalone view for one ImageAndVideo item. When its type is "img", the URL is loaded
 * into the PhotoView. Otherwise a fixed video icon is shown, and tapping it hands the URL to
 * another app through an ACTION_VIEW intent with type video/mp4. The host activity takes the view
 * from getView and attaches it; the back control finishes that activity.
 */
package com.android.yiqiwan.chat.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.applib.widget.photoview.PhotoView;
import com.android.general.data.entity.ImageAndVideo;
import com.android.yiqiwan.R;
import com.android.yiqiwan.YQWApplication;

public class SealView implements View.OnClickListener {
	private Activity context;
	private View view;
	private PhotoView iv_seal_img;
	private ImageView iv_seal_video;
	private ImageAndVideo imageAndVideo;

	public SealView(Activity context, ImageAndVideo imageAndVideo) {
		this.context = context;
		this.imageAndVideo = imageAndVideo;
		init();
	}

	private void init() {
		// Inflated with no parent, so layout_ attributes on the root of view_seal are not applied.
		view = LayoutInflater.from(context).inflate(R.layout.view_seal, null);
		iv_seal_img = (PhotoView) view.findViewById(R.id.image_img);
		iv_seal_video = (ImageView) view.findViewById(R.id.image_video);
		view.findViewById(R.id.back).setOnClickListener(this);
		// getType() must be non-null, and any value other than exactly "img" takes the video
		// branch.
		if (imageAndVideo.getType().equals("img")) {
			iv_seal_img.setVisibility(View.VISIBLE);
			YQWApplication.displayUriImage(imageAndVideo.getUrl(), iv_seal_img,
					R.drawable.play_nomal);
		} else {
			iv_seal_video.setVisibility(View.VISIBLE);
			iv_seal_video.setImageResource(R.drawable.video);
			iv_seal_video.setOnClickListener(this);
		}
	}

	public View getView() {
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			context.finish();
			break;
		case R.id.image_video:
			// TextUtils.isEmpty treats null and "" alike, so both stop here with a toast and
			// launch nothing.
			if (TextUtils.isEmpty(imageAndVideo.getUrl())) {
				Toast.makeText(context, "视频地址不正确", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Uri uri = Uri.parse(imageAndVideo.getUrl());
			intent.setDataAndType(uri, "video/mp4");
			intent.putExtra("url", imageAndVideo.getUrl());
			context.startActivity(intent);
			break;
		default:
			break;
		}
	}

}
