/*
 * Application class that sets up shared services at startup: LocalCache, the static instance and
 * context, and the chat SDK helper. It then fetches the user's ongoing group chats. Contacts, chat
 * id, password and logout are all delegated to the static hxSDKHelper. Each fetch method runs a
 * BaseTask with the saved user's token and an action name and stores the reply in LocalCache, so
 * both need appContext to be set by onCreate first.
 */
package com.android.yiqiwan;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.User;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.LibraryApplaction;
import com.zaldavex.library.util.SmartLog;
import com.easemob.EMCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YQWApplication extends LibraryApplaction{
	protected static final String TAG = "YQWApplication";
	public static Context appContext;
	public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();
	
	private static YQWApplication instance;
	private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		LocalCache.getInstance(this);
		
		// instance and appContext must be set before onInit and GetMyOnGoingChats, which both use
		// appContext; getInstance returns null until this runs.
		instance = this;
		appContext = this;
		hxSDKHelper.onInit(appContext);
		GetMyOnGoingChats();
	}
	
	public static void displayUriImage(String imageUri, ImageView imageView, int drawable) {
		// One drawable serves as the loading, empty-URI and failure image. RGB_565 stores two
		// bytes per pixel and no alpha, half of what ARGB_8888 needs.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(drawable)
			.showImageForEmptyUri(drawable)
			.showImageOnFail(drawable)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		
		ImageLoader.getInstance().displayImage(imageUri, imageView, options);
	}

	/**
	 * 获取当前Application实例
	 */
	public static YQWApplication getInstance() {
		return instance;
	}
	
	
	public Map<String, User> getContactList() {
		return hxSDKHelper.getContactList();
	}

	public void setContactList(Map<String, User> contactList) {
		hxSDKHelper.setContactList(contactList);
	}

	
	public String getUserName() {
		return hxSDKHelper.getHXId();
	}

	public String getPassword() {
		return hxSDKHelper.getPassword();
	}

	public void setUserName(String username) {
		hxSDKHelper.setHXId(username);
	}

	public void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}
	
	public void logout(EMCallBack emCallBack) {
		hxSDKHelper.logout(emCallBack);
	}


	
	
	/**
	 * 获取我正在进行的群聊并保存到本地缓存
	 */
	
	public static void GetMyOnGoingChats(){
    	User user = LocalCache.getInstance(appContext).getUserLoginInfo();
	  	// With no saved login no request is sent, and the cached groups are left as they are.
	  	if (user != null){
	  		String token = user.getToken();
		    final BaseTask task = new BaseTask(appContext, token, "myOngoingActivity", null) {  
		        @Override  
		        protected void onPostExecute(String result) {
		        	if (result != null) {
		        		try {
		        			JSONObject jsonObject = new JSONObject(result);
		        			// A missing code defaults to -1 and is handled as an error, which logs
		        			// codeDesc.
		        			int error_code = jsonObject.optInt("code", -1);
		        			String error_message = jsonObject.optString("codeDesc", "");
		        			if (error_code == 0) {
		        				boolean has_group = jsonObject.optBoolean("has_group", false);
		        				// With has_group true and an array present, as in
		        				// {"code":0,"has_group":true,"easemob_group_array":[...]}, a User
		        				// holding only that array is saved. has_group true without an
		        				// array changes nothing, and has_group false clears the cached
		        				// groups.
		        				if (has_group) {
		        					JSONArray jsonArray = jsonObject.optJSONArray("easemob_group_array");
		        					if (jsonArray != null) {
		        						User user = new User();
		        						user.setGroupList(jsonArray);
		        						LocalCache.getInstance(YQWApplication.appContext).saveUserGroupsInfo(user);
		        					}
		        				} else {
		        					LocalCache.getInstance(YQWApplication.appContext).clearUserGroupsInfo();
		        				}
		        			}else {
		        				SmartLog.i(YQWApplication.TAG, error_message);
		        			}
		        			
		        		} catch (JSONException e) {
							// Malformed JSON is only logged, and the cache stays as before.
							SmartLog.w(YQWApplication.TAG,"获取正在进行的聊天列表失败", e);
							e.printStackTrace();
		        		}
		        	}
		        }
		    }; 
		    
		    task.run();
	  	}
		
	}

	
	/**
	 * 获取我的待办及已结束的群聊并保存到本地缓存
	 */
	public static void GetMyPendingChats(){
    	User user = LocalCache.getInstance(appContext).getUserLoginInfo();
	  	if (user != null){
	  		String token = user.getToken();
		    final BaseTask task = new BaseTask(appContext, token, "myPendingAndFinishedChat", null) {  
		        @Override  
		        protected void onPostExecute(String result) {
		        	if (result != null) {
		        		// The raw response is saved unparsed, so anything the server returns,
		        		// error replies included, replaces the cached chat list.
		        		LocalCache.getInstance(YQWApplication.appContext).saveChatList(result);
		        	}
		        }
		    }; 
		    
		    task.run();
	  	}
		
	}

	public WindowManager.LayoutParams getWindowParams() {
		// The same LayoutParams object is returned every time, so a change made by one caller is
		// seen by all.
		return windowParams;
	}
	

	
}
