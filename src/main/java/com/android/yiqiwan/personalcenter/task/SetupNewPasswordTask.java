/*
 * Sends a mobile number, a confirmation code and a new password typed twice to the server's
 * resetPassword function on a background thread. It returns the reply body, or null if it is empty
 * or the call throws. run() starts the single allowed execution.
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

public class SetupNewPasswordTask extends AsyncTask<Void, Void, String> implements Runnable{
	private final String TAG = "SetupNewPasswordTask";
	private String mobile; 
	private String confirm_code;
	private String newpass;
	private String renewpass;
	
	/**
	 * Values are kept as passed, null included. JSONObject.put with a null value drops the key, so
	 * a null argument leaves that field out of "params".
	 */
	public SetupNewPasswordTask(String mobile,String confirm_code,String newpass,String renewpass){
		this.mobile = mobile;
		this.confirm_code = confirm_code;
		this.newpass = newpass;
		this.renewpass = renewpass;
	}
	
	/**
	 * This task does not compare newpass with renewpass; both are sent and any check of them is
	 * left to the reply.
	 */
	protected String doInBackground(Void... params) {
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			JSONObject json = new JSONObject();
			json.put("mobile", mobile);
			json.put("confirm_code", confirm_code);
			json.put("newpass", newpass);
			json.put("renewpass", renewpass);
			map.put("params", json);
			map.put("func", "resetPassword");
			String ret = HttpUtils.doPost("https://api.travel-app.example/api?",map);
			return TextUtils.isEmpty(ret)?null:ret;
		} catch (Exception e) {
			SmartLog.w(TAG, "重置密码失败", e);
			e.printStackTrace();
		}
		return null;
	}

	@SuppressLint("NewApi")
	@Override
	public void run() {
		// The API-level branch only picks the executor; the request itself is the same either way.
		if (Build.VERSION.SDK_INT >= 11) {
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			this.execute();
		}
	}
}
