/*
 * Backs a photo-picking grid in which each cell shows a thumbnail from the current album and a
 * check box, and tapping a cell toggles its selection up to a limit. setAlbum swaps in an
 * AlbumBean and refreshes the grid; getView binds a new or recycled cell, wires its tap handler
 * and loads its thumbnail. Thumbnails come from NativeImageLoader at the size last reported by a
 * MyImageView measure callback, and they are kept as soft references in a path-keyed map that is
 * shared with the caller. The selected count is read from the count listener passed in, and each
 * change is reported to the listener given through setOnImageSelectedListener, which must be set
 * before the first tap.
 */
package com.alvivio.weitu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.alvivio.weitu.R;
import com.alvivio.weitu.activity.PictureSelectActivity;
import com.alvivio.weitu.customview.MyImageView;
import com.alvivio.weitu.utils.CommonUtils;
import com.velrinex.imagetools.AlbumBean;
import com.velrinex.imagetools.ImageBean;
import com.velrinex.imagetools.NativeImageLoader;

import java.lang.ref.SoftReference;
import java.util.HashMap;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.bitmap.BitmapConfig;

public class PicSelectAdapter extends BaseAdapter{

    /**
     * Stays null until setAlbum is called; after that its count and sets drive getCount, getItem
     * and getView.
     */
    AlbumBean bean;//声明成员变量 bean对象为了得到相册集合对象 以及相册集对象的图片中的个数
     
    Context context;
    private GridView mGridView;
    
    /**
     * A single Point shared by all cells: each MyImageView measure callback overwrites it, and it
     * is passed as the target size to every thumbnail load, so loads started before any measure
     * get 0,0.
     */
    private Point mPoint = new Point(0,0);//用来封装ImageView的宽和高的对象

    //定义一个对外提供的接口对象  为了监听按钮的状态
    PictureSelectActivity.OnImageSelectedListener onImageSelectedListener;
    
    /**
     * Read on every tap to learn how many images are already selected, so that remainNum can be
     * enforced.
     */
    PictureSelectActivity.OnImageSelectedCountListener onImageSelectedCountListener;

    /**
     * Upper bound on selections; once the count from onImageSelectedCountListener reaches it, a
     * tap on an unchecked cell is refused with a toast.
     */
    private int remainNum;
    
    /**
     * Written into ImageBean.num on each successful check and then incremented; unchecking leaves
     * both the counter and num unchanged, so the numbers follow the order of checks over the
     * adapter's lifetime.
     */
    private int selectOrder=1;//选择顺序

    /**
     * Thumbnail cache owned by the caller and keyed by thumbnail path; its values are soft
     * references, so an entry can exist after its bitmap has been reclaimed.
     */
    private HashMap<String, SoftReference<Bitmap>> hm;
    
	private BitmapUtils bu;
	private KJBitmap kjb;
	private BitmapDisplayConfig bdc;
	
    public PicSelectAdapter(Context context,GridView mGridView,PictureSelectActivity.OnImageSelectedCountListener onImageSelectedCountListener,int remainNum,HashMap<String, SoftReference<Bitmap>> hm) {
        super();
        this.context = context;
        this.mGridView=mGridView;
        this.onImageSelectedCountListener=onImageSelectedCountListener;
        this.remainNum=remainNum;
        this.hm=hm;
        
        /**
         * 加载图片相关
         */
        BitmapConfig.CACHEPATH = "/weitu/kjbCache/";
		// BitmapConfig.CACHEPATH is a static field assigned just before this, so this config is
		// built after the path change.
		BitmapConfig config_kjb = new BitmapConfig();
		kjb = new KJBitmap(config_kjb);
		bdc = new BitmapDisplayConfig();
		bdc.setBitmapMaxSize(BitmapSize.ZERO.scaleDown(3));
        // The xUtils loader uses CommonUtils.imageBaseCache as its disk cache, shows
        // img_selectdefault both while loading and on failure, and has memory and disk caching on.
        bu = new BitmapUtils(context, CommonUtils.imageBaseCache);
		bu.configDefaultLoadingImage(R.drawable.img_selectdefault);
		bu.configDefaultLoadFailedImage(R.drawable.img_selectdefault);
		bu.configMemoryCacheEnabled(true);
		bu.configDiskCacheEnabled(true);
    }

