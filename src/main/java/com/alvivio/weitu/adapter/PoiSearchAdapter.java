/*
 * Shows one list built from two sources: SoundInfo entries come first, followed by map POI results
 * from the AMap search SDK. getItemViewType decides from the position which part a row belongs to,
 * and getView inflates or reuses the matching layout and holder, then fills the title and subtitle
 * from the right list, shifting the index for POIs. Both lists belong to the caller and are read
 * live on each call.
 */
package com.alvivio.weitu.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.alvivio.weitu.R;
import com.alvivio.weitu.fastjontools.SoundInfo;

import java.util.ArrayList;

/**
 * 类名称：PoiSearchAdapter
 * 类的功能：高德和声录的列表适配器
 */
public class PoiSearchAdapter extends BaseAdapter{
    /**
     * ListView requires type ids from 0 to TYPE_COUNT-1, which these values keep to.
     */
    private final static int TYPE_GAODE = 0;// gaode布局
    private final static int TYPE_SOUND = 1;//sound布局
    private final static int TYPE_COUNT = 2;//类型数量
    /**
     * Set at the start of each getView and read only within that call.
     */
    private int currentType;

	private Context context;
	private ArrayList<PoiItem> pois;
	private ArrayList<SoundInfo> al_sound;
	
	public PoiSearchAdapter(ArrayList<PoiItem> pois,ArrayList<SoundInfo> al_sound,Context context){
		this.pois=pois;
		this.al_sound=al_sound;
		this.context=context;
	}

	@Override
	public int getCount() {
		// Example: 2 sound entries and 3 POIs give 5 rows.
		return pois.size()+al_sound.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		currentType=getItemViewType(position);
		
		ViewHolder_GAODE holder_gaode = null;
		ViewHolder_SOUND holder_sound = null;
		// For a new row, inflate the layout for its type and keep its holder in the tag.
		if(convertView==null){
			switch (currentType) {
			case TYPE_GAODE:
				holder_gaode=new ViewHolder_GAODE();
				convertView=LayoutInflater.from(context).inflate(R.layout.poiinfo_item, null);
				holder_gaode.tv_poiAddress=(TextView) convertView.findViewById(R.id.tv_poiAddress);
				holder_gaode.tv_poiName=(TextView) convertView.findViewById(R.id.tv_poiName);
				convertView.setTag(holder_gaode);
				break;
			case TYPE_SOUND:
				holder_sound=new ViewHolder_SOUND();
				convertView=LayoutInflater.from(context).inflate(R.layout.layout_poisearch_details, null);
				holder_sound.tv_poiAddress=(TextView) convertView.findViewById(R.id.tv_poiAddress);
				holder_sound.tv_poiName=(TextView) convertView.findViewById(R.id.tv_poiName);
				convertView.setTag(holder_sound);
				break;

			default:
				break;
			}
		}else{
			// Because getViewTypeCount reports two types, ListView only passes back a convertView
			// built for the same type, so the tag holds the matching holder class.
			switch (currentType) {
			case TYPE_GAODE:
				holder_gaode=(ViewHolder_GAODE) convertView.getTag();
				break;
			case TYPE_SOUND:
				holder_sound=(ViewHolder_SOUND) convertView.getTag();
				break;
			default:
				break;
			}
		}
		// Logs every bind at error level with the position and the type.
		Log.e("位置"+position, currentType+"");
		switch (currentType) {
		case TYPE_GAODE:
			// POI rows come after the sounds, so the sound count is subtracted: with 2 sounds,
			// position 2 reads pois.get(0) and position 4 reads pois.get(2).
			holder_gaode.tv_poiAddress.setText(pois.get(position-al_sound.size()).getSnippet());
			holder_gaode.tv_poiName.setText(pois.get(position-al_sound.size()).getTitle());
			break;
		case TYPE_SOUND:
			// For sound rows, the title goes to the name view and the tag goes to the address
			// view.
			holder_sound.tv_poiName.setText(al_sound.get(position).getTitle());
			holder_sound.tv_poiAddress.setText(al_sound.get(position).getTag());
			break;
		default:
			break;
		}
		
		return convertView;
	}
	
	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Positions 0 to al_sound.size()-1 are sound rows and all others are POIs; with an empty
		// sound list every row is a POI.
		return position<=al_sound.size()-1?TYPE_SOUND:TYPE_GAODE;
	}
	
	class ViewHolder_GAODE{
		TextView tv_poiAddress,tv_poiName;
	}
	
	class ViewHolder_SOUND{
		TextView tv_poiAddress,tv_poiName;
	}

}
