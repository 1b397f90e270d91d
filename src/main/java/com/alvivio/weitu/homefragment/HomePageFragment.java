/*
 * Builds the home tab: a banner pager of topic slides, a header with four fixed destinations and
 * two list tabs, and a list of content items below it. On view creation it shows the last cached
 * selected.app reply from SharedPreferences and refreshes from the network three seconds later;
 * with no cache it requests at once behind a progress dialog. Network callbacks parse the JSON
 * with fastjson into the shared fields listSubject, listDetailOfLeft and listDetail, then post a
 * message to the handler, which builds or refreshes the adapters and drives the banner's
 * four-second auto scroll. listDetail is what the list adapter shows: the recommended list, the
 * nearby list fetched after a location result, or null for an empty list with a retry prompt. A
 * broadcast scrolls the list back to the top.
 */
package com.alvivio.weitu.homefragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alvivio.weitu.R;
import com.alvivio.weitu.activity.AttractionsModuleActivity;
import com.alvivio.weitu.activity.DetailsActivity;
import com.alvivio.weitu.activity.PoiSearchActivity;
import com.alvivio.weitu.activity.SpecialTopicActivity;
import com.alvivio.weitu.activity.SpeechActivity;
import com.alvivio.weitu.activity.SplashActivity;
import com.alvivio.weitu.fastjontools.HomePageCommonInfo;
import com.alvivio.weitu.fastjontools.HomePageListInfo;
import com.alvivio.weitu.fastjontools.HomePageListItemInfo;
import com.alvivio.weitu.fastjontools.HomePageListSubjectInfo;
import com.alvivio.weitu.fastjontools.MessageIsInfo;
import com.alvivio.weitu.net.NetMethod;
import com.alvivio.weitu.utils.CommonUtils;
import com.alvivio.weitu.utils.WeiTuApp;
import com.umeng.analytics.MobclickAgent;
import com.velrinex.imagetools.ImageKjbUtils;
import com.velrinex.message.MessageBaseActivity;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.bitmap.BitmapCallBack;
import org.kymjs.kjframe.bitmap.BitmapConfig;

/**
 * 主 页 中 的 首 页
 */
public class HomePageFragment extends Fragment implements View.OnClickListener {

	/**
	 * 自动循环处理
	 */
	public final int DELAY_TIME_4S = 4000;
	/**
	 * Message code that moves the banner one page on. Each handling posts it again, so one message
	 * keeps a loop going every DELAY_TIME_4S ms.
	 */
	public final int AUTO_CYCLE = 10000;

	/**
	 * Handler message codes. GET_SUBJECT_DETAIL follows banner and list data, GET_DETAIL follows a
	 * change to listDetail alone, and GET_RIGHT_SUCCESS and GET_RIGHT_FAIL come from the location
	 * polling thread or the nearby request.
	 */
	public final int GET_SUBJECT_DETAIL = 10010;
	public final int GET_SUBJECT_DETAIL_AGAIN = 10011;
	public final int GET_DETAIL = 10020;
	public final int GET_RIGHT_SUCCESS = 10021;
	public final int GET_RIGHT_FAIL = 10022;

	private View view_home = null;
	private View view_home_head = null;

	private TextView home_page_search_tv_11 = null;
	private ImageView home_page_search_iv_2 = null;
	private ImageView img_msg = null;
	private View layout_msg = null;

	private ImageView home_page_module_iv_1 = null;
	private ImageView home_page_module_iv_2 = null;
	private ImageView home_page_module_iv_3 = null;
	private ImageView home_page_module_iv_4 = null;

	private TextView home_page_tv_left = null;
	private TextView home_page_tv_left_1 = null;
	private TextView home_page_tv_right = null;
	private TextView home_page_tv_right_1 = null;
	private TextView home_page_list_view_right_tv_1 = null;
	private TextView home_page_list_view_right_tv_2 = null;

	/**
	 * Stays null until the first set of slides exists; the GET_SUBJECT_DETAIL branch checks this
	 * to choose between building the pager and replacing its views.
	 */
	private HomePagerSubjectAdapter adapterOfSubject = null;
	/**
	 * Created with the fragment and reused for both tabs. Its count and rows are read from
	 * listDetail on each call, so pointing that field elsewhere and notifying is enough to switch
	 * what the list shows.
	 */
	private HomePageListAdapter adapterOfDetail = new HomePageListAdapter();
	private ListView home_page_list_view = null;
	private ViewPager viewPager = null;

	/**
	 * Number of banner topics in listSubject. getViewPageImageList and the dot indicator both
	 * divide by it, and zero makes the slide view list null.
	 */
	private int sizeOfSubject = 0;

	/**
	 * Raw JSON of the last cached selected.app reply, read in onCreateView; an empty string means
	 * no cache.
	 */
	private String info = null;

	/**
	 * Shared by every request and configured in initView, so initView has to run before any
	 * request, including the one in onResume.
	 */
	private HttpUtils http = null;

	/**
	 * Image loader used for both banner slides and list rows.
	 */
	private KJBitmap kjbitmap = null;
	private Drawable img_default = null;
	private Drawable img_default_user = null;