    /**** 点击文件夹名字的按钮 调用该方法之后的响应*/
    public void setAlbum(AlbumBean bean){
        
        this.bean = bean;
        // Replacing the album changes what getCount and getItem return, so the grid must rebuild
        // its cells.
        this.notifyDataSetChanged();//刷新
    }

    /***** 对外提供的接口的对象的set方法*/
    public void setOnImageSelectedListener(PictureSelectActivity.OnImageSelectedListener onImageSelectedListener) {
        
        this.onImageSelectedListener = onImageSelectedListener;
    }

    @Override
    public int getCount() {
        
        // A null album and a zero count both give an empty grid.
        if(bean != null && bean.count != 0) {
            
            return bean.count;//返回的是该文件夹下的图片的成果个数
        }else {
            
            return 0;
        }
        
    }

    @Override
    public Object getItem(int position) {
        
        if(bean == null) {
            
            return null;
        }else {
            
            // Callers must pass a position below bean.count.
            return bean.sets.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //将对象取出来
        final ImageBean ib = (ImageBean)this.getItem(position);
        
        //记录ViewHolder
        final ViewHolder holder;
        
        // For a new cell, inflate layout_pictureitem, cache its views in a ViewHolder stored as
        // the view tag, and register the measure listener once per new image view.
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.layout_pictureitem, null);
            
            holder.layout_all=convertView.findViewById(R.id.layout_all);

            holder.mImageView = (MyImageView)convertView.findViewById(R.id.child_image);
            holder.mCheckBox = (CheckBox)convertView.findViewById(R.id.checkBox);
            
            //设置监听
            holder.mImageView.setOnMeasureListener(new MyImageView.OnMeasureListener() {
                
                @Override
                public void onMeasureSize(int width, int height) {
                    
                    //封装一个Point   设置宽和高
                    mPoint.set(width, height);
                }
            });
            //保存ViewHolder
            convertView.setTag(holder);
            
        }else {
            
            holder = (ViewHolder)convertView.getTag();
            holder.mImageView.setImageResource(R.drawable.img_selectdefault);
        }
        
        
        // Resetting to the placeholder before loading keeps a recycled cell from showing the
        // previous row's thumbnail while the new one loads.
        holder.mImageView.setImageResource(R.drawable.img_selectdefault);
        
        // The handler is replaced on every bind so that it captures this row's ImageBean and
        // holder, not those of the row the recycled view showed last.
        holder.layout_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Example: with remainNum 3 and three images already counted, a tap on an
				// unchecked cell only shows the toast, while a tap on a checked cell still
				// unchecks it.
				int imgCount = onImageSelectedCountListener.getImageSelectedCount();//获取当前已经选中的图片的个数
				
