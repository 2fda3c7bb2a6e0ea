/*
 * Lets the user build a list of prices for the Play passed in under the "play" extra and hands
 * that list back to the caller. init adds the Play's existing prices to a list of its own, which
 * SetPriceAdapter shows above a footer row holding the add button. onClick appends blank Price
 * rows, and the confirm button returns the list inside a new Atravel. Long clicks and plain clicks
 * on rows set or clear the adapter's current position.
 */
package com.android.yiqiwan.paly.atravel.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.general.data.entity.Atravel;
import com.android.general.data.entity.Play;
import com.android.general.data.entity.Price;
import com.android.yiqiwan.BaseActivity;
import com.android.yiqiwan.R;
import com.android.yiqiwan.paly.atravel.adapter.SetPriceAdapter;
import com.zaldavex.library.util.SmartLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: SetPriceActivity
 * @Description:设置价格
 */
public class SetPriceActivity extends BaseActivity implements AdapterView.OnItemLongClickListener,
		AdapterView.OnItemClickListener
{
	private ListView listview;

	/**
	 * Backing list shared with the adapter: the activity appends rows to it, and on confirm this
	 * same list object becomes the returned Atravel's price list.
	 */
	private List<Price> prices;

	private SetPriceAdapter adapter;

	private Play play;

	@Override
	public void setContentView()
	{
		setContentView(R.layout.activity_set_price);
	}

	@Override
	public void init()
	{
		// init calls getAtravel() on this Play below without a null check, so both the extra and
		// its Atravel must be present.
		play = (Play) getIntent().getSerializableExtra("play");
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.determine).setOnClickListener(this);
		listview = (ListView) findViewById(R.id.listview);
		prices = new ArrayList<Price>();
		adapter = new SetPriceAdapter(this, prices);
		View footview = LayoutInflater.from(this).inflate(R.layout.footview_set_price, null);
		// Passing false makes the footer unselectable, so tapping it does not reach onItemClick;
		// its add button gets its own listener below.
		listview.addFooterView(footview, null, false);
		footview.findViewById(R.id.add_set_price).setOnClickListener(this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		listview.setOnItemLongClickListener(this);

		if (play.getAtravel().getPriceList() != null)
		{
			prices.addAll(play.getAtravel().getPriceList());
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.cancel:
			finish();
			break;
		case R.id.determine:
			if (prices.size() == 0)
			{
				Toast.makeText(this, "您还没有添加任何价格", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// Only the last row is checked because the add button appends a row only after the
				// previous last row has a name, description and price, so the newest row is the
				// only one that may still be blank.
				Price price = prices.get(prices.size() - 1);
				if (price.getName() != null && price.getDescription() != null && price.getPrice() != null)
				{
					Intent intent = new Intent();
					Atravel atravel = new Atravel();
					atravel.setPriceList(prices);
					intent.putExtra("atravel", atravel);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
				else
				{
					Toast.makeText(this, "请完善当前的条目", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.add_set_price:
			SmartLog.i(TAG, prices.size() + "prices.size()");
			// An empty list always takes a first blank row. After that, a new row waits until the
			// last one is complete: with rows [A complete, B without a price], a tap shows the
			// toast and adds nothing.
			if (prices.size() == 0)
			{
				Price price = new Price();
				prices.add(price);
				adapter.notifyDataSetChanged();
			}
			else
			{
				Price price = prices.get(prices.size() - 1);
				if (price.getName() != null && price.getDescription() != null && price.getPrice() != null)
				{
					Price newprice = new Price();
					prices.add(newprice);
					adapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(this, "请完善当前的条目", Toast.LENGTH_SHORT).show();
				}
			}
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		adapter.setCurrentPosition(position);
		adapter.notifyDataSetChanged();
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// -1 is below every list position, which start at 0, so it clears the position a long
		// click set.
		adapter.setCurrentPosition(-1);
		adapter.notifyDataSetChanged();
	}

}
