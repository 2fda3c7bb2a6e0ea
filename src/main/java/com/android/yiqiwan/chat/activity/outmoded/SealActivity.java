/*
 * Lists a group's photo records page by page in a pull-to-refresh list, and adds photos from the
 * camera or gallery to that group's chat. init reads the group id and owner guid from the intent.
 * It shows the photo buttons' bar only when the logged-in user's guid equals the owner's, and
 * loads page 1 when a user is logged in. onRefresh and onLoadMore set pageNum and call getData,
 * whose callback replaces the list for page 1 and appends for later pages. Photos go through the
 * same pick-resolve-send path as the ongoing screen, but always to the intent's group.
 */
package com.android.yiqiwan.chat.activity.outmoded;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.android.applib.utils.CommonUtils;
import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.Seal;
import com.android.general.data.entity.User;
import com.android.yiqiwan.R;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.chat.adapter.SealAdapter;
import com.android.yiqiwan.paly.view.PullToRefreshListView;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.util.SmartLog;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 章记录
 */
public class SealActivity extends BaseActivity implements PullToRefreshListView.OnRefreshListener,
		PullToRefreshListView.OnLoadMoreListener {
	private PullToRefreshListView listView;
	private List<Seal> sealList;
	private SealAdapter adapter;
	/**
	 * Pages are 1-based. onRefresh resets to 1, and onLoadMore increments before requesting; a
	 * load-more that fails steps back, so the next one asks for the same page.
	 */
	private int pageNum = 1;
	/**
	 * Read once in init; getData uses its token, and init only loads data when it is non-null.
	 */
	private User user;
	public static final int REQUEST_CODE_CAMERA = 18;
	public static final int REQUEST_CODE_LOCAL = 19;
	private File cameraFile;
	/**
	 * Taken from the intent; both the list request and sendPicture need it non-empty.
	 */
	private String groupId;//群环信
	EMConversation conversation;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_seal);
	}

	@Override
	public void init() {
		groupId = getIntent().getStringExtra("groupId");
		findViewById(R.id.camera).setOnClickListener(this);
		findViewById(R.id.photo).setOnClickListener(this);
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		sealList = new ArrayList<Seal>();
		adapter = new SealAdapter(this, sealList);
		listView.setAdapter(adapter);
		listView.setEmptyView(findViewById(R.id.empty));
		listView.setOnRefreshListener(this);
		listView.setLoadMoreEnable(true);
		listView.setLoadMoreListener(this);
		user = LocalCache.getInstance(this).getUserLoginInfo();
		if (user != null) {
			// 拿到userguid
			String user_guid = user.getUserGuid();
			String owner_guid = getIntent().getStringExtra("owner_guid");
			// The bar holding the camera and photo buttons is made visible only for the owner
			// passed in the intent; otherwise it keeps its layout visibility.
			if (user_guid.equals(owner_guid)){
				SmartLog.i(TAG, "ceshi");
				findViewById(R.id.ll_bottom_bar).setVisibility(View.VISIBLE);
			}
			getData();
		}
	}

	private void getData() {
		// Load-more is switched back on before every request; only an empty later page turns it
		// off again.
		listView.setDataNull(false);
		String token = user.getToken();
		// Without a group id no request is made, the list stays empty and both indicators stop.
		if (!TextUtils.isEmpty(groupId)) {
			try {
				JSONObject object = new JSONObject();
				// Request body, e.g. {"group": id, "page_no": 2} for the second page.
				object.put("group", groupId);
				object.put("page_no", pageNum);
				BaseTask task = new BaseTask(SealActivity.this, token, "photoList", object) {
					@Override
					protected void onPostExecute(String result) {
						// Both indicators stop first, whatever the outcome.
						listView.onRefreshComplete();
						listView.onLoadMoreComplete();
						if (result != null) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								int error_code = jsonObject.optInt("code", -1);
								String error_message = jsonObject.optString("codeDesc", "");
								if (error_code == 0) {
									JSONArray day_list = jsonObject.optJSONArray("day_list");
									// A missing or empty day_list on a later page marks the end: a
									// toast is shown and load-more is disabled. pageNum is not
									// stepped back here.
									if (day_list == null) {
										if (pageNum > 1) {
											Toast.makeText(SealActivity.this, "已经是最后一页", Toast.LENGTH_SHORT).show();
											// 没有更多数据加载
											listView.setDataNull(true);
										}
									} else if (day_list.length() == 0) {
										if (pageNum > 1) {
											Toast.makeText(SealActivity.this, "已经是最后一页", Toast.LENGTH_SHORT).show();
											// 没有更多数据加载
											listView.setDataNull(true);
										}
									} else {
										// Page 1 replaces the list, so a refresh drops pages
										// loaded earlier; later pages append.
										if (pageNum == 1) {
											sealList.clear();
										}
										// Items are parsed by the adapter; a null parse result
										// leaves the list unchanged.
										if(adapter.JSONArrayToList(day_list)!=null){
											sealList.addAll(adapter.JSONArrayToList(day_list));
											adapter.notifyDataSetChanged();
										}
				
									}
								} else {
									// A server error, or a null result below, on a later page
									// steps pageNum back; e.g. a failed request for page 3 leaves
									// pageNum at 2, so the next load-more asks for page 3 again.
									if (pageNum > 1) {
										pageNum--;
									}
									Toast.makeText(SealActivity.this, error_message, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								SmartLog.w(SealActivity.this.TAG, "获取图记列表失败", e);
								e.printStackTrace();
							}
						} else if (pageNum > 1) {
							pageNum--;
						}
					}
				};
				task.run();
			} catch (JSONException e) {
				SmartLog.w(TAG, "获取图记列表失败", e);
				e.printStackTrace();
			}

		} else {
			listView.onRefreshComplete();
			listView.onLoadMoreComplete();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camera:
			selectPicFromCamera();
			break;
		case R.id.photo:
			selectPicFromLocal();
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoadMore() {
		// Advances before fetching; getData's callback undoes this when the request fails.
		pageNum++;
		getData();
	}

	@Override
	public void onRefresh() {
		pageNum = 1;
		getData();
	}

	/**
	 * 照相获取图片
	 */
	public void selectPicFromCamera() {
		if (!CommonUtils.hasSdcard()) {
			String noSdCard = getResources().getString(R.string.sd_card_does_not_exist);
			Toast.makeText(this, noSdCard, Toast.LENGTH_SHORT).show();
			return;
		}
		// Each capture gets a new timestamped file; the parent directory is created when it is
		// missing.
		cameraFile = new File(PathUtil.getInstance().getImagePath(), "yiqiwan" + System.currentTimeMillis() + ".jpg");
		cameraFile.getParentFile().mkdirs();
		startActivityForResult(
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
				REQUEST_CODE_CAMERA);
	}

	/**
	 * 选择图片
	 */
	public void selectPicFromLocal() {
		Intent intent;
		// Below API 19 the generic image content picker is used; from 19 on, the external images
		// list is picked from directly.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");

		} else {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, REQUEST_CODE_LOCAL);
	}

	/**
	 * 根据图库图片uri发送图片
	 * 
	 * @param selectedImage
	 */
	private void sendPicByUri(Uri selectedImage) {

		// The DATA column gives the file path; a missing row, column or value, or the text "null",
		// shows a centred toast instead of sending. Without a cursor the URI's own path must name
		// an existing file.
		Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
		String notFound = getResources().getString(R.string.cant_find_pictures);
		if (cursor != null) {
			boolean found = cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			String picturePath = found && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
			cursor.close();
			if (picturePath == null || picturePath.equals("null")) {
				Toast toast = Toast.makeText(this, notFound, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			sendPicture(picturePath);
		} else {
			File file = new File(selectedImage.getPath());
			if (!file.exists()) {
				Toast toast = Toast.makeText(this, notFound, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;

			}
			sendPicture(file.getAbsolutePath());
		}

	}

	// 发送图片
	private void sendPicture(final String filePath) {
		// Photos always go to the intent's group; with no group id nothing is sent.
		String toChatUsername = groupId;
		if (TextUtils.isEmpty(toChatUsername)) {
			return;
		}
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		// create and add image message in view
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
		message.setChatType(EMMessage.ChatType.GroupChat);
		message.setReceipt(toChatUsername);
		ImageMessageBody body = new ImageMessageBody(new File(filePath));
		// 发送原图
		body.setSendOriginalImage(true);
		message.addBody(body);
		// Only added to the local conversation; unlike the ongoing screen, no view is refreshed
		// and the record list is not reloaded.
		conversation.addMessage(message);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, and super.onActivityResult is only called for
		// RESULT_OK.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_CAMERA) { // 发送照片
				if (cameraFile != null && cameraFile.exists())
					sendPicture(cameraFile.getAbsolutePath());
			} else if (requestCode == REQUEST_CODE_LOCAL) { // 发送本地图片
				if (data != null) {
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						sendPicByUri(selectedImage);
					}
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
