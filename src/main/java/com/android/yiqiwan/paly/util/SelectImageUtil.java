package com.android.yiqiwan.paly.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.android.yiqiwan.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 选择图片: asks for the camera or the album and starts it for the activity's result, as
 * TravelInfoActivity does for its own images. The camera writes to a new file whose path
 * getImagePath() gives when the result arrives; the album's result carries the picked image's uri.
 */
public class SelectImageUtil {
	private Activity activity;
	/**
	 * Set by getFile() just before the camera starts, and null until then. It lives only in this
	 * object, so it has to be read from the same instance when the result arrives.
	 */
	private String imagePath;

	public SelectImageUtil(Activity activity) {
		this.activity = activity;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void addCoverImage(final int captureRequestCode, final int pickRequestCode) {
		new AlertDialog.Builder(activity).setItems(R.array.upload_image_item, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent;
				// Indexes into upload_image_item: 0 is the camera and 1 is the album. Any other
				// item does nothing.
				switch (which) {
				case 0:
					// Any failure, whether creating the folder or file or starting the camera,
					// ends in the same toast asking for an SD card.
					try {
						intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getFile()));
						activity.startActivityForResult(intent, captureRequestCode);
					} catch (Exception e) {
						Toast.makeText(activity, "请插入sd卡后重试！", Toast.LENGTH_SHORT).show();
					}
					break;
				case 1:
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
						intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.setType("image/*");
					} else {
						intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					}
					activity.startActivityForResult(intent, pickRequestCode);
					break;
				}
			}
		}).show();
	}

	/** An empty file in the package's folder on external storage, for the camera to write into. */
	private File getFile() throws IOException {
		String base = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator
				+ activity.getPackageName();
		File dir = new File(base);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The name changes only once a second, so two photos in the same second share a file. The
		// second one writes over the first.
		imagePath = base + File.separator + getPhotoFileName();
		File photo = new File(imagePath);
		if (!photo.exists()) {
			photo.createNewFile();
		}
		return photo;
	}

	@SuppressLint("SimpleDateFormat")
	private static String getPhotoFileName() {
		// "IMG" is quoted so its letters are taken literally, not as date pattern letters.
		return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
	}
}
