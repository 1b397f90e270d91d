/*
 * Feeds the image grid of an editing page, with one cell per image path plus a trailing add cell
 * while there are fewer than eight paths. Each image cell loads its picture through
 * ImageKjbUtils.showImg at 70 dp square, using the caller's KJBitmap and soft-reference cache. Its
 * delete button removes that path from the caller's list and refreshes the grid.
 */
package com.alvivio.weitu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alvivio.weitu.R;
import com.alvivio.weitu.utils.CommonUtils;
import com.velrinex.imagetools.ImageKjbUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.kymjs.kjframe.KJBitmap;

/**
 * 类名称：RecordImgAdapter
 * 类的功能：编辑图片页面图片
 */
public class RecordImgAdapter extends BaseAdapter{

	private ArrayList<String> al_imgPath;
	private Context context;
	private RecordImgAdapter adapter;
	private Drawable img_selectdefault;
	private HashMap<String, SoftReference<Bitmap>> hm_img;
	private KJBitmap kjb;
	
	public RecordImgAdapter(ArrayList<String> al_imgPath,Context context,Drawable img_selectdefault,HashMap<String, SoftReference<Bitmap>> hm_img,KJBitmap kjb){
		this.al_imgPath=al_imgPath;
		this.context=context;
		
		this.kjb=kjb;
		this.hm_img=hm_img;
		this.img_selectdefault=img_selectdefault;
	}
	
	@Override
	public int getCount() {
		// Example: 3 paths give 4 cells, the last being the add cell, while 8 or more paths give
		// exactly that many cells and no add cell.
		return al_imgPath.size()<8?al_imgPath.size()+1:al_imgPath.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call, and convertView is not reused.
		View view = LayoutInflater.from(context).inflate(R.layout.item_gv_img, null);
		ImageView img_show=(ImageView) view.findViewById(R.id.img_show);
		ImageView btn_delete = (ImageView) view.findViewById(R.id.btn_delete);
		
		//加载图片
		if(position>=al_imgPath.size()){
			// Positions at or past the path count are the add cell, whose delete button is hidden.
			img_show.setImageResource(R.drawable.add_img_selector);
			btn_delete.setVisibility(View.GONE);
		}else{
			// The placeholder goes in first, then showImg loads the image using the shared cache
			// and the default drawable.
			img_show.setImageResource(R.drawable.img_selectdefault);
			btn_delete.setVisibility(View.VISIBLE);
			ImageKjbUtils.showImg(kjb, img_show, al_imgPath.get(position), img_selectdefault, hm_img, CommonUtils.dp2px(context, 70), CommonUtils.dp2px(context, 70));
		}
		
		btn_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This removes from the list the caller passed in, so the caller sees the removal
				// too; position is the one captured when this cell was built, and the refresh
				// rebuilds every cell with the new positions.
				al_imgPath.remove(position);
				notifyDataSetChanged();
			}
		});
		
		return view;
	}
}
