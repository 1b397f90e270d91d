/*
 * Shows one topic as a scrollable route: the activity sends the intent's topicId with the user's
 * id and position to the server, then fills a ListView with the topic's stops in order, a few
 * "nearby" cards placed between them, a header with image and text, and a footer pager of random
 * topics. All of this is built inside the success callback of initData, so initView must run first
 * to supply the title, list and collection icon, and the header and footer are attached before the
 * adapter is set. The parsed data lives in al_all, al_RandomZT, info_zt and isCollection. The
 * click handler reads these to add or remove the collection and to open the map.
 */
package com.alvivio.weitu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alvivio.weitu.R;
import com.alvivio.weitu.adapter.DetailsPagerAdapter;
import com.alvivio.weitu.customview.CircleImageView;
import com.alvivio.weitu.customview.MTextView;
import com.alvivio.weitu.fastjontools.RandomZhuanTiInfo;
import com.alvivio.weitu.fastjontools.SpecialTopicInfo;
import com.alvivio.weitu.fastjontools.ZhuanTiItemInfo;
import com.alvivio.weitu.net.NetMethod;
import com.alvivio.weitu.utils.CommonUtils;
import com.alvivio.weitu.utils.WeiTuApp;
import com.umeng.analytics.MobclickAgent;
import com.velrinex.imagetools.ImageKjbUtils;
import com.velrinex.special.SpecialCollectionInfo;
import com.velrinex.special.SpecialMapActivity;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.bitmap.BitmapConfig;

/**
 * 专题展示Activity
 */
