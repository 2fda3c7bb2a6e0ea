/*
 * Posts a mobile number and an inviter mobile to the server's userRegisterConfirm function off the
 * main thread and yields the raw response text. The request map carries "func" naming the call and
 * "params" holding a JSON object, and run() starts the task.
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

public class GetRegisterYzmTask extends AsyncTask<Void, Void, String> implements Runnable{
	private final String TAG = "GetRegisterYzmTask";
	private String mobile;
	private String inviter_mobile;
	
	public GetRegisterYzmTask(String mobile, String inviter_mobile){
		this.mobile  = mobile;
		this.inviter_mobile = inviter_mobile;
	}
	
	protected String doInBackground(Void... params) {
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			JSONObject json = new JSONObject();
			json.put("mobile", mobile);
			json.put("inviter_mobile", inviter_mobile);
			map.put("params", json);
			map.put("func", "userRegisterConfirm");
			String ret = HttpUtils.doPost("https://api.travel-app.example/api?",map);
			// An empty body becomes null, the same value returned after any exception, so callers
			// see one null for both cases.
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
		// From API 11, plain execute() runs tasks one after another, so the shared thread pool is
		// named to let this request run beside others. An AsyncTask instance can be started only
		// once, so run() must not be called twice.
		if (Build.VERSION.SDK_INT >= 11) {
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			this.execute();
		}
	}
}