				if(ib.isChecked){//当前图片已选中
					holder.mCheckBox.setChecked(false);
					ib.isChecked=false;
					// Unchecking does not touch ib.num or selectOrder.
					onImageSelectedListener.notifyChecked();
				}else{//当前未选中
					if(imgCount>=remainNum){//如果已经选中的超过最大
                    	Toast.makeText(context, "只能选择"+remainNum+"张", Toast.LENGTH_LONG).show();
                    }else{//可选中
                    	holder.mCheckBox.setChecked(true);
                    	ib.isChecked=true;
                    	ib.num=selectOrder;
                    	selectOrder++;
                        onImageSelectedListener.notifyChecked();
                    }
				}
			}
		});
        
        //设置多选框可见
        holder.mCheckBox.setVisibility(View.VISIBLE);
        // Check state lives in the ImageBean, so the recycled check box is set from it on every
        // bind.
        if(ib.isChecked){
        	holder.mCheckBox.setChecked(true);
        }else{
        	holder.mCheckBox.setChecked(false);
        } 
        
        // The thumbnail path serves as the view tag and also as the cache key, and the async
        // callback compares against it later.
        holder.mImageView.setTag(bean.sets.get(position).thumbnail);
        // There are three cases: no cache entry, an entry whose bitmap was reclaimed, or a live
        // bitmap that is shown at once; the first two both start an async load at size mPoint.
        if (hm.get(holder.mImageView.getTag())==null) {
        	NativeImageLoader.getInstance().loadNativeImage((String) holder.mImageView.getTag(), mPoint, new NativeImageLoader.NativeImageCallBack() {
                
                @Override
                public void onImageLoader(Bitmap bitmap, String path) {
                    
                    //使用tag值进行比较，防止复用的ImageView显示错位的图片
                     if(path.equals(holder.mImageView.getTag())){
                    	 // The bitmap is stored and shown only if the view still carries this
                    	 // path; otherwise the cell was rebound to another row in the meantime.
                    	 SoftReference<Bitmap> srf=new SoftReference<Bitmap>(bitmap);
                    	 hm.put((String) holder.mImageView.getTag(), srf);
                    	 holder.mImageView.setImageBitmap(bitmap);
                     }
                }
            });
		}else{
			// The collector has cleared the soft reference, so the image is reloaded and the entry
			// replaced.
			if (hm.get(holder.mImageView.getTag()).get()==null) {
				NativeImageLoader.getInstance().loadNativeImage((String) holder.mImageView.getTag(), mPoint, new NativeImageLoader.NativeImageCallBack() {
	                
	                @Override
	                public void onImageLoader(Bitmap bitmap, String path) {
	                    
	                    //使用tag值进行比较，防止复用的ImageView显示错位的图片
	                     if(path.equals(holder.mImageView.getTag())){
	                    	 SoftReference<Bitmap> srf=new SoftReference<Bitmap>(bitmap);
	                    	 hm.put((String) holder.mImageView.getTag(), srf);
	                    	 holder.mImageView.setImageBitmap(bitmap);
	                     }
	                }
	            });
			}else{
				// On a cache hit the bitmap is set synchronously without any load.
				holder.mImageView.setImageBitmap(hm.get(holder.mImageView.getTag()).get());
			}
		}
        return convertView;
    }
    
    /**** 设置缩放动画特效
     * ** 借助Nineoldandroids实现
     * 
     * @param view 添加动画的视图对象*/
    private void addAnimation(View view) {
        
        // Fourteen keyframes take the view from half size up to 1.3 and settle it at 1.0 on both
        // axes, spread over the 150 ms set below.
        float [] values = new float[]{0.5f,0.6f,0.7f,0.8f,0.9f,1.0f,1.1f,1.2f,1.3f,1.25f,1.2f,1.15f,1.1f,1.0f};
        AnimatorSet set = new AnimatorSet();
        //设置多个动画对象
        set.playTogether(//
                ObjectAnimator.ofFloat(view, "scaleX", values),//mImageView的水平方向拉伸
                ObjectAnimator.ofFloat(view, "scaleY", values)//mImageView的竖直方向拉伸
                );
        set.setDuration(150);//设置动画持续的时间
        set.start();//启动动画
    }

    /****** GridView的每一个元素:
                ImageView:显示根据图片路径得到的图片的缩略图
                CheckBox：一个复选框，表示是否选中*/

    public static class ViewHolder {
        /**
         * Covers the whole cell; the tap handler is attached here rather than to the check box.
         */
        public View layout_all;
        public MyImageView mImageView;//自定义的ImageView 用来保存ImageView的宽和高  为了更好的加载图片
        public CheckBox mCheckBox;//复选框
    }
}