public class SpecialTopicActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Image loader configured in initHttpBitmapUtils and shared by the header image, footer pages
	 * and every list row.
	 */
	private KJBitmap kjb;//缓存图片
	/**
	 * One client for the initial load and both collection requests.
	 */
	private HttpUtils http;
	
	private WeiTuApp app;
	
	private TextView tv_title;
	
	private View topic_foot;// 尾部
	private ListView mLv;

	private static final int TYPE_NEARBY = 0;// 附近信息
	private static final int TYPE_STOP = 1;// 专题站点
	private static final int TYPE_COUNT = 2;// 总类目数量
	
	private int[] array_imgNum= new int[]{R.drawable.img_num_1,R.drawable.img_num_2,
			R.drawable.img_num_3,R.drawable.img_num_4,R.drawable.img_num_5,
			R.drawable.img_num_6,R.drawable.img_num_7,R.drawable.img_num_8,
			R.drawable.img_num_9,R.drawable.img_num_10};
	
	private Drawable img_default;
	private Drawable img_default_user;
	
	private ProgressDialog pd;
	private String headInfo="";// 顶部详细信息
	private String headImgPath="";// 顶部图片URL
	
	/**
	 * Stops in route order, with nearby cards inserted among them. This is TopicAdapter's data, so
	 * adapter position n reads index n and list row n reads index n - 1 because of the header.
	 */
	private ArrayList<ZhuanTiItemInfo> al_all  = new ArrayList<ZhuanTiItemInfo>();// 整体
	/**
	 * Each entry gets one dot and one page in the footer pager.
	 */
	private ArrayList<RandomZhuanTiInfo> al_RandomZT  = new ArrayList<RandomZhuanTiInfo>();// 随机专题
	
	/**
	 * Passed to every ImageKjbUtils call, so header, footer and rows share one map of URL to
	 * soft-referenced bitmap.
	 */
	private HashMap<String, SoftReference<Bitmap>> hm_img = new HashMap<String, SoftReference<Bitmap>>(); // 缓存图片地址和对应的图片

	private ImageView img_collection;// 收藏图标
	/**
	 * Stays -1 until a load succeeds, and the collection button refuses to act while it is
	 * negative.
	 */
	private int isCollection = -1;// 0没收藏  1已收藏
	
	private String topicId;
	/**
	 * Raw stop JSON from the response, handed unparsed to the map screen; empty until a load
	 * succeeds.
	 */
	private String info_zt = "";// 精选专题
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		img_default_user = getResources().getDrawable(R.drawable.usericon);//默认头像
		img_default = getResources().getDrawable(R.drawable.dw_default);

		if (savedInstanceState != null) {// 页面被系统回收后重建时，回到启动页
			Intent intent = new Intent(this, SplashActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 清栈并跳到前台
			startActivity(intent);
			finish();
		}
		setContentView(R.layout.layout_specialtopic);
		topicId = getIntent().getStringExtra("topicId");
		Log.e("topicId", topicId+"");
		// Must come before initData, which sends through http.
		initHttpBitmapUtils();// 缓存图片
		app = (WeiTuApp)getApplication();
		
		// initView runs before initData because the request callbacks write into the views it
		// looks up.
		initView();
		initData();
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

	/**
	 * 缓存图片
	 */
	private void initHttpBitmapUtils() {
		// A static field, so this cache folder applies to every KJBitmap in the app.
		BitmapConfig.CACHEPATH = "/weitu/kjbCache/";
		BitmapConfig config_kjb = new BitmapConfig();
		kjb = new KJBitmap(config_kjb);

		// 5000 ms timeout for requests sent through this client.
		http = new HttpUtils(5000);
		/**
		 * 不缓存GET请求结果
		 */
		http.configDefaultHttpCacheExpiry(0);
	}
	
	/**
	 * 请求初始化数据
	 */
	private void initData() {
		
		// Without a network nothing is requested: the list stays empty, isCollection stays -1 and
		// info_zt stays empty, so the collection and map buttons only show error toasts.
		if (!CommonUtils.isNetworkAvailable(this)) {
		 	Toast.makeText(this, getResources().getString(R.string.network_is_not_available), Toast.LENGTH_SHORT).show();
		}else {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("userId", String.valueOf(WeiTuApp.userId));
			params.addQueryStringParameter("id", topicId);
			// userx carries longitude and usery latitude.
			params.addQueryStringParameter("userx", String.valueOf(WeiTuApp.userLng));
			params.addQueryStringParameter("usery", String.valueOf(WeiTuApp.userLat));
			Log.e("RequestParams", WeiTuApp.userLng+"");
			http.send(HttpRequest.HttpMethod.GET, NetMethod
					.getUrl("special2.app"), params,
					new RequestCallBack<String>() {
						// Kept in the callback so the item click listener can refresh rows after
						// changing a flag.
						private TopicAdapter adapter;

						@Override
						public void onStart() {
							super.onStart();
							// A new dialog for each request; success and failure both dismiss it
							// and drop the reference.
							pd = new ProgressDialog(SpecialTopicActivity.this);
							pd.setMessage("努力加载中...");
							pd.show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
								pd = null;
							}
							// 容错处理
							if (responseInfo != null) {
								SpecialTopicInfo specialTopicInfo = JSON.parseObject(
										responseInfo.result,
										SpecialTopicInfo.class);
								// Only a return code of 0 fills the screen; any other code leaves
								// the list empty once the dialog is gone.
								if (specialTopicInfo.getReturn() == 0) {
									Log.e("是否收藏", specialTopicInfo.getIsCollection()+"");
									// Any value other than 0 is treated as collected.
									if(specialTopicInfo.getIsCollection()==0){//没收藏
										img_collection.setImageResource(R.drawable.img_collection_no);
										isCollection = 0;
									}else{//收藏
										img_collection.setImageResource(R.drawable.img_collection_yes);
										isCollection = 1;
									}
									
									tv_title.setText(specialTopicInfo.getName());
									headInfo = specialTopicInfo.getDetailed();
									headImgPath = specialTopicInfo.getPath();
									// The same JSON string is parsed below into stops and kept raw
									// for the map button.
									info_zt = specialTopicInfo.getZhuanti();
									
									List<ZhuanTiItemInfo> list_zt = JSON.parseArray(specialTopicInfo.getZhuanti(),
											ZhuanTiItemInfo.class);
									List<ZhuanTiItemInfo> list_fj = JSON.parseArray(specialTopicInfo.getFujin(),
											ZhuanTiItemInfo.class);
									
									//遍历距离，获得起点与每个中间点距离
									float routeTotal=0;
									// Cumulative route length: each stop gets the sum of the
									// straight-line legs from the first stop. For A–B of 300 m and
									// B–C of 500 m, B shows distanceCalculate(300) and C shows
									// distanceCalculate(800). This runs before nearby cards are
									// inserted, so they never enter the chain.
									for (int i = 0; i < list_zt.size(); i++) {
										// The first stop is the start, so its running total is
										// fixed text.
										if (i <= 0) {
											list_zt.get(0).setDistanceSum("0m");
										}else {
											// LatLng takes latitude first, so Y is read as
											// latitude and X as longitude.
											float leg  = AMapUtils.calculateLineDistance(
													new LatLng(list_zt.get(i-1).getY(), list_zt.get(i-1).getX()),new LatLng(list_zt.get(i).getY(), list_zt.get(i).getX()));
											routeTotal+=leg;
											list_zt.get(i).setDistanceSum(CommonUtils.distanceCalculate(routeTotal) );
										}
									}
									
									//增加附近页面模块
									//分段显示
									if (list_zt.size()<7||list_fj.size()<2) {
										// Fewer than 7 stops, or a single nearby record, take one
										// card: after the third stop, or after the last one where
										// there are fewer.
										if (list_fj.size()>0) {
											list_zt.add(Math.min(3, list_zt.size()), list_fj.get(0));
										}
									}else {
										// With seven or more stops and two nearby records,
										// s0,s1,s2,f0,s3,s4,s5,f1,s6… results: one card after the
										// third stop and one after the sixth. getView's numbering
										// assumes these two indexes.
										list_zt.add(3, list_fj.get(0));
										list_zt.add(7, list_fj.get(1));
									}
									
									// Filled once per activity and never cleared.
									al_all.addAll(list_zt);
									List<RandomZhuanTiInfo> list_sjzt  =JSON.parseArray(specialTopicInfo.getSuijizhuanti()
											,RandomZhuanTiInfo.class); 
									al_RandomZT.addAll(list_sjzt);
									
									// Header and footer are added before setAdapter, which older
									// ListView versions require.
									initHead();// 初始化顶部信息
									initFoot();// 初始化脚部信息

									adapter = new TopicAdapter();
									mLv.setAdapter(adapter);
									
									mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
											// Position 0 is the header view added in initHead, so
											// list row n maps to al_all index n - 1. The footer after
											// the rows opens nothing.
											if (position > 0 && position <= al_all.size()) {
												Intent intent = new Intent(SpecialTopicActivity.this,
														DetailsActivity.class);
												intent.putExtra("contentId", String.valueOf(al_all.get(position - 1).getId()));
												startActivity(intent);
												
												// Only stop rows (mark 0) get a visited flag.
												// Setting it makes getView swap the distance icon
												// for the flag icon. The flag lives only in memory.
												if (al_all.get(position-1).getMark()==0&&al_all.get(position-1).getFlag()==0) {
													al_all.get(position-1).setFlag(1);
													adapter.notifyDataSetChanged();
												}
											}
										}

									});

								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// Every failure, whatever the cause, shows the network-unavailable
							// message.
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
								pd = null;
							}
							Toast.makeText(SpecialTopicActivity.this,
									getResources().getString(R.string.network_is_not_available),
									Toast.LENGTH_SHORT).show();
						}
					});
		}
		
	}
	
	/**
	 * 初始化
	 */
	private void initView(){
		// The request callbacks write to tv_title, mLv and img_collection, so these lookups must
		// finish before initData sends.
		tv_title =(TextView) findViewById(R.id.tv_title);
		
		View btn_back = findViewById(R.id.back);//返回键
		btn_back.setOnClickListener(this);
		
		mLv =(ListView) findViewById(R.id.lv);
		
		View btn_collection = findViewById(R.id.btn_collection);//收藏
		btn_collection.setOnClickListener(this);
		
		img_collection = (ImageView) findViewById(R.id.img_collection);
		
		View btn_map = findViewById(R.id.btn_map);//精选
		btn_map.setOnClickListener(this);
	}
	
	/**
	 * 顶部信息
	 */
	private void initHead(){
		// Inflated without a parent, so addHeaderView below attaches it.
		View topic_head = getLayoutInflater().inflate(R.layout.layout_topic_head, null);

		// 图片
		ImageView img_topic_head = (ImageView) topic_head
				.findViewById(R.id.img_topic_head);
		RelativeLayout.LayoutParams layoutParams_img_topic_head = (RelativeLayout.LayoutParams) img_topic_head
				.getLayoutParams();
		layoutParams_img_topic_head.width = RelativeLayout.LayoutParams.MATCH_PARENT;// 满屏
		// Height is half the screen width, e.g. 1080 px wide gives a 540 px banner; the same size
		// is passed to the loader.
		layoutParams_img_topic_head.height = WeiTuApp.screenWidth / 2;// 一半
		img_topic_head.setLayoutParams(layoutParams_img_topic_head);

		// 文字信息
		MTextView tv_head = (MTextView) topic_head.findViewById(R.id.tv_head);
		tv_head.setTextColor(getResources().getColor(R.color.color_999));
		tv_head.setMText(headInfo);
		// 显示网络图片
		ImageKjbUtils.showImg(kjb, img_topic_head, NetMethod.baseNetAddress
				+ headImgPath, img_default, hm_img, WeiTuApp.screenWidth,
				WeiTuApp.screenWidth / 2);
		// Adds list row 0, shifting every stop and nearby row down by one in click positions.
		mLv.addHeaderView(topic_head);
	}
	
	/**
	 * 脚部信息
	 */
	private void initFoot(){
		topic_foot = getLayoutInflater().inflate(R.layout.layout_topic_foot, null);
		// 显示小圆点
		ViewGroup viewGroup = (ViewGroup) topic_foot.findViewById(R.id.viewGroup);
		// Kept final so the page listener below can recolour the dots.
		final TextView[] textviews = new TextView[al_RandomZT.size()];
		for (int i = 0; i < al_RandomZT.size(); i++) {
			TextView textview = new TextView(this);
			// Dots are 15×15 px with a 5 px left gap.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(15, 15);
			lp.setMargins(5, 0, 0, 0);
			textview.setLayoutParams(lp);
			textviews[i] = textview;
			// The pager starts on page 0, so the first dot starts highlighted.
			if (i == 0) {
				textview.setBackgroundResource(R.drawable.details_img_yes);
			} else {
				textview.setBackgroundResource(R.drawable.details_img_no);
			}
			viewGroup.addView(textview);
		}

		final ViewPager vp_img = (ViewPager) topic_foot.findViewById(R.id.vp_img);
		ArrayList<View> pageList = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		
		// One page is built for each al_RandomZT entry, as one dot is.
		for (int i = 0; i < al_RandomZT.size(); i++) {
			// Copy of the loop index for the click listener, which can only capture final locals.
			final int k=i;
			View view = inflater.inflate(R.layout.vp_details_item, null);
			ImageView img_show = (ImageView) view.findViewById(R.id.vp_item_img);
			// 显示网络图片
			ImageKjbUtils.showImgOriginal(kjb, img_show, NetMethod.baseNetAddress
					+ al_RandomZT.get(i).getImg(), img_default, hm_img);
			
			img_show.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens another instance of this screen for the tapped random topic.
					Intent intent = new Intent(SpecialTopicActivity.this, SpecialTopicActivity.class);
					intent.putExtra("topicId", String.valueOf((al_RandomZT.get(k).getSpecialId())));
					startActivity(intent);
				}
			});
			pageList.add(view);
		}
		vp_img.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int selectItems) {// 切换时执行

				for (int i = 0; i < al_RandomZT.size(); i++) {
					// Highlights the one dot whose index equals the selected page modulo the entry
					// count; the others get the unselected background.
					if (i == selectItems % al_RandomZT.size()) {
						textviews[i].setBackgroundResource(R.drawable.details_img_yes);
					} else {
						textviews[i].setBackgroundResource(R.drawable.details_img_no);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// Pages and dots are built from the same list, so page i matches dot i.
		vp_img.setAdapter(new DetailsPagerAdapter(pageList));
		mLv.addFooterView(topic_foot);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:// 返回
			finish();
			break;
		case R.id.btn_collection:// 收藏
			// Negative means no successful load, so the current collection state is unknown.
			if (isCollection<0) {
				Toast.makeText(this, getResources().getString(
						R.string.dataError),
						Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Not collected: send an add request with the topic id as channelId.
			if (isCollection==0) {//没收藏
				
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("userId", String.valueOf(WeiTuApp.userId));
				params.addQueryStringParameter("channelId", String.valueOf(topicId));
				http.send(HttpRequest.HttpMethod.GET, NetMethod
						.getUrl("topicCollection.app"), params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						pd = new ProgressDialog(SpecialTopicActivity.this);
						pd.setMessage(getResources().getString(R.string.loading));
						pd.show();
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}

						SpecialCollectionInfo collectionInfo = JSON.parseObject(responseInfo.result,SpecialCollectionInfo.class);
						// Any successful response flips the state and icon; the server's detail
						// text is only shown.
						isCollection = 1;
						Toast.makeText(SpecialTopicActivity.this, collectionInfo.getDetail() , Toast.LENGTH_SHORT).show();
						img_collection.setImageResource(R.drawable.img_collection_yes);
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						Toast.makeText(SpecialTopicActivity.this,
								getResources().getString(R.string.loadfailure),
								Toast.LENGTH_SHORT).show();
					}
				});
				
			}else if (isCollection==1) {//已收藏
				// Already collected: the same parameters go to the delete endpoint.
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("userId", String.valueOf(WeiTuApp.userId));
				params.addQueryStringParameter("channelId", String.valueOf(topicId));
				http.send(HttpRequest.HttpMethod.GET, NetMethod
						.getUrl("deleteTopicCollection.app"), params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						pd = new ProgressDialog(SpecialTopicActivity.this);
						pd.setMessage(getResources().getString(R.string.loading));
						pd.show();
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}

						SpecialCollectionInfo collectionInfo = JSON.parseObject(responseInfo.result,SpecialCollectionInfo.class);
						isCollection =0;
						Toast.makeText(SpecialTopicActivity.this, collectionInfo.getDetail() , Toast.LENGTH_SHORT).show();
						img_collection.setImageResource(R.drawable.img_collection_no);
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						Toast.makeText(SpecialTopicActivity.this,
								getResources().getString(R.string.loadfailure),
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			break;
		case R.id.btn_map://精选
			// Empty until initData succeeds, so the map is not opened without stop data.
			if (info_zt==null||"".equals(info_zt)) {
				Toast.makeText(SpecialTopicActivity.this, "获取数据异常", Toast.LENGTH_SHORT).show();
				return;
			}else{
				Intent intent = new Intent(this, SpecialMapActivity.class);
				intent.putExtra("info", info_zt);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	
	/***
	 * 服务器返回信息适配器
	 * 
	 */
	class TopicAdapter extends BaseAdapter {
		/**
		 * Overwritten on each getView call; it only holds the type of the row being bound.
		 */
		private int currentType;
		@Override
		public int getCount() {
			// Counts only stops and nearby cards; ListView wraps this adapter to add the header
			// and footer rows.
			return al_all.size();
		}

		@Override
		public Object getItem(int position) {
			// Not used for lookups; the click listener reads al_all directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			// Mark 0 is a route stop, and any other mark is a nearby card.
			return al_all.get(position).getMark() ==0 ? TYPE_STOP : TYPE_NEARBY;
		}
		
		@Override
		public int getViewTypeCount() {
			// Declaring two types makes ListView hand back only a recycled view of the same type,
			// so the tag cast below matches.
			return TYPE_COUNT;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder_1 holer_1 = null;
			ViewHolder_2 holer_2 = null;
			currentType = getItemViewType(position);
			
			// No view to reuse: inflate the layout for this type and keep its holder as the view's
			// tag.
			if (convertView == null) {
				
				switch (currentType) {
				case TYPE_NEARBY:
					convertView = getLayoutInflater().inflate(R.layout.module_2_1, null);
					holer_2 = new ViewHolder_2();
					holer_2.img_usericon =(CircleImageView)convertView.findViewById(R.id.img_usericon);
					holer_2.tv_like =(TextView) convertView.findViewById(R.id.tv_like);
					holer_2.tv_visit =(TextView) convertView.findViewById(R.id.tv_visit);
					holer_2.tv_address =(TextView) convertView.findViewById(R.id.tv_address);
					holer_2.tv_position =(TextView) convertView.findViewById(R.id.tv_position);
					holer_2.img_show =(ImageView) convertView.findViewById(R.id.img_show1);
					
					RelativeLayout.LayoutParams layoutParams_img_show = (RelativeLayout.LayoutParams) holer_2.img_show.getLayoutParams();
					// Nearby card images span the screen width at half that height.
					layoutParams_img_show.width = WeiTuApp.screenWidth;
					layoutParams_img_show.height = WeiTuApp.screenWidth/2;
					holer_2.img_show.setLayoutParams(layoutParams_img_show);
					
					convertView.setTag(holer_2);
					break;
				case TYPE_STOP:
					convertView = getLayoutInflater().inflate(R.layout.layout_topic_item, null);
					holer_1 = new ViewHolder_1();
					holer_1.img_distance =(ImageView) convertView.findViewById(R.id.img_distance);
					holer_1.tv_distance_add =(TextView) convertView.findViewById(R.id.tv_distance_add);
					holer_1.tv_zt_title =(TextView) convertView.findViewById(R.id.tv_zt_title);
					holer_1.img_num =(ImageView) convertView.findViewById(R.id.img_num);
					holer_1.tv_distance_add =(TextView) convertView.findViewById(R.id.tv_distance_add);
					holer_1.tv_distance =(TextView) convertView.findViewById(R.id.tv_distance);
					
					holer_1.img_zt_show =(ImageView) convertView.findViewById(R.id.img_zt_show);
					
					convertView.setTag(holer_1);
					break;
				}
			}else {
				// Recycled view: its holder comes from the tag set when it was inflated.
				switch (currentType) {
				case TYPE_NEARBY:
					holer_2 =(ViewHolder_2) convertView.getTag();
					break;
				case TYPE_STOP:
					holer_1 =(ViewHolder_1) convertView.getTag();
					break;
				}
			}
			
			switch (currentType) {
			case TYPE_NEARBY:
				ImageKjbUtils.showImgOriginal(kjb, holer_2.img_show, NetMethod.baseNetAddress + al_all.get(position).getImg(), img_default, hm_img);
				
				holer_2.tv_position.setText(al_all.get(position).getPositionName());
				holer_2.tv_address.setText(al_all.get(position).getTag());
				holer_2.tv_like.setText(al_all.get(position).getDianzhan()+"");
				holer_2.tv_visit.setText(al_all.get(position).getViews()+"");
				
				ImageKjbUtils.showImgOriginal(kjb, holer_2.img_usericon, NetMethod.baseNetAddress + al_all.get(position).getUserImg(), img_default_user, hm_img);
				
				break;
			case TYPE_STOP:
				Log.e(al_all.get(position).getTitle()+position, "经度"+
						al_all.get(position).getY()+"--纬度"+al_all.get(position).getX());
				
				//序号+标题
				if (position<3) {
					holer_1.img_num.setImageResource(array_imgNum[position]);
					Log.e("选用的对象:", position+"");
				}else if (position>3&&position<7) {
					holer_1.img_num.setImageResource(array_imgNum[position-1]);
				}else if (position>7) {
					holer_1.img_num.setImageResource(array_imgNum[position-2]);
				}
				
				holer_1.tv_zt_title.setText(al_all.get(position).getTitle());
				holer_1.tv_distance_add.setText(al_all.get(position).getDistanceSum());
				// Straight-line distance from the user's saved position to this stop, recomputed
				// on each bind.
				holer_1.tv_distance.setText("距离:"+CommonUtils.distanceCalculate(
						AMapUtils.calculateLineDistance(
						new LatLng(WeiTuApp.userLat, WeiTuApp.userLng), 
						new LatLng(al_all.get(position).getY(), al_all.get(position).getX()))));
				Log.e(position+"", al_all.get(position).getFlag()+"");
				// Flag 0 shows the distance icon; a stop tapped this session shows the position
				// flag.
				if (al_all.get(position).getFlag()==0) {
					holer_1.img_distance.setImageResource(R.drawable.img_distance);
				}else {
					holer_1.img_distance.setImageResource(R.drawable.img_position_flag);
				}
				
				// Unlike the header call, 0 is passed for both sizes here.
				ImageKjbUtils.showImg(kjb, holer_1.img_zt_show, NetMethod.baseNetAddress + al_all.get(position).getImg(), img_default, hm_img, 0, 0);
				
				break;
			}
			
			return convertView;
		}
	}
	
	/**
	 * Views of a route stop row, cached as the tag of the inflated layout_topic_item.
	 */
	class ViewHolder_1{
		ImageView img_distance;// 距离
		TextView tv_distance_add;// 与起点累加距离
		
		TextView tv_zt_title;// 标题
		ImageView img_num;// 图片序号
		
		TextView tv_distance;
		
		ImageView img_zt_show;//正文图片
		
	}
	
	/**
	 * Views of a nearby card row, cached as the tag of the inflated module_2_1.
	 */
	class ViewHolder_2{
		CircleImageView img_usericon;
		ImageView img_show;
		TextView tv_address;
		TextView tv_position;
		TextView tv_like;
		TextView tv_visit;
	}

}
