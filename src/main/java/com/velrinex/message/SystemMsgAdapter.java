/*
 * A ListView adapter over a list that the caller owns. Each row shows the title and date of the
 * message at its position. The list is read live, so its owner must call notifyDataSetChanged
 * after changing it.
 */
package com.velrinex.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvivio.weitu.R;

import java.util.ArrayList;

/**
 * Rows of the system message list: title, date, and a dot while the message is unread (flag 0).
 */
public class SystemMsgAdapter extends BaseAdapter {

	private ArrayList<SystemMessageDetails> al_info;
	private Context context;

	public SystemMsgAdapter(ArrayList<SystemMessageDetails> al_info, Context context) {
		this.al_info = al_info;
		this.context = context;
	}

	@Override
	public int getCount() {
		return al_info.size();
	}

	@Override
	public Object getItem(int position) {
		return al_info.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with a null parent ignores the layout params of the item's root; a
			// recycled view is reused as it is.
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_systemmsg_item, null);
		}
		SystemMessageDetails details = al_info.get(position);
		((TextView) convertView.findViewById(R.id.tv_system_title)).setText(details.getTitle());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(details.getDate());
		// The dot is hidden only for flag 1, and any other value shows it; visibility is set both
		// ways because a recycled row may still carry the previous item's state.
		convertView.findViewById(R.id.img_msg).setVisibility(details.getFlag() == 1 ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
