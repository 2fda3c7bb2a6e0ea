/*
 * Collects a trip's title, reason, start and stop dates and cover image, then hands them to
 * TravelInfoActivity as an Atravel attached to a Play. The date pickers, camera and gallery are
 * separate activities; their results come back through onActivityResult under request codes 0 to
 * 3, and each change posts message 1001 so the handler can enable the next button once all five
 * inputs are present. With type 1 the screen edits an existing Play: fields are prefilled and the
 * cover starts as the Play's stored image path. A cover chosen on the device is first uploaded
 * with UploadPicTask, and the returned file name becomes the cover URL. An edit is started with
 * request code 4, and its OK result is passed back to this screen's caller.
 */
package com.android.yiqiwan.paly.atravel.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.Atravel;
import com.android.general.data.entity.Play;
import com.android.general.data.entity.TravelInfo;
import com.android.general.data.entity.User;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;
import com.android.yiqiwan.YQWApplication;
import com.android.yiqiwan.personalcenter.task.UploadPicTask;
import com.zaldavex.library.util.SmartLog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说走就走的旅行
 */
public class AtravelActivity extends BaseActivity {

	private TextView tv_next; // 下一步
	private TextView tv_start_date; // 选择行程出发日期
	private TextView tv_stop_date; // 选择行程截止日期
	private EditText et_title; // 标题
	private TextView tv_remaining; // 还剩50字
	private EditText et_reason; // 发起理由
	private ImageView iv_cover; // 封面图片
	/**
	 * Filled in setContentView; decodeBitmap divides the image width by widthPixels, so this must
	 * be set before any image is decoded.
	 */
	private DisplayMetrics dm;

