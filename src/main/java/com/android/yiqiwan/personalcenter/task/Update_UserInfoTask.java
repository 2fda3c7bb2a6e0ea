/*
 * Sends profile changes to the server's updateUser function on a background thread, authenticated
 * by a token. Only fields with text are included, so one task can change any subset of password,
 * user name, real name, head image and telephone. The reply body, or null on an empty reply or an
 * exception, is the task's result, and run() starts it.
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

public class Update_UserInfoTask extends AsyncTask<Void, Void, String> implements Runnable{
	private final String TAG = "Update_UserInfoTask";
	private String token; 
	private String telephone;
	private String password;
	private String user_name;
	private String real_name;
	private String head_img;
	
	/**
	 * Arguments run token, telephone, password, user_name, real_name, head_img, which is not the
	 * order the fields are sent in.
	 */
	public Update_UserInfoTask(String token,String telephone,String password,String user_name,String real_name,String head_img){
		this.token = token;
		this.telephone = telephone;
		this.password = password;
		this.user_name = user_name;
		this.head_img = head_img;
		this.real_name = real_name;
	}
	
	protected String doInBackground(Void... params) {
		try {
			Map<String, Object> map = new HashMap<String,Object>();
			JSONObject json = new JSONObject();
			// Each field is added only when it is non-null and non-empty, so "" means "leave out".
			// For example, passing only user_name "Tom" sends params {"user_name":"Tom"}; if every
			// field is empty, params is an empty object.
			if (!TextUtils.isEmpty(password))
			json.put("password", password);
			if (!TextUtils.isEmpty(user_name))
			json.put("user_name", user_name);
			if (!TextUtils.isEmpty(head_img))
			json.put("head_img", head_img);
			if (!TextUtils.isEmpty(real_name))
			json.put("real_name", real_name);
			if (!TextUtils.isEmpty(telephone))
			json.put("telephone", telephone);
			map.put("func", "updateUser");
			// The token sits beside "func" at the top level of the request map, not inside
			// "params".
			map.put("token", token);
			map.put("params", json);
			String ret = HttpUtils.doPost("https://api.travel-app.example/api?",map);
			return TextUtils.isEmpty(ret)?null:ret;
		} catch (Exception e) {
			SmartLog.w(TAG, "更新用户信息失败", e);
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
