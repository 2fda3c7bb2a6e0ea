/*
 * Drives a form for creating a play, or for editing one passed in when the launching intent's
 * "type" extra is 1. init fills the form either from the passed Play or from defaults. Each
 * tappable row starts a sub-screen, and its answer comes back through onActivityResult into shared
 * fields such as play, travelInfoList, strNumber, strPlayerSay and choose. A camera or album pick
 * is decoded as a check, then a handler message triggers upImage, which uploads the file and keeps
 * the returned remote address in strPicPath. Preview and release both run judgeContentNull first,
 * then send one JSON object through BaseTask's "updateActivityV2" call with an "operation" of
 * "prview" or "create".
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.Atravel;
import com.android.general.data.entity.Play;
import com.android.general.data.entity.Price;
import com.android.general.data.entity.TravelInfo;
import com.android.general.data.entity.User;
import com.android.yiqiwan.R;
import com.android.yiqiwan.YQWApplication;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.activity.OperationSuccessActivity;
import com.android.yiqiwan.personalcenter.task.UploadPicTask;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.util.SmartLog;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建玩法界面
 * 
 */
public class NewCreatPlayActivity extends BaseActivity {

	/**
	 * PRICE and FREE are the values of choose and are sent as they are as "pay_type": 0 for a
	 * priced play, 1 for a free one.
	 */
	private static final int PRICE = 0;
	/**
	 * END_TIME is a request code for the end-date picker; it equals FREE in value but is only ever
	 * compared with requestCode.
	 */
	private static final int END_TIME = 1;
	private RelativeLayout rl_free;
	private RelativeLayout rl_price;
	private RelativeLayout rl_limite;
	private RelativeLayout rl_playersay;// 店主说
	private LinearLayout ll_startTime;
	private LinearLayout ll_endTime;
	private LinearLayout ll_back;
	private LinearLayout ll_playContent;
	private EditText et_title;
	private EditText et_city;// 城市
	private EditText et_cityDetail;// 集合地点详情
	private EditText et_timeDetail;// 时间详情
	private TextView tv_startTime;// 开始时间
	private TextView tv_endTime;// 结束时间
	/**
	 * Screen size, filled in setContentView; decodeBitmap reads its width, so setContentView must
	 * run before any image is decoded.
	 */
	private DisplayMetrics dm;
	private ImageView iv_cover;// 封面图片
	private TextView tv_playersay;// 店主说
	private TextView tv_preview;// 预览
	private TextView tv_release;// 发布
	private TextView tv_title;// 标题
	private TextView tv_titleHint;// 标题提示
	private TextView tv_number;// 报名限制人数
	private TextView tv_playContentState;
	private ImageView iv_free;
	private ImageView iv_price;
	/**
	 * Reused for every sub-screen launch in onClick; each case builds a fresh Intent into it.
	 */
	private Intent intent;
	private Atravel atravel;
	private SimpleDateFormat format;
	/**
	 * True when imagePath points to a local file that still needs uploading; upImage does nothing
	 * while it is false. Edit mode clears it because the cover is already a remote address, and
	 * each new pick sets it again before the upload message.
	 */
	private boolean imagePathIsLocal = true;
	/**
	 * Which pay mode is selected; it switches to PRICE only after SetPriceActivity returns
	 * RESULT_OK, and back to FREE on a tap of the free row.
	 */
	private int choose = PRICE;
	/**
	 * The play being edited or built; in create mode it is a fresh Play whose packages and Atravel
	 * are filled only through the price screen.
	 */
	private Play play;
	private String activity_guid;// 上传套餐后返回的活动guid
	private String imagePath;// 上传到服务器获取图片的路径，本地的路径

	private String strStartDate;// 开始日期
	private String strEndDate;// 结束日期
	/**
	 * Remote address of the cover image; judgeContentNull blocks preview and release while it is
	 * empty, and it is sent as "image_url".
	 */
	private String strPicPath = "";
	private String strPlayerSay = "";
	/**
	 * Member limit as text; "-1" means no limit, and an empty string is left as it is by
	 * judgeContentNull.
	 */
	private String strNumber = "";
	private List<TravelInfo> travelInfoList;

