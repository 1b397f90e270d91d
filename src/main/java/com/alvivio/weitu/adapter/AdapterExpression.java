/*
 * Backs a grid or list of drawables held in the given array. getItem returns the resource id boxed
 * as an Integer, and the item id is the position.
 */
package com.alvivio.weitu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alvivio.weitu.R;

/**
 * Grid of expression images; position i shows the drawable expressionImage[i].
 */
public class AdapterExpression extends BaseAdapter {

	private Context context;
	private int[] expressionImage;

	public AdapterExpression(Context context, int[] expressionImage) {
		this.context = context;
		this.expressionImage = expressionImage;
	}

	@Override
	public int getCount() {
		return expressionImage.length;
	}

	@Override
	public Object getItem(int position) {
		return expressionImage[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled: a new view is inflated only when none is passed in, and the image is
		// reset each time, so a reused row never keeps an old picture.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.exrpession_item, parent, false);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.img);
		img.setImageResource(expressionImage[position]);
		return convertView;
	}
}
