/*
 * Shows the settings screen with the app's version label, the agreement list, a cache-clear action
 * and logout. Logout clears the cached login, calls the application's logout and starts the login
 * screen as a fresh task.
 */
package com.android.yiqiwan.personalcenter.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;
import com.android.yiqiwan.YQWApplication;
import com.android.yiqiwan.personalcenter.activity.registered.XieYiActivity;
import com.zaldavex.library.util.SmartLog;

public class SettingActivity extends BaseActivity{
	private TextView tv_version;
	
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_setting);
	}

	@Override
	public void init() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.ly_protocol).setOnClickListener(this);
		tv_version = (TextView) findViewById(R.id.version);
		findViewById(R.id.ly_clear_cache).setOnClickListener(this);
		findViewById(R.id.login_out).setOnClickListener(this);
		
		// getVersionName returns an empty string on failure, so the label then reads just "v".
		tv_version.setText("v"+getVersionName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.login_out:
			//退出登录
			loginOut();
			break;
		case R.id.ly_protocol:
			//协议列表
			startActivity(new Intent(SettingActivity.this, XieYiActivity.class));
			break;
		case R.id.ly_clear_cache:
			clearCache();
			break;

		default:
			break;
		}
	}
	
	private void loginOut(){
		LocalCache.getInstance(SettingActivity.this).clearUserLoginInfo();
		
		YQWApplication.getInstance().logout(null);
		
		Intent intent = new Intent(SettingActivity.this,OrdinaryLoginActivity.class);
		// NEW_TASK combined with CLEAR_TASK empties the existing task before the login screen
		// starts, so back cannot return to screens opened while logged in.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}
	
	private void clearCache(){
		Toast.makeText(SettingActivity.this, "缓存已清空", Toast.LENGTH_SHORT).show();
	}
	
	private String getVersionName() { 
	    String version=""; 
	    PackageManager packageManager = getPackageManager(); 
	    try { 
	        // Flags of 0 ask for no extra package details, since versionName is part of the basic
	        // PackageInfo.
	        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 
	                0); 
	        version = packInfo.versionName; 
	    } catch (PackageManager.NameNotFoundException e) { 
	        SmartLog.w("获取版本号失败", "", e);
	        e.printStackTrace(); 
	    } 
	    return version; 
	}
}
