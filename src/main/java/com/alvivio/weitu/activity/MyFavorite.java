/*
 * Shows a paged grid of liked items for the user whose id arrives in the intent extra "userId",
 * fetching pages over HTTP into one shared list. onCreate sets up the image loader and HTTP
 * client, initView wires the pull-to-refresh grid, and initData(null,1) loads the first page. A
 * pull-up asks initData for pageNum+1 until totalPage is reached. Each successful response is
 * parsed from JSON, appended to al_info, and pushed to FavouriteAdapter, which draws each entry's
 * image. Tapping a cell opens DetailsActivity with that entry's contentId.
 */
package com.alvivio.weitu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alvivio.weitu.R;
import com.alvivio.weitu.fastjontools.CommonInfo_DetailReturnTotalPageData;
import com.alvivio.weitu.fastjontools.MyFavoriteInfo;
import com.alvivio.weitu.net.NetMethod;
import com.alvivio.weitu.utils.GetDataTask;
import com.alvivio.weitu.utils.WeiTuApp;
import com.umeng.analytics.MobclickAgent;
import com.velrinex.imagetools.ImageKjbUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.bitmap.BitmapConfig;

public class MyFavorite extends Activity implements View.OnClickListener{
	private PullToRefreshGridView mPgv;
	private FavouriteAdapter adapter_favourite;
	/**
	 * Shared by the request callback, the adapter and the click listener, so grid position n is
	 * always al_info entry n.
	 */
	private List<MyFavoriteInfo> al_info = new ArrayList<MyFavoriteInfo>();
	
	/**
	 * Last page loaded successfully; it is set only in onSuccess, so after a failed request the
	 * next pull-up asks for the same page again.
	 */
	private int pageNum =1;
	/**
	 * Page count reported by the server; until the first response it is 0, so a pull-up then
	 * computes 1+1=2 > 0 and shows the no-more message.
	 */
	private int totalPage = 0;
	private TextView tv_message,tv_title;
	
	private WeiTuApp app;
	private HttpUtils http;
	private ProgressDialog pd;
	
