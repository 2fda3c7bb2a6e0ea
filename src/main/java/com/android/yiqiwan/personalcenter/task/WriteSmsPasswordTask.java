/*
 * Sends a mobile number and a confirmation code to the server's resetPasswordCheckConfirm function
 * on a background thread, using the same keys that SetupNewPasswordTask sends to resetPassword. It
 * returns the reply body, or null when that is empty or the call throws, and is started once
 * through run().
 */
package com.android.yiqiwan.personalcenter.task;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.android.general.http.HttpUtils;
import com.zaldavex.library.util.SmartLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WriteSmsPasswordTask extends AsyncTask<Void, Void, String> implements Runnable{
	private final String TAG = "WriteSmsPasswordTask";
	private String mobile; 
	private String confirm_code;
	
	public WriteSmsPasswordTask(String mobile,String confirm_code){
		this.mobile = mobile;
		this.confirm_code = confirm_code;
	}
	
	/**
	 * The request map holds "params" as a JSONObject and "func" as a String; HttpUtils.doPost
	 * receives both in one map.
	 */
	protected String doInBackground(Void... params) {
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			JSONObject json = new JSONObject();
			json.put("mobile", mobile);
			json.put("confirm_code", confirm_code);
			map.put("params", json);
			map.put("func", "resetPasswordCheckConfirm");
			String ret = HttpUtils.doPost("https://api.travel-app.example/api?",map);
			return TextUtils.isEmpty(ret)?null:ret;
		} catch (Exception e) {
			SmartLog.w(TAG, "短信密码校验失败", e);
			e.printStackTrace();
		}
		return null;
	}

	@SuppressLint("NewApi")
	@Override
	public void run() {
		// From API 11 the explicit pool keeps this check from waiting on other AsyncTasks in the
		// serial queue.
		if (Build.VERSION.SDK_INT >= 11) {
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			this.execute();
		}
	}
}
