/*
 * Edits a profile held in one User object: avatar, nickname, introduction and tags. Nickname,
 * introduction and tags each open a child screen with request code 3. The User that screen returns
 * replaces the local one, and setData redraws it. The avatar goes through a camera or gallery
 * choice, then a crop (request 2) that returns a 150x150 bitmap. That bitmap is saved as a JPEG,
 * sent by UploadPicTask, and the returned storage name is written to the profile by complete().
 * "getPredefinedUserTagList" runs when the screen is created and each time it restarts, and stores
 * the returned tags on the User as reTags.
 */
package com.android.yiqiwan.personalcenter.activity.modifieddata;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.general.data.entity.User;
import com.android.yiqiwan.R;
import com.android.yiqiwan.YQWApplication;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.personalcenter.activity.PersonalityLabelActivity;
import com.android.yiqiwan.personalcenter.activity.SelfIntroductionActivity;
import com.android.yiqiwan.personalcenter.task.UploadPicTask;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.util.SmartLog;
import com.zaldavex.library.widget.SelectableRoundedImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑资料
 */
public class EditDataActivity extends BaseActivity {
	// 头像显示的控件
	private SelectableRoundedImageView head;

	/**
	 * getFile sets this before the camera is launched. The request-0 result reads it to find the
	 * captured photo.
	 */
	private String mPhotoPath;
	/**
	 * saveMyBitmap sets this through getShearPhotoPath. The upload task in setPicToView then reads
	 * it, so the save must run first.
	 */
	private String shearPhotoPath;

	private User user;

	private Intent intent;

