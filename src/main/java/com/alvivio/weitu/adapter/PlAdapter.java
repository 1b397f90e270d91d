/*
 * Lists comments, with each row showing the commenter's avatar, name, date and comment text from
 * one PlInfo in the list passed in. getView reuses rows through a ViewHolder kept in the view tag
 * and reads every field straight from list_info by position, so the list's current contents are
 * what each bind shows.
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
import com.alvivio.weitu.fastjontools.PlInfo;
import com.alvivio.weitu.net.NetMethod;
import com.alvivio.weitu.utils.CommonUtils;

import java.util.List;

/**
 * 类名称：PlAdapter
 * 类的功能：评论适配器
 */
public class PlAdapter extends BaseAdapter {
	
	private Context context;
	private List<PlInfo> list_info;
	private BitmapUtils bitmapUtils_usericon;
	
	public PlAdapter(Context context,List<PlInfo> list_info){
		this.list_info=list_info;
		this.context=context;
		// The avatar loader keeps a disk cache under the given SD card path, has its memory cache
		// off, and shows usericon both while loading and when a load fails.
		bitmapUtils_usericon=new BitmapUtils(context, "/sdcard/weitu/imageCache");
		bitmapUtils_usericon.configDefaultLoadingImage(R.drawable.usericon);
		bitmapUtils_usericon.configDefaultLoadFailedImage(R.drawable.usericon);
		bitmapUtils_usericon.configMemoryCacheEnabled(false);
		bitmapUtils_usericon.configDiskCacheEnabled(true);
	}
	
	@Override
	public int getCount() {
		// The row count comes straight from the list passed in, which is stored by reference, not
		// copied.
		return list_info.size();
	}

	@Override
	public Object getItem(int position) {
		// No item object or stable id is exposed; callers have to index list_info themselves.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.layout_pl_item, null);
			holder=new ViewHolder();
			holder.userIcon=(CircleImageView) convertView.findViewById(R.id.userIcon);
			holder.tv_nickName=(TextView) convertView.findViewById(R.id.tv_nickName);
			holder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_tag=(TextView) convertView.findViewById(R.id.tv_tag);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		//加载图片
		bitmapUtils_usericon.display(holder.userIcon, NetMethod.baseNetAddress+list_info.get(position).getUserImage());
		// The avatar URL above is NetMethod.baseNetAddress followed by the stored image path; all
		// text fields are set on every bind, so recycled rows do not keep old content.
		holder.tv_nickName.setText(list_info.get(position).getUsername());//设置名字
		holder.tv_time.setText(list_info.get(position).getDate());//设置时间
		// The comment text goes through CommonUtils.showExpressionNotColor with the context before
		// it is shown.
		holder.tv_tag.setText(CommonUtils.showExpressionNotColor(context,list_info.get(position).getPlcontent()));//设置内容
		
		return convertView;
	}
	
	class ViewHolder{
		CircleImageView userIcon;
		TextView tv_nickName,tv_time,tv_tag;
	}

}
