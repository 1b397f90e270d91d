/*
 * One BitmapUtils, set up in the constructor with the default avatar for loading and failure and
 * with memory and disk caches, serves every row. getView recycles rows through a ViewHolder kept
 * in the view's tag. It then fills the three fields from the FansInfo at that position.
 */
package com.alvivio.weitu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.alvivio.weitu.R;
import com.alvivio.weitu.customview.CircleImageView;
import com.alvivio.weitu.fastjontools.FansInfo;
import com.alvivio.weitu.net.NetMethod;
import com.alvivio.weitu.utils.CommonUtils;

import java.util.List;

/**
 * Rows of a followers / following list: avatar, name and home city. Holds the caller's list by
 * reference, so changes show after notifyDataSetChanged.
 */
public class FansAdapter extends BaseAdapter {

	private Context context;
	private List<FansInfo> list_info;
	/**
	 * Shared by all rows so its caches are reused while scrolling.
	 */
	private BitmapUtils bitmapUtils_usericon;

	public FansAdapter(Context context, List<FansInfo> list_info) {
		this.context = context;
		this.list_info = list_info;
		bitmapUtils_usericon = new BitmapUtils(context, CommonUtils.imageBaseCache);
		bitmapUtils_usericon.configDefaultLoadingImage(R.drawable.usericon);
		bitmapUtils_usericon.configDefaultLoadFailedImage(R.drawable.usericon);
		bitmapUtils_usericon.configMemoryCacheEnabled(true);
		bitmapUtils_usericon.configDiskCacheEnabled(true);
	}

	@Override
	public int getCount() {
		return list_info.size();
	}

	@Override
	public Object getItem(int position) {
		return list_info.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent, so layout params on the root of the row's XML are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_fans_item, null);
			holder = new ViewHolder();
			holder.userIcon = (CircleImageView) convertView.findViewById(R.id.userIcon);
			holder.tv_nickName = (TextView) convertView.findViewById(R.id.tv_nickName);
			holder.tv_position = (TextView) convertView.findViewById(R.id.tv_position);
			// The holder saves the three findViewById lookups on every later reuse of this row.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FansInfo info = list_info.get(position);
		// The avatar path is relative to NetMethod.baseNetAddress. display is called on every
		// bind, so a recycled row gets the new user's image.
		bitmapUtils_usericon.display(holder.userIcon, NetMethod.baseNetAddress + info.getUserImage());
		holder.tv_nickName.setText(info.getRealname());
		holder.tv_position.setText(info.getComeform());
		return convertView;
	}

	class ViewHolder {
		CircleImageView userIcon;
		TextView tv_nickName;
		TextView tv_position;
	}
}
