/*
 * Used by ChooseTypeActivity for its labels. getItem returns the label and the id is the position,
 * so the caller maps positions to its own codes.
 */
package com.alvivio.weitu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvivio.weitu.R;

/**
 * A list of labels, one text row each.
 */
public class TypeAdapter extends BaseAdapter {

	private String[] items;
	private Context context;

	public TypeAdapter(String[] items, Context context) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a passed-in row and only resets its text.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_type_item, parent, false);
		}
		TextView tv_type = (TextView) convertView.findViewById(R.id.tv_type);
		tv_type.setText(items[position]);
		return convertView;
	}
}
