/*
 * Sends a login id and password to the server's "login" function on a background thread and
 * returns the raw reply. As in the other tasks, a null result covers both an empty reply and a
 * thrown exception. run() picks the executor by API level and may be called only once per
 * instance.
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

public class Ordinary_LoginTask extends AsyncTask<Void, Void, String> implements Runnable{
	private final String TAG = "Ordinary_LoginTask";
	private String login_id;
	private String password;
	
	public Ordinary_LoginTask(String login_id, String password){
		this.login_id  = login_id;
		this.password  = password;
	}
	
	/**
	 * The order of puts into the HashMap does not matter; only the "func" and "params" keys reach
	 * HttpUtils.doPost.
	 */
	protected String doInBackground(Void... params) {
		try {
			Map<String, Object> map = new HashMap<String,Object>();
			map.put("func", "login");
			JSONObject json = new JSONObject();
			json.put("login_id", login_id);
			json.put("password", password);
			map.put("params", json);
			String ret = HttpUtils.doPost("https://api.travel-app.example/api?",map);
			return TextUtils.isEmpty(ret)?null:ret;
		} catch (Exception e) {
			SmartLog.w(TAG, "注册失败", e);
			e.printStackTrace();
		}
		return null;
	}

	@SuppressLint("NewApi")
	@Override
	public void run() {
		// Requests go on the parallel pool from API 11, so several logins or other tasks can be in
		// flight at once.
		if (Build.VERSION.SDK_INT >= 11) {
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			this.execute();
		}
	}
}
