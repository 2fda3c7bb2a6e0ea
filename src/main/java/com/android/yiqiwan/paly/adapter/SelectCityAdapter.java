/*
 * Shows selectable city tiles and can reload them from the result of a task named
 * getPermanentDestinations, marking the city that matches the locally stored location. getCityData
 * clears and refills the inherited list, sets each city's selected flag, then calls
 * notifyDataSetChanged so getView rebinds the rows. getView draws the selection through the mask's
 * selected state and a check icon.
 */
package com.android.yiqiwan.paly.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.City;
import com.android.yiqiwan.R;
import com.android.yiqiwan.YQWApplication;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.adapter.BaseAdapter;
import com.zaldavex.library.util.SmartLog;
import com.zaldavex.library.widget.XCRoundRectImageView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择城市适配器
 */
public class SelectCityAdapter extends BaseAdapter<City> {

	public SelectCityAdapter(Context context, List<City> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ItemCache itemCache = null;
		// Views are found once per inflated row and cached in its tag for reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_selectcity, parent, false);
			itemCache = new ItemCache();
			itemCache.iv_bg = (XCRoundRectImageView) convertView.findViewById(R.id.city_img);
			itemCache.iv_mask = (XCRoundRectImageView) convertView.findViewById(R.id.mask_img);
			itemCache.tv_name = (TextView) convertView.findViewById(R.id.name);
			itemCache.iv_is_select = (ImageView) convertView.findViewById(R.id.is_select);
			itemCache.tv_pinyin = (TextView) convertView.findViewById(R.id.pingyin);
			convertView.setTag(itemCache);
		} else {
			itemCache = (ItemCache) convertView.getTag();
		}

		City city = list.get(position);
		// The corner radius is set on every bind, on both the image and the mask.
		itemCache.iv_bg.setRoundPx(8);
		YQWApplication.displayUriImage(city.getImg_url(), itemCache.iv_bg, R.drawable.play_nomal);
		itemCache.iv_mask.setRoundPx(8);
		// Both branches reset the mask and the icon so a recycled row does not keep the previous
		// city's selection.
		if (city.isIsSelect()) {
			itemCache.iv_mask.setSelected(true);
			itemCache.iv_is_select.setVisibility(View.VISIBLE);
		}else{
			itemCache.iv_mask.setSelected(false);
			itemCache.iv_is_select.setVisibility(View.GONE);
		}
		itemCache.tv_name.setText(city.getName());
		itemCache.tv_pinyin.setText(city.getPinyin());
		return convertView;
	}

	private class ItemCache {
		private XCRoundRectImageView iv_bg;
		private XCRoundRectImageView iv_mask;
		private TextView tv_name;
		private TextView tv_pinyin;
		private ImageView iv_is_select;
	}
	
	public void getCityData(){
			// The location is read once, before the task is built, and compared by exact name
			// equality; a null location matches no city.
			final String city_name=LocalCache.getInstance(context).getLocation();
		new BaseTask(context, "", "getPermanentDestinations", null) {
			@Override
			protected void onPostExecute(String result) {
				// An empty or null result is ignored and the current list stays as it was.
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// A missing code counts as -1, so it takes the error branch and toasts
						// codeDesc, which is empty when that key is missing too.
						int error_code = jsonObject.optInt("code", -1);
						String error_message = jsonObject.optString("codeDesc", "");
						if (error_code == 0) {
							JSONArray jsonArray = jsonObject.optJSONArray("permanent_destinations_array");
							// The list is cleared only once a non-null array is present, so a
							// response without permanent_destinations_array keeps the old cities.
							// Every city whose name equals the stored location is marked selected.
							if (jsonArray != null) {
								if(list.size()>0){
									list.clear();
								}
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject cityObject=jsonArray.optJSONObject(i);
									// Null entries in the array are skipped rather than added.
									if(cityObject!=null){
										City city=new City();
										city.setImg_url(cityObject.optString("city_img", ""));
										String name = cityObject.optString("city_name", "");
										city.setName(name);
										city.setPinyin(cityObject.optString("city_name_en", ""));
										if(name.equals(city_name)){
											city.setIsSelect(true);
										}else{
											city.setIsSelect(false);
										}
										list.add(city);
									}
								}
								notifyDataSetChanged();
							}
						}else{
							Toast.makeText(context, error_message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e1) {
						SmartLog.w("SelectCityPopupWindow", "获取正在玩主驻地列表失败", e1);
						e1.printStackTrace();
					}
				}
			};
		}.run();
	}
}
