/*
 * Edits the user's profile. The User arrives as the "user" extra, and its avatar, nickname,
 * introduction and tags fill the screen. The name, introduction and tag rows each open a
 * sub-screen with that User and read back an updated one. Avatar changes run through
 * onActivityResult by request code: camera (0) or gallery (1) leads to the system crop screen (2).
 * The cropped bitmap is saved to a file and uploaded with UploadPicTask, and the returned file
 * name is then saved with updateUser. getDataList fetches the predefined tag list on creation and
 * on every restart and stores it on the User, so sub-screens receive it.
 */
package com.android.yiqiwan.personalcenter.activity;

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
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;
import com.android.yiqiwan.YQWApplication;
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
 * 修改资料
 */
public class EditDataActivity extends BaseActivity {
	/**
	 * Camera output file, set by getFile just before the capture starts and read back when request
	 * 0 returns.
	 */
	private String mPhotoPath;
	/**
	 * Crop output file path, assigned only by getShearPhotoPath.
	 */
	private String shearPhotoPath;
	private Intent intent;
	private User user;// 用户信息
	private SelectableRoundedImageView head;// 头像
	private TextView username;// 姓名
	private TextView introduction;// 自我介绍
	private TextView tag;// 个性标签
	
	/**
	 * Storage file name returned by the upload, later joined to a fixed base to form head_img.
	 */
	private String imgUrl;// 图像url

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_edit_data);
		// The User must be read before getDataList, which takes its guid and token.
		user = (User) getIntent().getSerializableExtra("user");
		
		getDataList();
	}

	@Override
	public void init() {
		findViewById(R.id.ll_edit_data_back).setOnClickListener(this);
		head = (SelectableRoundedImageView) findViewById(R.id.img_edit_data_head);// 头像
		username = (TextView) findViewById(R.id.tv_edit_data_username);// 姓名
		introduction = (TextView) findViewById(R.id.tv_edit_data_introduction);// 自我介绍
		tag = (TextView) findViewById(R.id.tv_edit_data_label);// 个性标签
		
		findViewById(R.id.rel_edit_data_change).setOnClickListener(this);
		findViewById(R.id.rel_edit_data_cusername).setOnClickListener(this);
		findViewById(R.id.rel_edit_data_cintroduction).setOnClickListener(this);
		findViewById(R.id.rel_edit_data_ctags).setOnClickListener(this);
		
		setData();
	}

	/**
	 * 设置数据
	 */
	private void setData() {
		YQWApplication.displayUriImage(user.getHeadImage(), head, R.drawable.head_img_nomal);
		head.setScaleType(ImageView.ScaleType.CENTER_CROP);
		head.setOval(true);
		username.setText(user.getNickName());// 昵称
		introduction.setText(user.getIntroduction());// 自我介绍
		tag.setText(user.getTags());// 标签
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_edit_data_back:// 返回
			finish();
			break;
		case R.id.rel_edit_data_change:// 头像
			addHeadImg();
			break;
		case R.id.rel_edit_data_cusername:// 修改姓名
			intent = new Intent(this, ChangeUserNameActivity.class);
			intent.putExtra("user", user);
			// The three profile sub-screens share request code 3, so their results are handled
			// alike: the returned User replaces this one and the screen is refilled.
			startActivityForResult(intent, 3);
			break;
		case R.id.rel_edit_data_cintroduction:// 自我介紹
			intent = new Intent(this, SelfIntroductionActivity.class);
			intent.putExtra("user", user);
			startActivityForResult(intent, 3);
			break;
		case R.id.rel_edit_data_ctags:// 个性标签
			intent = new Intent(this, PersonalityLabelActivity.class);
			intent.putExtra("user", user);
			startActivityForResult(intent, 3);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取图片路径
	 * @return
	 */
	public String getPhotoPath() {
		return mPhotoPath;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {// 拍照的图片
				// An empty path means getFile was not run for this capture, so there is no file to
				// crop.
				if (TextUtils.isEmpty(getPhotoPath())) {
					Toast.makeText(this, getResources().getString(R.string.no_pic_hint), Toast.LENGTH_SHORT).show();
				} else {
					File file = new File(getPhotoPath());
					startPhotoZoom(Uri.fromFile(file));
				}
			} else if (requestCode == 1) {// 相册的图片
				// A null Uri from the picker falls through to the toast in startPhotoZoom.
				Uri uri = data.getData();
				startPhotoZoom(uri);
			} else if (requestCode == 2) {// 裁剪完毕
				if (data != null) {
					setPicToView(data);
				}
			} else if (requestCode == 3) {// 修改资料
				if (data != null) {
					user = (User) data.getSerializableExtra("user");
					setData();
				}
			}
		}
	}

	public void startPhotoZoom(Uri uri) {
		if (null == uri) {
			Toast.makeText(this, getResources().getString(R.string.no_pic_hint), Toast.LENGTH_SHORT).show();
		} else {
			// Asks the system crop screen for a 1:1 square scaled to 150x150. Through return-data,
			// the bitmap itself comes back in the result extras under data, which setPicToView
			// reads.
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
		
		getDataList();
		
	}
	
	/**
	 * 获取数据
	 */
	private void getDataList() {
		
		try {
			JSONObject obj = new JSONObject();
			obj.put("user_guid", user.getUserGuid());
			
			new BaseTask(this, user.getToken(), "getPredefinedUserTagList", obj) {
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					
					if (!TextUtils.isEmpty(result)) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							int error_code = jsonObject.optInt("code", -1);
							String error_message = jsonObject.optString("codeDesc", "");

							if (error_code == 0) {
								JSONObject obj = new JSONObject(result);
								
								String reTags = obj.optString("tags", "");
								
								// Only the tags string is kept; it travels on the User handed to
								// the sub-screens.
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

	/**
	 * 创建图片裁剪图片路径
	 * @return
	 */
	public String getShearPhotoPath() {
		String destDirSD = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator
				+ getPackageName();
		File dirs = new File(destDirSD);
		if (!dirs.exists()) {
			dirs.mkdirs();
		}
		// Each call makes a new name of the form shearIMG_<date>_<time>.jpg, in a folder named
		// after the package at the root of external storage.
		shearPhotoPath = destDirSD + File.separator + "shear" + getPhotoFileName();
		return shearPhotoPath;
	}

	/**
	 * 保存图片裁剪文件
	 * @param mBitmap
	 */
	public void saveMyBitmap(Bitmap mBitmap) {
		File f = new File(getShearPhotoPath());
		FileOutputStream fOut = null;
		try {
			// If opening fails nothing is written.
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		// The bitmap is written as JPEG at quality 100. flush and close are each tried separately,
		// so a flush failure still reaches close.
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 裁剪图片文件设置
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		
		if (extras != null) {
			// The 150x150 crop bitmap requested in startPhotoZoom.
			Bitmap photo = extras.getParcelable("data");
			saveMyBitmap(photo);
			Drawable drawable = new BitmapDrawable(photo);
			
			head.setScaleType(ImageView.ScaleType.CENTER_CROP);
			head.setOval(true);
			head.setBorderColor(getResources().getColor(R.color.grey));
			head.setBorderWidthDP(1);
			
			head.setVisibility(View.VISIBLE);
			head.setImageDrawable(drawable);

			// The upload must start after saveMyBitmap, because shearPhotoPath is only assigned
			// there. The 150 by 150 size matches the crop output.
			new UploadPicTask(user.getToken(), shearPhotoPath, 150, 150) {
				
				@Override
				protected void onPostExecute(String result) {
					if (result != null) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							// Only a reply carrying fileFieldStorageFileName counts as success;
							// anything else shows its commonMessage.
							if (jsonObject.has("fileFieldStorageFileName")) {
								imgUrl = jsonObject.optString("fileFieldStorageFileName", "");
								
								complete();
								
								SmartLog.i(TAG, imgUrl);
							} else {
								String commonMessage = jsonObject.optString("commonMessage", "");
								Toast.makeText(EditDataActivity.this, commonMessage, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							SmartLog.w(TAG, "上传头像失败", e);
							e.printStackTrace();
						}
					}
				}
			}.run();
		}
	}

	/**
	 * 完成修改头像
	 */
	private void complete() {
		
		try {
			JSONObject obj = new JSONObject();
			obj.put("head_img", "https://image.example/" + imgUrl);
			
			// No updateUser call is made when the upload returned an empty name; the avatar
			// already shown on screen stays either way.
			if (!TextUtils.isEmpty(imgUrl)) {
				new BaseTask(this, user.getToken(), "updateUser", obj) {
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								int error_code = jsonObject.optInt("code", -1);
								String error_message = jsonObject.optString("codeDesc", "");
								
								if (error_code == 0) {
									Toast.makeText(EditDataActivity.this,
											getResources().getString(R.string.modify_avatar_success),
											Toast.LENGTH_SHORT).show();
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

	/**
	 * 添加头像
	 */
	private void addHeadImg() {
		new AlertDialog.Builder(this).setItems(R.array.upload_image_item, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				// Item 0 captures with the camera into a fresh file. Creating that file can throw
				// when external storage is unavailable, which the catch reports as a toast.
				case 0:
					try {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getFile()));
						startActivityForResult(intent, 0);
					} catch (Exception e) {
						Toast.makeText(EditDataActivity.this, "请插入sd卡后重试！", Toast.LENGTH_SHORT).show();
					}
					break;
				// Item 1 picks an existing image from the gallery; its result arrives as request
				// 1.
				case 1:
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setType("image/*");
					startActivityForResult(intent, 1);
					break;
				default:
					break;
				}
			}
		}).show();
	}

	/**
	 * 创建拍照图片文件
	 * @return
	 * @throws IOException
	 */
	private File getFile() throws IOException {
		String destDirSD = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator
				+ getPackageName();
		File dirs = new File(destDirSD);
		if (!dirs.exists()) {
			dirs.mkdirs();
		}
		// The path is stored in mPhotoPath for request 0. createNewFile makes an empty target only
		// if it is absent, so the camera gets a file Uri to write to.
		mPhotoPath = destDirSD + File.separator + getPhotoFileName();
		File mPhotoFile = new File(mPhotoPath);
		if (!mPhotoFile.exists()) {
			mPhotoFile.createNewFile();
		}

		return mPhotoFile;
	}

	@SuppressLint("SimpleDateFormat") 
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is literal, giving names like IMG_yyyyMMdd_HHmmss.jpg with the time to
		// the second, so two captures in the same second reuse a name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
}