	/**
	 * Banner topics; slide i shows the image from getImg and opens the topic with getId.
	 */
	private List<HomePageListSubjectInfo> listSubject = new ArrayList<HomePageListSubjectInfo>();
	/**
	 * Recommended list from the last selected.app reply, kept so the left tab can be shown again
	 * without a request after the nearby list replaced listDetail.
	 */
	private List<HomePageListItemInfo> listDetailOfLeft = new ArrayList<HomePageListItemInfo>();
	/**
	 * List shown by the adapter. It points at listDetailOfLeft, at the nearby list, or is null,
	 * which gives a count of zero.
	 */
	private List<HomePageListItemInfo> listDetail = new ArrayList<HomePageListItemInfo>();

	/**
	 * One shared dialog: each callback dismisses it and sets it to null, and each new request or
	 * location poll replaces it.
	 */
	private ProgressDialog pd = null;

	/**
	 * 记 录 当 前 界 面 是 否 是 第 一 次 加 载
	 */
	private boolean isFirst = true;

	/**
	 * 此 表 示 是 否 有 消 息
	 */
	private int messageFlag = 0;

	/**
	 * 此 表 示 是 否 有 评 论
	 */
	private int commentFlag = 0;

	/**
	 * 软 引 用 界 面 上 的 图 片, 减 轻 内 存 队 运 行 的 影 响
	 */
	private HashMap<String, SoftReference<Bitmap>> hm = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * 处 理 轮 播 图 自 动 滚 动 及 列 表 数 据 刷 新 的 Handler
	 */

	private Handler handler = new Handler() {
		// The handler takes the Looper of the thread that creates the fragment, so the polling
		// thread in onClick can post results here and the views are changed only on that thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AUTO_CYCLE:
				// Each step goes one page right; the adapter maps the new position to a slide by
				// modulo, so after the last slide the next page shows the first again.
				int index = viewPager.getCurrentItem();
				viewPager.setCurrentItem(index + 1);
				// Posting from inside the handler keeps one loop per start;
				// removeCallbacksAndMessages in onDestroyView ends it.
				handler.sendEmptyMessageDelayed(AUTO_CYCLE, DELAY_TIME_4S);
				break;

			case GET_SUBJECT_DETAIL:
				// The adapter is null only on a first load with no cache. With a cache,
				// onCreateView already built it and started the auto scroll, so the later network
				// refresh only hands the adapter the new slides' views in place of the cached ones,
				// and no second scroll loop is started.
				if (adapterOfSubject == null) {
					adapterOfSubject = new HomePagerSubjectAdapter(getViewPageImageList());
					viewPager.setAdapter(adapterOfSubject);
					// Same start page as the cached path in onCreateView.
					viewPager.setCurrentItem(300);
					handler.sendEmptyMessageDelayed(AUTO_CYCLE, DELAY_TIME_4S);
				} else {
					adapterOfSubject.list = getViewPageImageList();
					// destroyItem is empty, so this is where the old slide views leave the pager
					// before POSITION_NONE in getItemPosition makes it instantiate pages from the
					// new list.
					viewPager.removeAllViews();
					adapterOfSubject.notifyDataSetChanged();
				}
				// Setting the adapter again makes the list redraw from the new listDetail.
				home_page_list_view.setAdapter(adapterOfDetail);
				break;

			case GET_DETAIL:
				// Only the rows change; the banner keeps its views.
				adapterOfDetail.notifyDataSetChanged();
				break;

			// 定 位 成 功 发 请 求
			case GET_RIGHT_SUCCESS:
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
					pd = null;
				}
				// Hides the retry prompt left by an earlier failed attempt before the nearby list
				// is fetched.
				home_page_list_view_right_tv_1.setVisibility(View.GONE);
				home_page_list_view_right_tv_2.setVisibility(View.GONE);
				visitNetInterfaceOfRight();
				break;

