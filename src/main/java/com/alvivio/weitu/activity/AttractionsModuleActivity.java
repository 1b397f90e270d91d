/*
 * Shows a paged list of content rows for the scenic spot named in the "scenic" intent extra.
 * requestData fetches one page with an HTTP GET and parses the nested JSON reply. On full pages it
 * merges ad rows into the data rows, then appends them to al_all, which ModuleAdapter renders in
 * two row layouts. Two dropdown filters set parentid and orderby, clear the list and fetch page 1
 * again. Pull-up fetches the next page until shujuTotalPage is reached, and tapping a row opens a
 * detail or topic screen chosen by the row's mark.
 */
package com.alvivio.weitu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alvivio.weitu.R;
import com.alvivio.weitu.adapter.TypeAdapter;
import com.alvivio.weitu.customview.CircleImageView;
import com.alvivio.weitu.fastjontools.AttractionsModuleInfo;
import com.alvivio.weitu.fastjontools.ModuleFatherInfo;
import com.alvivio.weitu.fastjontools.ModuleInfo;
import com.alvivio.weitu.net.NetMethod;
import com.alvivio.weitu.utils.CommonUtils;
import com.alvivio.weitu.utils.WeiTuApp;
import com.umeng.analytics.MobclickAgent;
import com.velrinex.imagetools.ImageKjbUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.bitmap.BitmapConfig;

