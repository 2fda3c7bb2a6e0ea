/*
 * Uploads the image file at shearPhotoPath to the upload endpoint through FileUploadUtils, with
 * the token and optional resize sizes as form fields. It runs on a background thread started by
 * run(), and yields the reply text, or null when the reply is empty or an exception is thrown.
 */
package com.android.yiqiwan.personalcenter.task;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.android.general.http.FileUploadUtils;
import com.zaldavex.library.util.SmartLog;

import java.util.HashMap;
import java.util.Map;

public class UploadPicTask extends AsyncTask<Void, Void, String> implements Runnable{
	private final String TAG = "UploadPicTask";
	private String token;
	private String shearPhotoPath;
	private int height;
	private int width;
	
	/**
	 * Takes width before height. Passing -1 for either leaves that resize field out of the
	 * request.
	 */
	public UploadPicTask(String token,String shearPhotoPath,int width,int height){
		this.token = token;
		this.shearPhotoPath = shearPhotoPath;
		this.height	= height ;
		this.width = width;
	}
	
	protected String doInBackground(Void... params) {
		try {
			Map<String, String> map = new HashMap<String,String>();
			map.put("token", token);
			// For example, width 200 and height -1 send only resizeWidth "200"; the sizes are sent
			// as decimal strings.
			if(height!=-1){
				map.put("resizeHeight", height+"");
			}
			if(width!=-1){
				map.put("resizeWidth", width+"");
			}
			String ret = FileUploadUtils.uploadFile("https://api.travel-app.example/common/perform_upload_file", shearPhotoPath, map);
			// The path is logged only after uploadFile returns, so a throwing upload goes to the
			// warning in the catch block instead.
			SmartLog.i(TAG, shearPhotoPath);
			return TextUtils.isEmpty(ret)?null:ret;
		} catch (Exception e) {
			SmartLog.w(TAG, "上传头像失败", e);
			e.printStackTrace();
		}
		return null;
	}

	@SuppressLint("NewApi")
	@Override
	public void run() {
		if (Build.VERSION.SDK_INT >= 11) {
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			this.execute();
		}
	}
}
