/*
 * Builds a paged, pull-to-refresh list of ongoing plays for a host Activity and opens a product's
 * web page when a row is tapped. The constructor inflates the view, wires the list and requests
 * page 1 at once; the host gets the view through getView. Refresh resets pageNum to 1 and
 * load-more raises it, and both call getData. The BaseTask callback in getData clears the rows on
 * page 1, appends the parsed Chat rows and ends both loading indicators.
 */
package com.android.yiqiwan.paly.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.general.data.cache.LocalCache;
import com.android.general.data.entity.Chat;
import com.android.general.data.entity.User;
import com.android.yiqiwan.R;
import com.android.yiqiwan.paly.activity.PlayDetailsWebActivity;
import com.android.yiqiwan.paly.adapter.OnGoingAdapter;
import com.android.yiqiwan.task.BaseTask;
import com.zaldavex.library.util.SmartLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 正在进行中的行程
 * 
 * @ClassName: OnGoingView
 */
public class OnGoingView implements AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener,
		PullToRefreshListView.OnLoadMoreListener
{
	/** 登录用户的token */
	private String token;

	private PullToRefreshListView listView;
	private List<Chat> chatList;

	private OnGoingAdapter adapter;
	/** 屏幕分辨率 */
	private DisplayMetrics dm;

	/** 进入的当前页面页数 */
	private int pageNum = 1;
	/** 显示当前页面的view */
	private View view;
	/** 加在自己的activity */
	private Activity context;

	public OnGoingView(Activity context)
	{
		this.context = context;
		init();
	}

	private void init()
	{
		view = LayoutInflater.from(context).inflate(R.layout.view_ongoing_play, null);
		listView = (PullToRefreshListView) view.findViewById(R.id.listview);
		chatList = new ArrayList<Chat>();
		dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The adapter receives the screen width in pixels, read from the activity's default
		// display.
		adapter = new OnGoingAdapter(context, chatList, dm.widthPixels);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setLoadMoreEnable(true);
		listView.setLoadMoreListener(this);
		listView.setEmptyView(view.findViewById(R.id.empty));

		getData();
	}

	/**
	 * 获取数据
	 */
	private void getData()
	{
		listView.setDataNull(false);
		// The token is looked up again on every request. With no logged-in user it keeps its
		// earlier value, which is null if no login was ever seen.
		User user = LocalCache.getInstance(context).getUserLoginInfo();
		if (user != null)
			token = user.getToken();

		JSONObject json = new JSONObject();
		try
		{
			json.put("page_no", pageNum);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		new BaseTask(context, token, "ongoingPlay", json)
		{
			@Override
			protected void onPostExecute(String result)
			{
				// Both indicators are ended whichever of refresh or load-more started this
				// request, and even when the result is empty.
				listView.onRefreshComplete();
				listView.onLoadMoreComplete();
				if (!TextUtils.isEmpty(result))
				{
					try
					{
						JSONObject object = new JSONObject(result);
						// A reply without "code" defaults to -1 and takes the failure path.
						int error_code = object.optInt("code", -1);
						String error_message = object.optString("codeDesc", "");
						if (error_code == 0)
						{
							JSONArray jsonArray = object.optJSONArray("product_list");
							if (jsonArray == null)
							{
								// A missing product_list after page 1 marks the end. pageNum keeps
								// its value, so if page 3 comes back without the array, the next
								// load-more asks for page 4.
								if (pageNum > 1)
								{
									Toast.makeText(OnGoingView.this.context, "已经是最后一页", Toast.LENGTH_SHORT).show();
									listView.setDataNull(true);
								}
							}
							else
							{
								// Page 1 replaces the rows, so a refresh drops what earlier pages
								// loaded; later pages append.
								if (pageNum == 1)
								{
									chatList.clear();
								}
								if (adapter.JsonFormToList(jsonArray) != null)
								{
									chatList.addAll(adapter.JsonFormToList(jsonArray));
									adapter.notifyDataSetChanged();
								}
							}
						}
						else
						{
							// A failed page is asked for again by the next load-more.
							if (pageNum > 1)
								pageNum--;
							Toast.makeText(OnGoingView.this.context, error_message, Toast.LENGTH_SHORT).show();
						}
					}
					catch (JSONException e)
					{
						SmartLog.w("OnGoingView", "获取正在旅行列表失败", e);
						e.printStackTrace();
					}
				}
				else if (pageNum > 1)
				{
					// A failed page is asked for again by the next load-more.
					pageNum--;
				}
			}
		}.run();
	}

	public View getView()
	{
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The row is read through the parent rather than chatList, so the position is resolved by
		// the list's own adapter, including any header rows it adds.
		Chat chat = (Chat) parent.getItemAtPosition(position);
		Intent intent = new Intent(context, PlayDetailsWebActivity.class);
		// The guid goes into the page URL as the productGuid query value and also travels as its
		// own "productguid" extra.
		String productguid = chat.getGuid();
		String url = "https://api.travel-app.example/wx/product-details?productGuid=" + productguid;
		intent.putExtra("url", url);
		intent.putExtra("productguid", productguid);
		context.startActivity(intent);
	}

	@Override
	public void onLoadMore()
	{
		// The page number rises before the request; a failed request lowers it again.
		++pageNum;
		getData();
	}

	@Override
	public void onRefresh()
	{
		pageNum = 1;
		getData();
	}
}
