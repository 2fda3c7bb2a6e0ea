/*
 * Runs one server call off the main thread. doInBackground posts func, token and params as one map
 * to the server API, and the main-thread onPostExecute, which subclasses override, gets the
 * non-empty body or null. Callers start a task with run(); like any AsyncTask, an instance can
 * start only once.
 */
package com.android.yiqiwan.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.android.general.contants.UrlConstants;
import com.android.general.http.HttpUtils;
import com.zaldavex.library.util.SmartLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Calls one server func with the login token and its params; onPostExecute gets the response
 * body, or null when the call failed.
 */
public class BaseTask extends AsyncTask<Void, Void, String> implements Runnable{
	private final String TAG = "BaseTask";
	protected Context context;
	private String token;
	private String func;
	private JSONObject params;
	
	public BaseTask(Context context, String token, String func, JSONObject params){
		this.context = context;
		this.token = token;
		this.func = func;
		this.params = params;
	}
	
	protected String doInBackground(Void... arg0) {
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("func", func);
			map.put("token", token);
			map.put("params", params);
			String ret = HttpUtils.doPost(UrlConstants.SERVERAPI, map);
			// A blank body counts as failure, so onPostExecute gets null both for an empty reply
			// and for an exception.
			return TextUtils.isEmpty(ret)?null:ret;
		} catch (Exception e) {
			SmartLog.w(TAG, func + "请求失败", e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
	}

	@SuppressLint("NewApi")
	@Override
	public void run() {
		// From Honeycomb on, the task is sent to the thread pool executor, so several tasks can
		// run at once instead of one after another.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			this.execute();
		}
	}
}