	/**
	 * Set when a release request goes out and cleared in its callback, so a second tap on release
	 * in between only shows a toast.
	 */
	private boolean isReleasing = false;

	/**
	 * 1 means edit mode; any other value, including the -1 default when the extra is missing,
	 * means create.
	 */
	private int type;

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult.
	 */
	private static final int START_TIME = 0;

	private static final int FREE = 1;
	private static final int PHONE_IMG = 2;
	private static final int ALBUM_IMG = 3;
	private static final int SET_PRICE = 5;
	private static final int LIMITE = 6;
	private static final int PLAYER_SAY = 7;
	private static final int PLAYCONTENT = 8;

	/**
	 * Runs upImage from the main thread's queue after onActivityResult has returned; 1002 is the
	 * only message handled, and it is sent only after a picked image decodes.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1002:
				upImage();
				break;
			}
		};
	};

	public void setContentView() {
		setContentView(R.layout.activity_new_creat_play);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	/**
	 * Looks up all views, registers this activity as the click listener, then branches on the
	 * intent's "type". In edit mode every field comes from the Play extra, which must be present
	 * or the title call throws. In create mode the dates default to today and six months ahead,
	 * and the play is free.
	 */
	public void init() {
		et_title = (EditText) findViewById(R.id.et_new_creat_play_title);
		et_title.addTextChangedListener(new MyTitleListener());
		tv_titleHint = (TextView) findViewById(R.id.tv_new_creat_play_titlehint);
		iv_cover = (ImageView) findViewById(R.id.iv_new_creat_play_cover);
		ll_startTime = (LinearLayout) findViewById(R.id.ll_new_creat_play_startTime);
		ll_endTime = (LinearLayout) findViewById(R.id.ll_new_creat_play_endTime);
		tv_startTime = (TextView) findViewById(R.id.tv_new_creat_play_startTime);
		tv_endTime = (TextView) findViewById(R.id.tv_new_creat_play_endTime);
		iv_free = (ImageView) findViewById(R.id.iv_new_creat_play_free);
		iv_price = (ImageView) findViewById(R.id.iv_new_creat_play_price);
		rl_free = (RelativeLayout) findViewById(R.id.rl_new_creat_play_free);
		rl_price = (RelativeLayout) findViewById(R.id.rl_new_creat_play_price);
		rl_limite = (RelativeLayout) findViewById(R.id.rl_new_creat_play_limite);
		tv_title = (TextView) findViewById(R.id.tv_new_creat_play_title);
		tv_number = (TextView) findViewById(R.id.tv_new_creat_play_number);
		rl_playersay = (RelativeLayout) findViewById(R.id.rl_new_creat_play_playersay);
		tv_preview = (TextView) findViewById(R.id.tv_new_creat_play_preview);
		et_city = (EditText) findViewById(R.id.et_new_creat_play_city);
		tv_playersay = (TextView) findViewById(R.id.tv_new_creat_play_playersay);
		ll_playContent = (LinearLayout) findViewById(R.id.ll_new_creat_play_playcontent);
		et_cityDetail = (EditText) findViewById(R.id.et_new_creat_play_citydetail);
		et_timeDetail = (EditText) findViewById(R.id.et_new_creat_play_timedetail);
		tv_playContentState = (TextView) findViewById(R.id.tv_new_creat_play_playcontentstate);
		tv_release = (TextView) findViewById(R.id.tv_new_creat_play_release);

		ll_back = (LinearLayout) findViewById(R.id.back);

		ll_back.setOnClickListener(this);
		tv_preview.setOnClickListener(this);
		rl_playersay.setOnClickListener(this);
		iv_cover.setOnClickListener(this);
		ll_startTime.setOnClickListener(this);
		ll_endTime.setOnClickListener(this);
		rl_free.setOnClickListener(this);
		rl_price.setOnClickListener(this);
		rl_limite.setOnClickListener(this);
		ll_playContent.setOnClickListener(this);
		tv_release.setOnClickListener(this);

		format = new SimpleDateFormat("yyyy-MM-dd");

		type = getIntent().getIntExtra("type", -1);
		if (type == 1) {
			tv_title.setText("编辑玩法");
			tv_release.setText("完成编辑");
			play = (Play) getIntent().getSerializableExtra("play");
			et_title.setText(play.getTitle());
			// A missing date leaves strStartDate null, so the label gets null and judgeContentNull
			// rejects it until a date is picked.
			if (play.getStart_date() != null) {
				Date start_date = new Date(play.getStart_date().getTime());
				strStartDate = format.format(start_date);
			}
			tv_startTime.setText(strStartDate);
			if (play.getEnd_date() != null) {
				Date stop_date = new Date(play.getEnd_date().getTime());
				strEndDate = format.format(stop_date);
			}
			tv_endTime.setText(strEndDate);
			strPicPath = play.getHead_image();
			// buy_max_number -1 stands for no limit and is shown as "不限"; judgeContentNull later
			// turns that non-numeric label back into "-1".
			strNumber = String.valueOf(play.getBuy_max_number());
			if (strNumber.equals("-1")) {
				tv_number.setText("不限");
			} else {
				tv_number.setText(strNumber);
			}
			if (!TextUtils.isEmpty(play.getStart_city())) {
				et_city.setText(play.getStart_city());
			}
			if (!TextUtils.isEmpty(play.getStart_address())) {
				et_cityDetail.setText(play.getStart_address());
			}
			if (!TextUtils.isEmpty(play.getFrequency())) {
				et_timeDetail.setText(play.getFrequency());
			}

			strPlayerSay = play.getShopkeeper_desc();
			if (!TextUtils.isEmpty(strPlayerSay)) {
				tv_playersay.setText("已填写");
			}

			YQWApplication.displayUriImage(strPicPath, iv_cover,
					R.drawable.add_cover_img);

			travelInfoList = play.getTravelInfoList();
			if (travelInfoList != null && travelInfoList.size() != 0) {
				tv_playContentState.setText("已填写");
				tv_playContentState.setTextColor(getResources().getColor(
						R.color.sky_blue));
			} else {
				tv_playContentState.setText("未填写");
				tv_playContentState.setTextColor(getResources().getColor(
						R.color.title_grey));
			}

			imagePathIsLocal = false;

			// 价格
			if (play.getPay_type() == 0) {
				iv_price.setVisibility(View.VISIBLE);
				iv_free.setVisibility(View.GONE);
				choose = PRICE;
			} else {
				choose = FREE;
				iv_price.setVisibility(View.GONE);
				iv_free.setVisibility(View.VISIBLE);
			}

		} else {

			choose = FREE;

			// 设置开始时间为当前日期，结束时间为开始时间的后半年
			strStartDate = format.format(new Date(System.currentTimeMillis()));
			strEndDate = getHalfYearEndTime();
			tv_startTime.setText(strStartDate);
			tv_endTime.setText(strEndDate);

			iv_price.setVisibility(View.GONE);
			iv_free.setVisibility(View.VISIBLE);

			// 创建玩法实体
			play = new Play();

		}
	}

