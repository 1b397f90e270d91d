/*
 * Renders each MyMessageInfo in the list it shares with MyMessageFragment as a row showing avatar,
 * sender name, time and content, with read and unread messages in different colors. Avatars are
 * loaded through ImageKjbUtils using this adapter's KJBitmap, the fragment's soft-reference bitmap
 * map and the default drawable passed in.
 */
package com.velrinex.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvivio.weitu.R;
import com.alvivio.weitu.customview.CircleImageView;
import com.alvivio.weitu.net.NetMethod;
import com.alvivio.weitu.utils.CommonUtils;
import com.velrinex.imagetools.ImageKjbUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.bitmap.BitmapConfig;

public class PrivateMsgAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<MyMessageInfo> al_info;
	private KJBitmap kjb;
	private HashMap<String,SoftReference<Bitmap>> hm_usericon;
	private Drawable drawable;
	public PrivateMsgAdapter(Context context, ArrayList<MyMessageInfo> al_info,
			HashMap<String,SoftReference<Bitmap>> hm_usericon,Drawable drawable) {
		this.drawable=drawable;
		this.context = context;
		this.al_info = al_info;
		this.hm_usericon = hm_usericon;
		// CACHEPATH is a static field, so it is set before the KJBitmap is built and stays in
		// effect for any later BitmapConfig use.
		BitmapConfig.CACHEPATH = "/weitu/kjbCache/";
		BitmapConfig config_kjb = new BitmapConfig();
		kjb = new KJBitmap(config_kjb);
	}
	@Override
	public int getCount() {
		return al_info.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId return no data; the fragment reads al_info directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is offered; the ViewHolder stored as its
		// tag saves repeating findViewById on reuse.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.layout_privatemsg_item, null);
			holder.img_userIcon=(CircleImageView)convertView.findViewById(R.id.img_userIcon);
			holder.tv_time=(TextView)convertView.findViewById(R.id.tv_time);
			holder.tv_plcontent=(TextView)convertView.findViewById(R.id.tv_plcontent);
			holder.tv_plUserName=(TextView)convertView.findViewById(R.id.tv_plUserName);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		// Every view is set on each call, including the colors in both branches, because a
		// recycled row still shows the previous message's values.
		ImageKjbUtils.showImgOriginal(kjb, holder.img_userIcon, NetMethod.baseNetAddress+al_info.get(position).getUserImg(), drawable, hm_usericon);
		holder.tv_plUserName.setText(al_info.get(position).getUserName());
		if(al_info.get(position).getFlag()==1){
			holder.tv_time.setTextColor(context.getResources().getColor(R.color.color_msg_read));
			holder.tv_plcontent.setTextColor(context.getResources().getColor(R.color.color_msg_read));
		}else{
			holder.tv_time.setTextColor(context.getResources().getColor(R.color.maincolor));
			holder.tv_plcontent.setTextColor(context.getResources().getColor(R.color.maincolor));
		}
		holder.tv_time.setText(al_info.get(position).getDate());
		Log.e(" al_info.get(position).getTag()",""+al_info.get(position).getTag());
		// The content text is passed through CommonUtils.showExpressionNotColor rather than being
		// shown as the raw tag string.
		holder.tv_plcontent.setText(CommonUtils.showExpressionNotColor(context, al_info.get(position).getTag()));
		return convertView;
	}
	class ViewHolder{
		CircleImageView img_userIcon;
		TextView tv_time,tv_plUserName,tv_plcontent;
	}
}
