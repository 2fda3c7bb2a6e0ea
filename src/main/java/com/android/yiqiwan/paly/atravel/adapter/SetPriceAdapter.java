package com.android.yiqiwan.paly.atravel.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.general.data.entity.Price;
import com.android.yiqiwan.R;
import com.zaldavex.library.adapter.BaseAdapter;

import java.util.List;

/**
 * 
 * @ClassName: SetPriceAdapter
 * @Description: 设置价格的条目：名称、说明、价格，输入即写回对应的 Price
 * 
 * A row can be edited (and deleted) while it is the current (long-pressed) row or while it is
 * still missing its name, description or price. The other rows only show their values and let
 * taps and long-presses through to the list.
 */
public class SetPriceAdapter extends BaseAdapter<Price>
{
	private static final int FIELD_NAME = 0;
	private static final int FIELD_DESCRIPTION = 1;
	private static final int FIELD_PRICE = 2;

	/**
	 * 当前长按选中的条目，-1 表示没有
	 */
	private int currentPosition = -1;

	public SetPriceAdapter(Context context, List<Price> list)
	{
		super(context, list);
	}

	public void setCurrentPosition(int currentPosition)
	{
		this.currentPosition = currentPosition;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_set_price, null);

			// One cache and three watchers per row view. On reuse they follow whatever row the
			// view is bound to, through cache.position.
			final ItemCache cache = new ItemCache();
			cache.et_name = (EditText) convertView.findViewById(R.id.name);
			cache.et_description = (EditText) convertView.findViewById(R.id.description);
			cache.et_price = (EditText) convertView.findViewById(R.id.price);
			cache.tv_delete = (TextView) convertView.findViewById(R.id.delete);
			cache.et_name.addTextChangedListener(new FieldWatcher(cache, FIELD_NAME));
			cache.et_description.addTextChangedListener(new FieldWatcher(cache, FIELD_DESCRIPTION));
			cache.et_price.addTextChangedListener(new FieldWatcher(cache, FIELD_PRICE));
			cache.tv_delete.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Deletes the row this view shows now. The rows after it shift up, so the
					// long-pressed position is cleared rather than left on a different row.
					list.remove(cache.position);
					currentPosition = -1;
					notifyDataSetChanged();
				}
			});
			convertView.setTag(cache);
		}

		ItemCache cache = (ItemCache) convertView.getTag();
		Price price = list.get(position);
		// No row while the texts are set, so the watchers write nothing back.
		cache.position = -1;
		cache.et_name.setText(price.getName());
		cache.et_description.setText(price.getDescription());
		cache.et_price.setText(price.getPrice());
		// Set again only after the texts are filled, so from here on typing writes into this row's
		// Price.
		cache.position = position;

		// A row with any field still null stays open, so it can be finished. A field cleared to
		// blank is stored as null, so it reopens the row on the next bind.
		boolean editable = position == currentPosition || price.getName() == null
				|| price.getDescription() == null || price.getPrice() == null;
		setEditable(cache.et_name, editable);
		setEditable(cache.et_description, editable);
		setEditable(cache.et_price, editable);
		cache.tv_delete.setVisibility(editable ? View.VISIBLE : View.GONE);

		return convertView;
	}

	/**
	 * A field that cannot be edited takes no focus or touches, so the list gets the row's taps
	 * and long-presses.
	 */
	private void setEditable(EditText editText, boolean editable)
	{
		editText.setEnabled(editable);
		editText.setFocusable(editable);
		editText.setFocusableInTouchMode(editable);
		editText.setClickable(editable);
		editText.setLongClickable(editable);
	}

	/**
	 * Writes one field of the row's Price; an empty (or blank) field is stored as null.
	 */
	private class FieldWatcher implements TextWatcher
	{
		private ItemCache cache;
		private int field;

		public FieldWatcher(ItemCache cache, int field)
		{
			this.cache = cache;
			this.field = field;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// Skips writes while the row is being bound (position -1), and skips a stale position
			// after a delete has shrunk the list.
			if (cache.position < 0 || cache.position >= list.size())
			{
				return;
			}
			Price price = list.get(cache.position);
			// Trimmed so a field of only spaces counts as missing, the same as an empty one.
			String value = s.toString().trim();
			if (value.length() == 0)
			{
				value = null;
			}
			switch (field)
			{
			case FIELD_NAME:
				price.setName(value);
				break;
			case FIELD_DESCRIPTION:
				price.setDescription(value);
				break;
			case FIELD_PRICE:
				price.setPrice(value);
				break;
			default:
				break;
			}
		}
	}

	public class ItemCache
	{
		public int position;// 条目位置
		public EditText et_name;// 名称
		public EditText et_description;// 说明
		public EditText et_price;// 价格
		public TextView tv_delete;// 删除
	}

}
