/*
 * Form screen for creating or editing a non-joinable activity. init fills the fields from a Play
 * extra when type is 1, onClick sends taps to date picking, cover selection, preview or release,
 * and onActivityResult writes picked dates and images back into the form. A chosen cover is
 * decoded, rotated by its EXIF orientation and shown, then uploaded through the handler's 1001
 * message, which stores the returned URL in imageUrlPath. release needs that URL and every text
 * field, posts a JSON payload through BaseTask, and on a create success records productguid and
 * isCreated so later taps update instead of create.
 */
package com.android.yiqiwan.paly.atravel.activity;

import android.annotation.SuppressLint;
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
import android.os.Environment;
import android.os.Handler;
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
import com.android.general.data.entity.Play;
import com.android.general.data.entity.User;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;
import com.android.yiqiwan.YQWApplication;
import com.android.yiqiwan.personalcenter.task.UploadPicTask;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.util.SmartLog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AwatchActivity extends BaseActivity {

	private TextView tv_determine_release, tv_remaining;
	private TextView tv_start_date;
	private EditText et_title, et_reason, et_days_trip, et_destination;
	private ImageView iv_cover;
	private DisplayMetrics dm;
	private long lastClickTime;
	private String startDate;
	/**
	 * Local file of the chosen cover. getFile sets it for camera shots and the gallery query sets
	 * it for picks; the 1001 upload sends this file, not the rotated bitmap on screen.
	 */
	private String imagePath;
	private String token;
	/**
	 * Remote cover URL. It comes from the Play's head image when editing or from a successful
	 * upload, and release refuses to send without it.
	 */
	private String imageUrlPath;
	private Play play;
	private String productguid;
	private boolean isCreated;
	private String easemob_group;
	/**
	 * Intent extra "type", -1 when absent. A value of 1 means editing an existing Play. After a
	 * successful release it also decides between returning RESULT_OK and opening the success
	 * screen.
	 */
	private int type;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_awatch);
		// Screen metrics kept for decodeBitmap, which scales decoded images against
		// dm.widthPixels.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	@Override
	public void init() {
		// With no logged-in user, token stays null; release then returns silently and uploads run
		// without a token.
		User user = LocalCache.getInstance(this).getUserLoginInfo();
		if (user != null) {
			token = user.getToken();
		}
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.ly_start_date).setOnClickListener(this);
		findViewById(R.id.preview).setOnClickListener(this);
		tv_determine_release = (TextView) findViewById(R.id.determine_release);
		tv_determine_release.setOnClickListener(this);
		tv_remaining = (TextView) findViewById(R.id.input_prompt);
		// Initial counter for a 50-character title. Handler message 1002 recomputes it whenever
		// the title is non-empty.
		tv_remaining.setText("还剩50字");

		tv_start_date = (TextView) findViewById(R.id.tv_start_date);
		et_title = (EditText) findViewById(R.id.title);
		et_reason = (EditText) findViewById(R.id.reason);
		et_days_trip = (EditText) findViewById(R.id.days_trip);
		et_destination = (EditText) findViewById(R.id.destination);

		iv_cover = (ImageView) findViewById(R.id.add_cover_img);
		iv_cover.setOnClickListener(this);

		type = getIntent().getIntExtra("type", -1);
		/** 编辑状态赋值 **/
		if (type == 1) {
			play = (Play) getIntent().getSerializableExtra("play");
			productguid = getIntent().getStringExtra("productguid");
			// With no "play" extra the method returns here, before the title and reason
			// TextWatchers are attached. isCreated also stays false, so saving would create a new
			// activity.
			if (play == null) {
				return;
			}
			et_title.setText(play.getTitle());
			et_reason.setText(play.getReason());
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			// The Play's start date is rebuilt from its millisecond value and formatted as
			// yyyy-MM-dd. release later reads that text back from tv_start_date as start_date.
			Date start_date = new Date(play.getStart_date().getTime());
			startDate = format.format(start_date);
			tv_start_date.setText(startDate);
			imageUrlPath = play.getHead_image();
			// Days is an int on Play; appending "" turns it into text for the EditText.
			et_days_trip.setText(play.getDays() + "");
			et_destination.setText(play.getDestination());
			YQWApplication.displayUriImage(imageUrlPath, iv_cover,
					R.drawable.play_nomal);
			tv_determine_release.setText("完成编辑");
			// isCreated == true makes later saves go to updateNonJoinableActivity. It is also set
			// after the first successful create, so a second tap updates instead of creating a
			// duplicate.
			isCreated = true;
		}

		/** 编辑监听 **/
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
				// A non-empty title posts 1002 to refresh the remaining-count label. An empty one
				// only restores the hint color, so the label keeps its last count.
				String str = s.toString();
				if (!TextUtils.isEmpty(str)) {
					handler.sendEmptyMessage(1002);
				} else {
					et_title.setTextColor(getResources().getColor(R.color.text_hint_color));
				}
			}
		});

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
				if (TextUtils.isEmpty(str)) {
					et_reason.setTextColor(getResources().getColor(R.color.text_hint_color));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.ly_start_date:
			Intent intent = new Intent(AwatchActivity.this, SelectDateActivity.class);
			intent.putExtra("title", "选择出发日期");
			// 0代表开始时间
			intent.putExtra("type", 0);
			// Request code 0 comes back with a "date" extra, which onActivityResult copies into
			// startDate and tv_start_date.
			startActivityForResult(intent, 0);
			break;
		case R.id.add_cover_img:
			addCoverImage();
			break;
		case R.id.preview:
			// Preview and release share lastClickTime, so any second tap on either button within 2000
			// ms is rejected.
			if ((System.currentTimeMillis() - lastClickTime) < 2000) {
				Toast.makeText(this, "您已经点击过了", Toast.LENGTH_SHORT).show();
				return;
			} else {
				lastClickTime = System.currentTimeMillis();
			}
			// Preview calls release with types 0 and preview flag 1. Release calls it with types 1
			// and flag 0. The function name depends only on whether this screen has already
			// created or loaded an activity.
			if (!isCreated) {
				release("createNonJoinableActivity", 0, 1);
			} else {
				release("updateNonJoinableActivity", 0, 1);
			}
			break;
		case R.id.determine_release:
			if ((System.currentTimeMillis() - lastClickTime) < 2000) {
				Toast.makeText(this, "您已经点击过了", Toast.LENGTH_SHORT).show();
				return;
			} else {
				lastClickTime = System.currentTimeMillis();
			}
			if (!isCreated) {
				release("createNonJoinableActivity", 1, 0);
			} else {
				release("updateNonJoinableActivity", 1, 0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 点击预览确定发布操作
	 * 
	 * @param func
	 *            实现的方法
	 * @param types
	 *            type等于0是预览，不等于0时要针对不同的情况判断
	 */
	private void release(final String func, final int types, final int preview) {
		// Checks run in order: title, reason, start date, days, destination, cover URL, token. The
		// first failure stops the send; each one shows a toast except the missing token, which
		// returns silently.
		final String title = et_title.getText().toString().trim();
		if (TextUtils.isEmpty(title)) {
			Toast.makeText(this, "标题不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		final String reason = et_reason.getText().toString().trim();
		if (TextUtils.isEmpty(reason)) {
			Toast.makeText(this, "发起理由不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		String start_date = tv_start_date.getText().toString().trim();
		if (TextUtils.isEmpty(start_date)) {
			Toast.makeText(this, "请选择出发时间", Toast.LENGTH_SHORT).show();
			return;
		}
		String days_trip = et_days_trip.getText().toString().trim();
		if (TextUtils.isEmpty(days_trip)) {
			Toast.makeText(this, "请填写行程天数", Toast.LENGTH_SHORT).show();
			return;
		}
		String destination = et_destination.getText().toString().trim();
		if (TextUtils.isEmpty(destination)) {
			Toast.makeText(this, "请填写目的地", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(imageUrlPath)) {
			Toast.makeText(this, "请上传封面图片", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(token)) {
			return;
		}
		// Days is sent as the typed string, not as a number. The preview flag tells the server
		// whether this save is a preview.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("title", title);
			jsonObject.put("reason", reason);
			jsonObject.put("image_url", imageUrlPath);
			jsonObject.put("destination", destination);
			jsonObject.put("start_date", start_date);
			jsonObject.put("days", days_trip);
			jsonObject.put("preview", preview);
			// 判断发起玩儿还是修改玩儿
			if (func.equals("updateNonJoinableActivity")) {
				// An update must name its activity. Without productguid nothing is sent.
				if(TextUtils.isEmpty(productguid)){
					return;
				}
				jsonObject.put("activity_guid", productguid);
			}
		} catch (JSONException e) {
			SmartLog.w(TAG, "发起围观活动失败", e);
			e.printStackTrace();
		}
		// BaseTask carries the token, the server function name and the payload. onPostExecute
		// ignores a null result, treats code 0 as success, and otherwise toasts codeDesc, which
		// falls back to an empty string.
		new BaseTask(this, token, func, jsonObject) {
			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int error_code = jsonObject.optInt("code", -1);
						String error_message = jsonObject.optString(
								"codeDesc", "");
						if (error_code == 0) {
							if (func.equals("createNonJoinableActivity")) {
								// Only create responses are read for the new activity's guid and
								// chat group. Setting isCreated here makes the next preview or
								// release tap send an update.
								productguid = jsonObject.optString("activity_guid", "");
								easemob_group = jsonObject.optString("easemob_group", "");
								isCreated = true;
							}
							// types 0 opens the web preview for productguid. Otherwise, editing
							// (type 1) returns RESULT_OK to the caller and closes, while a new
							// activity opens the success screen with the group and guid.
							if (types == 0) {
								// 预览
								Intent intent = new Intent(AwatchActivity.this, PreviewWebActivity.class);
								intent.putExtra("productGuid", productguid);
								startActivity(intent);
							} else {
								if(type == 1){
									Intent intent = new Intent();
									setResult(RESULT_OK, intent);
									finish();
								}else{
									// 发布
									Intent intent = new Intent(AwatchActivity.this, OrganizationalSuccessActivity.class);
									intent.putExtra("easemob_group",easemob_group);
									intent.putExtra("product_guid",productguid);
									startActivity(intent);
								}
							}
						} else {
							Toast.makeText(AwatchActivity.this, error_message,
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						SmartLog.w(TAG, "发起围观活动失败", e);
					}
				}
			};
		}.run();
	}

	/**
	 * 添加封面图片
	 */
	private void addCoverImage() {
		// Item 0 shoots a photo with the camera into the file from getFile under request code 2.
		// Item 1 picks from the gallery under request code 3. Any exception while preparing the
		// camera file shows the insert-SD-card toast.
		new AlertDialog.Builder(this).setItems(R.array.upload_image_item,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							try {
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(getFile()));
								startActivityForResult(intent, 2);
							} catch (Exception e) {
								Toast.makeText(AwatchActivity.this,
										"请插入sd卡后重试！", Toast.LENGTH_SHORT).show();
							}
							break;
						case 1:
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setType("image/*");
							startActivityForResult(intent, 3);
							break;
						}
					}
				}).show();
	}

	private File getFile() throws IOException {
		// 获取文件路径
		String parentPath = Environment.getExternalStorageDirectory()
				.getAbsoluteFile() + File.separator + this.getPackageName();
		File parent = new File(parentPath);
		if (!parent.exists()) {
			parent.mkdirs();
		}
		imagePath = parentPath + File.separator + getPhotoFileName();

		// The path is also saved in LocalCache because request code 2 reads it from there, not
		// from this field.
		LocalCache.getInstance(this).saveImagePath(imagePath);

		File mPhotoFile = new File(imagePath);
		// createNewFile only runs when the file is missing. Two shots in the same second share a
		// timestamped name and reuse one file.
		if (!mPhotoFile.exists()) {
			mPhotoFile.createNewFile();
		}
		return mPhotoFile;
	}

	public String getPhotoPath() {
		return imagePath;
	}

	/**
	 * 根据系统时间、前缀、后缀产生一个文件名
	 */
	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted 'IMG' is literal text, so names look like IMG_ followed by yyyyMMdd_HHmmss
		// and then ".jpg".
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; a cancelled picker or camera leaves the form as it was.
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {
				startDate = data.getStringExtra("date");
				if (startDate != null) {
					tv_start_date.setText(startDate);
				}
			} else if (requestCode == 2) {
				// The path getFile() kept in LocalCache, which outlives a recreated activity.
				imagePath = LocalCache.getInstance(this).getImagePath();
				if (!TextUtils.isEmpty(imagePath)) {
					Bitmap bitmap = decodeBitmap(imagePath);
					int degree = getBitmapDegree(imagePath);
					// A failed decode gives null here, so neither the preview nor the upload runs
					// for that image.
					bitmap = rotateBitmapByDegree(bitmap, degree);
					if (bitmap != null) {
						iv_cover.setImageBitmap(bitmap);
						handler.sendEmptyMessage(1001);
					}
				}
			} else if (requestCode == 3) {
				Uri uri = data.getData();
				if (uri != null) {
					// Resolves the picked content Uri to a filesystem path through the MediaStore
					// DATA column. The later decode and the upload both need a file path; an empty
					// cursor or one without the column gives none.
					String[] filePathColumns = { MediaStore.Images.Media.DATA };
					Cursor c = this.getContentResolver().query(uri,
							filePathColumns, null, null, null);
					if (c == null) {
						Toast.makeText(this, "图片路径为空，请重新上传本地图片", Toast.LENGTH_SHORT).show();
						return;
					}
					boolean hasRow = c.moveToFirst();
					int columnIndex = c.getColumnIndex(filePathColumns[0]);
					imagePath = hasRow && columnIndex != -1 ? c.getString(columnIndex) : null;
					c.close();
					if (!TextUtils.isEmpty(imagePath)) {
						Bitmap bitmap = decodeBitmap(imagePath);
						int degree = getBitmapDegree(imagePath);
						bitmap = rotateBitmapByDegree(bitmap, degree);
						if (bitmap != null) {
							iv_cover.setImageBitmap(bitmap);
							handler.sendEmptyMessage(1001);
						}
					}
				}
			} else if(requestCode == 4){
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}

	/**
	 * Runs on the thread that created the activity. Message 1001 uploads the current imagePath,
	 * and 1002 refreshes the title counter.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1001:
				// A non-cancelable ProgressDialog blocks the screen during the upload.
				// onPostExecute dismisses it whatever the result.
				new UploadPicTask(token, imagePath, 640, 360) {
					private ProgressDialog dialog;

					protected void onPreExecute() {
						dialog = new ProgressDialog(AwatchActivity.this);
						dialog.setMessage("正在上传图片...");
						dialog.setCancelable(false);
						dialog.show();
					};

					protected void onPostExecute(String result) {
						dialog.dismiss();
						if (result != null) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								// The response counts as a success when it has
								// fileFieldStorageFileName; that stored name goes after a fixed
								// image host to form imageUrlPath. Otherwise commonMessage is
								// shown, and imageUrlPath keeps its old value.
								boolean results = jsonObject
										.has("fileFieldStorageFileName");
								if (results) {
									imageUrlPath = "https://images.travel-app.example/"
											+ jsonObject.optString(
													"fileFieldStorageFileName",
													"");
									Toast.makeText(AwatchActivity.this,
											"上传封面图片成功", Toast.LENGTH_SHORT).show();
								} else {
									String commonMessage = jsonObject
											.optString("commonMessage",
													"");
									Toast.makeText(AwatchActivity.this,
											commonMessage, Toast.LENGTH_SHORT)
											.show();
								}
							} catch (JSONException e) {
								SmartLog.w(TAG, "上传头像失败", e);
								e.printStackTrace();
							}
						}
					};
				}.run();
				break;
			case 1002:
				// The count uses the trimmed title; for "abc  " the length is 3 and the label
				// reads 还剩47字.
				int num = 50 - et_title.getText().toString().trim().length();
				tv_remaining.setText("还剩" + num + "字");
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 读取图片属性：旋转的角度
	 * 
	 * @param path
	 *            图片绝对路径
	 * @return degree旋转的角度
	 */
	private int getBitmapDegree(String path) {
		// Only the three rotation tags map to 90, 180 or 270. Normal, mirrored or missing
		// orientation gives 0, and so does an unreadable file, since the IOException is caught.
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
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/** 
     * 将图片按照某个角度进行旋转 
     *  
     * @param bm 
     *            需要旋转的图片 
     * @param degree 
     *            旋转角度 
     * @return 旋转后的图片 
     */  
    public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
    	// A null input passes through as null, which callers use to skip display and upload.
    	if (bm == null) {
    		return null;
    	}
    	Bitmap returnBm = null;
        // 根据旋转角度，生成旋转矩阵  
        Matrix matrix = new Matrix();  
        matrix.setRotate(degree);  
        try {  
            // 将原始图片按照旋转矩阵进行旋转，并得到新的图片  
            returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);  
        } catch (OutOfMemoryError e) {  
        }  
        if (returnBm == null) {  
            returnBm = bm;  
        }  
        // The source is recycled only when a separate bitmap came back; this check keeps it alive
        // if createBitmap returned the same object.
        if (bm != returnBm) {  
            bm.recycle();  
        }  
        return returnBm;  
    }  
    
    /**
     * Decodes in two passes: first only the bounds, then the pixels with a sample size. Example: a
     * 4000x3000 photo on a screen 1080 px wide gives wRatio ceil(3.70)=4 and hRatio ceil(7.39)=8,
     * so it is decoded at 1/8. An 800x3000 image has wRatio 1 and is decoded at full size, because
     * sampling needs both ratios above 1.
     */
    private Bitmap decodeBitmap(String path){
        BitmapFactory.Options op = new BitmapFactory.Options();
     // inJustDecodeBounds如果设置为true,仅仅返回图片实际的宽和高,宽和高是赋值给opts.outWidth,opts.outHeight;
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, op); // 获取尺寸信息
     // 获取比例大小
        int wRatio = (int) Math.ceil(op.outWidth / (float) dm.widthPixels);
        int hRatio = (int) Math.ceil(op.outHeight / 406f);
        // 如果超出指定大小，则缩小相应的比例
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
