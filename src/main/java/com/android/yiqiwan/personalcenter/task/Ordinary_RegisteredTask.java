/*
 * Submits a registration to the server's userRegister function: mobile, confirmation code,
 * password, repeated password and inviter mobile. The work runs in doInBackground and is started
 * through run(). The result is the raw reply, or null on an empty reply or any exception.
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

public class Ordinary_RegisteredTask extends AsyncTask<Void, Void, String> implements Runnable{
	private final String TAG = "RegisteredTask";
	private String telphone; 
	private String password;
	private String code;
	private String inviter_mobile;
	private String repassword;
	
	/**
	 * The argument order differs from the JSON layout: telphone is sent as "mobile" and code as
	 * "confirm_code". A caller that passes code and password in swapped positions compiles fine
	 * but sends wrong values.
	 */
	public Ordinary_RegisteredTask(String telphone,String password,String code,String inviter_mobile,String repassword){
		this.telphone = telphone;
		this.password = password;
		this.code     = code;
		this.repassword = repassword;
		this.inviter_mobile  = inviter_mobile;
	}
	
	/**
	 * Password and repassword both go to the server as given; nothing here compares them or checks
	 * for empty values.
	 */
	protected String doInBackground(Void... params) {
		try {
			Map<String, Object> map = new HashMap<String,Object>();
			JSONObject json = new JSONObject();
			json.put("mobile", telphone);
			json.put("confirm_code", code);
			json.put("password", password);
			json.put("repassword", repassword);
			json.put("inviter_mobile", inviter_mobile);
			map.put("func", "userRegister");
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
		// Chooses the shared pool on API 11 and up so this request is not queued behind other
		// tasks.
		if (Build.VERSION.SDK_INT >= 11) {
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			this.execute();
		}
	}
}
