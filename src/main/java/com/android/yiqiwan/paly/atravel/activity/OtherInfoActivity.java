/*
 * Final step of creating or editing a play. It collects the per-person purchase limit, the maximum
 * number of participants and the pay type, then sends them together with the Atravel data to the
 * server function "updateActivity". type -1 means new and 1 means edit, and edit pre-fills the
 * fields from the passed Play. Preview and publish share one request path that differs only in the
 * operation string. The participant limit comes back from OrganizatioLlimitActivity (request 0)
 * and prices from SetPriceActivity (request 1) through onActivityResult.
 */
package com.android.yiqiwan.paly.atravel.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.Atravel;
import com.android.general.data.entity.Play;
import com.android.general.data.entity.Price;
import com.android.general.data.entity.TravelInfo;
import com.android.general.data.entity.User;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;
import com.android.yiqiwan.task.BaseTask;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 其他信息填写界面
 */
public class OtherInfoActivity extends BaseActivity {

	private ImageView iv_free;
	private ImageView iv_aa;
	private ImageView iv_price;
	private TextView tv_pople_num;
	/**
	 * Sent as pay_type: "1" free, "2" AA, "0" priced. init maps Play.getPay_type() 0/1/2 to the
	 * same strings.
	 */
	private String pricing="1";//付款方式,默认为免费
	private EditText et_num;
	private Play play;
	private TextView tv_determine_release; 
	/**
	 * Empty for a new play until a successful updateActivity reply stores the returned guid; later
	 * preview or publish requests from this screen send that guid.
	 */
	private String activity_guid="";
	private int type;//标识是新建还是编辑，type=-1新建，type=1 编辑
	/**
	 * Preview and publish share this timestamp, so a click on either within 2000 ms of the last
	 * accepted click of either is rejected with a toast.
	 */
	private long lastClickTime;//判断时间差

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_other_info);
	}
	@Override
	public void init() {
		type = getIntent().getIntExtra("type", -1);
		play= (Play) getIntent().getSerializableExtra("play");
		// The "play" extra must be present, even for a new play, because its Atravel supplies the
		// title, dates, cover and itinerary sent to the server.
		atravel=play.getAtravel();

		findViewById(R.id.back).setOnClickListener(OtherInfoActivity.this);
		findViewById(R.id.preview).setOnClickListener(OtherInfoActivity.this);
		findViewById(R.id.ly_pople_num).setOnClickListener(OtherInfoActivity.this);
		findViewById(R.id.pricing_free).setOnClickListener(OtherInfoActivity.this);
		findViewById(R.id.pricing_aa).setOnClickListener(OtherInfoActivity.this);
		findViewById(R.id.pricing_price).setOnClickListener(OtherInfoActivity.this);
		tv_determine_release = (TextView) findViewById(R.id.determine_release);
		tv_determine_release.setOnClickListener(OtherInfoActivity.this);

		et_num = (EditText) findViewById(R.id.num);
		tv_pople_num = ((TextView) findViewById(R.id.pople_num));
		iv_free = (ImageView) findViewById(R.id.pricing_select_free);
		iv_aa = (ImageView) findViewById(R.id.pricing_select_aa);
		iv_price = (ImageView) findViewById(R.id.pricing_select_price);

		if(type==1){
			// A max size of -1 is shown as 无限制, and preview_And_determine_release turns that text
			// back into "-1".
			if(play.getMax_size()==-1){
				tv_pople_num.setText("无限制");
			}else{
				tv_pople_num.setText(play.getMax_size()+"");
			}
			et_num.setText(play.getBuy_max_number()+"");
			tv_determine_release.setText("完成编辑");
			// The free marker is hidden first and the switch shows one marker; for a pay_type
			// outside 0–2 no marker is shown and pricing keeps its default "1".
			iv_free.setVisibility(View.INVISIBLE);

			// Copying the existing packages and reattaching atravel makes
			// play.getAtravel().getPriceList(), which the request reads, hold the stored prices
			// when editing.
			atravel.setPriceList(play.getPackages());
			play.setAtravel(atravel);
			switch (play.getPay_type()) {
			case 0:
				pricing="0";
				iv_price.setVisibility(View.VISIBLE);
				break;
			case 1:
				pricing="1";
				iv_free.setVisibility(View.VISIBLE);
				break;
			case 2:
				pricing="2";
				iv_aa.setVisibility(View.VISIBLE);
				break;
			}
		}

	}
	/**
	 * 监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.preview://预览，可以放到确定发布里面处理
			if(System.currentTimeMillis()-lastClickTime<2000){
				Toast.makeText(OtherInfoActivity.this, "您已经点击过了", Toast.LENGTH_SHORT).show();
			}else{
				lastClickTime=System.currentTimeMillis();
				preview_And_determine_release("prview");
			}
			break;
		case R.id.determine_release://确定发布
			if(System.currentTimeMillis()-lastClickTime<2000){
				Toast.makeText(OtherInfoActivity.this, "您已经点击过了", Toast.LENGTH_SHORT).show();
			}else{
				lastClickTime=System.currentTimeMillis();
				preview_And_determine_release("create");
			}
			break;
		case R.id.ly_pople_num://选择人数限制
			// The current per-person limit is passed along so the limit screen can take it into
			// account; its answer returns as request 0.
			String max_buy_number = et_num.getText().toString().trim();
			Intent intent=new Intent(OtherInfoActivity.this, OrganizatioLlimitActivity.class);
			intent.putExtra("max_buy_number", max_buy_number);
			startActivityForResult(intent, 0);
			break;
		case R.id.pricing_free://选择免费
			pricing = "1";
			iv_free.setVisibility(View.VISIBLE);
			iv_aa.setVisibility(View.INVISIBLE);
			iv_price.setVisibility(View.INVISIBLE);
			break;
		case R.id.pricing_aa://选择AA
			pricing = "2";
			iv_aa.setVisibility(View.VISIBLE);
			iv_free.setVisibility(View.INVISIBLE);
			iv_price.setVisibility(View.INVISIBLE);
			break;
		case R.id.pricing_price:
			// pricing is not changed here; it switches to "0" only when SetPriceActivity returns
			// RESULT_OK, so cancelling keeps the previous choice.
			Intent priceIntent = new Intent(OtherInfoActivity.this,SetPriceActivity.class);
			priceIntent.putExtra("play", play);
			startActivityForResult(priceIntent, 1);
			break;
		default:
			break;
		}
	}
	private Atravel atravel;
	/**
	 * 确定发布和预览方法
	 * @param operation//参数，点击预览的时候为"prview"，点击确定发布的时候为"create"
	 */
	private void preview_And_determine_release(final String operation){
		String max_buy_number = et_num.getText().toString().trim();
		// Checks run in order: an empty per-person limit stops with a toast, then an empty pricing
		// does, before anything is sent.
		if(TextUtils.isEmpty(max_buy_number)){
			Toast.makeText(OtherInfoActivity.this, "每人限购数量不能为空", Toast.LENGTH_SHORT).show();
		}else{
			if(TextUtils.isEmpty(pricing)){
				Toast.makeText(OtherInfoActivity.this, "请选择一种定价方式", Toast.LENGTH_SHORT).show();
			}else{
				// The participant limit is read back from the label text, so whatever the label
				// shows is sent; only 无限制 is translated, to "-1".
				String max_size = tv_pople_num.getText().toString().trim();//最大参与人数
				if(max_size.equals("无限制")){
					max_size="-1";
				}
				User user = LocalCache.getInstance(OtherInfoActivity.this).getUserLoginInfo();
				String token=null;
				if(user!=null){
					token=user.getToken();
				}
				// Without a token nothing is sent and no message is shown.
				if(!TextUtils.isEmpty(token)){
					JSONObject jsonObject =new JSONObject();
					try {
						jsonObject.put("operation", operation);
						//如果是编辑
						if(type==1){
							jsonObject.put("activity_guid", play.getGuid());
						}else{
							jsonObject.put("activity_guid", activity_guid);
						}
						jsonObject.put("title", atravel.getTitle());
						jsonObject.put("start_date", atravel.getStartDate());
						jsonObject.put("end_date", atravel.getEndDate());
						jsonObject.put("stop_date", atravel.getStopDate());
						jsonObject.put("max_size", max_size);
						jsonObject.put("image_url", atravel.getCoverImgUrl());
						jsonObject.put("max_buy_number", max_buy_number);
						jsonObject.put("is_public", "1");
						jsonObject.put("reason", atravel.getReason());
						
						/************非常重要，获取设置的价格信息，************/
						if(play.getAtravel().getPriceList()!=null){
							jsonObject.put("packages", getPrice_jsonArray(play.getAtravel().getPriceList()));
						}
						jsonObject.put("json_description", getDescription_jsonArray(atravel.getTravelInfos()));
						jsonObject.put("pay_type", pricing);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					BaseTask task=new BaseTask(OtherInfoActivity.this,token, "updateActivity", jsonObject) {

						@Override
						protected void onPostExecute(String result) {
							if(result != null){
								try {
									JSONObject jsonObject=new JSONObject(result);
									int error_code = jsonObject.optInt("code", -1);
									String error_message = jsonObject.optString("codeDesc", "");
									if(error_code == 0){
										// Stored so that a preview followed by publish sends the
										// guid the server just returned.
										activity_guid = jsonObject.optString("activity_guid", "");
										String easemob_group = jsonObject.optString("easemob_group", "");

										if(operation.equals("prview")){//预览
											Intent intent=new Intent(OtherInfoActivity.this, PreviewWebActivity.class);
											//插入数据，返回productGuid,用于在浏览器访问地址
											intent.putExtra("productGuid", activity_guid);
											startActivity(intent);

										}else if(operation.equals("create")){//发布
											//如果是编辑
											if(type==1){
												// When editing, the caller gets RESULT_OK with an
												// empty intent and this screen closes; a new play
												// instead opens the success screen with the group
												// and the guid.
												Intent intent=new Intent();

												setResult(RESULT_OK, intent);
												finish();
											}else{
												Intent intent=new Intent(OtherInfoActivity.this, OrganizationalSuccessActivity.class);
												intent.putExtra("easemob_group", easemob_group);
												intent.putExtra("product_guid", activity_guid);
												startActivity(intent);
											}
										}
									} else {
										Toast.makeText(OtherInfoActivity.this, error_message, Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					};
					task.run();
				}
			}
		}
	}

	/**
	 * onActivityResult方法获取数据
	 * @param requestCode 方法标志
	 * @param resultCode 不能等于默认值0
	 * @param data  标识
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored entirely, including the call to super.
		if(resultCode==RESULT_OK){//判断成功标识码
			if(requestCode==0){
				String max_size = data.getStringExtra("max_size");
				tv_pople_num.setText(max_size);
			}else if(requestCode==1){//从SetPriceActivity返回的数据
				iv_aa.setVisibility(View.INVISIBLE);
				iv_free.setVisibility(View.INVISIBLE);
				iv_price.setVisibility(View.VISIBLE);
				pricing="0";

				/************
				 * 非常重要，
				 */
				Atravel returnedAtravel=(Atravel) data.getSerializableExtra("atravel");
				atravel.setPriceList(returnedAtravel.getPriceList());

				play.setAtravel(returnedAtravel);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	/**
	 * 处理每日行程数据
	 * @throws JSONException 
	 */
	private JSONArray getDescription_jsonArray(List<TravelInfo> list) throws JSONException{
		JSONArray jsonArray = new JSONArray();
		// Entries are numbered from 1 in list order, so three days give index 1, 2, 3.
		int index=1;
		for (int position = 0; position < list.size(); position++) {
			JSONObject jsonObject=new JSONObject();
			jsonObject.put("index", index++);
			jsonObject.put("date", list.get(position).getDate());
			// If a day has both text and an image, the image overwrites "type" and "content",
			// because put replaces an existing key; a day with neither sends only index and date.
			if(list.get(position).getTextDescription()!=null){
				jsonObject.put("type", "text");
				jsonObject.put("content", list.get(position).getTextDescription());
			}
			if(list.get(position).getImageUrl()!=null){
				jsonObject.put("type", "image");
				jsonObject.put("content", list.get(position).getImageUrl());
			}
			jsonArray.put(jsonObject);

		}
		return jsonArray;
	}
	/**
	 * 处理设置好的定价方式
	 */
	private JSONArray getPrice_jsonArray(List<Price> listPrice)throws JSONException{
		JSONArray json_price=new JSONArray();
		// Each Price becomes an object with name, description and price, keeping list order.
		for (int i=0; i<listPrice.size(); i++) {
			JSONObject jsonObject=new JSONObject();
			jsonObject.put("name", listPrice.get(i).getName());
			jsonObject.put("description", listPrice.get(i).getDescription());
			jsonObject.put("price", listPrice.get(i).getPrice());
			json_price.put(jsonObject);
		}
		return json_price;
	}

}
