/*
 * Edits an ordered list of TravelInfo entries, each holding a title, a text description or an
 * uploaded image URL, and hands the list back to the caller on save. init picks an empty list or
 * the one passed in the "list" extra, and PlayContentAdapter renders it. The add buttons start
 * child screens or the image picker, and onActivityResult turns each result into a new or changed
 * entry before calling notifyDataSetChanged. Images are not kept as local paths: the chosen file
 * is sent through UploadPicTask with the user's token, and only the server's stored file name,
 * joined to a fixed host prefix, goes into the entry. Request codes 0, 1, 2 and 8 append entries,
 * while 3 to 6 change the entry at the adapter's getIndex().
 */
package com.android.yiqiwan.paly.atravel.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.TravelInfo;
import com.android.yiqiwan.R;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.paly.atravel.adapter.PlayContentAdapter;
import com.android.yiqiwan.paly.util.SelectImageUtil;
import com.android.yiqiwan.personalcenter.task.UploadPicTask;
import com.zaldavex.library.util.SmartLog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayContentActivity extends BaseActivity {

	private ListView listView;
	private PlayContentAdapter adapter;

	/**
	 * Passed to the adapter when it is created; every add or set on this list is followed by
	 * notifyDataSetChanged so the rows follow it.
	 */
	private List<TravelInfo> travelInfoList;
	/**
	 * Shared with the adapter; for camera results its getImagePath() supplies the photo's path,
	 * which codes 1 and 5 read back.
	 */
	private SelectImageUtil selectImageUtil;

	/**
	 * Login token read from LocalCache in init and sent with every image upload.
	 */
	private String token;
	/**
	 * Path of the last image taken or picked; each image branch overwrites it before uploading.
	 */
	private String imagePath;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_play_content);
	}

	@Override
	public void init() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.save).setOnClickListener(this);
		findViewById(R.id.add_title).setOnClickListener(this);
		findViewById(R.id.add_text).setOnClickListener(this);
		findViewById(R.id.add_img).setOnClickListener(this);

		token = LocalCache.getInstance(this).getUserLoginInfo().getToken();
		listView = (ListView) findViewById(R.id.listview);

		// Type 0 starts from an empty list, and type 1 edits the list a caller passed as the
		// "list" extra, the same key save uses to return it.
		switch (getIntent().getIntExtra("type", -1)) {
		case 0:
			// 新建
			travelInfoList = new ArrayList<TravelInfo>();
			break;
		case 1:
			// 编辑
			travelInfoList = (List<TravelInfo>) getIntent().getSerializableExtra("list");
			break;

		}

		selectImageUtil = new SelectImageUtil(this);
		adapter = new PlayContentAdapter(this, travelInfoList, selectImageUtil);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.save:
			Intent intent = new Intent();
			// The whole list, with all edits, goes back under "list" with RESULT_OK; the back
			// button finishes without setting a result.
			intent.putExtra("list", (Serializable) travelInfoList);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		case R.id.add_title:
			Intent addTitleIntent = new Intent(this, AddTitletActivity.class);
			// Code 8 returns to the title branch of onActivityResult; code 0 below returns to the
			// text branch.
			startActivityForResult(addTitleIntent, 8);
			break;
		case R.id.add_text:
			Intent addTextIntent = new Intent(this, AddTextActivity.class);
			startActivityForResult(addTextIntent, 0);
			break;
		case R.id.add_img:
			// Codes 1 and 2 are the ones handled below by the branch that reads selectImageUtil's
			// stored path and the branch that reads a URI from the returned intent.
			selectImageUtil.addCoverImage(1, 2);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancelled child screen, leaves the list
		// unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 8) {
				String title = data.getStringExtra("title");
				TravelInfo travelInfo = new TravelInfo();
				travelInfo.setTitle(title);
				travelInfoList.add(travelInfo);
				adapter.notifyDataSetChanged();
			} else if (requestCode == 0) {
				String text = data.getStringExtra("text");
				TravelInfo travelInfo = new TravelInfo();
				travelInfo.setTextDescription(text);
				travelInfoList.add(travelInfo);
				adapter.notifyDataSetChanged();
			} else if (requestCode == 1) {
				// This branch gets no path from the intent; it relies on selectImageUtil having
				// remembered where the photo was to be written.
				imagePath = selectImageUtil.getImagePath();
				SmartLog.i(TAG, imagePath);
				if (TextUtils.isEmpty(imagePath)) {
					Toast.makeText(this, "获取拍照图片路径失败", Toast.LENGTH_SHORT).show();
				} else {
					File file = new File(imagePath);
					// An upload starts only when the path is non-empty and the file exists there;
					// otherwise a message is shown.
					if (file == null || !file.exists()) {
						Toast.makeText(this, "获取拍照图片路径失败", Toast.LENGTH_SHORT).show();
					} else {
						// The anonymous UploadPicTask shows a non-cancelable progress dialog
						// before the upload and dismisses it when the reply arrives.
						new UploadPicTask(token, imagePath, -1, -1) {
							private ProgressDialog dialog;

							@Override
							protected void onPreExecute() {
								dialog = new ProgressDialog(PlayContentActivity.this);
								dialog.setMessage("正在上传图片...");
								dialog.setCancelable(false);
								dialog.show();
							}

							@Override
							protected void onPostExecute(String result) {
								dialog.dismiss();
								// A null reply, or one without fileFieldStorageFileName, adds
								// nothing and shows no message; malformed JSON is only logged.
								if (result != null) {
									try {
										JSONObject jsonObject = new JSONObject(result);
										boolean results = jsonObject.has("fileFieldStorageFileName");
										SmartLog.i(PlayContentActivity.this.TAG, result);
										if (results) {
											String imgUrl = jsonObject.optString("fileFieldStorageFileName", "");
											TravelInfo travelInfo = new TravelInfo();
											// The stored URL is the fixed host prefix followed by
											// the returned name, so a reply name of a.jpg ends the
											// URL with a.jpg.
											travelInfo.setImageUrl("https://image.travel-app.example/" + imgUrl);
											// This camera branch flags the new entry with
											// setImagePathIsLocal(true); the gallery append in
											// code 2 does not set it.
											travelInfo.setImagePathIsLocal(true);
											travelInfoList.add(travelInfo);
											adapter.notifyDataSetChanged();
										}
									} catch (JSONException e) {
										SmartLog.w(PlayContentActivity.this.TAG, "上传图片失败", e);
										e.printStackTrace();
									}
								}
							}
						}.run();
					}
				}
			} else if (requestCode == 2) {
				// Gallery picks return the chosen image as the intent's data URI; a missing intent
				// or a missing URI only shows a message.
				if (data == null) {
					Toast.makeText(this, "图片路径为空，请重新上传本地图片", Toast.LENGTH_SHORT).show();
				} else {
					Uri uri = data.getData();
					if (uri == null) {
						Toast.makeText(this, "图片路径为空，请重新上传本地图片", Toast.LENGTH_SHORT).show();
					} else {
						String[] filePathColumns = { MediaStore.Images.Media.DATA };
						// 从系统表中查询指定Uri对应的照片
						Cursor c = getContentResolver().query(uri, filePathColumns, null, null, null);
						if (c != null) {
							// 获取照片路径; an empty cursor or one without the column gives none
							boolean hasRow = c.moveToFirst();
							int columnIndex = c.getColumnIndex(filePathColumns[0]);
							imagePath = hasRow && columnIndex != -1 ? c.getString(columnIndex) : null;
							c.close();
						} else {
							// Without a cursor, the URI's own path is taken as the file path, with
							// no existence check before the upload.
							File file = new File(uri.getPath());
							imagePath = file.getAbsolutePath();
						}
						// As in the other gallery branch, an empty path stops here with a message.
						if (TextUtils.isEmpty(imagePath)) {
							Toast.makeText(this, "获取图片路径失败", Toast.LENGTH_SHORT).show();
							return;
						}
						new UploadPicTask(token, imagePath, -1, -1) {
							private ProgressDialog dialog;

							@Override
							protected void onPreExecute() {
								dialog = new ProgressDialog(PlayContentActivity.this);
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
										boolean results = jsonObject.has("fileFieldStorageFileName");
										SmartLog.i(PlayContentActivity.this.TAG, result);
										if (results) {
											String imgUrl = jsonObject.optString("fileFieldStorageFileName", "");
											TravelInfo travelInfo = new TravelInfo();
											travelInfo.setImageUrl("https://image.travel-app.example/" + imgUrl);
											travelInfoList.add(travelInfo);
											adapter.notifyDataSetChanged();

										}
									} catch (JSONException e) {
										SmartLog.w(PlayContentActivity.this.TAG, "上传图片失败", e);
										e.printStackTrace();
									}
								}
							}
						}.run();
					}
				}
			} else if (requestCode == 3) {
				// Codes 3 to 6 are not started in this activity; they change the row whose index
				// the adapter returns from getIndex(), and here they replace that row's title.
				int position = adapter.getIndex();
				TravelInfo travelInfo = travelInfoList.get(position);
				String title = data.getStringExtra("title");
				travelInfo.setTitle(title);
				travelInfoList.set(position, travelInfo);
				adapter.notifyDataSetChanged();

			} else if (requestCode == 4) {
				// Same as code 3, but replaces the text description of the adapter's current row.
				int position = adapter.getIndex();
				TravelInfo travelInfo = travelInfoList.get(position);
				String text = data.getStringExtra("text");
				travelInfo.setTextDescription(text);
				travelInfoList.set(position, travelInfo);
				adapter.notifyDataSetChanged();

			} else if (requestCode == 5) {
				// Camera replacement for an existing row: only an empty path stops it, and unlike
				// code 1 the file's existence is not checked.
				imagePath = selectImageUtil.getImagePath();
				if (TextUtils.isEmpty(imagePath)) {
					Toast.makeText(this, "获取拍照图片路径失败", Toast.LENGTH_SHORT).show();
					return;
				}
				new UploadPicTask(token, imagePath, -1, -1) {
					private ProgressDialog dialog;

					@Override
					protected void onPreExecute() {
						dialog = new ProgressDialog(PlayContentActivity.this);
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
								boolean results = jsonObject.has("fileFieldStorageFileName");
								SmartLog.i(PlayContentActivity.this.TAG, result);
								if (results) {
									String imgUrl = jsonObject.optString("fileFieldStorageFileName", "");
									// The row index is read when the reply arrives, not when the
									// upload starts, so it follows whatever getIndex() returns at
									// that moment.
									int position = adapter.getIndex();
									TravelInfo travelInfo = travelInfoList.get(position);
									travelInfo.setImageUrl("https://image.travel-app.example/" + imgUrl);
									travelInfoList.set(position, travelInfo);
									adapter.notifyDataSetChanged();
								}
							} catch (JSONException e) {
								SmartLog.w(PlayContentActivity.this.TAG, "上传图片失败", e);
								e.printStackTrace();
							}
						}
					}
				}.run();

			} else if (requestCode == 6) {
				// Gallery replacement for an existing row, resolving the URI to a path the same
				// way as code 2.
				if (data == null) {
					Toast.makeText(this, "图片路径为空，请重新上传本地图片", Toast.LENGTH_SHORT).show();
				} else {
					Uri uri = data.getData();
					if (uri == null) {
						Toast.makeText(this, "图片路径为空，请重新上传本地图片", Toast.LENGTH_SHORT).show();
					} else {
						String[] filePathColumns = { MediaStore.Images.Media.DATA };
						// 从系统表中查询指定Uri对应的照片
						Cursor c = getContentResolver().query(uri, filePathColumns, null, null, null);
						if (c != null) {
							// 获取照片路径; an empty cursor or one without the column gives none
							boolean hasRow = c.moveToFirst();
							int columnIndex = c.getColumnIndex(filePathColumns[0]);
							imagePath = hasRow && columnIndex != -1 ? c.getString(columnIndex) : null;
							c.close();
						} else {
							File file = new File(uri.getPath());
							imagePath = file.getAbsolutePath();
						}
						if (TextUtils.isEmpty(imagePath)) {
							Toast.makeText(this, "获取图片路径失败", Toast.LENGTH_SHORT).show();
						} else {
							new UploadPicTask(token, imagePath, -1, -1) {
								private ProgressDialog dialog;

								@Override
								protected void onPreExecute() {
									dialog = new ProgressDialog(PlayContentActivity.this);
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
											boolean results = jsonObject.has("fileFieldStorageFileName");
											SmartLog.i(PlayContentActivity.this.TAG, result);
											if (results) {
												String imgUrl = jsonObject.optString("fileFieldStorageFileName", "");
												int position = adapter.getIndex();
												TravelInfo travelInfo = travelInfoList.get(position);
												travelInfo.setImageUrl("https://image.travel-app.example/" + imgUrl);
												// Here the replaced image is flagged with
												// setImagePathIsLocal(true), while the camera
												// replacement in code 5 leaves the flag as it was.
												travelInfo.setImagePathIsLocal(true);
												travelInfoList.set(position, travelInfo);
												adapter.notifyDataSetChanged();
											}
										} catch (JSONException e) {
											SmartLog.w(PlayContentActivity.this.TAG, "上传图片失败", e);
											e.printStackTrace();
										}
									}
								}
							}.run();

						}
					}
				}

			}
		}
	}
}