	/**
	 * Each row starts a sub-screen with its own request code. Release is refused with a toast
	 * while isReleasing is set; preview never checks it.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_new_creat_play_preview:
			preview("prview");
			break;
		case R.id.iv_new_creat_play_cover:
			addCoverImage();
			break;
		case R.id.ll_new_creat_play_startTime:
			intent = new Intent(this, SelectDateActivity.class);
			intent.putExtra("title", "选择开始日期");
			intent.putExtra("type", 0);
			startActivityForResult(intent, START_TIME);
			break;
		case R.id.ll_new_creat_play_endTime:
			// The end picker needs a start date to count from, and edit mode can lack one when the
			// play had none.
			if (strStartDate == null) {
				Toast.makeText(this, "请先选择开始日期", Toast.LENGTH_SHORT).show();
				break;
			}

			intent = new Intent(this, SelectDateActivity.class);
			intent.putExtra("title", "选择截止日期");
			// SelectDateActivity's type 2 takes a day from the given date on (its type 1, one up to it).
			intent.putExtra("type", 2);
			intent.putExtra("date", strStartDate);
			startActivityForResult(intent, END_TIME);
			break;
		case R.id.ll_new_creat_play_playcontent:
			intent = new Intent(this, PlayContentActivity.class);
			// PlayContentActivity gets type 1 with the current list to edit it, or type 0 to start
			// empty.
			if (travelInfoList != null && travelInfoList.size() > 0) {
				intent.putExtra("type", 1);
				intent.putExtra("list", (Serializable) travelInfoList);
			} else {
				intent.putExtra("type", 0);
			}
			startActivityForResult(intent, PLAYCONTENT);
			break;
		case R.id.rl_new_creat_play_free:
			// Only the selection changes; packages already set stay on the play, but a free play
			// sends "packages" as an empty string.
			iv_price.setVisibility(View.GONE);
			iv_free.setVisibility(View.VISIBLE);
			choose = FREE;
			break;
		case R.id.rl_new_creat_play_price:
			// SetPriceActivity edits the price list of the play's Atravel.
			if (play.getAtravel() == null) {
				play.setAtravel(new Atravel());
				play.getAtravel().setPriceList(play.getPackages());
			}
			intent = new Intent(this, SetPriceActivity.class);
			intent.putExtra("play", play);
			startActivityForResult(intent, SET_PRICE);
			break;
		case R.id.rl_new_creat_play_playersay:
			intent = new Intent(this, PlayerSayActivity.class);
			intent.putExtra("content", strPlayerSay);
			startActivityForResult(intent, PLAYER_SAY);
			break;
		case R.id.rl_new_creat_play_limite:
			intent = new Intent(this, OrganizatioLlimitActivity.class);
			intent.putExtra("strNumber", strNumber);
			startActivityForResult(intent, LIMITE);
			break;
		case R.id.tv_new_creat_play_release:
			if (!isReleasing) {
				preview("create");
			} else {
				Toast.makeText(this, "正在上传数据请稍等", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Checks fields in a fixed order and toasts the first one missing, so the user fixes them one
	 * at a time. Dates are read from the labels, not from strStartDate or strEndDate, so the
	 * placeholder shown after a new start date fails the end check. It also rewrites strNumber to
	 * "-1" when the limit label is not all digits, such as "不限".
	 */
	private boolean judgeContentNull() {
		if (TextUtils.isEmpty(et_title.getText().toString().trim())) {
			Toast.makeText(this, "请输入标题!", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (TextUtils.isEmpty(et_city.getText().toString().trim())) {
			Toast.makeText(this, "请输入城市!", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (TextUtils.isEmpty(strPicPath)) {
			Toast.makeText(this, "请上传图片!", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!isValidDate(tv_startTime.getText().toString())) {
			Toast.makeText(this, "请设置开始时间!", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!isValidDate(tv_endTime.getText().toString())) {
			Toast.makeText(this, "请设置结束时间!", Toast.LENGTH_SHORT).show();
			return false;
		}
		// The pattern also matches an empty label, so an empty label keeps strNumber unchanged.
		if (!isNumeric(tv_number.getText().toString())) {
			strNumber = "-1";
		}
		// An empty or missing content list blocks sending; getDescription_jsonArray relies on this
		// to get a non-null list.
		if (travelInfoList != null && travelInfoList.size() > 0) {
		} else {
			Toast.makeText(this, "请填写玩法的主要内容!", Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	/**
	 * 判断是否为数字，即已设置限制人数
	 * 
	 * @param str
	 * @return
	 */
	private boolean isNumeric(String str) {
		// Matches the whole string, so "12" passes, "-1" and "不限" fail, and "" passes because *
		// allows zero digits.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	/**
	 * Sends only when judgeContentNull passes; "prview" and "create" are the operation names the
	 * server callback compares against.
	 */
	private void preview(String oper) {
		if (judgeContentNull()) {
			preview_And_determine_release(oper);
		}
	}

	private void addCoverImage() {

		// Item 0 launches the camera, writing to the file from getFile; any failure there, such as
		// missing external storage, becomes the SD card toast. Item 1 opens the gallery, with
		// ACTION_GET_CONTENT before KitKat and ACTION_PICK on the external image store from KitKat
		// on.
		new AlertDialog.Builder(this)
				.setItems(R.array.upload_image_item,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									try {
										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										intent.putExtra(
												MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(getFile()));
										startActivityForResult(intent,
												PHONE_IMG);
									} catch (Exception e) {
										Toast.makeText(
												NewCreatPlayActivity.this,
												"请插入sd卡后重试！",
												Toast.LENGTH_SHORT).show();
									}
									break;

								case 1:
									Intent intent;

									if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
										intent = new Intent(
												Intent.ACTION_GET_CONTENT);
										intent.setType("image/*");
									} else {
										intent = new Intent(
												Intent.ACTION_PICK,
												MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
									}

									startActivityForResult(intent, ALBUM_IMG);
									break;
								}
							}
						}).show();
	}

	/**
	 * 拍照需要使用到的文件
	 * 
	 * @return
	 * @throws IOException
	 */
	private File getFile() throws IOException {
		// Builds <external storage root>/<package name>/<photo file name>, creating the folder and
		// an empty file. It saves the path to LocalCache before the camera runs, so the PHONE_IMG
		// result can find it.
		String parentPath = Environment.getExternalStorageDirectory()
				.getAbsoluteFile() + File.separator + getPackageName();

		File parent = new File(parentPath);
		if (!parent.exists()) {
			parent.mkdirs();
		}
		imagePath = parentPath + File.separator + getPhotoFileName();
		LocalCache.getInstance(this).saveImagePath(imagePath);
		final File mPhotoFile = new File(imagePath);
		if (!mPhotoFile.exists()) {
			mPhotoFile.createNewFile();
		}
		return mPhotoFile;
	}

	/**
	 * 返回图片存储路径，配合{@link getFile()}
	 * 
	 * @return
	 */
	public String getPhotoPath() {
		// Holds the last camera file path, or an album path after a pick.
		return imagePath;
	}

	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		// Names the file IMG_ followed by the date and the time to the second, with a .jpg ending.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * 判断日期是否合法 格式yyyy-MM-dd
	 * 
	 * @param dateString
	 * @return
	 */
	private boolean isValidDate(String dateString) {
		// Non-lenient parsing rejects impossible values such as month 13 or day 32 instead of
		// rolling them over. A ParseException, including one for an empty label or the "一.一.一"
		// placeholder, returns false.
		boolean convertSuccess = true;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			format.setLenient(false);
			format.parse(dateString);
		} catch (ParseException e) {
			convertSuccess = false;
		}
		return convertSuccess;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, so each field keeps its previous value.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case START_TIME:// 开始时间
				strStartDate = data.getStringExtra("date");
				if (strStartDate != null) {
					tv_startTime.setText(strStartDate);
					// A new start date replaces the end label with a placeholder that isValidDate
					// rejects, forcing a fresh end date picked from the new start. strEndDate
					// keeps its old value, but the label is what gets sent.
					tv_endTime.setText("一.一.一");
				}
				break;
			case END_TIME:// 结束时间
				strEndDate = data.getStringExtra("date");
				if (strEndDate != null) {
					tv_endTime.setText(strEndDate);
				}
				break;
			case PHONE_IMG:// 拍照
				// getFile() kept the path in LocalCache before the camera started, so it is read
				// back from there even if the activity was recreated meanwhile.
				imagePath = LocalCache.getInstance(this).getImagePath();
				if (!TextUtils.isEmpty(imagePath)) {
					// The rotated bitmap is only checked for null, so a file that fails to decode
					// stops here; the upload itself reads the file at imagePath.
					Bitmap bitmap = rotateBitmapByDegree(decodeBitmap(imagePath), getBitmapDegree(imagePath));
					if (bitmap != null) {
						imagePathIsLocal = true;
						handler.sendEmptyMessage(1002);
					}
				}
				break;
			case ALBUM_IMG:// 从相册选取
				Uri uri = data.getData();

				if (uri != null) {
					String[] filePathColumns = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(uri,
							filePathColumns, null, null, null);
					if (cursor != null) {
						// Takes the first row only; the DATA column is the file path of the picked
						// image. An empty cursor or one without the column gives no path.
						boolean hasRow = cursor.moveToFirst();
						int columnIndex = cursor
								.getColumnIndex(filePathColumns[0]);
						imagePath = hasRow && columnIndex != -1 ? cursor.getString(columnIndex) : null;
						cursor.close();
					} else {
						// With no cursor, the URI's own path is taken as the file path.
						File file = new File(uri.getPath());
						imagePath = file.getAbsolutePath();
					}

					if (!TextUtils.isEmpty(imagePath)) {
						Bitmap bitmap = rotateBitmapByDegree(decodeBitmap(imagePath), getBitmapDegree(imagePath));
						if (bitmap != null) {
							imagePathIsLocal = true;
							handler.sendEmptyMessage(1002);
						}
					}
				}
				break;
			case SET_PRICE:
				iv_price.setVisibility(View.VISIBLE);
				iv_free.setVisibility(View.GONE);
				choose = PRICE;
				// Replaces the play's Atravel and packages with the edited copy, whose price list
				// is what getPrice_jsonArray later sends.
				atravel = (Atravel) data.getSerializableExtra("atravel");
				play.setPackages(atravel.getPriceList());
				play.setAtravel(atravel);
				break;
			case LIMITE:
				strNumber = data.getStringExtra("max_size");
				// Throws if the limit screen returns RESULT_OK without "max_size"; "-1", or the limit
				// screen's "无限制", means no limit.
				if (strNumber.equals("-1") || strNumber.equals("无限制")) {
					strNumber = "-1";
					tv_number.setText("不限");
				} else {
					tv_number.setText(strNumber);
				}
				break;
			case PLAYER_SAY:
				// An empty result shows "未填写" and sends an empty "shop_keeper_desc".
				strPlayerSay = data.getStringExtra("content");
				if (!TextUtils.isEmpty(strPlayerSay)) {
					tv_playersay.setText("已填写");
				} else {
					tv_playersay.setText("未填写");
				}
				break;
			case PLAYCONTENT:
				// A null or empty list shows "未填写" and later blocks release in judgeContentNull.
				travelInfoList = (List<TravelInfo>) data
						.getSerializableExtra("list");
				if (travelInfoList != null && travelInfoList.size() > 0) {
					tv_playContentState.setText("已填写");
					tv_playContentState.setTextColor(getResources().getColor(
							R.color.sky_blue));
				} else {
					tv_playContentState.setText("未填写");
					tv_playContentState.setTextColor(getResources().getColor(
							R.color.title_grey));
				}
				break;
			}
		}
	}

	/**
	 * 预览或发布
	 * 
	 * @param oper
	 */
	private void preview_And_determine_release(final String oper) {
		// Does nothing without a stored login token. Builds one JSON object from the labels and
		// fields; activity_guid is the play's guid in edit mode and empty in create mode. A
		// JSONException stops filling the object, but the request is still sent with the fields
		// put so far.
		User user = LocalCache.getInstance(this).getUserLoginInfo();
		String token = null;
		if (user != null) {
			token = user.getToken();
		}
		if (!TextUtils.isEmpty(token)) {
			// 需要上传的套餐、活动、描述
			JSONArray prices;
			JSONArray description;

			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("operation", oper);
				if (type == 1) {
					jsonObject.put("activity_guid", play.getGuid());
				} else {
					jsonObject.put("activity_guid", "");
				}
				jsonObject.put("title", et_title.getText().toString());
				jsonObject.put("start_date", tv_startTime.getText().toString());
				jsonObject.put("end_date", tv_endTime.getText().toString());
				jsonObject.put("image_url", strPicPath);
				jsonObject.put("max_buy_number", strNumber);
				jsonObject.put("start_city", et_city.getText().toString());
				jsonObject.put("frequency", et_timeDetail.getText().toString());
				jsonObject
						.put("start_address", et_cityDetail.getText().toString());
				jsonObject.put("is_public", "1");
				jsonObject.put("shop_keeper_desc", strPlayerSay);

				// 上传套餐
				if (play.getPackages() != null) {
					// Reached only when the play has packages, otherwise the key is left out
					// whatever choose is. PRICE sends the packages as an array and FREE sends an
					// empty string.
					switch (choose) {
					case PRICE:
						prices = getPrice_jsonArray(play.getPackages());
						jsonObject.put("packages", prices);
						break;
					case FREE:
						jsonObject.put("packages", "");
						break;
					}
				}

				description = getDescription_jsonArray(travelInfoList);
				jsonObject.put("json_description", description);
				jsonObject.put("pay_type", choose);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// isReleasing blocks repeated release taps until the server answers; any answer, or none
			// (a failed call), lets the user tap again.
			if (oper.equals("create")) {
				isReleasing = true;
			}

			// The callback gets the raw server reply; code 0 means success, and any other code
			// shows codeDesc. On success, preview opens PreviewWebActivity with the returned guid.
			// Release in edit mode returns RESULT_OK to the caller and finishes; release in create
			// mode opens OperationSuccessActivity with the group and guid but keeps this screen
			// open.
			new BaseTask(this, token, "updateActivityV2", jsonObject) {

				@Override
				protected void onPostExecute(String result) {
					isReleasing = false;
					// A null reply shows nothing.
					if (result != null) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							int error_code = jsonObject.optInt("code", -1);
							String error_message = jsonObject.optString(
									"codeDesc", "");
							if (error_code == 0) {
								activity_guid = jsonObject.optString(
										"activity_guid", "");
								String easemob_group = jsonObject.optString(
										"easemob_group", "");
								if (oper.equals("prview")) {
									Intent intent = new Intent(
											NewCreatPlayActivity.this,
											PreviewWebActivity.class);
									intent.putExtra("productGuid", activity_guid);
									startActivity(intent);
								} else if (oper.equals("create")) {
									isReleasing = false;
									if (type == 1) {
										Intent intent = new Intent();
										setResult(Activity.RESULT_OK, intent);
										finish();
									} else {
										Intent intent = new Intent(
												NewCreatPlayActivity.this,
												OperationSuccessActivity.class);
										intent.putExtra("easemob_group",
												easemob_group);
										intent.putExtra("product_guid",
												activity_guid);
										intent.putExtra("type", 1);
										startActivity(intent);
									}
								}
							} else {
								isReleasing = false;
								Toast.makeText(NewCreatPlayActivity.this,
										error_message, Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							SmartLog.w(TAG, "发起召集伙伴活动失败", e);
							e.printStackTrace();
						}
					}
				}
			}.run();
		}
	}

	/**
	 * 套餐的json
	 * 
	 * @return
	 * @throws JSONException
	 */
	private JSONArray getPrice_jsonArray(List<Price> prices)
			throws JSONException {
		// One object per price with name, description and price, in list order.
		JSONArray price_jsonArray = new JSONArray();
		for (int i = 0; i < prices.size(); i++) {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("name", prices.get(i).getName());
			jsonObject.put("description", prices.get(i).getDescription());
			jsonObject.put("price", prices.get(i).getPrice());

			price_jsonArray.put(jsonObject);
		}
		return price_jsonArray;
	}

	/**
	 * 描述的json
	 * 
	 * @return
	 * @throws JSONException
	 */
	private JSONArray getDescription_jsonArray(List<TravelInfo> travelInfos)
			throws JSONException {
		JSONArray description_jsonArray = new JSONArray();
		// index counts from 1 alongside i, so the third entry gets index 3.
		int index = 0;
		for (int i = 0; i < travelInfos.size(); i++) {
			JSONObject jsonObject = new JSONObject();
			// 序号，从1开始
			index++;
			jsonObject.put("index", index);
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			// Every entry gets today's date, not a date taken from the TravelInfo.
			jsonObject.put("date", dateFormat.format(new Date()));

			// 类型 title-标题 text-描述 image-图片
			if (travelInfos.get(i).getTitle() != null) {
				jsonObject.put("type", "title");
				jsonObject.put("content", travelInfos.get(i).getTitle());
			}
			if (travelInfos.get(i).getTextDescription() != null) {
				jsonObject.put("type", "text");
				jsonObject.put("content", travelInfos.get(i).getTextDescription());
			}
			if (travelInfos.get(i).getImageUrl() != null) {
				jsonObject.put("type", "image");
				jsonObject.put("content", travelInfos.get(i).getImageUrl());
			}
			description_jsonArray.put(jsonObject);
		}
		return description_jsonArray;
	}

	/**
	 * 上传图片给服务器
	 */
	private void upImage() {
		// Uploads only with a login token and a local path; a missing file shows a toast and
		// stops.
		User user = LocalCache.getInstance(this).getUserLoginInfo();

		String token = null;

		if (user != null) {
			token = user.getToken();
		}
		if (!TextUtils.isEmpty(token) && imagePathIsLocal) {
			File file = new File(imagePath);
			if (file == null || !file.exists()) {
				Toast.makeText(this, "图片路径为空，请重新上传图片",
						Toast.LENGTH_SHORT).show();
				return;
			}

			// The progress dialog cannot be cancelled, so the form is blocked until the upload
			// answers.
			new UploadPicTask(token, imagePath, 640, 360) {
				private ProgressDialog dialog;

				@Override
				protected void onPreExecute() {
					dialog = new ProgressDialog(NewCreatPlayActivity.this);
					dialog.setMessage("正在上传图片...");
					dialog.setCancelable(false);
					dialog.show();
				}

				@Override
				protected void onPostExecute(String result) {
					dialog.dismiss();
					if (result != null) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							// Success is told by the presence of "fileFieldStorageFileName", not
							// by a code field.
							boolean results = jsonObject
									.has("fileFieldStorageFileName");
							SmartLog.i(TAG, result);
							if (results) {
								String imgUrl = jsonObject.optString(
										"fileFieldStorageFileName", "");
								Toast.makeText(NewCreatPlayActivity.this,
										"上传封面图片成功", Toast.LENGTH_SHORT).show();
								// The cover address becomes a fixed image host prefix plus the
								// returned file name. This is what judgeContentNull checks and
								// what is sent as "image_url"; on failure strPicPath keeps its
								// earlier value.
								strPicPath = "https://image.photohost.example/" + imgUrl;
								YQWApplication.displayUriImage(strPicPath,
										iv_cover, R.drawable.play_nomal);
							} else {
								String commonMessage = jsonObject.optString(
										"commonMessage", "");
								Toast.makeText(NewCreatPlayActivity.this,
										commonMessage, Toast.LENGTH_SHORT)
										.show();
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
	 * 获取图片旋转角度
	 * 
	 * @param path
	 *            图片路径
	 * @return
	 */
	private int getBitmapDegree(String path) {
		// Any orientation other than the three rotations, flips included, and any read failure
		// give 0.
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
	 *            原始图片
	 * @param degree
	 *            用于旋转的角度信息，取值：0,90,180,270
	 * @return 旋转后的图片
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		// An image that could not be decoded gives null.
		if (bm == null) {
			return null;
		}
		// createBitmap can hand back the source itself when nothing changes, and on
		// OutOfMemoryError the source is kept. The source is recycled only when a distinct rotated
		// copy replaced it.
		Bitmap returnBm = null;
		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		matrix.setRotate(degree);
		try {
			// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		if (returnBm == null) {
			returnBm = bm;
		}
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}

	private Bitmap decodeBitmap(String path) {
		// Works in two passes: the first reads only the size, the second decodes with
		// inSampleSize. Width is compared with the screen width and height with 406 pixels, and
		// sampling happens only when both ratios exceed 1, taking the larger. Example: 4000x3000
		// on a 1080-wide screen gives wRatio ceil(3.70)=4 and hRatio ceil(7.39)=8, so inSampleSize
		// is 8. A file that cannot be read gets no sampling and decodes to null.
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, op);
		int wRatio = (int) Math.ceil(op.outWidth / (float) dm.widthPixels);
		int hRatio = (int) Math.ceil(op.outHeight / (float) (406));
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

	/**
	 * Shows how many of 50 characters are left as the title changes; typing "abc" shows 47.
	 */
	private class MyTitleListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			tv_titleHint.setText("标题及封面图(还剩" + (50 - s.toString().length())
					+ "字)");
		}

	}

	/**
	 * 获取半年后的日期
	 */
	public String getHalfYearEndTime() {
		// Calendar.add clamps the day to the target month's length, so the last day of a 31-day
		// month can land on the last day of a shorter month six months on.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();

		calendar.add(Calendar.MONTH, 6);

		Date date = calendar.getTime();

		return format.format(date);
	}
}
