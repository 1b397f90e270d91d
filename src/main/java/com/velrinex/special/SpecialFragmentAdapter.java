/*
 * Binds each item of a shared special list to a grid cell. Cells are sized once when inflated and
 * then reused through a ViewHolder. Each bind loads the item's image from the server base address
 * with KJBitmap.
 */
package com.velrinex.special;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alvivio.weitu.R;
import com.alvivio.weitu.net.NetMethod;

import java.util.ArrayList;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.bitmap.BitmapCallBack;
import org.kymjs.kjframe.bitmap.BitmapConfig;

/**
 * Grid cells are half of the given width wide and 3/2 of that high. For example, width = 1080 gives
 * 540 x 810, and 1081 also gives 540 x 810 because of integer division.
 */
public class SpecialFragmentAdapter extends BaseAdapter {
	private Context context;
	private KJBitmap kjb;
	private ArrayList<SpecialAllInfo> al_specialinfo;
	private int width;
	private Drawable drawable;

	public SpecialFragmentAdapter(Context context,
			ArrayList<SpecialAllInfo> al_specialinfo, int width,
			Drawable drawable) {
		this.context = context;
		// The list is stored as given, not copied; SpecialFragment clears and refills this same
		// list and then calls notifyDataSetChanged on the adapter.
		this.al_specialinfo = al_specialinfo;
		this.width = width;
		this.drawable = drawable;
		// CACHEPATH is a static field, so this assignment applies to every BitmapConfig in the
		// process; it is set before the config and KJBitmap here are created.
		BitmapConfig.CACHEPATH = "/weitu/kjbCache/";
		BitmapConfig config_kjb = new BitmapConfig();
		kjb = new KJBitmap(config_kjb);
	}

	@Override
	public int getCount() {
		return al_specialinfo.size();
	}

	@Override
	public Object getItem(int position) {
		// No item or id is exposed here; click handlers read their data directly from the list
		// they share with this adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_specialall_item, null);
			holder = new ViewHolder();
			holder.special_view = convertView
					.findViewById(R.id.special_view);
			// The cast requires special_view's parent in the item layout to be a RelativeLayout,
			// or it throws ClassCastException.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.special_view
					.getLayoutParams();
			layoutParams.width = width / 2;
			layoutParams.height = (width / 2) * 3 / 2;
			holder.special_view.setLayoutParams(layoutParams);
			holder.img = (ImageView) convertView.findViewById(R.id.img_view);
			RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) holder.img
					.getLayoutParams();
			layoutParams2.width = width / 2;
			layoutParams2.height = (width / 2) * 3 / 2;
			holder.img.setLayoutParams(layoutParams2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Runs on every bind, for new and reused views alike, so a recycled cell gets the current
		// item's image; the default drawable fills both drawable arguments.
		kjb.display(holder.img, NetMethod.baseNetAddress
				+ al_specialinfo.get(position).getImg(), 0, 0, drawable,
				drawable, new BitmapCallBack() {
				});
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		View special_view;
	}

}
