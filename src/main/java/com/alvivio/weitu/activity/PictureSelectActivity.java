/*
 * Lets the user pick images from the device's albums and returns their paths to the caller.
 * onCreate builds the views and starts a background thread that asks AlbumHelper for the album
 * list. The Handler receives that list on the main thread, shows the first album in the grid
 * adapter and builds the album popup. The grid adapter reports check changes through
 * OnImageSelectedListener. That listener recounts checked images across every album in mAlbumBean
 * and enables or disables the preview and complete buttons. Selected images are gathered sorted by
 * their num field and either returned in the result Intent under "imagePath" or sent to the
 * preview screen.
 */
package com.alvivio.weitu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.alvivio.weitu.R;
import com.alvivio.weitu.adapter.PicSelectAdapter;
import com.alvivio.weitu.utils.CommonUtils;
import com.alvivio.weitu.utils.WeiTuApp;
import com.umeng.analytics.MobclickAgent;
import com.velrinex.imagetools.AlbumBean;
import com.velrinex.imagetools.AlbumHelper;
import com.velrinex.imagetools.ImageBean;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class PictureSelectActivity extends Activity implements
		android.view.View.OnClickListener {
	private TextView tv_title;
	/**
	 * Album list set by the handler from the scan result; getSelectedCount and getSelectedItem
	 * iterate it directly, so it must be set before either runs.
	 */
	List<AlbumBean> mAlbumBean;
	private GridView gv_pic;
	private PicSelectAdapter adapter;
	private PopupWindow popWindow;
	private TextView tv_preview;
	private BitmapDisplayConfig bdc;
	private BitmapUtils bitmapUtils;

	private TextView tv_complete;
	private View btn_complete;

	private WeiTuApp app;

	private ImageView img_upanddown;
	private View layout_actionbar;

	/**
	 * Extra keys passed to ImagePagerPreviewActivity when previewing.
	 */
	public static final String EXTRA_IMAGE_MAX = "image_max";

	public static final String EXTRA_IMAGE_INDEX = "image_index";
	/**
	 * Number of checked images as last computed by notifyChecked; the grid adapter reads it
	 * through onImageSelectedCountListener.
	 */
	int selected = 0;
	boolean isOpened = false;
	/**
	 * Bitmap map shared with PicSelectAdapter; cleared and dropped in onDestroy.
	 */
	private HashMap<String, SoftReference<Bitmap>> hm;
	// 最大照片的数目
	private int remainNum = 8;
	private View layout_1;
	private View btn_preview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {// 判断是否从后台唤醒到前台，如果是则跳转至启动界面，防止应用程序重新启动
			Intent intent = new Intent(this, SplashActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}

		app = (WeiTuApp) getApplication();

		setContentView(R.layout.layout_pictureselect);
		hm = new HashMap<String, SoftReference<Bitmap>>();
		// 最大照片的数目

		remainNum = getIntent().getIntExtra("num", 0);

		// bitmapUtils must exist before the PauseOnScrollListener below is attached to the grid.
		initBitmapHttp();

		initView();
		//耗时
		new Thread(runnable).start();
		// The adapter is created after the scan thread starts, yet it is ready in time: the result
		// arrives through the main-thread Handler, which cannot run until onCreate returns.
		adapter = new PicSelectAdapter(this, gv_pic, onImageSelectedCountListener, remainNum,hm);

		gv_pic.setAdapter(adapter);

		// Pauses bitmap loading while the grid is flung but not during a slow scroll.
		gv_pic.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, false, true));
		adapter.setOnImageSelectedListener(onImageSelectedListener);// 监听选择的方式

	}

	/**
	 * Runs the album scan off the main thread and posts the result as a SCAN_OK message, because
	 * the handler touches views and must do so on the main thread.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {

			Message msg = handler.obtainMessage();
			msg.what = SCAN_OK;
			msg.obj = AlbumHelper.newInstance(PictureSelectActivity.this)
					.getFolders();
			msg.sendToTarget();

		}
	};
	static final int SCAN_OK = 0x1001;

	/**
	 * Created during construction on the main thread, so the no-argument Handler runs
	 * handleMessage on the main looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SCAN_OK:
				mAlbumBean = (List<AlbumBean>) msg.obj;
				// With no albums found, the adapter gets one album holding a single empty
				// ImageBean and no popup is built, so popWindow stays null and tapping the title
				// does nothing.
				if (mAlbumBean != null && mAlbumBean.size() != 0) {
					AlbumBean b = mAlbumBean.get(0);
					adapter.setAlbum(b);
					// The popup is built only once the list exists, because showPop hands
					// mAlbumBean to the album adapter.
					popWindow = showPop();
				} else {
					List<ImageBean> sets = new ArrayList<ImageBean>();
					sets.add(new ImageBean());
					AlbumBean b = new AlbumBean("", 1, sets, "");
					adapter.setAlbum(b);
				}
				break;
			}
		}
	};


	/**
	 * Looks up and wires the views, then starts with preview and complete disabled and greyed,
	 * matching the zero-selection branch of notifyChecked.
	 */
	private void initView() {
		
		View layout_piclist = findViewById(R.id.layout_piclist);
		img_upanddown = (ImageView) findViewById(R.id.img_upanddown);

		btn_preview =  findViewById(R.id.btn_preview);
		btn_preview.setOnClickListener(this);
		tv_preview = (TextView) findViewById(R.id.tv_preview);
		tv_preview.setTextColor(getResources().getColor(
				R.color.color_textcolor_cancle_enable));
		layout_piclist.setOnClickListener(this);
		layout_actionbar = findViewById(R.id.layout_actionbar);
		tv_title = (TextView) findViewById(R.id.tv_title);
		
		bdc = new BitmapDisplayConfig();
		bdc.setBitmapMaxSize(BitmapSize.ZERO.scaleDown(3));
		initBitmapHttp();
		View btn_cancel = findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		btn_complete =  findViewById(R.id.btn_complete);
		btn_complete.setOnClickListener(this);
		tv_complete = (TextView) findViewById(R.id.tv_complete);

		gv_pic = (GridView) findViewById(R.id.gv_pic);

		tv_complete.setText("完成");
		btn_preview.setEnabled(false);
		btn_complete.setEnabled(false);
		tv_complete.setTextColor(getResources().getColor(
				R.color.color_textcolor_cancle_enable));
		btn_complete.setBackgroundResource(R.drawable.bg_finishselect_enable);

	}

	/**
	 * Sets up bitmapUtils with the CommonUtils.imageBaseCache cache, the same placeholder for
	 * loading and for failure, and both memory and disk caching.
	 */
	private void initBitmapHttp() {
		bitmapUtils = new BitmapUtils(this, CommonUtils.imageBaseCache);
		bitmapUtils.configDefaultLoadingImage(R.drawable.img_selectdefault);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.img_selectdefault);
		bitmapUtils.configMemoryCacheEnabled(true);
		bitmapUtils.configDiskCacheEnabled(true);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hm.clear();
		hm = null;
	}

	OnImageSelectedListener onImageSelectedListener = new OnImageSelectedListener() {

		@Override
		public void notifyChecked() {

			// Recounts over every album instead of tracking changes, so picks made in other albums
			// still count after switching albums.
			selected = getSelectedCount();
			if (selected > 0) {

				btn_complete.setEnabled(true);
				tv_complete.setTextColor(getResources().getColor(
						R.color.white));
				btn_complete
						.setBackgroundResource(R.drawable.bg_finishselect_selector);
				tv_preview
						.setTextColor(getResources()
								.getColor(R.color.color_textcolor_cancle_selector));
				// With two picks and remainNum 8 the label reads 完成(2/8).
				tv_complete.setText("完成(" + selected + "/" + remainNum + ")");

				btn_preview.setEnabled(true);

				btn_preview
						.setBackgroundResource(R.drawable.bg_preview_selector);
			} else {
				btn_complete.setEnabled(false);
				tv_complete.setTextColor(getResources().getColor(
						R.color.color_textcolor_cancle_enable));
				btn_complete
						.setBackgroundResource(R.drawable.bg_finishselect_enable);
				tv_preview
						.setTextColor(getResources()
								.getColor(R.color.color_textcolor_cancle_enable));
				tv_complete.setText("完成");

				btn_preview.setEnabled(false);

				btn_preview.setBackgroundResource(R.drawable.bg_preview_enable);

			}

		}
	};

	/**
	 * 确定按钮的监听接口
	 */
	public interface OnImageSelectedListener {
		void notifyChecked();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_piclist:
		
			// Tapping the title area shows the album popup under the action bar if it is hidden
			// and closes it otherwise.
			if (popWindow != null && !popWindow.isShowing()) {
				Log.e("-------", "146");
				popWindow.showAsDropDown(layout_actionbar);
				img_upanddown.setImageResource(R.drawable.img_up);
			} else {
				if (popWindow != null) {
					popWindow.dismiss();
				}

			}

			break;
		case R.id.btn_complete:

			// Paths come back in ascending num order, as sorted by getSelectedItem.
			List<ImageBean> selecteds_complete = getSelectedItem();
			if (selecteds_complete.size() > 0) {
				ArrayList<String> al_path = new ArrayList<String>();
				for (int i = 0; i < selecteds_complete.size(); i++) {
					al_path.add(selecteds_complete.get(i).path);
					Log.e("图片的地址", "" + selecteds_complete.get(i).path);
				}
				Log.e("图片的总数", "" + al_path.size());
				Intent data = new Intent();
				data.putExtra("imagePath", al_path);
				setResult(RESULT_OK, data);
				finish();
			} else {
				Toast.makeText(this, "请先选择图片", Toast.LENGTH_SHORT).show();

			}
			Intent data = new Intent();
			
			setResult(RESULT_OK, data);

			break;
		case R.id.btn_cancel:
			finish();

			break;
		case R.id.btn_preview:
			// Opens the preview at index 0 and passes remainNum as the maximum.
			List<ImageBean> selecteds = getSelectedItem();
			for (int i = 0; i < selecteds.size(); i++) {
				Log.e("图片的地址", "" + selecteds.get(i).path);
			}
			if (selecteds.size() > 0) {
				ArrayList<String> al_path = new ArrayList<String>();
				for (int i = 0; i < selecteds.size(); i++) {
					Log.e("selecteds--", "" + selecteds.get(i).path);
					al_path.add(selecteds.get(i).path);
				}
				Intent intent = new Intent(this, ImagePagerPreviewActivity.class);

				intent.putExtra("image_urls",
						al_path);

				intent.putExtra(EXTRA_IMAGE_INDEX, 0);

				intent.putExtra(EXTRA_IMAGE_MAX, remainNum);

				startActivity(intent);
			} else {
				Toast.makeText(this, "请先选择图片", Toast.LENGTH_SHORT).show();

			}
			break;
		default:
			break;
		}

	}

	/**
	 * Counts checked images in all albums, not only the one shown in the grid.
	 */
	private int getSelectedCount() {
		int count = 0;// 记录被选中的图片数
		for (AlbumBean album : mAlbumBean) {
			for (ImageBean image : album.sets) {
				if (image.isChecked) {
					count++;
				}
			}
		}
		return count;

	}

	/**
	 * Gathers checked images from every album, then sorts them ascending by num.
	 */
	private List<ImageBean> getSelectedItem() {
		int count = 0;
		List<ImageBean> beans = new ArrayList<ImageBean>();

		for (AlbumBean album : mAlbumBean) {
			for (ImageBean image : album.sets) {
				if (image.isChecked) {
					beans.add(image);
					count++;
				}
			}
		}
		ListComparator listComparator = new ListComparator();
		// Collections.sort is stable, so images with equal num keep their album scan order.
		Collections.sort(beans, listComparator);
		return beans;

	}

	// 对选中的图片按照序号(num)进行排序
	class ListComparator implements Comparator<ImageBean> {

		/**
		 * Orders by num through subtraction; nums 3 and 1 give 2, so the image with num 1 comes
		 * first.
		 */
		@Override
		public int compare(ImageBean lhs, ImageBean rhs) {
			if (lhs.num != rhs.num) {
				return lhs.num - rhs.num;
			} else {
				return lhs.num - rhs.num;
			}

		}

	}

	/**
	 * 选中多少个图片的监听接口
	 */
	public interface OnImageSelectedCountListener {
		int getImageSelectedCount();

	}

	/**
	 * Lets PicSelectAdapter read the count last computed by notifyChecked.
	 */
	OnImageSelectedCountListener onImageSelectedCountListener = new OnImageSelectedCountListener() {

		@Override
		public int getImageSelectedCount() {
			return selected;
		}
	};

	/**
	 * Builds the album chooser: full width, 300dp tall, focusable, and closed by touches outside
	 * it.
	 */
	private PopupWindow showPop() {
		LayoutInflater infalter = LayoutInflater.from(this);
		View view = infalter
				.inflate(R.layout.pic_select_layout_pop, null);

		final PopupWindow mPopupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dp2px(this, 300),
				true);

		mPopupWindow.setOutsideTouchable(true);
		// On older platform versions a PopupWindow only closes on outside touch when it has a
		// background, hence the empty drawable.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		ListView listView = (ListView) view.findViewById(R.id.lv_list);
		AlbumAdapter albumAdapter = new AlbumAdapter(PictureSelectActivity.this,
				listView);
		listView.setAdapter(albumAdapter);
		listView.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, false,
				true));
		albumAdapter.setData(mAlbumBean);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {

				// On close, window alpha goes back to fully opaque and the arrow icon points down
				// again.
				WindowManager.LayoutParams ll = getWindow().getAttributes();
				ll.alpha = 1f;
				getWindow().setAttributes(ll);
				img_upanddown.setImageResource(R.drawable.img_down);

			}

		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e("setOnItemClickListener", "-------------------------");
				// Switches the grid to the chosen album and shows its folder name as the title;
				// dismissing then runs the listener above.
				AlbumBean b = (AlbumBean) parent.getItemAtPosition(position);
				adapter.setAlbum(b);
				tv_title.setText(b.folderName);
				
				mPopupWindow.dismiss();
			}
		});
		return mPopupWindow;
	}

	/**
	 * Rows of the album popup, each showing a thumbnail, folder name and image count.
	 */
	class AlbumAdapter extends BaseAdapter {
		List<AlbumBean> albums;
		private Point mPoint = new Point(0, 0);
		LayoutInflater inflater;
		ListView mListView;

		public AlbumAdapter(Context context, ListView mListView) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mListView = mListView;
		}

		public void setData(List<AlbumBean> albums) {
			this.albums = albums;
		}

		@Override
		public int getCount() {
			// Returns 0 before setData or for an empty list, so the popup shows no rows.
			if (null == albums || albums.size() == 0) {
				return 0;
			}
			return albums.size();
		}

		@Override
		public Object getItem(int position) {
			return albums.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses recycled rows through the ViewHolder stored in the view tag, so the row's
			// views are looked up only once.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.layout_picturelist,
						null);
				holder.img_show = (ImageView) convertView
						.findViewById(R.id.img_show);
				holder.tv_listname = (TextView) convertView
						.findViewById(R.id.tv_listname);
				holder.tv_listnum = (TextView) convertView
						.findViewById(R.id.tv_listnum);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AlbumBean b = (AlbumBean) getItem(position);

			// The tag is set before the load starts, so a load that finishes after this row was
			// reused for another album finds a different tag.
			holder.img_show.setTag(b.thumbnail);

			// 只在图片仍对应当前行时才显示，避免复用行错位
			bitmapUtils.display(holder.img_show, b.thumbnail,
					new BitmapLoadCallBack<ImageView>() {

						@Override
						public void onLoadCompleted(ImageView container,
								String uri, Bitmap bitmap,
								BitmapDisplayConfig config,
								BitmapLoadFrom from) {
							if (uri.equals(container.getTag())) {
								container.setImageBitmap(bitmap);
							}
						}

						// A failed load leaves the row's ImageView untouched.
						@Override
						public void onLoadFailed(ImageView container,
								String uri, Drawable drawable) {
						}

					});
			holder.tv_listname.setText(b.folderName + "");

			// Converted to text, because setText with an int would be read as a resource id.
			holder.tv_listnum.setText(b.count + "");

			return convertView;
		}

	}

	/**
	 * Caches one popup row's views so getView skips findViewById on reuse.
	 */
	class ViewHolder {
		ImageView img_show;
		TextView tv_listname;
		TextView tv_listnum;
	}
}