public class AttractionsModuleActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Grows by 10 each time GetDataTask finishes, which happens when pull-up finds no further
	 * page.
	 */
	int displayLimit = 10;
	private TextView tv_title;
	private TextView tv_type, tv_renqi;
	private View layout_leixing,  layout_renqi;
	/**
	 * Labels for the type dropdown; popShow maps the chosen index to a parentid value, so order
	 * here must match that mapping.
	 */
	private String[] ar_type=new String[]{"全部","景点","酒店","餐厅","购物","娱乐","其他"};
	/**
	 * Labels for the sort dropdown; popShow maps index 0, 1, 2 to orderby 0, 2, 1.
	 */
	private String[] ar_renqi=new String[]{"人气最高","离我最近","最新发布"};
	private int type_position=0,renqi_position=0;;
	private PullToRefreshListView plv;
	private ArrayList<ModuleInfo> al_all;
	private HttpUtils http;
	private WeiTuApp app;
	private WeiTuApp app2;
	private ProgressDialog pd;
	private BitmapConfig config_kjb;
	private KJBitmap kjb;
	private ImageLoader imageLoader;
	private Drawable img_default,img_default_user;
	private ModuleAdapter adapter;
	/**
	 * currentPage is the last page loaded successfully; shujuTotalPage is the data page count from
	 * the server, and ads are only merged into pages up to guanggaoTotalPage.
	 */
	private int currentPage=1,shujuTotalPage=1,guanggaoTotalPage=1;
	private String scenic="";
	private BitmapUtils bitmapUtils_img,bitmapUtils_usericon;
	/**
	 * Soft-reference bitmap caches handed to ImageKjbUtils, one for row images and one for user
	 * icons; both are cleared on a filter change and in onDestroy.
	 */
	private HashMap<String, SoftReference<Bitmap>> hm_img =new HashMap<String, SoftReference<Bitmap>>();
	private HashMap<String, SoftReference<Bitmap>> hm_usericon =new  HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Current filter values, reused by pull-up paging so that later pages use the same filter as
	 * page 1.
	 */
	private int parentid=0,orderby=0;
	/**
	 * Row view types; getItemViewType returns only 0 or 1, which stays inside the range 0 to
	 * TYPE_COUNT-1 that the list view requires.
	 */
	private static final int TYPE_TOPIC = 0;
	private static final int TYPE_OTHER = 1;

	private static final int TYPE_COUNT=2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		img_default=getResources().getDrawable(R.drawable.dw_default);
		img_default_user=getResources().getDrawable(R.drawable.usericon);
		imageLoader=ImageLoader.getInstance();
		// 5000 ms timeout; a cache expiry of 0 stops GET replies from being served from the HTTP
		// cache, so each page and filter change goes to the network.
		http = new HttpUtils(5000);
		http.configDefaultHttpCacheExpiry(0);
		// The static cache path is set before the BitmapConfig and KJBitmap instances are built.
		BitmapConfig.CACHEPATH="/weitu/kjbCache/";
		config_kjb=new BitmapConfig();
		kjb=new KJBitmap(config_kjb);
		
		super.onCreate(savedInstanceState);
		// A recreated activity starts the splash screen with CLEAR_TOP and finishes itself.
		if (savedInstanceState != null) {
			Intent intent = new Intent(this, SplashActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		setContentView(R.layout.layout_attractionsmodule);
		scenic = getIntent().getStringExtra("scenic");
		// 初始化缓存
		bitmapUtils_img = new BitmapUtils(this, CommonUtils.imageBaseCache);
		bitmapUtils_img.configDefaultLoadingImage(R.drawable.img_default);
		bitmapUtils_img.configDefaultLoadFailedImage(R.drawable.img_default);
		bitmapUtils_img.configMemoryCacheEnabled(true);
		bitmapUtils_img.configDiskCacheEnabled(true);
		
		bitmapUtils_usericon = new BitmapUtils(this, CommonUtils.imageBaseCache);
		bitmapUtils_usericon.configDefaultLoadingImage(R.drawable.usericon);
		bitmapUtils_usericon.configDefaultLoadFailedImage(R.drawable.usericon);
		bitmapUtils_usericon.configMemoryCacheEnabled(true);
		bitmapUtils_usericon.configDiskCacheEnabled(true);
		
		al_all=new ArrayList<ModuleInfo>();
		app2 = ((WeiTuApp) getApplication());
		initView();
		
		// The first page is requested with the default filter (parentid 0, orderby 0). No refresh
		// view is passed, so the progress dialog is used instead. The reply comes back
		// asynchronously, after the adapter below is set.
		requestData(String.valueOf(WeiTuApp.userLng),String.valueOf(WeiTuApp.userLat),1,scenic,0,0,null);

		adapter = new ModuleAdapter();
		plv.setAdapter(adapter);
		plv.setOnScrollListener(new PauseOnScrollListener(bitmapUtils_img,false, true));//快速滑动的时候不加载图片
		plv.setOnScrollListener(new PauseOnScrollListener(bitmapUtils_usericon,false, true));
		plv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position is one ahead of the al_all index, so position-1 picks the
				// row. Rows with mark 0 open the detail screen by content id; any other mark opens
				// the topic screen by topic id.
				if(al_all.get(position-1).getMark()==0){
					Intent intent = new Intent(AttractionsModuleActivity.this,DetailsActivity.class);
					intent.putExtra("contentId",String.valueOf(al_all.get(position-1).getId()));
					startActivity(intent);
				}else{
					Intent intent = new Intent(AttractionsModuleActivity.this,SpecialTopicActivity.class);
					intent.putExtra("topicId",String.valueOf(al_all.get(position-1).getId()));
					startActivity(intent);
				}
				
			}
		});
		// The pull-down handler is empty because initView sets the mode to pull from the end only.
		plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

			}
			@Override
			public void onPullUpToRefresh(
					final PullToRefreshBase<ListView> refreshView) {
				// For example, with currentPage 2 and shujuTotalPage 3, page 3 is requested. At
				// page 3, GetDataTask only ends the pull indicator and a toast is shown.
				if(currentPage<shujuTotalPage){
					requestData(String.valueOf(WeiTuApp.userLng),String.valueOf(WeiTuApp.userLat),currentPage+1,scenic, parentid, orderby, refreshView);
				}else{
					new GetDataTask(refreshView).execute();
					Toast.makeText(AttractionsModuleActivity.this, "已经没有更多了...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics agent is told of each resume and pause; the two calls are paired for
		// session tracking.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Sends the GET with the location, page number, scenic name and filter values. The callbacks
	 * run on the main thread, where they update the dialog, the pull indicator and the list.
	 */
	private void requestData( String lng,String lat,final int pageNo, String scenic,
			int parentid, int orderby, final PullToRefreshBase<ListView> mRefreshedView) {
		// With no network, the method returns before any request, so no progress dialog is shown;
		// the list and the pull-up indicator are left as a failed request leaves them.
		if (!CommonUtils.isNetworkAvailable(this)) {
			Toast.makeText(this,
					getResources()
							.getString(R.string.network_is_not_available),
					Toast.LENGTH_SHORT).show();
			plv.setVisibility(View.VISIBLE);
			if (mRefreshedView != null) {
				mRefreshedView.onRefreshComplete();
			}
			return;
		}
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("userx", lng);
			params.addQueryStringParameter("usery", lat);
			params.addQueryStringParameter("pageNo", String.valueOf(pageNo));
			params.addQueryStringParameter("scenic", scenic);
			params.addQueryStringParameter("parentid", String.valueOf(parentid));
			params.addQueryStringParameter("orderby", String.valueOf(orderby));
			http.send(HttpRequest.HttpMethod.GET, NetMethod.getUrl("categoryContent.app"),
					params, new RequestCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
							// Only page 1 shows a blocking progress dialog; later pages rely on
							// the pull-up indicator.
							if (pageNo == 1) {
								pd = new ProgressDialog(AttractionsModuleActivity.this);
								pd.setMessage("努力加载中...");
								pd.show();
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							plv.setVisibility(View.VISIBLE);
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							if (mRefreshedView != null) {
								mRefreshedView.onRefreshComplete();
							}
							if (responseInfo != null) {
								// currentPage only advances on success, so a failed pull-up asks
								// for the same next page again.
								currentPage = pageNo;
								// The reply is parsed in three layers. The outer object holds the
								// page counts and a data string. That string is parsed into an
								// object whose shuju and guanggao fields are themselves JSON array
								// strings, parsed into ModuleInfo lists.
								AttractionsModuleInfo attractionsModuleInfo = JSON.parseObject(responseInfo.result,AttractionsModuleInfo.class);
								guanggaoTotalPage=attractionsModuleInfo.getGuanggaoTotalPage();
								shujuTotalPage=attractionsModuleInfo.getShujuTotalPage();
								String data=attractionsModuleInfo.getData();
								ModuleFatherInfo moduleFatherInfo=JSON.parseObject(data,ModuleFatherInfo.class);
								List<ModuleInfo> al_shuju=JSON.parseArray(moduleFatherInfo.getShuju(),ModuleInfo.class);
								List<ModuleInfo> al_guanggao=JSON.parseArray(moduleFatherInfo.getGuanggao(), ModuleInfo.class);
								Log.e("moduleFatherInfo.getShuju()", ""+moduleFatherInfo.getShuju());
								if(al_shuju.size()>0){
									// A full page has 8 rows. The first ad goes in at index 2,
									// which shifts the rest down, so the second ad lands at index
									// 7 of a 10-row page. Pages that are not full, or that come
									// after guanggaoTotalPage or with no ad, get no ads.
									if(al_shuju.size()==8){// 整页数据时插入广告
										if(pageNo<=guanggaoTotalPage){
											
											if(al_guanggao.size()==2){
												al_shuju.add(2,al_guanggao.get(0));
												al_shuju.add(7,al_guanggao.get(1));
											}else if(al_guanggao.size()==1){
												al_shuju.add(2,al_guanggao.get(0));
											}
										}
										
										al_all.addAll(al_shuju);
										
									}else{
										al_all.addAll(al_shuju);
									}
								}else{
									al_all.addAll(al_shuju);
								}
							
								// Page 1 installs a new adapter, which resets the list to the top.
								// Later pages only notify, so the scroll position is kept while
								// rows are appended.
								if(pageNo<=1){
									adapter=new ModuleAdapter();
									plv.setAdapter(adapter);
								}else{
									adapter.notifyDataSetChanged();
								}

							}

						}

						// The list rows are kept as they were. The dialog and the refresh
						// indicator are cleared, and a list a filter change hid is shown again.
						@Override
						public void onFailure(HttpException error, String msg) {
							plv.setVisibility(View.VISIBLE);
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							if (mRefreshedView != null) {
								mRefreshedView.onRefreshComplete();
							}
							Toast.makeText(
									AttractionsModuleActivity.this,
									getResources()
											.getString(
													R.string.network_is_not_available),
									Toast.LENGTH_SHORT).show();

						}
					});
		
	}

	/**
	 * Binds the title to the scenic name, wires the two filter bars and the back button to
	 * onClick, and sets up the list. PULL_FROM_END allows only pull-up, used for loading more.
	 */
	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(scenic);
		tv_type=(TextView) findViewById(R.id.tv_type);
		tv_renqi=(TextView) findViewById(R.id.tv_renqi);
		
		app=(WeiTuApp) getApplication();
		View btn_back = findViewById(R.id.btn_back);
		layout_leixing=findViewById(R.id.layout_leixing);
		layout_leixing.setOnClickListener(this);
		layout_renqi=findViewById(R.id.layout_renqi);
		layout_renqi.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		// 列表
		plv = (PullToRefreshListView) findViewById(R.id.plv);
		plv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// Applies the shared refresh labels from CommonUtils to the list.
		CommonUtils.setMyRefreshLabel(plv);
		
	}

	/**
	 * Both bitmap caches are emptied and dropped when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		hm_usericon.clear();
		hm_img.clear();
		hm_img = null;
		hm_usericon = null;
	}

	@Override
	public void onClick(View v) {
		// The two filter bars open the same dropdown with different label arrays; filterType 1
		// means type and 2 means sort.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.layout_leixing:
			popShow(ar_type,layout_leixing,1);
			break;
		case R.id.layout_renqi:
			popShow(ar_renqi,layout_renqi,2);
			break;
		default:
			break;
		}
	}
	/**
	 * Builds a focusable dropdown half the screen wide, anchored below the tapped filter bar,
	 * listing the labels in str. Picking an item updates the matching filter and starts a fresh
	 * page-1 load.
	 */
	private void popShow(final String[] str, View view,final int filterType){
		final View vPopWindow = getLayoutInflater()
				.inflate(R.layout.layout_pop_type, null);
		final PopupWindow popWindow = new PopupWindow(vPopWindow,
				WeiTuApp.screenWidth/2, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 设置允许在外点击消失
		popWindow.setOutsideTouchable(true);
		// 设置背景，不设置无法点击消失
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		ListView lv = (ListView) vPopWindow.findViewById(R.id.lv);
		TypeAdapter adapter = new TypeAdapter(str,
				AttractionsModuleActivity.this);
		lv.setAdapter(adapter);
		popWindow.showAsDropDown(view);
		popWindow.update();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list is hidden until the new page's reply, or a failure, makes it visible
				// again.
				plv.setVisibility(View.GONE);
				if(filterType==1){
					type_position=position;
					tv_type.setText(""+str[position]);
					if(position==0){
						parentid=0;
					}else if(position==1){
						parentid=42;
					}else if(position==2){
						parentid=84;
					}else if(position==3){
						parentid=41;
					}else if(position==4){
						parentid=85;
					}else if(position==5){
						parentid=86;
					}else{
						parentid=96;
					}
					
				}else{
					renqi_position=position;
					tv_renqi.setText(""+str[position]);
					// Sort indices are not sent as is: index 1 sends orderby 2 and index 2 sends
					// orderby 1.
					if(position==0){
						orderby=0;
					}else if(position==1){
						orderby=2;
					}else{
						orderby=1;
					}
				}
				popWindow.dismiss();
				// Paging and the loaded rows are reset before page 1 is fetched again with the new
				// filter. The list stays hidden until the reply, or a failure, shows it.
				currentPage=1;
				al_all.clear();
				adapter.notifyDataSetChanged();
				hm_usericon.clear();
				hm_img.clear();
				requestData(String.valueOf(WeiTuApp.userLng),String.valueOf(WeiTuApp.userLat),1,scenic, parentid, orderby, null);
			}
		});
		
	}
	/**
	 * Ends the pull-up indicator when there is nothing more to load. The call is made in
	 * onPostExecute on the main thread after a short background pause, not inside the refresh
	 * listener itself.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		PullToRefreshBase<?> mRefreshedView;

		public GetDataTask(PullToRefreshBase<?> refreshedView) {
			mRefreshedView = refreshedView;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Simulates a background job.
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mRefreshedView.onRefreshComplete();
			displayLimit += 10;
			adapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}
	/**
	 * Reads al_all directly, so any change to that list must be followed by notifyDataSetChanged
	 * or a new adapter.
	 */
	class ModuleAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return al_all.size();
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
	    public int getItemViewType(int position) {
			// Mark 1 gets the single-image topic layout and every other mark gets the detailed
			// layout.
			return al_all.get(position).getMark()==1?TYPE_TOPIC:TYPE_OTHER;
		}

		@Override  
	    public int getViewTypeCount() {  
	        return TYPE_COUNT;  
	    }  

		/**
		 * Shared across calls and reset at the start of each getView, so it always holds the type
		 * of the row being bound.
		 */
		private int currentType;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder_1 holer_1=null;
			ViewHolder_2 holer_2=null;
			currentType=getItemViewType(position);
			// Recycled views come only from rows of the same view type, so the tag cast in the
			// else branch matches the holder created here.
			if(convertView==null){
				switch(currentType){
				case TYPE_TOPIC:
					convertView=getLayoutInflater().inflate(R.layout.module_1, null);
					holer_1=new ViewHolder_1();
					holer_1.img_type=(ImageView) convertView.findViewById(R.id.img_type);
					// The image fills the screen width at a 2:1 ratio; for example, a
					// 1080-pixel-wide screen gives 1080 by 540.
					RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) holer_1.img_type.getLayoutParams();
					layoutParams.width=WeiTuApp.screenWidth;
					layoutParams.height=WeiTuApp.screenWidth/2;
					holer_1.img_type.setLayoutParams(layoutParams);
					convertView.setTag(holer_1);
					break;
				case TYPE_OTHER:
					convertView=getLayoutInflater().inflate(R.layout.module_2, null);
					holer_2=new ViewHolder_2();
					holer_2.img_usericon=(CircleImageView) convertView.findViewById(R.id.img_usericon);
					holer_2.tv_like=(TextView) convertView.findViewById(R.id.tv_like);
					holer_2.tv_visit=(TextView) convertView.findViewById(R.id.tv_visit);
					holer_2.tv_address=(TextView) convertView.findViewById(R.id.tv_address);
					holer_2.img_show=(ImageView) convertView.findViewById(R.id.img_show1);
					holer_2.tv_position=(TextView) convertView.findViewById(R.id.tv_position);
					
					RelativeLayout.LayoutParams layoutParams_img_show=(RelativeLayout.LayoutParams) holer_2.img_show.getLayoutParams();
					layoutParams_img_show.width=WeiTuApp.screenWidth;
					layoutParams_img_show.height=WeiTuApp.screenWidth/2;
					holer_2.img_show.setLayoutParams(layoutParams_img_show);
					convertView.setTag(holer_2);
					break;
				}
			}else{
				switch(currentType){
				case TYPE_TOPIC:
					holer_1=(ViewHolder_1) convertView.getTag();
					break;
				case TYPE_OTHER:
					holer_2=(ViewHolder_2) convertView.getTag();
					break;
				}
			}
			switch(currentType){
			case TYPE_TOPIC:
				// Image URLs are the server base address followed by the row's relative path;
				// topic rows bind only this image.
				ImageKjbUtils.showImgOriginal(kjb,holer_1.img_type,NetMethod.baseNetAddress+al_all.get(position).getImg(),img_default,hm_img);
				break;
			case TYPE_OTHER:
				ImageKjbUtils.showImgOriginal(kjb,holer_2.img_show,NetMethod.baseNetAddress+al_all.get(position).getImg(),img_default,hm_img);
				// User icons use their own default drawable and cache, separate from the row
				// images.
				ImageKjbUtils.showImgOriginal(kjb,holer_2.img_usericon,NetMethod.baseNetAddress+al_all.get(position).getUserImg(),img_default_user,hm_usericon);
				holer_2.tv_position.setText(al_all.get(position).getPositionName());
				holer_2.tv_address.setText(al_all.get(position).getTag());
				// The counts are turned into strings first, because setText with an int would
				// treat the number as a resource id.
				holer_2.tv_like.setText(""+al_all.get(position).getDianzhan());
				holer_2.tv_visit.setText(""+al_all.get(position).getViews());
				break;
			}
			return convertView;
		}
		
	}
	
	/**
	 * Holds the one image view of a topic row so that recycled rows skip findViewById.
	 */
	class ViewHolder_1{
		ImageView img_type;
	}
	/**
	 * Holds the views of a detailed row: user icon, counts, tag text, main image and position
	 * name.
	 */
	class ViewHolder_2{
		CircleImageView img_usericon;
		TextView tv_like;
		TextView tv_visit;
		TextView tv_address;
		ImageView img_show;
		TextView tv_position;
	}
	
}