	/***图像************/
	private KJBitmap kjb;
	private Drawable dw_img;
	/**
	 * Handed to ImageKjbUtils on every cell bind, so every cell shares this one map for the life
	 * of the activity.
	 */
	private HashMap<String, SoftReference<Bitmap>> hm_img = new HashMap<String, SoftReference<Bitmap>>(); 
	private int screenWidth;
	private boolean isCurrentUser = true;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**************************内存重启处理************************/
		if (savedInstanceState !=null) {
			Intent intent = new Intent(MyFavorite.this,SplashActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		/**************************内存重启处理************************/
		dw_img = getResources().getDrawable(R.drawable.dw_default);
		// Set on the static field before the config is built, so the new KJBitmap sees this cache
		// path.
		BitmapConfig.CACHEPATH="/weitu/kjbCache/";
		BitmapConfig config_kjb = new BitmapConfig();
		kjb = new KJBitmap(config_kjb);
		
		app= (WeiTuApp) getApplication();
		screenWidth = WeiTuApp.screenWidth;
		userId = getIntent().getStringExtra("userId") ;
		setContentView(R.layout.layout_favourite);
		// A cache expiry of 0 keeps xUtils from answering a repeated GET for the same page from
		// its cache instead of the server.
		http = new HttpUtils(5000);
		http.configDefaultHttpCacheExpiry(0);
		adapter_favourite = new FavouriteAdapter();
		initView();
		// Matching the app's logged-in id picks the "mine" or "theirs" wording, which
		// isCurrentUser carries into the empty-list message.
		if (userId.equals(String.valueOf(WeiTuApp.userId))) {
			tv_title.setText("我的点赞");
			isCurrentUser = true;
		}else {
			tv_title.setText("Ta的点赞");
			isCurrentUser = false;
		}
		initData(null,1);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);/**友盟分页统计**/
	}


	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);/**友盟分页统计**/
	}

	/****访问数据****************************************************************************/
	private void initData(final PullToRefreshBase<?> mRefreshedView,final int num) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("pageNo",String.valueOf(num));
		params.addQueryStringParameter("userId",userId);
		
		http.send(HttpRequest.HttpMethod.GET,NetMethod.getUrl("mydiaoZhanList.app"),params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// The blocking dialog appears only for page 1, so paging further does not
						// cover the grid.
						if (num ==1) {
							pd =new ProgressDialog(MyFavorite.this);
							pd.setMessage(getResources().getString(R.string.loading));
							pd.show();
						}
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Dropping the reference lets a later page-1 load create a fresh dialog,
						// and it avoids dismissing an old one twice.
						if (pd !=null&&pd.isShowing()) {
							pd.dismiss();
							pd = null;
						}
						if (mRefreshedView!=null) {
							mRefreshedView.onRefreshComplete();
						}
						if (responseInfo!=null) {
							pageNum=num;
							CommonInfo_DetailReturnTotalPageData info =JSON.parseObject(responseInfo.result, CommonInfo_DetailReturnTotalPageData.class);
							totalPage = info.getTotalPage();
							List<MyFavoriteInfo> list = JSON.parseArray(info.getData(), MyFavoriteInfo.class);
							Log.e("list的大小", ""+list.size());
							al_info.addAll(list);
							// Page 1 with no entries hides the grid and shows the message instead;
							// loading any later page makes the grid visible again.
							if (pageNum ==1) {//首次添加数据
								if (al_info.size() <1) {
									tv_message.setVisibility(View.VISIBLE);
									mPgv.setVisibility(View.GONE);
									if(isCurrentUser){
										tv_message.setText("还未赞过任何话题");
									}else {
										tv_message.setText("Ta还未赞过任何话题");
									}
								}
							}else {
								tv_message.setVisibility(View.GONE);
								mPgv.setVisibility(View.VISIBLE);
							}
							adapter_favourite.notifyDataSetChanged();
						}
						
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						if (pd !=null&&pd.isShowing()) {
							pd.dismiss();
							pd = null;
						}
						if (mRefreshedView!=null) {
							mRefreshedView.onRefreshComplete();
						}
						Toast.makeText(MyFavorite.this,getResources().getString(R.string.loadfailure),Toast.LENGTH_SHORT).show();
					}
		});
	}
	/**************************************************************************************/
	private void initView() {
		tv_message = (TextView) findViewById(R.id.tv_message);
		tv_title = (TextView) findViewById(R.id.tv_title);
		View btn_back = findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		mPgv = (PullToRefreshGridView) findViewById(R.id.pgv);
		// 设置刷新模式TO END
		mPgv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// 设置刷新时文字
		ILoadingLayout startLabels = mPgv.getLoadingLayoutProxy(true,
				false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在加载...");// 刷新时
		startLabels.setReleaseLabel("松开刷新...");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = mPgv.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在加载...");// 刷新时
		endLabels.setReleaseLabel("松开加载更多...");// 上拉达到一定距离时，显示的提示

		mPgv.setAdapter(adapter_favourite);
		
		mPgv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				initData(refreshView,1);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Example: with pageNum 3 and totalPage 3, no is 4 > 3, so no request is sent; the
				// view goes to GetDataTask and a toast says there is no more.
				int no = pageNum+1;
				if (no >totalPage) {
					new GetDataTask(refreshView).execute();
					Toast.makeText(MyFavorite.this, "已经没有更多了...",Toast.LENGTH_SHORT).show();
				}else {
					initData(refreshView,no);	
				}
			}
		});
		
		mPgv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MyFavorite.this,DetailsActivity.class);
				// Reads al_info directly because getItem returns null and getItemId returns 0.
				intent.putExtra("contentId", String.valueOf(al_info.get(position).getContentId()));
				startActivity(intent);
			}});
	}
	/*************************适配器***********************************************************************/
	class FavouriteAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return al_info.size();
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
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.layout_myfavourite_item, null);
				holder.img_show = (ImageView) convertView.findViewById(R.id.img_favourite_show);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.img_show.getLayoutParams();
				// Each cell is half the screen wide and a quarter high, a 2:1 box; for example, a
				// width of 1080 gives 540 by 270.
				layoutParams.width = screenWidth/2;
				layoutParams.height = screenWidth/4;
				holder.img_show.setLayoutParams(layoutParams);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The tag is reset on every bind, so a recycled view carries the new entry's full URL
			// (base address plus relative path). The loader reads the URL back from this tag.
			holder.img_show.setTag(NetMethod.baseNetAddress + al_info.get(position).getImg());
			ImageKjbUtils.showImgOriginal(kjb, holder.img_show, (String)holder.img_show.getTag(), dw_img, hm_img);
			return convertView;
		}
	}
    class ViewHolder{
    	ImageView img_show;
    }
/*******************************************************************************************************/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button only closes this screen, with no result.
		case R.id.btn_back:
			this.finish();
			break;

		default:
			break;
		}
	}

}