	/**
	 * Set from the Play in edit mode or by the start-date picker; while null the stop-date picker
	 * is refused, and its value goes to that picker as the "date" extra.
	 */
	private String startDate;
	/**
	 * Written only by the stop-date picker result; next() and message 1001 read the stop date from
	 * tv_stop_date instead.
	 */
	private String stopDate;
	private String imagePath; // 封面图片路径
	/**
	 * True means imagePath is a file on the device that next() must upload first; false means it
	 * is the Play's stored image path, which is passed on unchanged.
	 */
	private boolean imagePathIsLocal = true; // 封面图片是否是本地路径
	/**
	 * Read from the "type" extra with -1 when absent; only the value 1 changes behavior.
	 */
	private int type; // ==1,编辑
	/**
	 * In edit mode the Play from the intent, modified in place; for a new trip it is created only
	 * after the cover upload succeeds.
	 */
	private Play play; // 玩伴

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_atravel);

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	@Override
	public void init() {

		type = getIntent().getIntExtra("type", -1);

		findViewById(R.id.back).setOnClickListener(this);
		tv_next = (TextView) findViewById(R.id.next);
		tv_next.setOnClickListener(this);
		// Stays disabled until message 1001 finds every required input filled.
		tv_next.setClickable(false);
		findViewById(R.id.ly_start_date).setOnClickListener(this);
		findViewById(R.id.ly_stop_date).setOnClickListener(this);
		tv_remaining = (TextView) findViewById(R.id.input_prompt);
		tv_remaining.setText("还剩" + 50 + "字");

		tv_start_date = (TextView) findViewById(R.id.tv_start_date);
		tv_stop_date = (TextView) findViewById(R.id.tv_stop_date);

		et_title = (EditText) findViewById(R.id.title);
		et_reason = (EditText) findViewById(R.id.reason);
		iv_cover = (ImageView) findViewById(R.id.add_cover_img);
		iv_cover.setOnClickListener(this);

		// 编辑，初始化数据
		if (type == 1) {
			// Only the start date is kept in a field, because the stop-date picker needs it; the
			// stop date is kept only as the text of tv_stop_date.
			play = (Play) getIntent().getSerializableExtra("play");
			et_title.setText(play.getTitle());
			et_reason.setText(play.getReason());

			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date start_date = new Date(play.getStart_date().getTime());
			startDate = format.format(start_date);
			tv_start_date.setText(startDate);
			Date stop_date = new Date(play.getStop_date().getTime());
			tv_stop_date.setText(format.format(stop_date));

			imagePath = play.getHead_image();
			YQWApplication.displayUriImage(imagePath, iv_cover,
					R.drawable.add_cover_img);
			// Marks the cover as remote so next() skips the upload and reuses this path as the
			// cover URL.
			imagePathIsLocal = false;

			// All inputs may already be filled from the Play, so the next button is checked once
			// here.
			handler.sendEmptyMessage(1001);
		}

		// Typing switches the title to the normal color; non-empty text re-checks the next button
		// and refreshes the remaining-character count, while emptied text only switches back to
		// the hint color.
		et_title.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				et_title.setTextColor(getResources().getColor(R.color.orderstate_bg));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				if (!TextUtils.isEmpty(str)) {
					handler.sendEmptyMessage(1001);
					handler.sendEmptyMessage(1002);
				} else {
					et_title.setTextColor(getResources().getColor(R.color.text_hint_color));
				}
			}

		});

		// Same coloring as the title watcher, but only the next button is re-checked, since the
		// counter tracks the title alone.
		et_reason.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				et_reason.setTextColor(getResources().getColor(R.color.orderstate_bg));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				if (!TextUtils.isEmpty(str)) {
					handler.sendEmptyMessage(1001);
				} else {
					et_reason.setTextColor(getResources().getColor(R.color.text_hint_color));
				}
			}

		});

	}

	/**
	 * Message 1001 re-checks whether the next button may be used; message 1002 recomputes the
	 * title's remaining-character count. Other codes are ignored.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				String title = et_title.getText().toString().trim();
				String reason = et_reason.getText().toString().trim();
				String start_date = tv_start_date.getText().toString().trim();
				String stop_date = tv_stop_date.getText().toString().trim();

				// The five required inputs are the title, the reason, both date texts and the
				// cover path; setSelected gives the visual state and setClickable controls whether
				// taps reach onClick.
				if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(reason)
						&& !TextUtils.isEmpty(start_date)
						&& !TextUtils.isEmpty(stop_date)
						&& !TextUtils.isEmpty(imagePath)) {
					tv_next.setSelected(true);
					tv_next.setClickable(true);
				} else {
					tv_next.setSelected(false);
					tv_next.setClickable(false);
				}
				break;
			case 1002:
				// Counted on the trimmed title, so "  Beach trip  " (10 characters after trimming)
				// shows 50 - 10 = 40.
				int num = 50 - et_title.getText().toString().trim().length();
				tv_remaining.setText("还剩" + num + "字");
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.next:
			next();
			break;
		// Request code 0; its result sets the start date and clears the stop date.
		case R.id.ly_start_date:
			Intent start_intent = new Intent(AtravelActivity.this,
					SelectDateActivity.class);
			start_intent.putExtra("title", "选择出发日期");
			start_intent.putExtra("type", 0);
			startActivityForResult(start_intent, 0);
			break;
		case R.id.ly_stop_date:
			// The stop date depends on the start date, which is handed to the picker as the "date"
			// extra.
			if (startDate == null) {
				Toast.makeText(this, "请先选择出发日期", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent stop_intent = new Intent(AtravelActivity.this,
					SelectDateActivity.class);
			stop_intent.putExtra("title", "选择截止日期");
			stop_intent.putExtra("type", 1);
			stop_intent.putExtra("date", startDate);
			startActivityForResult(stop_intent, 1);
			break;
		case R.id.add_cover_img:
			addCoverImage();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks the title, reason, start date, stop date and cover in that order; the first one
	 * missing shows its toast and nothing else happens. A logged-in user with a non-empty token is
	 * then required before the cover is uploaded or the edit is passed on.
	 */
	private void next() {
		final String title = et_title.getText().toString().trim();
		if (TextUtils.isEmpty(title)) {
			Toast.makeText(AtravelActivity.this, "标题不能为空", Toast.LENGTH_SHORT)
					.show();
		} else {
			final String reason = et_reason.getText().toString().trim();
			if (TextUtils.isEmpty(reason)) {
				Toast.makeText(AtravelActivity.this, "发起理由不能为空",
						Toast.LENGTH_SHORT).show();
			} else {
				final String start_date = tv_start_date.getText().toString()
						.trim();
				if (TextUtils.isEmpty(start_date)) {
					Toast.makeText(AtravelActivity.this, "请选择出发时间",
							Toast.LENGTH_SHORT).show();
				} else {
					final String stop_date = tv_stop_date.getText().toString()
							.trim();
					if (TextUtils.isEmpty(stop_date)) {
						Toast.makeText(AtravelActivity.this, "请选择报名截止时间",
								Toast.LENGTH_SHORT).show();
					} else {
						if (TextUtils.isEmpty(imagePath)) {
							Toast.makeText(AtravelActivity.this, "请上传封面图片",
									Toast.LENGTH_SHORT).show();
						} else {
							User user = LocalCache
									.getInstance(AtravelActivity.this)
									.getUserLoginInfo();
							String token = null;
							if (user != null) {
								token = user.getToken();
							}
							// With no user or an empty token the method ends here without any
							// message.
							if (!TextUtils.isEmpty(token)) {
								// A device file must be uploaded to get a URL; a remote cover
								// already has one.
								if (imagePathIsLocal) {
									File file = new File(imagePath);
									// A path whose file no longer exists on disk stops here with a
									// prompt to choose the image again.
									if (file == null || !file.exists()) {
										Toast.makeText(this, "图片路径为空，请重新上传图片",
												Toast.LENGTH_SHORT).show();
										return;
									}
									// The progress dialog cannot be dismissed by the user, so the
									// screen is blocked until onPostExecute receives the upload's
									// response string.
									UploadPicTask task = new UploadPicTask(
											token, imagePath, 640, 360) {

										private ProgressDialog dialog;

										protected void onPreExecute() {

											dialog = new ProgressDialog(
													AtravelActivity.this);
											dialog.setMessage("正在上传图片...");
											dialog.setCancelable(false);
											dialog.show();
										}

										protected void onPostExecute(
												String result) {
											dialog.dismiss();
											// A null response only closes the dialog, leaving the
											// user on this screen to try again.
											if (result != null) {
												try {
													JSONObject jsonObject = new JSONObject(
															result);
													// Success is recognized only by the presence of
													// "fileFieldStorageFileName"; its value is appended
													// to a fixed image host prefix to form the cover
													// URL, and a response without it shows its
													// "commonMessage" text instead.
													boolean results = jsonObject
															.has("fileFieldStorageFileName");
													SmartLog.i(TAG, result);
													if (results) {
														String imgUrl = jsonObject
																.optString(
																		"fileFieldStorageFileName",
																		"");
														// 提交编辑的说走就走的旅游
														Toast.makeText(
																AtravelActivity.this,
																"上传封面图片成功",
																Toast.LENGTH_SHORT)
																.show();
														Intent intent = new Intent(
																AtravelActivity.this,
																TravelInfoActivity.class);
														// An edit reuses the Play from the intent and waits
														// on request code 4 for the result that is forwarded
														// to this screen's caller; a new trip gets a fresh
														// Play and is started without expecting a result.
														if (type == 1) {
															intent.putExtra(
																	"type", 1);
															Atravel atravel = new Atravel();
															atravel.setTitle(title);
															atravel.setReason(reason);
															atravel.setStartDate(start_date);
															atravel.setStopDate(stop_date);
															atravel.setCoverImgUrl("https://image.travel-app.example/"
																	+ imgUrl);
															play.setAtravel(atravel);

															intent.putExtra(
																	"play", play);
															startActivityForResult(
																	intent, 4);
														} else {// 提交新增的说走就走的旅游
															play = new Play();
															Atravel atravel = new Atravel();
															atravel.setTitle(title);
															atravel.setReason(reason);
															atravel.setStartDate(start_date);
															atravel.setStopDate(stop_date);
															atravel.setCoverImgUrl("https://image.travel-app.example/"
																	+ imgUrl);
															play.setAtravel(atravel);

															intent.putExtra(
																	"play", play);
															startActivity(intent);
														}
													} else {
														String commonMessage = jsonObject
																.optString(
																		"commonMessage",
																		"");
														Toast.makeText(
																AtravelActivity.this,
																commonMessage,
																Toast.LENGTH_SHORT)
																.show();
													}
												} catch (JSONException e) {
													// A response that is not valid JSON is only logged,
													// and the user stays on this screen.
													SmartLog.w(TAG, "上传头像失败",
															e);
													e.printStackTrace();
												}
											}
										}

									};
									task.run();
								} else {
									// 提交编辑
									Intent intent = new Intent(
											AtravelActivity.this,
											TravelInfoActivity.class);
									// imagePathIsLocal is set to false only by the edit-mode
									// prefill in init, so play here is the Play from the intent
									// and imagePath is its stored head image.
									intent.putExtra("type", 1);
									Atravel atravel = new Atravel();
									atravel.setTitle(title);
									atravel.setReason(reason);
									atravel.setStartDate(start_date);
									atravel.setStopDate(stop_date);
									atravel.setCoverImgUrl(imagePath);
									play.setAtravel(atravel);
									intent.putExtra("play", play);
									startActivityForResult(intent, 4);
								}
							}
						}
					}
				}

			}

		}
	}

	/**
	 * 添加封面图片
	 */
	private void addCoverImage() {
		// In the handler below, position 0 of the item list opens the camera and position 1 opens
		// an image picker.
		AlertDialog.Builder builder = new AlertDialog.Builder(AtravelActivity.this);
		builder.setItems(R.array.upload_image_item,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intent = null;
							// getFile throws IOException when the directory or file cannot be
							// created; any exception here ends in the prompt to insert an SD card.
							try {
								intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(getFile()));
								startActivityForResult(intent, 2);
							} catch (Exception e) {
								Toast.makeText(AtravelActivity.this,
										"请插入sd卡后重试！", Toast.LENGTH_SHORT).show();
							}

							break;
						case 1:
							// Below KitKat the generic content chooser is filtered to images; from
							// KitKat on the media store's image list is opened. Both return under
							// request code 3 and are resolved to a file path the same way.
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
								intent = new Intent(
										Intent.ACTION_GET_CONTENT);
								intent.setType("image/*");
							} else {
								intent = new Intent(Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							}
							startActivityForResult(intent, 3);
							break;
						}
					}
				});
		builder.show();
	}

	/**
	 * Creates an empty photo file under the package-named folder on external storage and records
	 * its path in LocalCache before the camera writes to it.
	 */
	private File getFile() throws IOException {
		final String dir = Environment.getExternalStorageDirectory()
				.getAbsoluteFile() + File.separator + getPackageName();
		File directory = new File(dir);
		if (!directory.exists()) {
			directory.mkdirs();
		}
		// imagePath takes this path only when the camera returns a shot (read back from LocalCache,
		// which also outlives a recreated activity), so a cancelled shot leaves the cover as it was.
		String photoPath = dir + File.separator + getPhotoFileName();
		LocalCache.getInstance(AtravelActivity.this).saveImagePath(photoPath);
		final File mPhotoFile = new File(photoPath);
		// The timestamped name has one-second resolution, so two shots in the same second share
		// one file, which is reused rather than recreated.
		if (!mPhotoFile.exists())
			mPhotoFile.createNewFile();
		return mPhotoFile;
	}

	/**
	 * Returns the current cover path, which may be a device file or the Play's stored image path,
	 * depending on imagePathIsLocal.
	 */
	public String getPhotoPath() {
		return imagePath;
	}

	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		final java.util.Date date = new java.util.Date(System.currentTimeMillis());
		final SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers or camera shots are ignored, leaving the dates and cover as they were.
		if (resultCode == Activity.RESULT_OK) {
			// A new start date clears the stop date text, so the next button is disabled again
			// until a stop date is picked.
			if (requestCode == 0) {// 开始日期
				startDate = data.getStringExtra("date");
				if (startDate != null) {
					tv_start_date.setText(startDate);
					tv_stop_date.setText("");
					handler.sendEmptyMessage(1001);

					// In edit mode every TravelInfo of the Play gets the new start date and is
					// marked as shown; the same objects are put back in the same order.
					if (type == 1) {
						List<TravelInfo> travelInfos = new ArrayList<TravelInfo>();
						for (int i = 0; i < play.getTravelInfoList().size(); i++) {
							TravelInfo travelInfo = play.getTravelInfoList()
									.get(i);
							travelInfo.setDate(startDate);
							travelInfo.setDateShown(true);
							travelInfos.add(travelInfo);
						}
						play.getTravelInfoList().clear();
						play.getTravelInfoList().addAll(travelInfos);
					}
				}
			} else if (requestCode == 1) {// 截止日期
				stopDate = data.getStringExtra("date");
				if (stopDate != null) {
					tv_stop_date.setText(stopDate);
					handler.sendEmptyMessage(1001);
				}
			} else if (requestCode == 2) {
				// 拍照
				imagePath = LocalCache.getInstance(this).getImagePath();
				if (!TextUtils.isEmpty(imagePath)) {
					// The image is decoded at reduced size and turned upright from its EXIF
					// orientation for display; the path is kept and marked local even when no
					// preview could be decoded.
					Bitmap bitmap = rotateBitmapByDegree(
							decodeBitmap(imagePath),
							getBitmapDegree(imagePath));
					if (bitmap != null) {
						iv_cover.setImageBitmap(bitmap);
						imagePathIsLocal = true;
						handler.sendEmptyMessage(1001);
					}
					imagePathIsLocal = true;
					handler.sendEmptyMessage(1001);
				}
			} else if (requestCode == 3) {
				Uri uri = data.getData();// 取得选中图片的uri
				if (uri != null) {
					// Android手机上获取的图片真实路径
					String[] filePathColumns = { MediaStore.Images.Media.DATA };
					// Resolves the picked Uri to a file path through the DATA column; a null
					// cursor aborts with a prompt, an empty one or one without the column gives no
					// path.
					Cursor c = getContentResolver().query(uri, filePathColumns,
							null, null, null);
					if (c == null) {
						Toast.makeText(this, "图片路径为空，请重新上传本地图片",
								Toast.LENGTH_SHORT).show();
						return;
					}
					boolean hasRow = c.moveToFirst();
					int columnIndex = c.getColumnIndex(filePathColumns[0]);
					imagePath = hasRow && columnIndex != -1 ? c.getString(columnIndex) : null;
					c.close();
					if (!TextUtils.isEmpty(imagePath)) {
						Bitmap bitmap = rotateBitmapByDegree(
								decodeBitmap(imagePath),
								getBitmapDegree(imagePath));
						if (bitmap != null) {
							iv_cover.setImageBitmap(bitmap);
							imagePathIsLocal = true;
							handler.sendEmptyMessage(1001);
						}
						imagePathIsLocal = true;
						handler.sendEmptyMessage(1001);
					}
				}
			} else if (requestCode == 4) {
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		}
	}

	/**
	 * 读取图片属性：旋转的角度
	 * 
	 * @param path
	 *            图片绝对路径
	 * @return degree旋转的角度
	 */
	private int getBitmapDegree(String path) {
		// Any orientation other than the three rotations (normal, flips, transposes, missing tag)
		// gives 0, as does a file whose EXIF data cannot be read.
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 旋转图片
	 * 
	 * @param bm
	 *            原图片
	 * @param degree
	 *            旋转角度
	 * @return 新的图片
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		// An image that could not be decoded gives null. If the rotated copy cannot be allocated,
		// the original bitmap is returned unrotated; the original is recycled only when a new
		// bitmap replaced it.
		if (bm == null) {
			return null;
		}
		Bitmap returnBm = null;
		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		matrix.setRotate(degree);
		try {
			// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm
					.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		if (returnBm == null) {
			returnBm = bm;
		}
		// The original is recycled only when a separate rotated copy exists, because otherwise it
		// is the bitmap being returned for display.
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}

	/**
	 * 压缩图片
	 * 
	 * @param path
	 *            原大图片的路径
	 * @return 按比例缩小后的图片
	 */
	private Bitmap decodeBitmap(String path) {
		// 只用来读取图片的信息
		BitmapFactory.Options op = new BitmapFactory.Options();
		// The first decode reads only the width and height, without allocating pixels.
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, op);
		// For example, a 3000×4000 photo on a 1080-pixel-wide screen gives wRatio ceil(2.78) = 3
		// and hRatio ceil(9.85) = 10.
		int wRatio = (int) Math.ceil(op.outWidth * 1f / dm.widthPixels); /* 计算宽度比例 */
		int hRatio = (int) Math.ceil(op.outHeight * 1f / 406); /* 计算高度比例 */

		// Subsampling happens only when both ratios exceed 1, and then uses the larger, so the
		// example above decodes with inSampleSize 10; an 800×4000 image on the same screen gives
		// wRatio 1 and is decoded at full size.
		if (wRatio > 1 && hRatio > 1) {
			if (wRatio > hRatio) {
				op.inSampleSize = wRatio;
			} else {
				op.inSampleSize = hRatio;
			}
		}
		op.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, op);
	}
}
