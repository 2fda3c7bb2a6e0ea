/*
 * Reads every phone entry from the device contacts, sends the numbers and names to the server
 * through the "getContactArray" task, and shows the reply in two lists: contacts already on the
 * service and contacts who are not. init calls getMobileData, which fills three parallel lists and
 * then chains into getDataContent and getWebData, and on a zero response code into setData. Taps
 * in friend rows come back through setOnMyItemStateChangeListenter, which flips the row's follow
 * flags in changeState and posts the change with changeNet. setContentView creates params, myList
 * and nonList, which the later steps append to, so it has to have run before init.
 */
package com.android.yiqiwan.personalcenter.activity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.FriendModel;
import com.android.general.data.entity.User;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;
import com.android.yiqiwan.personalcenter.adapter.FriendAdapter;
import com.android.yiqiwan.personalcenter.adapter.NonFriendAdapter;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.util.ListViewUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileMailListActivity extends BaseActivity implements
		FriendAdapter.MyItemStateChangeListenter {

	/**
	 * Request body built by getDataContent: one {mobile, name} object per collected number, at the
	 * same index as in the contact lists.
	 */
	private JSONArray params;
	/**
	 * mContactsName, mContactsNumber and mContactsPhoto are appended together in getMobileData, so
	 * index i in each refers to the same phone row.
	 */
	private ArrayList<String> mContactsName = new ArrayList<String>();
	private ArrayList<String> mContactsNumber = new ArrayList<String>();
	private ArrayList<Bitmap> mContactsPhoto = new ArrayList<Bitmap>(); 
	private ListView nonshow;
	private ListView myshow;
	private NonFriendAdapter nonAdapter;
	private FriendAdapter myAdapter;
	/**
	 * Contacts the server matched to accounts, shown in the friend list; positions passed to
	 * changeState index into this list.
	 */
	private List<FriendModel> myList;
	/**
	 * Contacts the server did not match, kept with their phone number for the second list.
	 */
	private List<FriendModel> nonList;
	private User user;

	
	/**
	 * Column positions in the cursor; they must stay in step with the order of PHONES_PROJECTION.
	 */
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;    
	private static final int PHONES_NUMBER_INDEX = 1;    
	private static final int PHONES_PHOTO_ID_INDEX = 2;  
	private static final int PHONES_CONTACT_ID_INDEX = 3;  
	private static final String[] PHONES_PROJECTION = new String[] {    
	        Phone.DISPLAY_NAME,    
	        Phone.NUMBER,    
	        Photo.PHOTO_ID,    
	        Phone.CONTACT_ID}; 
	
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_mobile_mail_list);
		params = new JSONArray();
		myList = new ArrayList<FriendModel>();
		nonList = new ArrayList<FriendModel>();
	}

	@Override
	public void init() {
		user = LocalCache.getInstance(this)
				.getUserLoginInfo();
		
		getMobileData();
		
		findViewById(R.id.ll_mobile_mail_list_back).setOnClickListener(this);
		nonshow = (ListView) findViewById(R.id.lv_mobile_mail_list_nonshow);
		myshow = (ListView) findViewById(R.id.lv_mobile_mail_list_myshow);
	}


	private void getMobileData() {
		ContentResolver resolver = getContentResolver();
		// The query returns one row per phone number, not per contact, so a contact with two
		// numbers gives two entries.
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null,null);
		
		// With a null cursor nothing is collected and no server request is made.
		if(phoneCursor!=null){
		while(phoneCursor.moveToNext()){
			String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);    
			// Rows without a number are dropped here, so they never reach the request.
			if(TextUtils.isEmpty(phoneNumber)){
				continue;
			}
			String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
			Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
			
			Long photoId = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);  			
			Bitmap contactPhoto;
			//photoid 大于0 表示联系人有头像 如果没有给此人设置头像则给他一个默认的
			if(photoId > 0 ) {  
			    // The photo is opened by contact id, not by the photo id just read; photoId only
			    // decides whether to try.
			    Uri uri =ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,contactid);  
			    InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);  
			    contactPhoto = BitmapFactory.decodeStream(input);  
			    // openContactPhotoInputStream returns null when there is no photo, hence the check
			    // before closing.
			    if (input != null) {
			    	try {
			    		input.close();
			    	} catch (IOException e) {
			    		e.printStackTrace();
			    	}
			    }

			}else {  
			    contactPhoto = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);  
			}
			mContactsName.add(contactName);    
			// Runs of spaces are removed, e.g. "123 456 789" becomes "123456789"; other separators
			// such as dashes are kept.
			mContactsNumber.add(phoneNumber.replaceAll(" +", ""));    
			mContactsPhoto.add(contactPhoto);
		}
		phoneCursor.close();  
		// Reached only inside the null check, after the cursor is closed.
		getDataContent();

		}
	}
	/**
	 * Turns the parallel lists into params, e.g. two numbers give [{"mobile":…,"name":…},{…}],
	 * then hands the array to getWebData.
	 */
	private void getDataContent() {

		int length = mContactsNumber.size();
		for (int i = 0; i < length; i++) {
			try {
				JSONObject obj = new JSONObject();
				// trim also drops leading or trailing whitespace other than spaces, which the
				// space-only replace kept.
				obj.put("mobile", mContactsNumber.get(i).trim());
				obj.put("name", mContactsName.get(i));
				
				params.put(i, obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
			
			getWebData(params);
	}
	/**
	 * Wraps the array as {"contacts": […]} and runs the "getContactArray" task; without a
	 * logged-in user the token is null and the request still goes out.
	 */
	private void getWebData(JSONArray params) {
		String token = null;
		if (user != null) {
			token = user.getToken();
		}
		
		try {
			JSONObject obj = new JSONObject();
			obj.put("contacts", params);
				
			new BaseTask(this, token, "getContactArray", obj) {

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					if (!TextUtils.isEmpty(result)) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							// A missing code reads as -1, so only an explicit 0 counts as success;
							// any other code shows codeDesc in a toast.
							int error_code = jsonObject.optInt("code", -1);
							String error_message = jsonObject
									.optString("codeDesc", "");
							if (error_code == 0) {
									setData(result);
									ListViewUtil.setListViewHeightBasedOnChildren(myshow);
							} else {
								Toast.makeText(MobileMailListActivity.this,
										error_message, Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}.run();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * friend_user_array and exist_user_array both go to myList, differing only in i_follow_him
	 * ("true" vs "false"); non_exist_user_array goes to nonList. getJSONArray throws on a missing
	 * key, which stops the remaining arrays, but the finally block still binds whatever was
	 * collected.
	 */
	protected void setData(String result) {
		JSONObject object = null;
		try {
			object = new JSONObject(result);
			JSONArray friendUserArray = object.getJSONArray("friend_user_array");
			for (int i = 0; i < friendUserArray.length(); i++) {
				JSONObject contactJson=friendUserArray.getJSONObject(i);
				FriendModel model = new FriendModel();
					model.setI_follow_him("true");
					model.setUser_name(contactJson.getString("user_name"));
					model.setHe_follow_me("false");
					model.setAlso("false");
					// grade carries the contact label string followed by the name stored in the
					// phone book.
					model.setGrade(getResources().getString(R.string.mobile_phone_contact_person)+contactJson.getString("name"));
					model.setHead_image(contactJson.getString("head_img"));
					model.setGuid(contactJson.getString("user_guid"));
					myList.add(model);
				
			}
			JSONArray existUserArray = object.getJSONArray("exist_user_array");
			for (int i = 0; i < existUserArray.length(); i++) {
				JSONObject contactJson=existUserArray.getJSONObject(i);
				FriendModel model = new FriendModel();
					model.setI_follow_him("false");
					model.setUser_name(contactJson.getString("user_name"));
					model.setHe_follow_me("false");
					model.setAlso("false");
					model.setGrade(getResources().getString(R.string.mobile_phone_contact_person)+contactJson.getString("name"));
					model.setHead_image(contactJson.getString("head_img"));
					model.setGuid(contactJson.getString("user_guid"));
					myList.add(model);
				
			}
			JSONArray nonExistUserArray = object.getJSONArray("non_exist_user_array");
			for (int i = 0; i < nonExistUserArray.length(); i++) {
				JSONObject contactJson=nonExistUserArray.getJSONObject(i);
				FriendModel model = new FriendModel();
				// Unmatched contacts have no account, so the label and phone-book name go into
				// user_name and the number into phoneNumber.
				model.setUser_name(getResources().getString(R.string.mobile_phone_contact_person)+contactJson.getString("name"));
				model.setPhoneNumber(contactJson.getString("mobile"));
				nonList.add(model);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}finally{
			// Each section is hidden when its list is empty; tel_empty is shown only when both
			// are.
			if (nonList.size()<=0) {
				findViewById(R.id.ll_mobile_mail_list_none).setVisibility(View.GONE);
			}else {
				nonAdapter = new NonFriendAdapter(this,nonList);
				nonshow.setAdapter(nonAdapter);
			}
			if (myList.size()<=0) {
				findViewById(R.id.ll_mobile_mail_list_friend).setVisibility(View.GONE);
			}else {
				myAdapter = new FriendAdapter(this,myList);
				// Registers this activity so taps in friend rows reach changeState.
				myAdapter.setMyItemStateChangeListenter(this);
				myshow.setAdapter(myAdapter);
			}
			//有此部分，让无好友情况下，显示默认界面
			if (nonList.size()<=0
					&& myList.size()<=0) {
				findViewById(R.id.tel_empty).setVisibility(View.VISIBLE);
		
			}
		ListViewUtil.setListViewHeightBasedOnChildren(nonshow);
		ListViewUtil.setListViewHeightBasedOnChildren(myshow);
		}
		
	}

	private void changeState(int position) {
		FriendModel model = myList.get(position);
		if ("true".equals(model.getAlso())) {
			changeNet("unfollow",position);
			model.setAlso("false");
			model.setI_follow_him("false");
		}else if ("true".equals(model.getHe_follow_me())) {
			changeNet("follow",position);
			model.setAlso("true");
			model.setI_follow_him("true");
		}else if ("true".equals(model.getI_follow_him())) {
			changeNet("unfollow",position);
			model.setI_follow_him("false");
		}else {
			model.setI_follow_him("true");
			changeNet("follow",position);
		}

	}
	/**
	 * The current user's guid fills both user_guid and from_guid, and to_guid is the tapped row's
	 * guid; nothing is sent when no user is logged in.
	 */
	private void changeNet(String operation,int position) {
		if(user!=null){
			try {
				JSONObject obj = new JSONObject();
				obj.put("operation", operation);
				obj.put("user_guid", user.getUserGuid());
				obj.put("from_guid",user.getUserGuid());
				obj.put("to_guid", myList.get(position).getGuid());
				new BaseTask(this, user.getToken(), "friend", obj) {

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								int error_code = jsonObject.optInt("code", -1);
								String error_message = jsonObject
										.optString("codeDesc", "");
								if (error_code == 0) {
									// myAdapter exists here because changeNet is only reached from
									// that adapter's row callback.
									myAdapter.notifyDataSetChanged();
								} else {
									Toast.makeText(MobileMailListActivity.this,
											error_message, Toast.LENGTH_SHORT)
											.show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}.run();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_mobile_mail_list_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void setOnMyItemStateChangeListenter(int position) {
		changeState(position);
		
	}
	
}
