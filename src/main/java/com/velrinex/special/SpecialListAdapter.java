/*
 * Binds a list of specials to rows whose image is screenWidth wide and half as high, handing each
 * image load to ImageKjbUtils along with the caller's soft-reference bitmap map and the target
 * size.
 */
package com.velrinex.special;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alvivio.weitu.R;
import com.alvivio.weitu.net.NetMethod;
import com.velrinex.imagetools.ImageKjbUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.bitmap.BitmapConfig;

public class SpecialListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<SpecialInfo> al;
	private int screenWidth;

	/**
	 * Bitmap map supplied by the caller and stored as given, so the caller and this adapter work
	 * on the same map.
	 */
	private HashMap<String, SoftReference<Bitmap>> hm;
	private Drawable drawable;
	private KJBitmap kjb;
	public SpecialListAdapter(Context  context,  int screenWidth, 
			ArrayList<SpecialInfo> al, 
			HashMap<String, SoftReference<Bitmap>> hm,Drawable drawable ){
		this.context = context;
		this. screenWidth = screenWidth;
		this.al = al;
		this.hm = hm;
		this.drawable = drawable;
		// The same static cache path that SpecialFragmentAdapter sets; both assign the same value,
		// so construction order does not change it.
		BitmapConfig.CACHEPATH = "/weitu/kjbCache/";
		BitmapConfig config_kjb = new BitmapConfig();
		kjb = new KJBitmap(config_kjb);
	}
	@Override
	public int getCount() {
		return al.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId return placeholders, so callers read items from their own list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_speciallist_item, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img_listshow);
			// Sized once per inflated row. Example: screenWidth 1080 gives a 1080 x 540 image, and
			// 1081 gives 1081 x 540 because of integer division.
			ViewGroup.LayoutParams layoutParams = holder.img.getLayoutParams();
			layoutParams.width = screenWidth;
			layoutParams.height = screenWidth / 2;
			holder.img.setLayoutParams(layoutParams);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The width and half-width passed as the load size match the dimensions just set on the
		// view.
		ImageKjbUtils.showImg(kjb, holder.img, NetMethod.baseNetAddress
				+ al.get(position).getImg(), drawable, hm, screenWidth,
				screenWidth / 2);
		return convertView;
	}
	class ViewHolder {
		ImageView img;
	}
}
