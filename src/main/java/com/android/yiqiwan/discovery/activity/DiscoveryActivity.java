/*
 * Main discovery screen with three parts: a header grid of play categories, a paged,
 * pull-to-refresh list of plays for the city stored in LocalCache, and a drop-down grid for
 * picking that city. The stored location is the shared state. getData reads it, a city pick writes
 * it and refreshes, and onResume refreshes when it no longer matches the title label. One
 * onItemClick serves the play list, the city grid and the category grid, choosing by the parent's
 * id. The back key must be pressed twice within two seconds to close the screen.
 */
package com.android.yiqiwan.discovery.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.City;
import com.android.general.data.entity.Owner;
import com.android.general.data.entity.Play;
import com.android.general.data.entity.User;
import com.android.yiqiwan.R;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.discovery.adapter.DiscoveryAdapter;
import com.android.yiqiwan.discovery.adapter.PlayCategoryAdapter;
import com.android.yiqiwan.paly.activity.MasterDetailsActivity;
import com.android.yiqiwan.paly.adapter.SelectCityAdapter;
import com.android.yiqiwan.paly.view.PullToRefreshListView;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.util.ListViewUtil;
import com.zaldavex.library.util.SmartLog;
import com.zaldavex.library.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryActivity extends BaseActivity implements
		AdapterView.OnItemClickListener,PullToRefreshListView.OnRefreshListener, PullToRefreshListView.OnLoadMoreListener  {
	private int pageNum = 1;
	private PullToRefreshListView listView;
	private List<Play> plays;
	private DiscoveryAdapter playAdapter;
	private SelectCityAdapter cityAdapter;
	private ImageView iv_up_and_down;
	private TextView tv_city;
	private PopupWindow popupWindow;
	private View view;
	private List<City> citys;
	/**
	 * Index of the city marked as selected in the city grid; it starts at 0, so the first pick
	 * unmarks city 0.
	 */
	private int selectedCityIndex;
	private PlayCategoryAdapter categoryAdapter;
	private List<Play> playCategoryList;
	/**
	 * Time of the last back press that showed the exit notice; at 0 the first press always shows
	 * it.
	 */
	private long exitTime = 0;

	@Override
	public void setContentView() {
		setFinishScrollLeft(false);
		setContentView(R.layout.activity_discovery);
	}

	@Override
	public void init() {
		findViewById(R.id.ll_city).setOnClickListener(this);
		findViewById(R.id.ll_search).setOnClickListener(this);
		tv_city = (TextView) findViewById(R.id.tv_city);

		String select_cityName = LocalCache.getInstance(this).getLocation();
		if (TextUtils.isEmpty(select_cityName)) {
			// A default city is stored when none is cached, so the first request sends a city
			// name.
			LocalCache.getInstance(this).setLocation("北京");
		}
		tv_city.setText(select_cityName);
		iv_up_and_down = (ImageView) findViewById(R.id.up_and_down);
		
		View headview = LayoutInflater.from(this).inflate(
				R.layout.item_play_category, null);
		// The category cells live in the list header, so they scroll with the plays;
		// categoryAdapter.getPlayCategory fills them at the end of init.
		MyGridView gridView = (MyGridView) headview.findViewById(R.id.gridview1);
		playCategoryList = new ArrayList<Play>();
		categoryAdapter = new PlayCategoryAdapter(this, playCategoryList);
		gridView.setAdapter(categoryAdapter);
		gridView.setOnItemClickListener(this);
		
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		plays = new ArrayList<Play>();
		
		// empty entry kept at the head of the list
		Play play = new Play();
		plays.add(play);
		playAdapter = new DiscoveryAdapter(this, plays);
		listView.addHeaderView(headview);
		listView.setAdapter(playAdapter);
		listView.setEmptyView(findViewById(R.id.empty));
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setLoadMoreEnable(true);
		listView.setLoadMoreListener(this);

		initPopupWindow();
		getData();
		categoryAdapter.getPlayCategory();
	}

	private void getData() {
		User user = LocalCache.getInstance(this).getUserLoginInfo();

		String token = null;
		if (user != null) {
			token = user.getToken();
		}
		String city_name = LocalCache.getInstance(this).getLocation();
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("city_name", city_name);
			jsonObject.put("page_no", pageNum);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// Same request as the category screen but without category_id; the result handler follows
		// the same page rules.
		new BaseTask(this, token, "pendingPlayV3", jsonObject) {
			@Override
			protected void onPostExecute(String result) {
				listView.onRefreshComplete();
				listView.onLoadMoreComplete();
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int error_code = jsonObject.optInt("code", -1);
						String error_message = jsonObject.optString("codeDesc",
								"");
						if (error_code == 0) {

							JSONArray jsonArray = jsonObject
									.optJSONArray("product_list");
							// An empty first page leaves the list as it is; later empty pages show
							// the last-page notice and set the no-more-data mark.
							if (jsonArray.length() == 0) {
								if (pageNum > 1) {
									Toast.makeText(DiscoveryActivity.this,
											"已经是最后一页", Toast.LENGTH_SHORT)
											.show();
									listView.setDataNull(true);
								}
							} else {
								if (pageNum == 1) {
									listView.setDataNull(false);
									plays.clear();
									
									// Added back after the clear, so the leading empty entry from
									// init survives each page-1 reload.
									Play play = new Play();
									plays.add(play);
								}
								if( playAdapter.JsonFormToList(jsonArray) != null){
									plays.addAll( playAdapter
											.JsonFormToList(jsonArray));
									playAdapter.notifyDataSetChanged();
									
									ListViewUtil.setListViewHeightBasedOnChildren(listView);
								}
							}
						} else {
							// A failed page is asked for again by the next load-more.
							if (pageNum > 1) {
								pageNum--;
							}
							Toast.makeText(DiscoveryActivity.this,
									error_message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						SmartLog.w(TAG, "获取精彩玩法失败", e);
						e.printStackTrace();
					}
				} else if (pageNum > 1) {
					// A failed page is asked for again by the next load-more.
					pageNum--;
				}
			}

		}.run();
	}

	@Override
	public void onRefresh() {

		pageNum = 1;
		getData();
	}

	@Override
	public void onLoadMore() {

		// Raised before the request; a failed request lowers it again and an empty page does not.
		pageNum++;
		getData();
	}

	@Override
	protected void onResume() {
		// The label still shows the city of the last load; if the stored location differs from it,
		// the list and the city grid are reloaded before the label is updated.
		String cityname = tv_city.getText().toString();
		String selectcity = LocalCache.getInstance(this).getLocation();
		if (!selectcity.equals(cityname)) {
			onRefresh();
			cityAdapter.getCityData();
		}
		tv_city.setText(selectcity);
		super.onResume();
	}

	private void initPopupWindow() {
		view = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_selectcity, null);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// A background drawable together with outside-touchable lets touches outside the window
		// dismiss it; focusable lets the popup view receive the back key handled below.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		GridView gridView = (GridView) view.findViewById(R.id.gridview);

		citys = new ArrayList<City>();
		cityAdapter = new SelectCityAdapter(this, citys);
		gridView.setAdapter(cityAdapter);
		gridView.setOnItemClickListener(this);

		cityAdapter.getCityData();
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {

				iv_up_and_down.setImageResource(R.drawable.title_arrow_down);
			}
		});
		view.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
				// Returns true for every key, so the popup view consumes all key events, not only
				// back.
				return true;
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ll_search:
			Intent intent = new Intent(this,SearchDiscoveryActivity.class);
			startActivity(intent);
			break;

		case R.id.ll_city:
			// The arrow follows the popup state: up while shown, and down after any dismiss,
			// including the onDismiss path.
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
				iv_up_and_down.setImageResource(R.drawable.title_arrow_down);
			} else {
				iv_up_and_down.setImageResource(R.drawable.title_arrow_up);
				popupWindow.showAsDropDown(findViewById(R.id.rl_head),
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list and both grids share this listener, so the parent's id picks the branch: the
		// play list, the city popup grid or the category header grid.
		switch (parent.getId()) {
		case R.id.listview:
			
			// Position 2 opens nothing; any other row starts the details screen only when its play
			// has an owner.
			if(position != 2){
				Play play = (Play) parent.getItemAtPosition(position);
				Intent intent = new Intent(DiscoveryActivity.this,
						MasterDetailsActivity.class);
				intent.putExtra("url", play.getUrl());
				Owner owner = play.getOwner();
				if (owner != null) {
					intent.putExtra("from_user_name", owner.getNickName());
					intent.putExtra("user_guid", owner.getUserGuid());
					startActivity(intent);
				}
			}
			
			break;
		case R.id.gridview:
			// Example: with selectedCityIndex 0 and a tap on cell 3, city 0 is unmarked, city 3 is
			// marked and the index becomes 3.
			City previousCity = (City) parent.getItemAtPosition(selectedCityIndex);
			previousCity.setIsSelect(false);

			City selectedCity = (City) parent.getItemAtPosition(position);
			selectedCity.setIsSelect(true);
			tv_city.setText(selectedCity.getName());
			selectedCityIndex = position;
			cityAdapter.notifyDataSetChanged();
			popupWindow.dismiss();
			// Storing the name before onRefresh makes the new request read the new city, and the
			// label then matches, so a later onResume does not refresh again.
			LocalCache.getInstance(this).setLocation(selectedCity.getName());
			cityAdapter.getCityData();

			onRefresh();

			break;
		case R.id.gridview1:
			// The last category cell toggles view_type between 0 and 1 and reloads the categories
			// instead of opening a category.
			if (position == playCategoryList.size() - 1) {
				
				int type = categoryAdapter.getView_type();
				if (type == 0) {
					categoryAdapter.setView_type(1);
				} else if (type == 1) {
					categoryAdapter.setView_type(0);
				}
				categoryAdapter.getPlayCategory();
			} else {
				
				Play play = (Play) parent.getItemAtPosition(position);
				// CategoryActivity.init reads these two extras for its title and its request.
				Intent intent = new Intent(DiscoveryActivity.this,CategoryActivity.class);
				intent.putExtra("category_id", play.getCategory_id());
				intent.putExtra("category_name", play.getCategory_name());
				startActivity(intent);

			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			// Example: a press at 10000 ms shows the notice and sets exitTime; a press at 11500 ms
			// is within 2000 ms and finishes; a press at 12500 ms shows the notice again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出一起玩",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// Back presses are consumed here; other keys go to the base handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
