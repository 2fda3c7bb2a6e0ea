/*
 * Lets the user build the ordered list of itinerary entries for a Play, where each TravelInfo row
 * carries a date, a text, an image or both. init seeds the list with one dated row, or with the
 * Play's saved rows when type is 1, and binds it to the adapter. onClick and onItemClick launch
 * sub-activities under request codes, and onActivityResult applies each result: codes 0–2 fill or
 * append at the end of the list, and codes 3–6 edit the row recorded in index. Images come from
 * the camera or gallery and go through UploadPicTask; a JSON reply holding
 * fileFieldStorageFileName gives the row its remote URL. next stores the list in the Atravel and
 * hands the Play to OtherInfoActivity.
 */
package com.android.yiqiwan.paly.atravel.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.Atravel;
import com.android.general.data.entity.Play;
import com.android.general.data.entity.TravelInfo;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;
import com.android.yiqiwan.paly.atravel.adapter.TravelInfoAdapter;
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
 * 行程信息activity
 */
public class TravelInfoActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	private ListView listView;
	/**
	 * Play received through the intent; next() writes the edited list back into it through atravel
	 * before passing it on.
	 */
	private Play play;
	/**
	 * Atravel of the Play: its start date seeds the first row, and it receives the finished list
	 * in next().
	 */
	private Atravel atravel;
	private String token;//用户token
	/**
	 * Intent extra "type", -1 when absent. Value 1 means edit mode: init loads the saved rows, and
	 * next() waits for request 7.
	 */
	private int type;
	private TravelInfoAdapter adapter;
	/**
	 * Backing list shared with the adapter, so each change must be followed by
	 * notifyDataSetChanged() before the ListView shows it. init leaves at least one row, and the
	 * delete buttons put a fresh dated row back when the last one is removed, so get(0) in next()
	 * always finds a row.
	 */
	private List<TravelInfo> travelInfoList;
	/**
	 * Row most recently chosen through onItemClick or one of its child listeners.
	 */
	private int index = -1;
	// 上次点击"下一步"的时间，用于防止重复点击
	private long lastClickTime = 0L;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_travel_info);
	}

	@Override
	public void init() {
		// A missing extra gives -1, which takes the non-edit paths in init and next().
		type = getIntent().getIntExtra("type", -1);
		play = (Play) getIntent().getSerializableExtra("play");
		// Read once here and passed to every UploadPicTask below.
		token = LocalCache.getInstance(this).getUserLoginInfo().getToken();
		atravel = play.getAtravel();
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);
		findViewById(R.id.add_text).setOnClickListener(this);
		findViewById(R.id.add_img).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		travelInfoList = new ArrayList<TravelInfo>();
		// The first row shows the trip's start date and starts blank, so the fill-or-append logic
		// in onActivityResult fills it in place before appending new rows.
		TravelInfo travelInfo = new TravelInfo();
		travelInfo.setDate(atravel.getStartDate());
		travelInfo.setDateShown(true);
		travelInfoList.add(0,travelInfo);
		adapter = new TravelInfoAdapter(this,travelInfoList);
		listView.setAdapter(adapter);
		// In edit mode the seeded row is replaced by the Play's saved rows, but only when there
		// are any; an empty saved list keeps the seeded blank row.
		if(type == 1) {
			if(play.getTravelInfoList().size()>0) {
				travelInfoList.clear();
				travelInfoList.addAll(play.getTravelInfoList());
				adapter.notifyDataSetChanged();
			}
			
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.next:
			// Taps within 2000 ms of the last accepted tap are refused. lastClickTime moves only
			// on accepted taps, so taps at 0, 1500 and 2100 ms launch twice: at 0 and at 2100.
			if (System.currentTimeMillis() - lastClickTime < 2000) {
				Toast.makeText(this, "您已经点击过了", Toast.LENGTH_SHORT).show();
			} else {
				lastClickTime = System.currentTimeMillis();
				next();
			}
			break;
		case R.id.add_text:
			// Request 0: onActivityResult fills or appends the returned text at the end of the
			// list.
			Intent intent = new Intent(this,AddTextActivity.class);
			this.startActivityForResult(intent, 0);
			break;
		case R.id.add_img:
			// Camera result comes back as request 1 and gallery pick as request 2, both
			// fill-or-append at the end of the list.
			addCoverImage(1, 2);
			break;

		default:
			break;
		}
	}
	private void next() {
		// Only row 0 is checked, and only its remote image URL counts. A first row holding just a
		// local path, set before an upload succeeded, is still treated as empty.
		boolean noText = travelInfoList.get(0).getTextDescription() == null;
		boolean noImage = travelInfoList.get(0).getImageUrl() == null;
		if(noText&noImage) {
			Toast.makeText(this, "行程信息不能为空", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this,OtherInfoActivity.class);
			// In edit mode the result of request 7 is relayed back to this activity's caller;
			// otherwise OtherInfoActivity is started with no result expected.
			if(type == 1 ) {
				intent.putExtra("type", 1);
				atravel.setTravelInfos(travelInfoList);
				play.setAtravel(atravel);
				intent.putExtra("play", play);
				this.startActivityForResult(intent, 7);
			} else {
				atravel.setTravelInfos(travelInfoList);
				play.setAtravel(atravel);
				intent.putExtra("play", play);
				this.startActivity(intent);
			}
		}
	}
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored for every request code.
		if (resultCode == RESULT_OK) {
			if(requestCode==0) {
				String text = data.getStringExtra("text");
				// Text goes to the last row: a blank last row (no text, no remote URL) is filled
				// in place; otherwise a new row with the same date and its date label hidden is
				// appended. E.g. one blank row stays one row, while a list ending in a text row
				// grows by one.
				int position = travelInfoList.size()-1;
				final TravelInfo travelInfo = travelInfoList.get(position);
				boolean noImage = travelInfo.getImageUrl()==null;
				boolean noText = travelInfo.getTextDescription()==null;
				if(noImage&noText) {
					travelInfo.setTextDescription(text);
					travelInfoList.set(position, travelInfo);
				} else {
					TravelInfo newTravelInfo = new TravelInfo();
					newTravelInfo.setTextDescription(text);
					newTravelInfo.setDate(travelInfo.getDate());
					newTravelInfo.setDateShown(false);
					travelInfoList.add(newTravelInfo);
				}
				
				adapter.notifyDataSetChanged();
			} else if (requestCode == 1) {
				// The camera writes to the path chosen in getFile(), read back from LocalCache,
				// which outlives a recreated activity.
				imagePath = LocalCache.getInstance(this).getImagePath();
				// A missing file only shows a toast; otherwise the photo follows the same
				// fill-or-append rule as text.
				File file = new File(imagePath);
				if (file != null && file.exists()) {
					int position = travelInfoList.size()-1;
					final TravelInfo travelInfo = travelInfoList.get(position);
					boolean noImage = travelInfo.getImageUrl()==null;
					boolean noText = travelInfo.getTextDescription()==null;
					if(noImage&noText) {
						// The local path is stored before the upload. The remote URL and
						// setImagePathIsLocal(true) follow only when the reply parses as JSON and
						// has fileFieldStorageFileName. A null reply or bad JSON leaves the row
						// with just its local path.
						travelInfo.setLocalImageUrl(imagePath);
						// position and travelInfo are captured here, so the reply updates the row
						// chosen when the upload began.
						new UploadPicTask(token, imagePath, -1, -1) {
							private ProgressDialog dialog;

							@Override
							protected void onPreExecute() {
								dialog = new ProgressDialog(TravelInfoActivity.this);
								dialog.setMessage("正在上传图片...");
								dialog.setCancelable(false);
								dialog.show();
							}

							@Override
							protected void onPostExecute(String result) {
								op.inJustDecodeBounds = false;
								dialog.dismiss();
								if (result != null) {
									try {
										JSONObject mJSONObject = new JSONObject(result);
										// A reply without the key is only logged, and the row
										// keeps its local path alone.
										boolean has = mJSONObject.has("fileFieldStorageFileName");
										SmartLog.i(TAG, result);
										if (has) {
											String imgUrl = mJSONObject.optString("fileFieldStorageFileName", "");
											travelInfo.setImageUrl("https://images.travelapp.example/" + imgUrl);
											travelInfo.setImagePathIsLocal(true);
											SmartLog.i(TAG, position+"测试");
											travelInfoList.set(position, travelInfo);
											adapter.notifyDataSetChanged();
										}
									} catch (JSONException e) {
										SmartLog.w(TAG, "上传图片失败", e);
										e.printStackTrace();
									}
								}
							}
						}.run();
					} else {
						// The appended row joins the list only after a successful upload. A failed
						// upload adds nothing, unlike the fill-in-place case, which already holds
						// the local path.
						TravelInfo newTravelInfo = new TravelInfo();
						newTravelInfo.setDate(travelInfo.getDate());
						newTravelInfo.setLocalImageUrl(imagePath);
						new UploadPicTask(token, imagePath, -1, -1) {
							private ProgressDialog dialog;

							@Override
							protected void onPreExecute() {
								dialog = new ProgressDialog(TravelInfoActivity.this);
								dialog.setMessage("正在上传图片...");
								dialog.setCancelable(false);
								dialog.show();
							}

							@Override
							protected void onPostExecute(String result) {
								dialog.dismiss();
								if (result != null) {
									try {
										JSONObject mJSONObject = new JSONObject(result);
										boolean has = mJSONObject.has("fileFieldStorageFileName");
										SmartLog.i(TAG, result);
										if (has) {
											String imgUrl = mJSONObject.optString("fileFieldStorageFileName", "");
											newTravelInfo.setImageUrl("https://images.travelapp.example/" + imgUrl);
											newTravelInfo.setDateShown(false);
											newTravelInfo.setImagePathIsLocal(true);
											SmartLog.i(TAG, imagePath+"imagePath");
											travelInfoList.add(newTravelInfo);
											adapter.notifyDataSetChanged();
										}
									} catch (JSONException e) {
										SmartLog.w(TAG, "上传图片失败", e);
										e.printStackTrace();
									}
								}
							}
						}.run();
					}
					
				} else {
					Toast.makeText(this, "获取拍照图片路径失败", Toast.LENGTH_SHORT).show();
				}
			} else if (requestCode == 2) {
				if (data == null) {
					Toast.makeText(this, "图片路径为空，请重新上传本地图片", Toast.LENGTH_SHORT).show();
					return;
				}
				Uri uri = data.getData();
				if (uri == null) {
					Toast.makeText(this, "图片路径为空，请重新上传本地图片", Toast.LENGTH_SHORT).show();
					return;
				}
				// The path is read from the media store's DATA column. When the resolver returns
				// no cursor, the URI's own path component is used instead.
				String[] proj = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
				if (cursor != null) {
					// An empty cursor or one without the column gives no path.
					boolean hasRow = cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(proj[0]);
					imagePath = hasRow && columnIndex != -1 ? cursor.getString(columnIndex) : null;
					cursor.close();
				} else {
					File file = new File(uri.getPath());
					imagePath = file.getAbsolutePath();
				}
				// As for request 6, an empty path skips the upload.
				if (TextUtils.isEmpty(imagePath)) {
					Toast.makeText(this, "获取图片路径失败", Toast.LENGTH_SHORT).show();
					return;
				}
				// Same fill-or-append rule as the camera branch of request 1.
				int position = travelInfoList.size()-1;
				final TravelInfo travelInfo = travelInfoList.get(position);
				boolean noImage = travelInfo.getImageUrl()==null;
				boolean noText = travelInfo.getTextDescription()==null;
				if(noImage&noText) {
					travelInfo.setLocalImageUrl(imagePath);
					new UploadPicTask(token, imagePath, -1, -1) {
						private ProgressDialog dialog;

						@Override
						protected void onPreExecute() {
							dialog = new ProgressDialog(TravelInfoActivity.this);
							dialog.setMessage("正在上传图片...");
							dialog.setCancelable(false);
							dialog.show();
						}

						@Override
						protected void onPostExecute(String result) {
							dialog.dismiss();
							if (result != null) {
								try {
									JSONObject mJSONObject = new JSONObject(result);
									boolean has = mJSONObject.has("fileFieldStorageFileName");
									SmartLog.i(TAG, result);
									if (has) {
										String imgUrl = mJSONObject.optString("fileFieldStorageFileName", "");
										travelInfo.setImageUrl("https://images.travelapp.example/" + imgUrl);
										travelInfo.setImagePathIsLocal(true);
										travelInfoList.set(position, travelInfo);
										adapter.notifyDataSetChanged();
									}
								} catch (JSONException e) {
									SmartLog.w(TAG, "上传图片失败", e);
									e.printStackTrace();
								}
							}
						}
					}.run();
				} else {
					// The date is copied from the last row; the date label is hidden only once the
					// upload succeeds.
					TravelInfo newTravelInfo = new TravelInfo();
					newTravelInfo.setLocalImageUrl(imagePath);
					newTravelInfo.setDate(travelInfo.getDate());
					new UploadPicTask(token, imagePath, -1, -1) {
						private ProgressDialog dialog;

						@Override
						protected void onPreExecute() {
							dialog = new ProgressDialog(TravelInfoActivity.this);
							dialog.setMessage("正在上传图片...");
							dialog.setCancelable(false);
							dialog.show();
						}

						@Override
						protected void onPostExecute(String result) {
							dialog.dismiss();
							if (result != null) {
								try {
									JSONObject mJSONObject = new JSONObject(result);
									boolean has = mJSONObject.has("fileFieldStorageFileName");
									SmartLog.i(TAG, result);
									if (has) {
										String imgUrl = mJSONObject.optString("fileFieldStorageFileName", "");
										newTravelInfo.setImageUrl("https://images.travelapp.example/" + imgUrl);
										newTravelInfo.setDateShown(false);
										newTravelInfo.setImagePathIsLocal(true);
										SmartLog.i(TAG, imagePath+"imagePath");
										travelInfoList.add(newTravelInfo);
										adapter.notifyDataSetChanged();
									}
								} catch (JSONException e) {
									SmartLog.w(TAG, "上传图片失败", e);
									e.printStackTrace();
								}
							}
						}
					}.run();
				}
			} else if(requestCode == 3) {
				// Requests 3 to 6 act on the row whose date, text or image was tapped, stored in
				// index; index starts at -1 until a row is tapped.
				int position = index;
				SmartLog.i(TAG, position + "");
				// SelectDateActivity's date replaces this row's date and makes its label visible,
				// for any row, not just the first.
				TravelInfo travelInfo = travelInfoList.get(position);
				String date = data.getStringExtra("date");
				travelInfo.setDate(date);
				travelInfo.setDateShown(true);
				travelInfoList.set(position, travelInfo);
				adapter.notifyDataSetChanged();
			} else if(requestCode == 4) {
				int position = index;
				// The edited text from AddTextActivity replaces only this row's text; its date and
				// image stay.
				TravelInfo travelInfo = travelInfoList.get(position);
				String text = data.getStringExtra("text");
				travelInfo.setTextDescription(text);
				travelInfoList.set(position, travelInfo);
				adapter.notifyDataSetChanged();
			} else if(requestCode == 5) {
				if (TextUtils.isEmpty(imagePath)) {
					Toast.makeText(this, "获取拍照图片路径失败", Toast.LENGTH_SHORT).show();
				}
				// Camera result for the tapped row: imagePath here is the field set by getFile()
				// when the camera was launched, and the row's image is replaced in place rather
				// than appended.
				int position = index;
				final TravelInfo travelInfo = travelInfoList.get(position);
				travelInfo.setLocalImageUrl(imagePath);
				// As in the other branches, the remote URL changes only on a reply carrying
				// fileFieldStorageFileName.
				new UploadPicTask(token, imagePath, -1, -1){
					private ProgressDialog dialog;

					@Override
					protected void onPreExecute() {
						dialog = new ProgressDialog(TravelInfoActivity.this);
						dialog.setMessage("正在上传图片...");
						dialog.setCancelable(false);
						dialog.show();
					}
					
					@Override
					protected void onPostExecute(String result) {
						dialog.dismiss();
						if(result != null) {
							try {
								JSONObject mJSONObject = new JSONObject(result);
								boolean has = mJSONObject.has("fileFieldStorageFileName");
								SmartLog.i(TAG, result);
								if(has){
									String imgUrl = mJSONObject.optString("fileFieldStorageFileName", "");
									travelInfo.setImageUrl("https://images.travelapp.example/"+imgUrl);
									travelInfo.setImagePathIsLocal(true);
									travelInfoList.set(position, travelInfo);
									adapter.notifyDataSetChanged();
								}
							} catch (JSONException e) {
								SmartLog.w(TAG, "上传图片失败", e);
								e.printStackTrace();
							}
						}
					}
				}.run();
			}  else if(requestCode == 6) {
				if (data == null) {
					Toast.makeText(this, "图片路径为空，请重新上传本地图片", Toast.LENGTH_SHORT).show();
					return;
				}
				Uri uri = data.getData();
				if (uri == null) {
					Toast.makeText(this, "图片路径为空，请重新上传本地图片", Toast.LENGTH_SHORT).show();
					return;
				}
				String[] proj = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
				if (cursor != null) {
					boolean hasRow = cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(proj[0]);
					imagePath = hasRow && columnIndex != -1 ? cursor.getString(columnIndex) : null;
					cursor.close();
				} else {
					File file = new File(uri.getPath());
					imagePath = file.getAbsolutePath();
				}
				int position = index;
				// The tapped row is replaced in place, and its previous remote URL stays until the
				// new upload succeeds.
				final TravelInfo travelInfo = travelInfoList.get(position);

				if (TextUtils.isEmpty(imagePath)) {
					Toast.makeText(this, "获取图片路径失败", Toast.LENGTH_SHORT).show();
				} else {
					travelInfo.setLocalImageUrl(imagePath);
					new UploadPicTask(token, imagePath, -1, -1) {

						private ProgressDialog dialog;

						@Override
						protected void onPreExecute() {
							dialog = new ProgressDialog(TravelInfoActivity.this);
							dialog.setMessage("正在上传图片...");
							dialog.setCancelable(false);
							dialog.show();
						}

						@Override
						protected void onPostExecute(String result) {
							dialog.dismiss();
							if (result != null) {
								try {
									JSONObject mJSONObject = new JSONObject(result);
									boolean has = mJSONObject.has("fileFieldStorageFileName");
									SmartLog.i(TAG, result);
									if (has) {
										String imgUrl = mJSONObject.optString("fileFieldStorageFileName", "");
										travelInfo.setImageUrl("https://images.travelapp.example/" + imgUrl);
										travelInfo.setImagePathIsLocal(true);
										travelInfoList.set(position, travelInfo);
										adapter.notifyDataSetChanged();
									}
								} catch (JSONException e) {
									SmartLog.w(TAG, "上传图片失败", e);
									e.printStackTrace();
								}
							}
						}
					}.run();
				}
			}  else if (requestCode == 7) {
				// Passes OtherInfoActivity's result straight back to this activity's caller and
				// closes this screen, ending the edit chain in one step.
				setResult(RESULT_OK, data);
				finish();
			}
		}
		
	}
	@Override
	public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
		// Records the tapped row, then attaches listeners to that row's child views.
		// setItemsCanFocus(true) lets those child views take focus inside the ListView.
		index = position;
		listView.setItemsCanFocus(true);
		final LinearLayout ly_update_date = (LinearLayout) view.findViewById(R.id.update_date);
		final TextView tv_text = (TextView) view.findViewById(R.id.text);
		final ImageView iv_img = (ImageView)view.findViewById(R.id.img);
		final ImageView iv_delete_img = (ImageView)view.findViewById(R.id.delete_img);
		final ImageView iv_delete_text =(ImageView)view.findViewById(R.id.delete_text);
		ly_update_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result applies to this row, whichever row was tapped since.
				index = position;
				Intent intent = new Intent(TravelInfoActivity.this,SelectDateActivity.class);
				TravelInfo travelInfo = (TravelInfo) parent.getItemAtPosition(position);
				intent.putExtra("title", "修改日期");
				intent.putExtra("type", 2);
				// Row 0 always offers the trip's start date; other rows offer their own stored
				// date.
				if(position ==0) {
					intent.putExtra("date", atravel.getStartDate());
				} else {
					intent.putExtra("date", travelInfo.getDate());
				}
				TravelInfoActivity.this.startActivityForResult(intent, 3);
			}
		});
		tv_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap while the delete button is showing only hides it; otherwise
				// AddTextActivity opens with the current text, and its result returns as request
				// 4.
				if(iv_delete_text.getVisibility() == View.VISIBLE) {
					iv_delete_text.setVisibility(View.GONE);
				} else {
					index = position;
					TravelInfo travelInfo = (TravelInfo) parent.getItemAtPosition(position);
					Intent intent = new Intent(TravelInfoActivity.this,AddTextActivity.class);
					intent.putExtra("text", travelInfo.getTextDescription());
					TravelInfoActivity.this.startActivityForResult(intent, 4);
				}
			}
		});
		tv_text.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				iv_delete_text.setVisibility(View.VISIBLE);
				return true;
			}
		});
		iv_delete_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The whole row is removed by index, not just its text. If that leaves the list
				// empty, a blank row with the start date is put back at 0. E.g. deleting the only
				// row reseeds it, while deleting row 2 of 3 leaves two rows.
				travelInfoList.remove(position);
				iv_delete_text.setVisibility(View.GONE);
				if(position == 0) {
					if(travelInfoList.size()==0) {
						TravelInfo travelInfo = new TravelInfo();
						travelInfo.setDate(atravel.getStartDate());
						travelInfo.setDateShown(true);
						travelInfoList.add(0,travelInfo);
					} 
				}
				adapter.notifyDataSetChanged();
			}
		});
		iv_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap while the delete button shows only hides it; otherwise the chooser opens
				// with codes 5 and 6 so the result replaces this row's image.
				if(iv_delete_img.getVisibility() == View.VISIBLE) {
					iv_delete_img.setVisibility(View.GONE);
				} else {
					index = position;
					addCoverImage(5,6);
				}
			}
		});
		iv_img.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				iv_delete_img.setVisibility(View.VISIBLE);
				return true;
			}
		});
		
		iv_delete_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The whole row is removed, not just its image, and the same reseeding rule as the
				// text delete keeps at least one row.
				travelInfoList.remove(position);
				iv_delete_img.setVisibility(View.GONE);
				if(position ==0) {
					if(travelInfoList.size()==0) {
						TravelInfo travelInfo = new TravelInfo();
						travelInfo.setDate(atravel.getStartDate());
						travelInfo.setDateShown(true);
						travelInfoList.add(0,travelInfo);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
	}
	//选择拍照或从相册选取图片
		private void addCoverImage(final int captureRequestCode, final int pickRequestCode) {
			// The caller picks the request codes: 1 and 2 fill or append at the end of the list,
			// while 5 and 6 replace the image of the row in index. Choice 0 starts the camera with
			// EXTRA_OUTPUT pointing at the file from getFile(); choice 1 starts an image picker.
			new AlertDialog.Builder(TravelInfoActivity.this).setItems(R.array.upload_image_item,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								Intent intent;
								try {
									intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getFile()));
									startActivityForResult(intent, captureRequestCode);
								} catch (Exception e) {
									Toast.makeText(TravelInfoActivity.this, "请插入sd卡后重试！", Toast.LENGTH_SHORT).show();
								}
								break;
							case 1:
								// Below KitKat, a GET_CONTENT chooser filtered to image types is
								// used; from KitKat on, ACTION_PICK on the external images
								// collection.
								if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
									intent = new Intent(Intent.ACTION_GET_CONTENT);
									intent.setType("image/*");
								} else {
									intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								}
								startActivityForResult(intent, pickRequestCode);
								break;
							}
						}
					}).show();
		}
		/**
		 * Path of the image being handled. getFile() sets it for camera shots, the cursor lookup
		 * sets it for gallery picks, and the upload tasks read it.
		 */
		private String imagePath;

		/**
		 * Creates the package folder on external storage and an empty photo file there for the
		 * camera to write into; its path is kept in imagePath and in LocalCache.
		 */
		private File getFile() {
			// The folder is the external storage root plus the package name. E.g. package a.b
			// gives root/a.b/ followed by the name from getPhotoFileName().
			String base = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + getPackageName();
			File dirPath = new File(base);
			if (!dirPath.exists()) {
				dirPath.mkdirs();
			}
			imagePath = base + File.separator + getPhotoFileName();
			// Saved to LocalCache too, because request 1 reads the path from there rather than
			// from this field.
			LocalCache.getInstance(this).saveImagePath(imagePath);
			SmartLog.i(TAG, imagePath + "imagePath");
			File mPhotoFile = new File(imagePath);
			if (!mPhotoFile.exists()) {
				try {
					// A failed createNewFile is only logged, and the File is still returned for
					// the camera to use.
					mPhotoFile.createNewFile();
				} catch (IOException e) {
					SmartLog.w(TAG, "获取拍照图片失败", e);
					e.printStackTrace();
				}
			}
			return mPhotoFile;
		}

		BitmapFactory.Options op = new BitmapFactory.Options();
		int count = 0;

		@SuppressLint("SimpleDateFormat")
		private String getPhotoFileName() {
			Date date = new Date(System.currentTimeMillis());
			// The quoted IMG is literal text; the rest is the local time to the second, and .jpg
			// is appended.
			SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
			return dateFormat.format(date) + ".jpg";
		}
}