	private TextView username;
	private TextView introduction;
	private TextView tag;
	/**
	 * Holds the storage name from the upload response. complete() reads it, so it must be set
	 * before complete() is called.
	 */
	private String imgUrl;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_edit_data);
		// The User is read before getDataList runs, because the request needs its guid and token.
		user = (User) getIntent().getSerializableExtra("user");
		getDataList();
	}

	@Override
	public void init() {
		findViewById(R.id.ll_edit_data_back).setOnClickListener(this);
		head = (SelectableRoundedImageView) findViewById(R.id.img_edit_data_head);
		username = (TextView) findViewById(R.id.tv_edit_data_username);
		introduction = (TextView) findViewById(R.id.tv_edit_data_introduction);
		tag = (TextView) findViewById(R.id.tv_edit_data_label);
		findViewById(R.id.rel_edit_data_change).setOnClickListener(this);
		findViewById(R.id.rel_edit_data_cusername).setOnClickListener(this);
		findViewById(R.id.rel_edit_data_cintroduction).setOnClickListener(this);
		findViewById(R.id.rel_edit_data_ctags).setOnClickListener(this);
		setData();
	}

	private void setData() {
		YQWApplication.displayUriImage(user.getHeadImage(), head, R.drawable.head_img_nomal);
		head.setScaleType(ImageView.ScaleType.CENTER_CROP);// 将图片缩放至控件大小
		head.setOval(true);
		username.setText(user.getNickName());
		introduction.setText(user.getIntroduction());
		tag.setText(user.getTags());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_edit_data_back:
			finish();
			break;
		case R.id.rel_edit_data_change:
			addHeadImg();
			break;
		case R.id.rel_edit_data_cusername:
			intent = new Intent(EditDataActivity.this, ChangeUserNameActivity.class);
			intent.putExtra("user", user);
			// All three child screens use request code 3. The result handler does not tell them
			// apart; it only takes the returned "user" extra, so each screen must return the whole
			// User.
			startActivityForResult(intent, 3);
			break;
		case R.id.rel_edit_data_cintroduction:
			intent = new Intent(EditDataActivity.this, SelfIntroductionActivity.class);
			intent.putExtra("user", user);
			startActivityForResult(intent, 3);
			break;
		case R.id.rel_edit_data_ctags:
			intent = new Intent(EditDataActivity.this, PersonalityLabelActivity.class);
			intent.putExtra("user", user);
			startActivityForResult(intent, 3);
			break;
		default:
			break;
		}
	}

	public String getPhotoPath() {
		return mPhotoPath;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, for example when the user leaves the camera or the crop
		// screen.
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {
				// Only getFile sets mPhotoPath. If it is empty, a hint is shown instead of
				// starting the crop.
				if (TextUtils.isEmpty(getPhotoPath())) {
					Toast.makeText(this, getResources().getString(R.string.no_pic_hint), Toast.LENGTH_SHORT).show();
				} else {
					File file = new File(getPhotoPath());
					Uri imageUri = Uri.fromFile(file);
					startPhotoZoom(imageUri);
				}
			} else if (requestCode == 1) {
				// The gallery picker returns the chosen image as the data URI of the result
				// Intent.
				Uri uri = data.getData();
				startPhotoZoom(uri);
			} else if (requestCode == 2) {
				if (data != null) {
					setPicToView(data);
				}
			} else if (requestCode == 3) {
				if(data != null){
					// Intent extras are serialized, so the child returns a separate copy. It
					// replaces the local User before the screen is redrawn.
					user = (User) data.getSerializableExtra("user");
					setData();
				}
			}
		}
	}

	public void startPhotoZoom(Uri uri) {

		if (uri == null) {
			Toast.makeText(this, getResources().getString(R.string.no_pic_hint), Toast.LENGTH_SHORT).show();
		} else {
			// aspectX/aspectY of 1 ask for a square crop, and outputX/outputY of 150 for a 150x150
			// result. "return-data" true puts the bitmap under "data" in the result extras, which
			// is where setPicToView reads it.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 150);
			intent.putExtra("outputY", 150);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 2);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Fetches the tag list again each time the screen returns after being stopped.
		getDataList();
	}

	private void getDataList() {
		try {
			JSONObject obj = new JSONObject();
			// The request is keyed by the user's guid. On code 0 the response's "tags" string is
			// stored as reTags; this screen does not display it.
			obj.put("user_guid", user.getUserGuid());
			new BaseTask(EditDataActivity.this, user.getToken(), "getPredefinedUserTagList", obj) {
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					if (!TextUtils.isEmpty(result)) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							int error_code = jsonObject.optInt("code", -1);
							String error_message = jsonObject.optString("codeDesc", "");
							if (error_code == 0) {
								String reTags = new JSONObject(result).optString("tags", "");
								user.setReTags(reTags);
							} else {
								Toast.makeText(EditDataActivity.this, error_message, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}.run();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getShearPhotoPath() {
		// The path has the form <external storage>/<package name>/shear + getPhotoFileName(). Each
		// call makes a new timestamped name and overwrites shearPhotoPath.
		String parentPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator
				+ getPackageName();
		File parent = new File(parentPath);
		if (!parent.exists()) {
			parent.mkdirs();
		}
		shearPhotoPath = parentPath + File.separator + "shear" + getPhotoFileName();
		return shearPhotoPath;
	}

	public void saveMyBitmap(Bitmap mBitmap) {
		// getShearPhotoPath has already set shearPhotoPath here, so the field holds the new path
		// even if opening the stream fails below.
		File f = new File(getShearPhotoPath());
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		// Quality 100 is the highest JPEG setting.
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Flush and close are in separate try blocks, so close still runs if flush throws.
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			// This is the crop's "return-data" bitmap.
			Bitmap photo = extras.getParcelable("data");
			saveMyBitmap(photo);
			// The preview appears at once, before the upload has finished.
			Drawable drawable = new BitmapDrawable(photo);
			head.setScaleType(ImageView.ScaleType.CENTER_CROP);// 将图片缩放至控件大小
			head.setOval(true);
			head.setBorderColor(getResources().getColor(R.color.grey));
			head.setBorderWidthDP(1f);
			head.setVisibility(View.VISIBLE);
			head.setImageDrawable(drawable);
			// These are the same 150x150 sizes the crop asked for.
			new UploadPicTask(user.getToken(), shearPhotoPath, 150, 150) {
				@Override
				protected void onPostExecute(String result) {
					if (null != result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							// Success is judged by whether "fileFieldStorageFileName" is present,
							// not by a code field. Otherwise "commonMessage" is shown.
							if (jsonObject.has("fileFieldStorageFileName")) {
								imgUrl = jsonObject.optString("fileFieldStorageFileName", "");
								// 调用修改头像的方法
								complete();
								SmartLog.i(EditDataActivity.this.TAG, imgUrl);
							} else {
								String commonMessage = jsonObject.optString("commonMessage", "");
								Toast.makeText(EditDataActivity.this, commonMessage, Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							SmartLog.w(EditDataActivity.this.TAG, "上传头像失败", e);
							e.printStackTrace();
						}
					}
				};
			}.run();

		}
	}

	// 提交更改图片到服务器
	private void complete() {
		try {
			JSONObject obj = new JSONObject();
			// head_img is the fixed image-host prefix followed by the storage name. If imgUrl is
			// empty, the empty check below stops the request.
			obj.put("head_img", "https://image.app-host.example/" + imgUrl);
			if (!TextUtils.isEmpty(imgUrl)) {
				new BaseTask(this, user.getToken(), "updateUser", obj) {
					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								int error_code = jsonObject.optInt("code", -1);
								String error_message = jsonObject.optString("codeDesc", "");

								if (error_code == 0) {
									Toast.makeText(EditDataActivity.this,
											getResources().getString(R.string.modify_avatar_success), Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(EditDataActivity.this, error_message, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}.run();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 头像
	private void addHeadImg() {

		// Dialog item 0 opens the camera and item 1 opens the gallery, matching the order in
		// upload_image_item.
		new AlertDialog.Builder(this).setItems(R.array.upload_image_item, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:// 相机
					try {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// EXTRA_OUTPUT makes the camera write to this file. The request-0 handler
						// then uses mPhotoPath, not the result data.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getFile()));
						startActivityForResult(intent, 0);
					} catch (Exception e) {
						// Any exception here shows the insert-SD-card message. That includes an
						// IOException from getFile when the file cannot be created.
						Toast.makeText(EditDataActivity.this,  "请插入sd卡后重试！", Toast.LENGTH_SHORT).show();
					}

					break;
				case 1:// 从相册选择
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					startActivityForResult(intent, 1);
					break;
				default:
					break;
				}
			}
		}).show();
	}

	// 获取file 路径
	private File getFile() throws IOException {
		String parentPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator
				+ getPackageName();
		File parent = new File(parentPath);
		if (!parent.exists()) {
			parent.mkdirs();
		}
		mPhotoPath = parentPath + File.separator + getPhotoFileName();
		File mPhotoFile = new File(mPhotoPath);
		// Creates an empty file at the path before the camera writes into it.
		if (!mPhotoFile.exists()) {
			mPhotoFile.createNewFile();
		}
		return mPhotoFile;
	}

	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted 'IMG' is a literal. The timestamp goes down to seconds, so two calls in the
		// same second give the same name, and getFile then reuses the existing file.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
}