			// GET_RIGHT_FAIL, -- 定 位 失 败
			case GET_RIGHT_FAIL:
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
					pd = null;
				}
				// A null list makes getCount return 0, so the list empties while the retry prompt
				// shows.
				listDetail = null;
				adapterOfDetail.notifyDataSetChanged();
				home_page_list_view_right_tv_1.setVisibility(View.VISIBLE);
				home_page_list_view_right_tv_2.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		};
	};

	private Dialog moneyDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A non-null bundle means the fragment is being recreated from saved state; the app goes
		// to SplashActivity, clearing activities above it, instead of rebuilding this screen from
		// that state.
		if (savedInstanceState != null) {
			Intent intent = new Intent(getActivity(), SplashActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// 本 地 没 有 缓 存 时 直 接 请 求 网 络; 有 缓 存 时 先 显 示 缓 存, 延 时 后 再 从 网 络 刷 新

		SharedPreferences sp_info = getActivity().getSharedPreferences("HomePageInfo", Context.MODE_PRIVATE);
		// The "Info" key of "HomePageInfo" is written only by the two selected.app callbacks, and
		// only after a return code of 0.
		info = sp_info.getString("Info", "");

		view_home = inflater.inflate(R.layout.home_page_fragment, null);

		initView();

		if ("".equals(info)) {
			visitNetInterfaceOfSubjectAndLeft();
		} else {
			// With a cache, the later refresh runs without a progress dialog, since its onStart
			// checks isFirst.
			isFirst = false;
			HomePageCommonInfo commontInfo = JSON.parseObject(info, HomePageCommonInfo.class);
			if (commontInfo.getReturn() == 0) { // 成 功
				HomePageListInfo listInfo = JSON.parseObject(commontInfo.getData(), HomePageListInfo.class);

				// 1 - 广 告
				listSubject = JSON.parseArray(listInfo.getGuanggao(), HomePageListSubjectInfo.class);
				// The count is set before initViewGroup and getViewPageImageList, which size the
				// dots and the views from it.
				sizeOfSubject = listSubject.size();
				initViewGroup();

				// 2 - 默 认 数 据
				listDetailOfLeft = JSON.parseArray(listInfo.getShuju(), HomePageListItemInfo.class);
				// Both fields then point at the same list object, so the list opens on the
				// recommended tab.
				listDetail = listDetailOfLeft;

				adapterOfSubject = new HomePagerSubjectAdapter(getViewPageImageList());
				viewPager.setAdapter(adapterOfSubject);
				// Starting at 300 instead of 0 leaves pages to swipe back to; with 4 slides, 300 %
				// 4 = 0, so slide 0 is shown first.
				viewPager.setCurrentItem(300);
				handler.sendEmptyMessageDelayed(AUTO_CYCLE, DELAY_TIME_4S);

				home_page_list_view.setAdapter(adapterOfDetail);

				// The refresh runs three seconds after the cache is shown; the task sits in the
				// handler, so onDestroyView cancels it if the view goes first.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						visitNetInterfaceOfSubjectAndLeft();
					}
				}, 3000);
			}
		}

		// Registration happens on every onCreateView call, and is undone in onDestroyView.
		registerBoradcastReceiver();

		return view_home;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The banner loop and the delayed refresh end with the view; a new view starts its own.
		handler.removeCallbacksAndMessages(null);
		// Pairs with the registration in onCreateView, so each view registers and unregisters the
		// receiver once.
		getActivity().unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Umeng page timing; this closes the onPageStart made in onResume.
		MobclickAgent.onPageEnd("homePageFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		RequestParams params = new RequestParams();
		// Asks the server on every resume whether there are messages or comments; the answer
		// changes only the icon and the two flags passed on when layout_msg is tapped.
		params.addQueryStringParameter("userId", String.valueOf(WeiTuApp.userId));
		http.send(HttpRequest.HttpMethod.GET, NetMethod.getUrl("isMessage.app"),
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo != null
								&& !"".equals(responseInfo.result)) {
							MessageIsInfo messageIsInfo = JSON.parseObject(
									responseInfo.result, MessageIsInfo.class);
							messageFlag = messageIsInfo.getMessageFlag();
							commentFlag = messageIsInfo.getCommentFlag();
							// Either flag at 1 shows the full icon; any other pair of values shows
							// the empty one.
							if (commentFlag == 1 || messageFlag == 1) {
								img_msg.setImageResource(R.drawable.img_msg_fulled);
							} else {
								img_msg.setImageResource(R.drawable.img_msg_empty);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
		MobclickAgent.onPageStart("homePageFragment");
	}

	/**
	 * init Home Page Layout
	 */

	private void initView() {

		http = new HttpUtils(5000);
		// 毫秒--访问网络的时间，若超出改时间则访问失败
		http.configDefaultHttpCacheExpiry(0);
		// 不缓存，防止刷新失败显示缓存数据

		BitmapConfig.CACHEPATH = "/weitu/kjbCache/";
		BitmapConfig config_kjb = new BitmapConfig();
		kjbitmap = new KJBitmap(config_kjb);

		// titleBar -------------------------------------------------------
		View layout_position = view_home.findViewById(R.id.layout_position);
		layout_position.setOnClickListener(this);

		// Placeholders reused for every row: dw_default for banner and content images, usericon
		// for avatars.
		img_default = this.getResources().getDrawable(R.drawable.dw_default);
		img_default_user = this.getResources().getDrawable(
				R.drawable.usericon);

		home_page_search_tv_11 = (TextView) view_home.findViewById(R.id.home_page_search_tv_11);
		home_page_search_iv_2 = (ImageView) view_home.findViewById(R.id.home_page_search_iv_2);
		img_msg = (ImageView) view_home.findViewById(R.id.img_msg);
		layout_msg = view_home.findViewById(R.id.layout_msg);

		home_page_search_tv_11.setOnClickListener(this);
		layout_msg.setOnClickListener(this);
		home_page_search_iv_2.setOnClickListener(this);

		// list head ------------------------------------------------------
		initViewHead();

		// listView -------------------------------------------------------
		home_page_list_view = (ListView) view_home.findViewById(R.id.home_page_list_view);
		// initViewHead has run above and created view_home_head, which becomes list position 0 and
		// shifts every item down by one.
		home_page_list_view.addHeaderView(view_home_head);
		// Set here over the empty or not yet parsed listDetail; GET_SUBJECT_DETAIL sets it again
		// once data arrives.
		home_page_list_view.setAdapter(adapterOfDetail);

		home_page_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 位 置 0 是 列 表 头
				if (position < 1) {
					return;
				}
				if (listDetail != null) {
					Intent intent = new Intent(getActivity(), DetailsActivity.class);
					// With the header at 0, a tap at position 3 opens listDetail item 2; the id
					// goes as a string extra.
					String contentIdStr = String.valueOf(listDetail.get((position - 1)).getContentId());
					intent.putExtra("contentId", contentIdStr);
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), "暂无数据", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// listViewFoot ---------------------------------------------------
		home_page_list_view_right_tv_1 = (TextView) view_home
				.findViewById(R.id.home_page_list_view_right_tv_1);
		home_page_list_view_right_tv_2 = (TextView) view_home
				.findViewById(R.id.home_page_list_view_right_tv_2);
		// Only the second prompt text is clickable; in onClick it shows the nearby tab and polls
		// for a location again.
		home_page_list_view_right_tv_2.setOnClickListener(this);
	}

	/**
	 * init Home Page List Head
	 */

	private void initViewHead() {
		// Inflated with no parent because addHeaderView attaches it to the list.
		view_home_head = getActivity().getLayoutInflater().inflate(R.layout.home_page_fragment_head, null);

		View home_page_subject_rlayout = view_home_head.findViewById(R.id.home_page_subject_rlayout);

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) home_page_subject_rlayout.getLayoutParams(); // 取控件当前的布局参数
		// On a 1080 px wide screen the banner area is 540 px tall.
		layoutParams.height = WeiTuApp.screenWidth / 2;// 高设为屏幕宽度的一半
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;// 宽铺满父控件

		home_page_subject_rlayout.setLayoutParams(layoutParams); // 使设置好的layout参数应用到控件

		viewPager = (ViewPager) view_home_head.findViewById(R.id.home_page_subject_vp_img);
		home_page_module_iv_1 = (ImageView) view_home_head.findViewById(R.id.home_page_module_iv_1);
		home_page_module_iv_2 = (ImageView) view_home_head.findViewById(R.id.home_page_module_iv_2);
		home_page_module_iv_3 = (ImageView) view_home_head.findViewById(R.id.home_page_module_iv_3);
		home_page_module_iv_4 = (ImageView) view_home_head.findViewById(R.id.home_page_module_iv_4);

		home_page_module_iv_1.setOnClickListener(this);
		home_page_module_iv_2.setOnClickListener(this);
		home_page_module_iv_3.setOnClickListener(this);
		home_page_module_iv_4.setOnClickListener(this);

		// 左 右 两 个 标 签 ---------------------------------------------

		home_page_tv_left = (TextView) view_home_head.findViewById(R.id.home_page_tv_left);
		home_page_tv_right = (TextView) view_home_head.findViewById(R.id.home_page_tv_right);

		home_page_tv_left_1 = (TextView) view_home_head.findViewById(R.id.home_page_tv_left_1);
		home_page_tv_right_1 = (TextView) view_home_head.findViewById(R.id.home_page_tv_right_1);

		home_page_tv_left.setOnClickListener(this);
		home_page_tv_left_1.setOnClickListener(this);
		home_page_tv_right.setOnClickListener(this);
		home_page_tv_right_1.setOnClickListener(this);
	}

	/**
	 * 获 得 要 显 示 的 图 片 集 合
	 */

	private List<View> getViewPageImageList() {
		List<View> viewsList = null;
		if (sizeOfSubject == 0) {
			// A null list makes the pager adapter report no pages.
			return viewsList;
		}
		viewsList = new ArrayList<View>();
		View view = null;
		ImageView iv_item_img = null;
		RelativeLayout.LayoutParams layoutParams = null;
		// The pager holds three pages at once and a view can stand in only one of them, so one or
		// two slides are made into three or four views, each showing slide i % sizeOfSubject.
		int sizeOfViews = (sizeOfSubject + 2) / sizeOfSubject * sizeOfSubject;
		// Integer division sizes the list: (1+2)/1*1 = 3, (2+2)/2*2 = 4, (3+2)/3*3 = 3 and
		// (5+2)/5*5 = 5, so from three slides up there is one view per slide.
		for (int i = 0; i < sizeOfViews; i++) {

			// A final copy of the slide index for the click listener, which opens the matching topic.
			final int slide = i % sizeOfSubject;
			view = LayoutInflater.from(getActivity()).inflate(R.layout.home_page_fragment_head_vp_item, null);

			iv_item_img = (ImageView) view.findViewById(R.id.head_vp_item_img);
			layoutParams = (RelativeLayout.LayoutParams) iv_item_img.getLayoutParams(); // 取控件当前的布局参数
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;// 宽铺满父控件
			layoutParams.height = WeiTuApp.screenWidth / 2;// 高设为屏幕宽度的一半
			iv_item_img.setLayoutParams(layoutParams); // 使设置好的layout参数应用到控件(ImageView)

			// Loads baseNetAddress plus the slide's image path, passing img_default in both
			// placeholder slots; the callback overrides only call the defaults.
			kjbitmap.display(iv_item_img,
					NetMethod.baseNetAddress + listSubject.get(slide).getImg(),
					0, 0, img_default, img_default, new BitmapCallBack() {
						@Override
						public void onPreLoad() {
							super.onPreLoad();
						}

						@Override
						public void onSuccess(Bitmap bitmap) {
							super.onSuccess(bitmap);
						}

						@Override
						public void onFailure(Exception e) {
							super.onFailure(e);
						}
					});

			iv_item_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), SpecialTopicActivity.class);
					intent.putExtra("topicId",
							String.valueOf(listSubject.get(slide).getId()));
					startActivity(intent);
				}
			});

			viewsList.add(view);
		}

		return viewsList;
	}

	/**
	 * 初 始 化 小 图 标
	 */
	private void initViewGroup() {

		// One dot per topic. The page listener below holds this array, so it matches sizeOfSubject
		// as it was when this method ran.
		final TextView[] textviews = new TextView[sizeOfSubject];

		ViewGroup viewGroup = (ViewGroup) view_home.findViewById(R.id.home_page_subject_llayout);

		// This runs again after each network refresh; clearing first keeps the dots from the
		// cached data from staying next to the new ones.
		viewGroup.removeAllViews();
		TextView textview = null;
		for (int i = 0; i < sizeOfSubject; i++) {

			textview = new TextView(getActivity());
			// Dots are 15 by 15 px with a 5 px left gap; these values are pixels, not dp.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(15, 15);
			lp.setMargins(5, 0, 0, 0);
			textview.setLayoutParams(lp);
			textviews[i] = textview;
			if (i == 0) {
				textviews[i].setBackgroundResource(R.drawable.home_page_subject_img_yes);
			} else {
				textviews[i].setBackgroundResource(R.drawable.home_page_subject_img_no);
			}
			viewGroup.addView(textviews[i]);
		}

		// Each call replaces the listener, so only the newest dot array is updated.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int selectItems) {

				// Page numbers run far past the slide count, so the page is reduced to a slide
				// index; with 4 slides, page 302 gives 302 % 4 = 2 and lights dot 2.
				if (selectItems > 2) {
					selectItems = selectItems % sizeOfSubject;
				}

				// Each pass turns the selected dot on and any other dot off, leaving one lit.
				for (int i = 0; i < sizeOfSubject; i++) {
					textviews[selectItems].setBackgroundResource(R.drawable.home_page_subject_img_yes);
					if (selectItems != i) {
						textviews[i].setBackgroundResource(R.drawable.home_page_subject_img_no);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * 访 问 网 络 接 口--广告和左边的界面的数据
	 */

	private void visitNetInterfaceOfSubjectAndLeft() {

		// With no network nothing is sent and only a toast shows; the cache and the shown data
		// stay as they are.
		if (!CommonUtils.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.network_is_not_available), Toast.LENGTH_SHORT).show();
			return;
		}

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userid", String
				.valueOf(WeiTuApp.userId));
		http.send(HttpRequest.HttpMethod.GET,
				NetMethod.getUrl("selected.app"),
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// The dialog covers only a first load with no cache; a refresh over cached
						// data shows none.
						if (isFirst) {
							pd = new ProgressDialog(getActivity());
							pd.setMessage("努力加载中...");
							pd.show();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						if (pd != null && pd.isShowing()) {
							pd.dismiss();
							pd = null;
						}

						// Only a reply with return code 0 is written to the cache, which the next
						// onCreateView reads. A reply that comes after the screen has gone is dropped.
						if (responseInfo.result != null && getActivity() != null) {
							final HomePageCommonInfo commonInfo = JSON
									.parseObject(responseInfo.result,
											HomePageCommonInfo.class);
							if (commonInfo.getReturn() == 0) { // 访 问 网 络 返
								// 回 0
								SharedPreferences sp_info = getActivity()
										.getSharedPreferences("HomePageInfo",
												Context.MODE_PRIVATE);
								SharedPreferences.Editor edit = sp_info.edit();
								edit.putString("Info", responseInfo.result);
								// commit writes synchronously, so the cache is in place before the
								// views are updated.
								edit.commit();

								HomePageListInfo listInfo = JSON
										.parseObject(commonInfo.getData(),
												HomePageListInfo.class);
								// guanggao holds the banner topics and shuju the recommended
								// items; both fields are replaced before the handler message that
								// reads them is sent.
								listSubject = JSON.parseArray(listInfo
										.getGuanggao(),
										HomePageListSubjectInfo.class);
								sizeOfSubject = listSubject.size();
								// Dots are rebuilt here, then the handler builds the pager or
								// swaps in new slide views.
								initViewGroup();
								listDetailOfLeft = JSON.parseArray(listInfo
										.getShuju(), HomePageListItemInfo.class);
								listDetail = listDetailOfLeft;
								handler.sendEmptyMessage(GET_SUBJECT_DETAIL);
							}
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {

						if (pd != null && pd.isShowing()) {
							pd.dismiss();
							pd = null;
						}

						// 网 络 没 条 件
						if (getActivity() != null) {
							// getActivity is checked because the failure may be reported after the
							// fragment has left its activity.
							Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.network_is_not_available), Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 访 问 网 络 接 口--仅访问左边的数据
	 */

	private void visitNetInterfaceOfLeft() {

		// Same network check as the combined request: with no network only a toast shows.
		if (!CommonUtils.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.network_is_not_available), Toast.LENGTH_SHORT).show();
			return;
		}

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userid", String.valueOf(WeiTuApp.userId));
		http.send(HttpRequest.HttpMethod.GET,
				NetMethod.getUrl("selected.app"),
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {

						super.onStart();
						// Unlike the combined request, this one shows the dialog every time; it
						// runs when the recommended tab is tapped and listDetailOfLeft is null.
						pd = new ProgressDialog(getActivity());
						pd.setMessage("努力加载中...");
						pd.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						if (pd != null && pd.isShowing()) {
							pd.dismiss();
							pd = null;
						}

						// As above: only a reply with return code 0 is cached, and a late one is dropped.
						if (responseInfo.result != null && getActivity() != null) {
							final HomePageCommonInfo commonInfo = JSON
									.parseObject(responseInfo.result,
											HomePageCommonInfo.class);
							if (commonInfo.getReturn() == 0) { // 访 问 网 络 返
								// 回 0
								SharedPreferences sp_info = getActivity()
										.getSharedPreferences("HomePageInfo",
												Context.MODE_PRIVATE);
								SharedPreferences.Editor edit = sp_info.edit();
								edit.putString("Info", responseInfo.result);
								edit.commit();
								HomePageListInfo listInfo = JSON
										.parseObject(commonInfo.getData(),
												HomePageListInfo.class);
								// Only the list is refreshed; banner topics and dots stay as they
								// are.
								listDetailOfLeft = JSON.parseArray(listInfo
										.getShuju(), HomePageListItemInfo.class);
								listDetail = listDetailOfLeft;
								handler.sendEmptyMessage(GET_DETAIL);
							}
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {

						if (pd != null && pd.isShowing()) {
							pd.dismiss();
							pd = null;
						}

						// 网 络 没 条 件
						if (getActivity() != null) {
							Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.network_is_not_available), Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 访 问 网 络 接 口--仅访问右边的数据
	 */

	private void visitNetInterfaceOfRight() {

		// No network check here; a failed request reaches onFailure, which posts GET_RIGHT_FAIL
		// and shows the retry prompt.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("city", "厦门市");
		// The city value is fixed; the user id and last known latitude (usery) and longitude
		// (userx) from WeiTuApp go with it.
		params.addQueryStringParameter("userid", String.valueOf(WeiTuApp.userId));
		params.addQueryStringParameter("usery", String.valueOf(WeiTuApp.userLat));
		params.addQueryStringParameter("userx", String.valueOf(WeiTuApp.userLng));

		http.send(HttpRequest.HttpMethod.GET, NetMethod.getUrl("nearHeat.app"), params, new RequestCallBack<String>() {

					@Override
					public void onStart() {

						super.onStart();
						pd = new ProgressDialog(getActivity());
						pd.setMessage("定位成功，努力加载中...");
						pd.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						if (pd != null && pd.isShowing()) {
							pd.dismiss();
							pd = null;
						}

						if (responseInfo.result != null) {
							HomePageCommonInfo commontInfo = JSON.parseObject(responseInfo.result, HomePageCommonInfo.class);
							if (commontInfo.getReturn() == 0) { // 返 回 成 功
								// The nearby list goes into listDetail only, leaving
								// listDetailOfLeft for the recommended tab.
								listDetail = JSON.parseArray(commontInfo.getData(), HomePageListItemInfo.class);
								handler.sendEmptyMessage(GET_DETAIL);
							} else {
								// A non-zero return shows the server's detail text, and the list
								// keeps what it showed before.
								Toast.makeText(getActivity(), commontInfo.getDetail(), Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
							pd = null;
						}

						handler.sendEmptyMessage(GET_RIGHT_FAIL);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.layout_position:
			// Tapping the location area only shows the R.string.coding notice.
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.coding), Toast.LENGTH_SHORT).show();
			break;

		// 打 开 消 息 (消 息 / 评 论)
		case R.id.layout_msg:
			Intent intent = new Intent(getActivity(), MessageBaseActivity.class);
			// The flags from the last onResume check are passed on as int extras.
			intent.putExtra("messageFlag", messageFlag);
			intent.putExtra("commentFlag", commentFlag);
			startActivity(intent);
			break;

		// 打 开 输 入 景 点 界 面
		case R.id.home_page_search_tv_11:
			MobclickAgent.onEvent(getActivity(), "hinput");
			Intent intent1 = new Intent(getActivity(), PoiSearchActivity.class);
			intent1.putExtra("isFromHome", true);
			startActivity(intent1);
			break;

		// 打 开 监 听 语 音 界 面
		case R.id.home_page_search_iv_2:
			MobclickAgent.onEvent(getActivity(), "hvoice");
			Intent intent2 = new Intent(getActivity(), SpeechActivity.class);
			intent2.putExtra("isFromHome", true);
			startActivity(intent2);
			break;

		// 附近 -- 再 次 定 位
		case R.id.home_page_list_view_right_tv_2:

			// Retry gives the tabs the look of the nearby tab before polling for a location.
			home_page_tv_left.setTextColor(this.getResources().getColor(R.color.home_page_text_normal));
			home_page_tv_left_1.setBackgroundColor(this.getResources().getColor(R.color.home_page_background_grey));
			home_page_tv_right.setTextColor(this.getResources().getColor(R.color.home_page_text_select));
			home_page_tv_right_1.setBackgroundColor(this.getResources().getColor(R.color.home_page_text_select));

			home_page_list_view_right_tv_1.setVisibility(View.GONE);
			home_page_list_view_right_tv_2.setVisibility(View.GONE);
			pd = new ProgressDialog(getActivity());
			pd.setMessage("正在定位中...");
			pd.show();
			// Polls on a worker thread so the screen is not blocked; results come back as handler
			// messages.
			new Thread(new Runnable() {
				@Override
				public void run() {
					int count = 0;
					while (true) {
						try {
							Thread.sleep(1000);
							// The counter is checked before the location flag: the flag is read
							// after 1 s and 2 s, and at 3 s the poll fails without a third read,
							// so a location has to arrive within about two seconds.
							if (++count >= 3) {
								handler.sendEmptyMessage(GET_RIGHT_FAIL);
								return;
							}
							if (WeiTuApp.isLocationSucceed) {
								handler.sendEmptyMessage(GET_RIGHT_SUCCESS);
								return;
							}
						} catch (InterruptedException e) {
							// An interrupt is printed and the loop goes on; the counter only rises
							// after a full sleep.
							e.printStackTrace();
						}
					}
				}
			}).start();
			break;

		// 板 块 模 块 功 能
		case R.id.home_page_module_iv_1:
			MobclickAgent.onEvent(getActivity(), "hotone");
			Intent intent11 = new Intent(getActivity(), AttractionsModuleActivity.class);
			// Each module image opens AttractionsModuleActivity with a fixed scenic area name and
			// logs its own analytics event.
			intent11.putExtra("scenic", "鼓浪屿");
			startActivity(intent11);
			break;

		// 板 块 模 块 功 能
		case R.id.home_page_module_iv_2:
			MobclickAgent.onEvent(getActivity(), "hottwo");
			Intent intent22 = new Intent(getActivity(), AttractionsModuleActivity.class);
			intent22.putExtra("scenic", "曾厝垵");
			startActivity(intent22);
			break;

		// 板 块 模 块 功 能
		case R.id.home_page_module_iv_3:
			MobclickAgent.onEvent(getActivity(), "hotthree");
			Intent intent33 = new Intent(getActivity(), AttractionsModuleActivity.class);
			intent33.putExtra("scenic", "厦门大学");
			startActivity(intent33);
			break;

		// 板 块 模 块 功 能
		case R.id.home_page_module_iv_4:
			MobclickAgent.onEvent(getActivity(), "hotfour");
			Intent intent44 = new Intent(getActivity(), AttractionsModuleActivity.class);
			intent44.putExtra("scenic", "中山路");
			startActivity(intent44);
			break;

		case R.id.home_page_tv_left:
		case R.id.home_page_tv_left_1:

			home_page_tv_left.setTextColor(this.getResources().getColor(R.color.home_page_text_select));
			home_page_tv_left_1.setBackgroundColor(this.getResources().getColor(R.color.home_page_text_select));
			home_page_tv_right.setTextColor(this.getResources().getColor(R.color.home_page_text_normal));
			home_page_tv_right_1.setBackgroundColor(this.getResources().getColor(R.color.home_page_background_grey));

			MobclickAgent.onEvent(getActivity(), "recommend");

			home_page_list_view_right_tv_1.setVisibility(View.GONE);
			home_page_list_view_right_tv_2.setVisibility(View.GONE);

			// Only a null list triggers a new request; an empty list is shown as empty.
			if (listDetailOfLeft != null) {
				listDetail = listDetailOfLeft;
				adapterOfDetail.notifyDataSetChanged();
			} else { // 重 新 获 取 数 据
				visitNetInterfaceOfLeft();
			}

			break;

		case R.id.home_page_tv_right:
		case R.id.home_page_tv_right_1:

			home_page_tv_left.setTextColor(this.getResources().getColor(R.color.home_page_text_normal));
			home_page_tv_left_1.setBackgroundColor(this.getResources().getColor(R.color.home_page_background_grey));
			home_page_tv_right.setTextColor(this.getResources().getColor(R.color.home_page_text_select));
			home_page_tv_right_1.setBackgroundColor(this.getResources().getColor(R.color.home_page_text_select));

			MobclickAgent.onEvent(getActivity(), "nearby");

			// 判 断 是 否 定 位 成 功 --- 成 功 以 后 再 获 取 数 据
			if (WeiTuApp.isLocationSucceed) {

				home_page_list_view_right_tv_1.setVisibility(View.GONE);
				home_page_list_view_right_tv_2.setVisibility(View.GONE);
				visitNetInterfaceOfRight();

			} else {
				listDetail = null;
				adapterOfDetail.notifyDataSetChanged();
				home_page_list_view_right_tv_1.setVisibility(View.VISIBLE);
				home_page_list_view_right_tv_2.setVisibility(View.VISIBLE);
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 注册广播接收者
	 */

	public void registerBoradcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		// The filter holds one action, which onReceive checks again before acting.
		intentFilter.addAction("action_twice_click_of_main");
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("action_twice_click_of_main")) {
				// Selection 0 is the header, so the list goes back to the banner.
				home_page_list_view.setSelection(0);
			}
		}
	};

	/**
	 * Adapter
	 */

	class HomePageListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null listDetail counts as no rows, which is how the nearby tab shows an empty
			// list.
			return listDetail == null ? 0 : listDetail.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not an item; getView reads listDetail directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewholder = null;

			// A row is inflated only when there is no view to recycle; the holder then saves the
			// lookups for later reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity())
						.inflate(R.layout.home_page_fragment_list_item, null);
				viewholder = new ViewHolder();

				viewholder.iv_img_show = (ImageView) convertView
						.findViewById(R.id.img_show1);
				viewholder.tv_address = (TextView) convertView
						.findViewById(R.id.tv_address);
				viewholder.iv_user_icon = (ImageView) convertView
						.findViewById(R.id.img_usericon);
				viewholder.tv_position = (TextView) convertView
						.findViewById(R.id.tv_position);
				viewholder.tv_like_num = (TextView) convertView
						.findViewById(R.id.tv_like);
				viewholder.tv_visit_num = (TextView) convertView
						.findViewById(R.id.tv_visit);

				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewholder.iv_img_show
						.getLayoutParams();// 取控件当前的布局参数
				// The size is set once per inflated row and recycled rows keep it; on a 1080 px
				// screen the image is 1080 by 540.
				layoutParams.height = WeiTuApp.screenWidth / 2;// 高设为屏幕宽度的一半
				layoutParams.width = WeiTuApp.screenWidth;// 宽设为屏幕宽度
				viewholder.iv_img_show.setLayoutParams(layoutParams); // 使设置好的layout参数应用到控件(ImageView)

				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}

			viewholder.tv_address.setText(listDetail.get(position).getTag());
			viewholder.tv_position.setText(listDetail.get(position).getPositionName());
			viewholder.tv_like_num.setText(String.valueOf(listDetail.get(position).getDianzhan()));
			viewholder.tv_visit_num.setText(String.valueOf(listDetail.get(position).getViews()));

			viewholder.iv_img_show.setTag(NetMethod.baseNetAddress + listDetail.get(position).getImg());
			// 图 片 铺 满
			viewholder.iv_img_show.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// 设 置 用 户 头 像 tag
			viewholder.iv_user_icon.setTag(NetMethod.baseNetAddress + listDetail.get(position).getUserImg());
			// Content images are requested at screen width by half of it and avatars at 60 dp
			// square; hm is shared by every row.
			ImageKjbUtils.showImg(kjbitmap, viewholder.iv_img_show, NetMethod.baseNetAddress + listDetail.get(position).getImg(), img_default, hm, WeiTuApp.screenWidth, WeiTuApp.screenWidth / 2);
			ImageKjbUtils.showImg(kjbitmap, viewholder.iv_user_icon, NetMethod.baseNetAddress + listDetail.get(position).getUserImg(), img_default_user, hm, CommonUtils.dp2px(getActivity(), 60), CommonUtils.dp2px(getActivity(), 60));

			return convertView;
		}

		public class ViewHolder {

			ImageView iv_img_show;
			ImageView iv_user_icon;
			TextView tv_address;
			TextView tv_position;
			TextView tv_like_num;
			TextView tv_visit_num;
		}
	}

	/**
	 * 模拟主题图片滚动的适配器
	 */

	class HomePagerSubjectAdapter extends PagerAdapter {
		/**
		 * Holds the slide views, not the topics; null when there are no topics.
		 */
		private List<View> list = new ArrayList<View>();

		public HomePagerSubjectAdapter(List<View> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// This makes the banner appear endless. A position is mapped to a slide by position %
			// list.size(), so with 4 slides, positions 300, 304 and 308 all show slide 0. With no
			// subjects (a null list) there is no page.
			return list == null ? 0 : Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page's key object is its view itself, as instantiateItem returns the view.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Every page is asked for again when the slides change.
			return POSITION_NONE;
		}

		/**
		 * destroyItem removes nothing, so slide views stay in the container and instantiateItem
		 * reuses them; only removeAllViews in the handler takes them out.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			try {
				// addView throws when the view already has a parent; the exception is ignored and
				// the same view is returned, so a few views serve every page.
				container.addView(list.get(position % list.size()), 0);
			} catch (Exception e) {
			}
			return list.get(position % list.size());
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState ignores what it gets.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}
}
