package com.android.yiqiwan.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.general.data.entity.ImageAndVideo;
import com.android.yiqiwan.R;
import com.android.yiqiwan.YQWApplication;
import com.zaldavex.library.adapter.BaseAdapter;

import java.util.List;

public class SealImgandVioAdapter extends BaseAdapter<ImageAndVideo> {

	public SealImgandVioAdapter(Context context, List<ImageAndVideo> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_seal_img, null);
			ItemCache cache = new ItemCache();
			cache.iv_img = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(cache);
		}

		ItemCache itemCache = (ItemCache) convertView.getTag();
		ImageAndVideo imVideo = list.get(position);
		if (imVideo.getType().equals("img")) {
			YQWApplication.displayUriImage(imVideo.getThumbnail(), itemCache.iv_img, R.drawable.photostream_default);
		} else {
			itemCache.iv_img.setImageResource(R.drawable.photostream_video);
		}
		return convertView;
	}

	public class ItemCache {
		public ImageView iv_img;
	}

}
