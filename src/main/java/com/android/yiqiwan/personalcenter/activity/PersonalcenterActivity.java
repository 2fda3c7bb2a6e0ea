/*
 * Builds the personal-center dashboard. getData reads the cached login user and sends a "myself"
 * request with its token and user_guid. On code 0, setDataControl copies counts, name, grade,
 * balance and avatar into the views. It runs once in init and again on every onRestart, so
 * returning from a sub-screen refreshes the numbers. Clicks open the related screens, passing the
 * cached user where needed, and Back must be pressed twice within two seconds to close the
 * activity.
 */
package com.android.yiqiwan.personalcenter.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.User;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;
import com.android.yiqiwan.YQWApplication;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.widget.SelectableRoundedImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class PersonalcenterActivity extends BaseActivity {

	/**
	 * Holds the intent last built for the screens that need extras; it is reused for each click
	 * rather than kept per screen.
	 */
	private Intent intent;
	/** 上次按返回键的时间 */
	private long exitTime = 0;
	private User user;
	private TextView fansnumber;
	private TextView follownumber;
	private TextView name;
	private TextView grade;
	private TextView organized;
	private TextView cash;
	private TextView point;
	private TextView trip;
	private TextView join;
	private SelectableRoundedImageView head;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_personalcenter_web);
	}

	@Override
	public void init() {
		findViewById(R.id.rl_myorder).setOnClickListener(this);
		findViewById(R.id.rl_personcenter_info).setOnClickListener(this);
		findViewById(R.id.rl_personcenter_trip).setOnClickListener(this);
		findViewById(R.id.rl_experience_value).setOnClickListener(this);
		findViewById(R.id.ll_personcenter_friend).setOnClickListener(this);
		findViewById(R.id.ll_personcenter_fans).setOnClickListener(this);
		findViewById(R.id.img_personcenter_setting).setOnClickListener(this);
		findViewById(R.id.rl_balance_of_account).setOnClickListener(this);
		findViewById(R.id.rl_tell_us_what_you_need).setOnClickListener(this);
		findViewById(R.id.img_personcenter_addfriend).setOnClickListener(this);
		findViewById(R.id.rl_personcenter_intravel).setOnClickListener(this);
		findViewById(R.id.rl_personcenter_join).setOnClickListener(this);
		fansnumber = (TextView) findViewById(R.id.tv_personcenter_fansnumber);
		follownumber = (TextView) findViewById(R.id.tv_personcenter_follownumber);
		name = (TextView) findViewById(R.id.tv_personcenter_name);
		grade = (TextView) findViewById(R.id.tv_personcenter_grade);
		organized = (TextView) findViewById(R.id.tv_personcenter_priginate);
		cash = (TextView) findViewById(R.id.tv_personcenter_cash);
		point = (TextView) findViewById(R.id.tv_personcenter_point);
		trip = (TextView) findViewById(R.id.tv_personcenter_trip);
		join = (TextView) findViewById(R.id.tv_personcenter_join);
		head = (SelectableRoundedImageView) findViewById(R.id.img_personcenter_head);
		getData();
		

	}

	@Override
	protected void onRestart() {
		// Refetches when the activity comes back from the background, so changes made on other
		// screens show up.
		getData();
		super.onRestart();
	}
	
	/**	获取网络数据	 */
	private void getData() {
		
		String token = null;// 登录验证标识
		String user_guid = null;

		// The user is re-read from LocalCache on every fetch, so the copy handed to later screens
		// is the latest saved one. With no cached user, token and user_guid stay null and are
		// still sent.
		user = LocalCache.getInstance(PersonalcenterActivity.this).getUserLoginInfo();
		if (user != null) {
			token = user.getToken();
			user_guid = user.getUserGuid();
		}
		
		try {
			JSONObject obj = new JSONObject();
			obj.put("user_guid", user_guid);
			
			new BaseTask(PersonalcenterActivity.this, token, "myself", obj){
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// Empty or null replies leave the views unchanged and show nothing.
					if(!TextUtils.isEmpty(result)){
						try {
							JSONObject jsonObject = new JSONObject(result);
							int error_code = jsonObject.optInt("code", -1);
							String error_message = jsonObject.optString("codeDesc", "");
							if (error_code == 0) {
								setDataControl(result);
							} else {
								Toast.makeText(PersonalcenterActivity.this, error_message, Toast.LENGTH_SHORT).show();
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

	/**	解析数据填充控件	 */
	private void setDataControl(String result) {

		try {
			JSONObject obj = new JSONObject(result);
			// Each getString throws when its key is missing. The catch below then stops filling,
			// so only the views before the missing key are updated and the avatar is not reloaded.
			fansnumber.setText(obj.getString("fans_number"));
			follownumber.setText(obj.getString("follow_number"));
			name.setText(obj.getString("nick_name"));
			grade.setText(obj.getString("grade"));
			organized.setText(obj.getString("organized_activity_number"));
			cash.setText(obj.getString("cash"));
			point.setText(obj.getString("total_experience"));
			trip.setText(obj.getString("shine_number"));
			join.setText(obj.getString("joined_activity_number"));
			
			// head_img_nomal is the placeholder shown while the avatar loads or when none exists.
			// The view is cropped to fill and drawn as an oval.
			YQWApplication.displayUriImage(obj.getString("head_image"), head, R.drawable.head_img_nomal);
			head.setScaleType(ImageView.ScaleType.CENTER_CROP);
			head.setOval(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_personcenter_setting:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.img_personcenter_addfriend:
			startActivity(new Intent(PersonalcenterActivity.this,
					AddFriendActivity.class));
			break;
		case R.id.rl_personcenter_info:
			this.intent = new Intent(this, PersonalDetailsActivity.class);
			// No "type" extra is added, so PersonalDetailsActivity reads -1 and opens as the
			// user's own page with the edit button. This reads user, which is only set by getData.
			this.intent.putExtra("user_guid", user.getUserGuid());
			startActivity(intent);
			break;
		case R.id.ll_personcenter_friend:
			this.intent = new Intent(this, FriendActivity.class);
			this.intent.putExtra("user", user);
			startActivity(intent);
			break;
		case R.id.ll_personcenter_fans:
			this.intent = new Intent(this, FunActivity.class);
			this.intent.putExtra("user", user);
			startActivity(this.intent);
			break;
		case R.id.rl_personcenter_intravel:
			startActivity(new Intent(this, InitiatedTravelActivity.class));
			break;
		case R.id.rl_personcenter_join:
			startActivity(new Intent(this, SignUpTripActivity.class));
			break;
		case R.id.rl_personcenter_trip:
			startActivity(new Intent(this, SunTravelsActivity.class));
			break;
		case R.id.rl_myorder:
			startActivity(new Intent(this, MyOrderActivity.class));
			break;
		case R.id.rl_experience_value:
			startActivity(new Intent(this, ExperienceValueActivity.class));
			break;
		case R.id.rl_balance_of_account:
			startActivity(new Intent(this, AccountBalanceActivity.class));
			break;
		case R.id.rl_tell_us_what_you_need:
			startActivity(new Intent(this, DemandActivity.class));
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		/** 退出提示*/
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Double-press to exit: a press more than 2000 ms after the last recorded one shows a
			// hint and resets exitTime. For example, presses at 10000 ms and 11500 ms close the
			// screen on the second press, while a second press at 12500 ms shows the hint again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出一起玩",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
		} else {
			// Keys other than a Back press keep their normal handling. A handled Back returns true
			// so the system does not also close the activity.
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
