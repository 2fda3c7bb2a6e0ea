/*
 * Asks the server's resetPasswordSentConfirmCode function to act on a mobile number, running on a
 * background thread. It returns the response body, or null when the body is empty or the request
 * throws. Calling run() starts it once.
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

public class GetResetPasswordYzmTask extends AsyncTask<Void, Void, String> implements Runnable{
	private final String TAG = "GetResetPasswordYzmTask";
	private String mobile;
	
	public GetResetPasswordYzmTask(String mobile){
		this.mobile  = mobile;
	}
	
	/**
	 * Builds the same two-level request as the other tasks: the function name under "func" and a
	 * JSON object holding only "mobile" under "params".
	 */
	protected String doInBackground(Void... params) {
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			JSONObject json = new JSONObject();
			json.put("mobile", mobile);
			map.put("params", json);
			map.put("func", "resetPasswordSentConfirmCode");
			String ret = HttpUtils.doPost("https://api.travel-app.example/api?",map);
			return TextUtils.isEmpty(ret)?null:ret;
		} catch (Exception e) {
			SmartLog.w(TAG, "普通注册获取验证码失败", e);
			e.printStackTrace();
		}
		return null;
	}

	@SuppressLint("NewApi")
	@Override
	public void run() {
		// Below API 11 execute() already uses a pool; from 11 on it is serial, hence the explicit
		// THREAD_POOL_EXECUTOR.
		if (Build.VERSION.SDK_INT >= 11) {
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			this.execute();
		}
	}
}
