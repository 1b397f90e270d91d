/*
 * Shows a list of strings in a RecyclerView, each in a cell whose width is three thirteenths of
 * the screen width. Tapping a cell shows a toast with its text. A ViewHolder keeps each cell's
 * layout and text view, so binding skips view lookups.
 */
package com.alvivio.weitu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvivio.weitu.R;

import java.util.List;

public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    /**
     * Caller's list; null gives zero items.
     */
    private List<String> mDatas;
    private Context context;
    private int screenWidth;

    public MyRecyclerAdapter(Context context, List<String> datas, int screenWidth) {
        mInflater = LayoutInflater.from(context);
        this.context =context;
        this.mDatas = datas;
        this.screenWidth = screenWidth;
    }
    
	@Override
	public int getItemCount() {
		return mDatas == null ? 0 : mDatas.size();
		
	}

	@Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.home_page_fragment_head_1_rv_item,
                parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.mLayout = (RelativeLayout) view.findViewById(R.id.id_recyclerview_item_rlayout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.mLayout.getLayoutParams();
        // Divides before multiplying, so 1080 px gives 1080 / 13 = 83, then 83 × 3 = 249 px per
        // cell; the height stays as set in the layout.
        layoutParams.width = (screenWidth / 13) * 3;
        viewHolder.mLayout.setLayoutParams(layoutParams);
        viewHolder.mTxt = (TextView) view.findViewById(R.id.id_recyclerview_item_tv);
        return viewHolder;
    }

    /**
     * 当RecyclerView的子View需要显示的时候，就会调用这个方法
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        viewHolder.mTxt.setText(mDatas.get(position));
        // The listener is set again on each bind, so it captures the current position and reads
        // the text from mDatas when clicked.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Toast.makeText(context, "你点击了"+mDatas.get(position), Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * 自定义ViewHolder，持有子View的实例，避免每次滚动都需要findViewById
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Filled in onCreateViewHolder rather than in the constructor.
         */
        RelativeLayout mLayout;
        TextView mTxt;
        public ViewHolder(View view) {
            super(view);
        }
    }
}
