/*
 * Shows one posted content item, chosen by the "contentId" extra. It covers the item's images, tag
 * text, author, address, a voice clip, a like button and an optional subject link. onCreate wires
 * the views, then initData sends a GET request. A successful reply is parsed in three steps and
 * handed to the handler, which calls setData to fill the screen. The voice clip is downloaded once
 * to a local file and played by a MediaPlayer. While it plays, a 100 ms handler tick counts the
 * remaining seconds down to stopMedia. The proximity sensor switches the audio mode and restarts
 * the clip. isStartImagePagerActivity is shared by the image click, onPause and onResume, so the
 * sensor and player stay alive while the image viewer is open.
 */
package com.alvivio.weitu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareDialog;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alvivio.weitu.R;
import com.alvivio.weitu.fastjontools.CommonInfo;
import com.alvivio.weitu.fastjontools.DetailsNewCommonInfo;
import com.alvivio.weitu.fastjontools.DetailsNewMainInfo;
import com.alvivio.weitu.fastjontools.DetailsNewSubjectInfo;
import com.alvivio.weitu.net.NetMethod;
import com.alvivio.weitu.utils.CommonUtils;
import com.alvivio.weitu.utils.TextViewUtils;
import com.alvivio.weitu.utils.WeiTuApp;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.bitmap.BitmapCallBack;
import org.kymjs.kjframe.bitmap.BitmapConfig;

/**
 * 详情页面
 */

public class DetailsActivity extends Activity implements View.OnClickListener, SensorEventListener {

	/**
	 * View
	 */
	private RelativeLayout details_top_actionbar_btn_back = null;
	private RelativeLayout details_top_actionbar_btn_share = null;
	private RelativeLayout details_top_actionbar_btn_report = null;
	private ViewPager details_center_vp_img = null;
	private TextView details_center_tv_theme = null;// 主题
	private TextView details_center_tv_theme_1 = null;// 主题展开按钮
	private View details_center_tv_theme_view = null;// 主题View
	private RelativeLayout details_center_tv_theme_layout = null;// 主题layout
	private TextView details_center_tv_date = null;
	private ImageView details_center_img_user_icon = null;
	private TextView details_center_tv_user_name = null;
	private RelativeLayout details_center_rlayout_record = null;
	private ImageView details_center_iv_play = null;
	private TextView details_center_tv_time = null;
	private View details_center_view_subject = null;
	private RelativeLayout details_center_rlayout_position = null;
	private TextView details_center_tv_address = null;
	private TextView details_center_tv_address_detail = null;
	private RelativeLayout details_center_rlayout_subject_0 = null;
	private RelativeLayout details_center_rlayout_subject = null;
	private TextView details_center_tv_subject = null;
	private LinearLayout details_bottom_btn_good = null;
	private ImageView details_bottom_img_good = null;
	private TextView details_bottom_tv_good = null;
	private LinearLayout details_bottom_btn_discuss = null;

	/**
	 * Holds userId, which is sent with every request and compared with contentUserId to decide
	 * whether tapping the avatar opens another user's home page.
	 */
	private WeiTuApp app = null;

	// 从上一个页面传过来的值
	private String contentId = "";

	/**
	 * One dialog shared by all three requests. Each onStart replaces it, and each success or
	 * failure path dismisses it and sets it back to null.
	 */
	private ProgressDialog pDialog = null;

	// 服务器上所有json数据解析结果
	private DetailsNewCommonInfo detailsNewCommonInfo = null;
	/**
	 * Stays null until the first successful load. onClick uses that null as its gate, so before
	 * data arrives only the back button responds.
	 */
	private DetailsNewMainInfo detailsNewMainInfo = null;
	private DetailsNewSubjectInfo detailsNewSubjectInfo = null;

	/**
	 * Created on the main thread in onCreate, so setData and the countdown ticks both run on the
	 * UI thread.
	 */
	private Handler handler = null;
	/**
	 * Posted once from the load callback after all three JSON levels have been parsed.
	 */
	private final int MSG_SET_DATA = 1001;
	/**
	 * The countdown tick. Each tick re-posts itself while recordStart is true, and ten ticks make
	 * one displayed second.
	 */
	private final int MSG_SET_TIME_VIEW = 1002;
	private final int DELAY_TIME_100MS = 100;

	/**
	 * 服务器数据变量
	 */
	private int contentUserId = -1;
	/**
	 * Stays -1 when the reply has no subject; in that case setData hides the subject row, so the
	 * row's click cannot send this value.
	 */
	private int subjectId = -1;
	/**
	 * Set from the reply's flag, where 0 means false and 1 means true; any other flag value leaves
	 * it false. It is flipped only after the server confirms a like or unlike.
	 */
	private boolean isGood = false;
	/**
	 * Replaced in setData by the list from the main info. The pager adapter, the indicator dots
	 * and the image viewer all read it.
	 */
	private ArrayList<String> listImg = new ArrayList<String>();
	private DetailsListImgAdapter detailsListImgAdapter = null;
	private HttpUtils http = null;
	private KJBitmap kjbitmap = null;
	private Drawable img_default = null;
	private Drawable img_default_user = null;

	/**
	 * 录音部分
	 */
	private boolean recordStart = false;// 记录录音状态
	/**
	 * The full clip URL. CommonUtils.getSoundName turns it into the local cache path, so the same
	 * URL always maps to the same file.
	 */
	private String urlOfMusic = "";
	private AnimationDrawable animationDrawable = null;
	/**
	 * Non-null only between playFirst and a release in onPause, stopMedia or the IOException path.
	 * While it is non-null, animationDrawable has also been assigned.
	 */
	private MediaPlayer mediaPlayer = null;
	/**
	 * Clip length in whole seconds, rounded up in playFirst. onPause writes it back into the time
	 * label.
	 */
	private int totalTime = 0;
	/**
	 * Seconds still left to play. setViewOfTime lowers it once per second and calls stopMedia when
	 * it reaches 0.
	 */
	private int currentTime = 0;

	/**
	 * 当我们启动ImagePagerAcitvity时，我们就不要播放语音了。
	 */
	private boolean isStartImagePagerActivity = false;

	/**
	 * 倒计时10个100ms
	 */
	private int iTime = 0;

	/**
	 * 未播放时首次设置音频模式
	 */
	private boolean isFirstTip = true;

	/**
	 * 听筒模式设置
	 */
	private SharedPreferences spEarphone = null;
	/**
	 * Read once in onCreate from the "EarphoneStyle" preferences. When true, onSensorChanged
	 * always uses in-call audio mode, whatever distance the sensor reports.
	 */
	private boolean earphone_style_bln = false;

	/**
	 * 传感器
	 */
	private SensorManager sensorManager;
	private Sensor sensor;
	private AudioManager audioManager;

	/**
	 * 消息传递模块
	 */

	private final int MSG_ACTION_CCALLBACK = 2;
	
	private String sharePlace="";

	private int mScreenWidth = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A non-null bundle means the system re-created this activity. It restarts from
		// SplashActivity instead. finish() does not return, so the rest of onCreate still runs on
		// this instance.
		if (savedInstanceState != null) {
			isStartImagePagerActivity = false;
			Intent intent = new Intent(DetailsActivity.this, SplashActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 结束掉之前所有的activity（只针对同一个task内的activity有效）
			startActivity(intent);
			finish();
		}

		// 加载布局
		LayoutInflater inflater = getLayoutInflater();
		View view_details = inflater.inflate(R.layout.details_activity_layout, null);

		setContentView(view_details);
		// 初始化工作
		spEarphone = getSharedPreferences("EarphoneStyle", 0);
		// The default false means the loudspeaker decides the mode and the proximity sensor picks
		// between speaker and earpiece.
		earphone_style_bln = spEarphone.getBoolean("EarphoneStyleBln", false);

		app = (WeiTuApp) getApplication();

		contentId = getIntent().getStringExtra("contentId");

		// Messages are dispatched by what. Only MSG_SET_DATA and MSG_SET_TIME_VIEW do anything.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SET_DATA:
					setData();
					break;
				case MSG_SET_TIME_VIEW:
					// When recordStart is false no new tick is posted, so pausing or stopping ends
					// the chain at its next tick without removing messages.
					if (recordStart) {
						iTime++;// 倒计时10个100ms
						if (10 == iTime) {
							setViewOfTime();
							iTime = 0;// 倒计时10个100ms
						}
						// Re-posting every 100 ms with iTime counting to 10 gives one
						// setViewOfTime call per second. For example, thirty ticks give three
						// calls.
						handler.sendEmptyMessageDelayed(MSG_SET_TIME_VIEW, DELAY_TIME_100MS);
					}
					break;
				default:
					break;
				}
			}
		};
		// initView must run before initData: it creates the HttpUtils instance that initData sends
		// with, and the views the callbacks fill.
		initView();
		initData();
		// These services are fetched after the request is sent, which is fine because the request
		// is asynchronous. They are only needed by onResume and the sensor callback, which come
		// later.
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// 获取sensormanage,传感器管理类
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// 获取sensor传感器
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// 注册,注意第一个对象是SensorEventListener 监听对象
		if (!isStartImagePagerActivity) {
			// The listener is registered here only when onPause actually unregistered it.
			// Returning from the image viewer skips this, because onPause left the registration in
			// place.
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
		// Back from the image viewer the listener is still registered. Clearing the flag lets the next
		// pause unregister it and release the player.
		isStartImagePagerActivity = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

		// When the image viewer was opened, the sensor and player are kept, so the clip keeps
		// playing behind it.
		if (!isStartImagePagerActivity) {
			sensorManager.unregisterListener(this);// 保证不存在内存泄漏
			if (mediaPlayer != null) {
				// Releasing here means the next tap goes through playRecord's mediaPlayer == null
				// branch and replays the clip from the local file.
				mediaPlayer.release();
				mediaPlayer = null;

				// Clearing recordStart stops the tick chain at its next tick, because the handler
				// only re-posts while it is true.
				recordStart = false;
				details_center_rlayout_record.setBackgroundResource(R.drawable.details_play_bg_noshine);
				// 停止播放动画
				animationDrawable.stop();
				details_center_iv_play.setBackgroundResource(R.drawable.details_play_4);
				// The label shows the full length again, although the countdown label would
				// otherwise have shown the remaining seconds.
				details_center_tv_time.setText(totalTime + "'");
			}
		}
	}

	/**
	 * 注册事件
	 */
	@Override
	public void onClick(View v) {
		// With no main info loaded, every tap except back is ignored. This also stops the branches
		// below from reading a null detailsNewMainInfo.
		if (detailsNewMainInfo == null) {
			switch (v.getId()) {
			case R.id.details_top_actionbar_btn_back:
				finish();
				break;
			}
			return;
		}

		switch (v.getId()) {
		// 上面的控件
		case R.id.details_top_actionbar_btn_back:
			finish();
			break;
		case R.id.details_top_actionbar_btn_share:
			showShare();
			break;
		case R.id.details_top_actionbar_btn_report:// 举报
			// Clearing the flag before leaving for another screen lets onPause unregister the
			// sensor and release the player as usual. The report, subject, comment and avatar
			// branches do the same.
			isStartImagePagerActivity = false;
			Intent intent_to_report = new Intent(this, ReportActivity.class);
			intent_to_report.putExtra("contentId", contentId);
			intent_to_report.putExtra("isContent", true);// 是否举报内容。true是举报内容，fasle是举报评论
			startActivity(intent_to_report);
			break;
		// 中间的控件
		case R.id.details_center_img_user_icon:// 头像
			// Tapping your own avatar does nothing; only another author's avatar opens their home
			// page.
			if (app.userId != contentUserId) {
				isStartImagePagerActivity = false;
				Intent intent = new Intent(DetailsActivity.this, UserHomeActivity.class);
				intent.putExtra("contentUserName", detailsNewMainInfo.getContentUsername());
				intent.putExtra("contentUserId", contentUserId);
				startActivity(intent);
			}
			break;
		case R.id.details_center_rlayout_record:// 录音开始与录音播放结束
			playRecord();
			break;
		case R.id.details_center_tv_theme:// 展开、折叠主题
			TextViewUtils.expandTextView(details_center_tv_theme, details_center_tv_theme_1);
			break;
		case R.id.details_center_rlayout_position:// 跳转到具体位置
			toPosition();
			break;
		case R.id.details_center_rlayout_subject:// 超话题
			isStartImagePagerActivity = false;
			Intent intent_to_special = new Intent(DetailsActivity.this, SpecialTopicActivity.class);
			// Sent as a string, for example "25" for id 25.
			intent_to_special.putExtra("topicId", subjectId + "");
			startActivity(intent_to_special);
			break;
		// 底部的控件
		case R.id.details_bottom_btn_good:// 赞
			setIsGoodOrNot();
			break;
		case R.id.details_bottom_btn_discuss:// 评论
			isStartImagePagerActivity = false;
			Intent intent = new Intent(DetailsActivity.this, DetailsCommentActivity.class);
			intent.putExtra("contentId", contentId);
			// Sent as a string here, while the avatar branch sends the same id as an int extra.
			intent.putExtra("contentUserId", String.valueOf(contentUserId));
			intent.putExtra("isGood", isGood);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 获取界面控件
	 */
	private void initView() {
		// CACHEPATH is a static field, so it is set before the config that uses it is built.
		BitmapConfig.CACHEPATH = "/weitu/kjbCache/";
		BitmapConfig config_kjb = new BitmapConfig();
		kjbitmap = new KJBitmap(config_kjb);
		// The argument is the connection timeout in milliseconds, 5000 here. The same instance
		// serves the load, the like requests and the clip download.
		http = new HttpUtils(5000);
		// An expiry of 0 stops xUtils from answering repeated GETs from its cache, so like state
		// and content are always fetched fresh.
		http.configDefaultHttpCacheExpiry(0);
		img_default = this.getResources().getDrawable(R.drawable.dw_default);
		img_default_user = this.getResources().getDrawable(R.drawable.usericon);
		details_top_actionbar_btn_back = (RelativeLayout) findViewById(R.id.details_top_actionbar_btn_back);
		details_top_actionbar_btn_share = (RelativeLayout) findViewById(R.id.details_top_actionbar_btn_share);
		details_top_actionbar_btn_report = (RelativeLayout) findViewById(R.id.details_top_actionbar_btn_report);
		details_bottom_btn_good = (LinearLayout) findViewById(R.id.details_bottom_btn_good);
		details_bottom_img_good = (ImageView) findViewById(R.id.details_bottom_img_good);
		details_bottom_tv_good = (TextView) findViewById(R.id.details_bottom_tv_good);
		details_bottom_btn_discuss = (LinearLayout) findViewById(R.id.details_bottom_btn_discuss);
		details_center_img_user_icon = (ImageView) findViewById(R.id.details_center_img_user_icon);
		details_center_tv_user_name = (TextView) findViewById(R.id.details_center_tv_user_name);
		details_center_rlayout_record = (RelativeLayout) findViewById(R.id.details_center_rlayout_record);
		details_center_iv_play = (ImageView) findViewById(R.id.details_center_iv_play);
		details_center_tv_time = (TextView) findViewById(R.id.details_center_tv_time);
		details_center_view_subject = findViewById(R.id.details_center_view_subject);
		details_center_rlayout_position = (RelativeLayout) findViewById(R.id.details_center_rlayout_position);
		details_center_tv_address = (TextView) findViewById(R.id.details_center_tv_address);
		details_center_tv_address_detail = (TextView) findViewById(R.id.details_center_tv_address_detail);
		details_center_rlayout_subject_0 = (RelativeLayout) findViewById(R.id.details_center_rlayout_subject_0);
		details_center_rlayout_subject = (RelativeLayout) findViewById(R.id.details_center_rlayout_subject);
		details_center_tv_subject = (TextView) findViewById(R.id.details_center_tv_subject);
		details_center_vp_img = (ViewPager) findViewById(R.id.details_center_vp_img);
		details_center_tv_theme = (TextView) findViewById(R.id.details_center_tv_theme);
		details_center_tv_theme_1 = (TextView) findViewById(R.id.details_center_tv_theme_1);// 主题显示不全时全部展开
		details_center_tv_theme_view = findViewById(R.id.details_center_tv_theme_view);// 主题View
		details_center_tv_theme_layout = (RelativeLayout) findViewById(R.id.details_center_tv_theme_layout);// 主题layout
		details_center_tv_date = (TextView) findViewById(R.id.details_center_tv_date);

		// Every listener routes to this activity's onClick, which dispatches on view id.
		details_top_actionbar_btn_back.setOnClickListener(this);
		details_top_actionbar_btn_share.setOnClickListener(this);
		details_top_actionbar_btn_report.setOnClickListener(this);
		details_bottom_btn_good.setOnClickListener(this);
		details_bottom_btn_discuss.setOnClickListener(this);
		details_center_img_user_icon.setOnClickListener(this);
		details_center_rlayout_record.setOnClickListener(this);
		details_center_rlayout_position.setOnClickListener(this);
		details_center_rlayout_subject.setOnClickListener(this);
		details_center_tv_theme.setOnClickListener(this);
	}

	/**
	 * 获取json综合数据，包含主data和友荐data
	 */
	private void initData() {
		// Without a network only a toast is shown. detailsNewMainInfo then stays null, leaving
		// just the back button working.
		if (!CommonUtils.isNetworkAvailable(this)) {
			Toast.makeText(this, this.getResources().getString(R.string.network_is_not_available), Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();
			// The reply's flag, which sets isGood, depends on which user is asking, so userId is
			// sent along with contentId.
			params.addQueryStringParameter("userId", String.valueOf(app.userId));
			params.addQueryStringParameter("contentId", String.valueOf(contentId));

			http.send(HttpRequest.HttpMethod.GET, NetMethod.getUrl("getContent1.app"), params, new RequestCallBack<String>() {

				@Override
				public void onStart() {
					super.onStart();
					pDialog = new ProgressDialog(DetailsActivity.this);
					pDialog.setMessage("努力加载中...");
					pDialog.show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					// An empty body skips parsing but still reaches the dialog dismissal below.
					if (!result.equals("")) {
						CommonInfo commontInfo = JSON.parseObject(result, CommonInfo.class);
						// Success is decided by comparing the Detail text with this exact string.
						// Any other text leaves all parsed fields null and the screen unfilled.
						if (commontInfo.getDetail().equals("请求成功")) {
							// The data field is itself a JSON string. Its zhengwen and tuijian
							// fields are JSON strings again, parsed separately into the main info
							// and the subject info.
							detailsNewCommonInfo = JSON.parseObject(commontInfo.getData(), DetailsNewCommonInfo.class);

							if (detailsNewCommonInfo.getFlag() == 0) {
								isGood = false;
							} else if (1 == detailsNewCommonInfo.getFlag()) {
								isGood = true;
							}

							detailsNewMainInfo = JSON.parseObject(detailsNewCommonInfo.getZhengwen(), DetailsNewMainInfo.class);
							detailsNewSubjectInfo = JSON.parseObject(detailsNewCommonInfo.getTuijian(), DetailsNewSubjectInfo.class);
							// setData reads both parsed objects, so they are assigned before this
							// message is sent.
							handler.sendEmptyMessage(MSG_SET_DATA);

						}
					}
					if (pDialog != null && pDialog.isShowing()) {
						pDialog.dismiss();
						pDialog = null;
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					if (pDialog != null && pDialog.isShowing()) {
						pDialog.dismiss();
						pDialog = null;
					}
					// Any failure, including a timeout, shows the same "network not available"
					// text.
					Toast.makeText(DetailsActivity.this, DetailsActivity.this.getResources().getString(R.string.network_is_not_available), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * 赋值
	 */
	private void setData() {
		// Author name null means the main part is skipped entirely. The subject part below still
		// runs.
		if (detailsNewMainInfo.getContentUsername() != null) {
			listImg = detailsNewMainInfo.getImg();
			if (listImg.size() > 0) {
				// The indicator dots are built before the adapter is set, so the page listener has
				// its dots ready for the first selection.
				initViewGroup();
				// ---------------加载数据-----------------
				detailsListImgAdapter = new DetailsListImgAdapter();
				details_center_vp_img.setAdapter(detailsListImgAdapter);
			}

			details_center_tv_theme.setText(detailsNewMainInfo.getTag());
			details_center_tv_date.setText(detailsNewMainInfo.getReleaseDate());

			// The count is read right after setText. A count of 0 matches neither branch below, so
			// the tag views keep the visibility set in the layout file.
			int lineNum = details_center_tv_theme.getLineCount();

			Log.e("DetailsActivity.setData():437", "当前文本行数：" + lineNum);
			// An empty tag hides both the divider view and the tag layout. A null tag does not
			// equal "", so it goes to the else branch.
			if ("".equals(detailsNewMainInfo.getTag())) {
				// 如果主题内容为空的话，就隐藏View和layout
				details_center_tv_theme_view.setVisibility(View.GONE);
				details_center_tv_theme_layout.setVisibility(View.GONE);
			} else {
				// One line shows the full text, so the expand button is hidden. More lines show
				// the button; tapping the text then calls TextViewUtils.expandTextView.
				if(1==lineNum){
					// 显示文本并隐藏展开按钮
					details_center_tv_theme_view.setVisibility(View.VISIBLE);
					details_center_tv_theme_layout.setVisibility(View.VISIBLE);
					details_center_tv_theme_1.setVisibility(View.GONE);
				}else if (1 < lineNum) {
					// 显示文本并初始展开按钮
					details_center_tv_theme_view.setVisibility(View.VISIBLE);
					details_center_tv_theme_layout.setVisibility(View.VISIBLE);
					details_center_tv_theme_1.setVisibility(View.VISIBLE);
				} 
			}

			details_center_img_user_icon.setTag(NetMethod.baseNetAddress + detailsNewMainInfo.getContentUserImg());
			// Sizes of 0 and 0 are passed, with the user placeholder used both while loading and
			// on failure. The callback only forwards to the base class.
			kjbitmap.display(details_center_img_user_icon, NetMethod.baseNetAddress + detailsNewMainInfo.getContentUserImg(), 0, 0, img_default_user, img_default_user, new BitmapCallBack() {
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

			// Playback is reset to the idle icon and the time label stays hidden until playFirst
			// shows it.
			details_center_iv_play.setImageResource(R.drawable.details_play_4);
			details_center_tv_time.setVisibility(View.GONE);

			// Stored for the avatar check in onClick and for the comment screen.
			contentUserId = detailsNewMainInfo.getContentUserId();
			details_center_tv_user_name.setText(detailsNewMainInfo.getContentUsername());
			details_center_tv_address.setText(detailsNewMainInfo.getAddress());
			details_center_tv_address_detail.setText(detailsNewMainInfo.getAddress_details());
			if (isGood) {
				details_bottom_img_good.setImageResource(R.drawable.img_2_details_good_pressed);
				details_bottom_tv_good.setTextColor(getResources().getColor(R.color.maincolor));
			} else {
				details_bottom_img_good.setImageResource(R.drawable.img_2_details_good_normal);
				details_bottom_tv_good.setTextColor(getResources().getColor(R.color.color_999));
			}
		}
		// A named subject shows the subject rows and hides the plain divider view. Without a name,
		// the divider is shown and both subject rows are hidden.
		if (detailsNewSubjectInfo.getName() != null) {
			details_center_view_subject.setVisibility(View.GONE);
			details_center_rlayout_subject_0.setVisibility(View.VISIBLE);
			details_center_rlayout_subject.setVisibility(View.VISIBLE);

			subjectId = detailsNewSubjectInfo.getId();
			details_center_tv_subject.setText(detailsNewSubjectInfo.getName());
		} else {
			details_center_view_subject.setVisibility(View.VISIBLE);
			details_center_rlayout_subject_0.setVisibility(View.GONE);
			details_center_rlayout_subject.setVisibility(View.GONE);
		}
	}

	/**
	 * Creates one ImageView per URL up front and reuses those views. instantiateItem and
	 * destroyItem only attach and detach them.
	 */
	class DetailsListImgAdapter extends PagerAdapter {

		private List<ImageView> imageViewsList = new ArrayList<ImageView>();

		/**
		 * Reads listImg as it is at construction. setData builds a new adapter each time it fills
		 * the screen.
		 */
		public DetailsListImgAdapter() {
			for (int i = 0; i < listImg.size(); i++) {
				final int i_final = i;
				ImageView iv = new ImageView(DetailsActivity.this);
				iv.setTag(NetMethod.baseNetAddress + listImg.get(i));
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				kjbitmap.display(iv, NetMethod.baseNetAddress + listImg.get(i), 0, 0, img_default, img_default, new BitmapCallBack() {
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

				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Setting the flag before startActivity makes the onPause that follows
						// keep the sensor and the player alive. onResume clears it on return.
						isStartImagePagerActivity = true;
						Intent intent = new Intent(DetailsActivity.this, ImagePagerActivity.class);
						// 图片url列表及当前位置
						intent.putExtra("image_urls", listImg);
						intent.putExtra("image_index", i_final);
						startActivity(intent);
					}
				});
				imageViewsList.add(iv);
			}
		}

		@Override
		public int getCount() {
			// The list is created with the adapter, so the count equals listImg.size() at
			// construction.
			return imageViewsList == null ? 0 : imageViewsList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the ImageView itself as the page key, so a reference check
			// is enough.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view. The same ImageView is added again when the page comes back.
			container.removeView(imageViewsList.get(position));// 删除页卡
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) { // 这个方法用来实例化页卡
			container.addView(imageViewsList.get(position));// 添加页卡
			return imageViewsList.get(position);
		}
	}

	/**
	 * Builds one 15 by 15 pixel dot per image, with a 5 pixel left margin. The first dot starts
	 * selected, matching page 0.
	 */
	private void initViewGroup() {
		final TextView[] textviews = new TextView[listImg == null ? 0 : listImg.size()];

		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.details_center_viewGroup);
		viewGroup.removeAllViews();

		for (int i = 0; i < listImg.size(); i++) {
			TextView textview = new TextView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(15, 15);
			lp.setMargins(5, 0, 0, 0);
			textview.setLayoutParams(lp);
			textviews[i] = textview;
			if (i == 0) {
				textview.setBackgroundResource(R.drawable.home_page_subject_img_yes);
			} else {
				textview.setBackgroundResource(R.drawable.home_page_subject_img_no);
			}
			viewGroup.addView(textview);
		}

		final int imageCount = textviews.length;

		details_center_vp_img.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int selectItems) {
				for (int i = 0; i < imageCount; i++) {
					// The modulo keeps the index inside the dot array. With 3 images, page 4 would
					// mark dot 1; since the pager count equals the image count, it marks dot
					// selectItems.
					if (i == selectItems % imageCount) {
						textviews[i].setBackgroundResource(R.drawable.home_page_subject_img_yes);
					} else {
						textviews[i].setBackgroundResource(R.drawable.home_page_subject_img_no);
					}
				}
			}
		});
	}

	/**
	 * isGood picks the endpoint: true calls deleteDiaoZhan.app to remove the like, false calls
	 * diaoZhan.app to add one. The local state changes only when the server replies.
	 */
	private void setIsGoodOrNot() {
		if (!CommonUtils.isNetworkAvailable(this)) {
			Toast.makeText(this, this.getResources().getString(R.string.network_is_not_available), Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("contentId", contentId);
			params.addQueryStringParameter("userId", String.valueOf(app.userId));
			String urlOfDiaoZhan;
			if (isGood) {// true
				urlOfDiaoZhan = "deleteDiaoZhan.app";
			} else// false
			{
				urlOfDiaoZhan = "diaoZhan.app";
			}
			http.send(HttpRequest.HttpMethod.GET, NetMethod.getUrl(urlOfDiaoZhan), params, new RequestCallBack<String>() {

				@Override
				public void onStart() {
					super.onStart();
					pDialog = new ProgressDialog(DetailsActivity.this);
					pDialog.setMessage("努力加载中...");
					pDialog.show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (pDialog != null && pDialog.isShowing()) {
						pDialog.dismiss();
						pDialog = null;
					}

					String result = responseInfo.result;

					JSONObject jo;
					try {
						// Return 1 shows the server's Detail as an error. Return 0 shows it and
						// flips the state. Other values, or unparsable JSON, change nothing.
						jo = new JSONObject(result);
						int info_return = jo.getInt("Return");
						String info_Detail = jo.getString("Detail");
						if (info_return == 1) {// 失败
							Toast.makeText(DetailsActivity.this, info_Detail, Toast.LENGTH_SHORT).show();
						} else if (info_return == 0) {
							Toast.makeText(DetailsActivity.this, info_Detail, Toast.LENGTH_SHORT).show();

							// Flipping only after the server confirms keeps the icon and isGood in
							// line with the server.
							isGood = isGood ? false : true;
							if (isGood) {
								details_bottom_img_good.setImageResource(R.drawable.img_2_details_good_pressed);
								details_bottom_tv_good.setTextColor(getResources().getColor(R.color.maincolor));
							} else {
								details_bottom_img_good.setImageResource(R.drawable.img_2_details_good_normal);
								details_bottom_tv_good.setTextColor(getResources().getColor(R.color.color_999));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					if (pDialog != null && pDialog.isShowing()) {
						pDialog.dismiss();
						pDialog = null;
					}
					Toast.makeText(DetailsActivity.this, DetailsActivity.this.getResources().getString(R.string.network_is_not_available), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * 录音部分
	 */
	private void playRecord() {
		// The URL is rebuilt on every tap from the main info. That also fixes the local file name
		// used below.
		urlOfMusic = NetMethod.baseNetAddress + detailsNewMainInfo.getMediaPath();

		// Each tap toggles: playing becomes paused, and not playing becomes resumed, or started
		// from the file when no player exists yet.
		if (recordStart) {
			recordStart = false;
			// While the clip still downloads there is no player to pause yet.
			if (mediaPlayer != null) {
				pause();
			}
		} else {
			recordStart = true;

			if (mediaPlayer != null) {
				playContinue();
			} else {
				// 检查文件夹sound是否存在
				File file = new File(CommonUtils.soundFolder);
				// mkdir creates only the last folder level, so the parent of soundFolder must
				// already exist.
				if (!file.exists()) {
					file.mkdir();
				}

				// 检查文件是否存在
				File fileOfMusic = new File(CommonUtils.getSoundName(urlOfMusic));
				// The clip is cached by URL-derived name. It is downloaded on the first play only;
				// later taps and later visits read the local file.
				if (!fileOfMusic.exists()) {
					final File file_record = new File(CommonUtils.getSoundName(urlOfMusic));
					String target = CommonUtils.getSoundName(urlOfMusic);

					// 开始下载
					http.download(urlOfMusic, target, new RequestCallBack<File>() {

						@Override
						public void onStart() {
							super.onStart();
							pDialog = new ProgressDialog(DetailsActivity.this);
							pDialog.setMessage("努力加载中...");
							pDialog.show();
						}

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							// Dismissed before playFirst, which itself may take a moment to
							// prepare the player.
							if (pDialog != null && pDialog.isShowing()) {
								pDialog.dismiss();
								pDialog = null;
							}

							playFirst();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							if (pDialog != null && pDialog.isShowing()) {
								pDialog.dismiss();
								pDialog = null;
							}

							// A partial file is removed, so the existence check above does not
							// treat it as a finished download next time.
							if (file_record.exists()) {
								file_record.delete();
							}
							// Nothing plays, so the next tap starts the download again.
							recordStart = false;

							Toast.makeText(DetailsActivity.this, "语音下载失败", Toast.LENGTH_SHORT).show();
						}
					});

				} else {
					playFirst();
				}

			}

		}

	}

	/**
	 * 播放
	 */
	private void playFirst() {
		// recordStart is forced to true, so a download that finishes after the user tapped again
		// still starts playing.
		recordStart = true;

		// playRecord calls this only when mediaPlayer is null, and onSensorChanged calls it right
		// after stopMedia. So no earlier player is left running.
		mediaPlayer = new MediaPlayer();
		details_center_iv_play.setImageResource(R.drawable.details_play);
		// The cast needs details_play to be an animation drawable; the icon swap must come before
		// it.
		animationDrawable = (AnimationDrawable) details_center_iv_play.getDrawable();
		try {
			mediaPlayer.setDataSource(CommonUtils.getSoundName(urlOfMusic));
			// prepare() is synchronous, which is acceptable here because the source is a local
			// file.
			mediaPlayer.prepare();// 准备播放

			mediaPlayer.start();
			animationDrawable.start();

			details_center_rlayout_record.setBackgroundResource(R.drawable.details_play_bg_shine);

			// Duration in milliseconds, rounded up to whole seconds. For example, 7800 ms gives 8,
			// and the countdown calls stopMedia after about 8 seconds, once the clip has ended.
			totalTime = (mediaPlayer.getDuration() + 999) / 1000;
			// The countdown starts from the full length. Ten ticks later it shows one second less.
			currentTime = totalTime;
			details_center_tv_time.setVisibility(View.VISIBLE);
			details_center_tv_time.setText(currentTime + "'");

			Log.e("每秒执行一次", "---------------");
			// Starts the tick chain that the handler keeps alive while recordStart is true.
			handler.sendEmptyMessageDelayed(MSG_SET_TIME_VIEW, DELAY_TIME_100MS);

		} catch (IOException e) {
			e.printStackTrace();
			// A file that cannot be played leaves no player behind, so the next tap tries again.
			mediaPlayer.release();
			mediaPlayer = null;
			recordStart = false;
		}
	}

	/**
	 * 继续播放
	 */
	private void playContinue() {
		// Resumes from the paused position. currentTime and iTime are kept, so the countdown
		// continues where it stopped.
		mediaPlayer.start();

		details_center_iv_play.setImageResource(R.drawable.details_play);
		animationDrawable = (AnimationDrawable) details_center_iv_play.getDrawable();
		animationDrawable.start();
		details_center_rlayout_record.setBackgroundResource(R.drawable.details_play_bg_shine);

		Log.e("每秒执行一次", "---------------");
		handler.sendEmptyMessageDelayed(MSG_SET_TIME_VIEW, DELAY_TIME_100MS);
	}

	/**
	 * 暂停
	 */
	private void pause() {
		// playRecord has already cleared recordStart, so the pending tick ends the countdown. The
		// player keeps its position for playContinue.
		mediaPlayer.pause();

		// The visual reset only happens if the animation is running, so a second pause leaves the
		// views as they are.
		if (animationDrawable.isRunning()) {
			animationDrawable.stop();
			details_center_rlayout_record.setBackgroundResource(R.drawable.details_play_bg_noshine);
			details_center_iv_play.setImageResource(R.drawable.details_play_4);
		}
	}

	/**
	 * Called once per ten ticks. With currentTime 3 it shows 2, then 1, and on the third call it
	 * reaches 0 and stops playback.
	 */
	private void setViewOfTime() {
		// 更新录音播放时间
		currentTime--;
		Log.e("时间：", System.currentTimeMillis() + "");
		Log.e("currentTime", currentTime + "");
		if (currentTime > 0) {
			details_center_tv_time.setText(currentTime + "'");
		} else {
			stopMedia();
		}
	}

	/**
	 * Releases the player only while the animation runs, that is, while playing. recordStart is
	 * cleared in every case, which ends the tick chain.
	 */
	private void stopMedia() {
		// 停止播放动画
		if (animationDrawable.isRunning()) {
			animationDrawable.stop();
			details_center_rlayout_record.setBackgroundResource(R.drawable.details_play_bg_noshine);
			details_center_iv_play.setImageResource(R.drawable.details_play_4);
			details_center_tv_time.setVisibility(View.GONE);
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}

		recordStart = false;
	}

	/**
	 * 利用系统传感器改变播放模式
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		// values[0] is the reported distance. This code treats exactly 0 as near and any other
		// value as far.
		float range = event.values[0];
		Log.e("onSensorChanged()", "range ---> " + range + " ---- sensor.getMaximumRange() ---> " + sensor.getMaximumRange());
		// Mode changes and restarts happen only while a clip is actually playing. Otherwise the
		// idle branch sets the mode once.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {// 播放
			// With the earpiece preference on, every sensor event sets in-call mode and shows a
			// toast, but playback is not restarted.
			if (earphone_style_bln) {// 听筒模式
				audioManager.setMode(AudioManager.MODE_IN_CALL);
				Toast.makeText(this, "开启听筒模式", Toast.LENGTH_SHORT).show();
			} else {
				// Far means loudspeaker and near means earpiece. Both restart the clip from the
				// beginning so the switch takes effect, and the countdown restarts from totalTime.
				if (range != 0) {// 未靠近时外放
					audioManager.setMode(AudioManager.MODE_NORMAL);
					Toast.makeText(this, "开启外放模式", Toast.LENGTH_SHORT).show();
					stopMedia();
					// stopMedia clears recordStart, but playFirst sets it again before the pending
					// tick fires. Removing that tick keeps a single countdown chain running.
					handler.removeMessages(MSG_SET_TIME_VIEW);
					playFirst();
				} else {
					audioManager.setMode(AudioManager.MODE_IN_CALL);
					Toast.makeText(this, "开启听筒模式", Toast.LENGTH_SHORT).show();
					stopMedia();
					handler.removeMessages(MSG_SET_TIME_VIEW);
					playFirst();
				}
			}
		} else {
			// Only the first idle sensor event sets the mode. Later idle events change nothing
			// until a clip plays.
			if (isFirstTip) {
				if (earphone_style_bln) {
					audioManager.setMode(AudioManager.MODE_IN_CALL);
				} else {
					audioManager.setMode(AudioManager.MODE_NORMAL);
				}
				isFirstTip = false;
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * 跳转到具体位置
	 */
	private void toPosition() {
		// Also guarded here, although onClick already returns before this point when no data is
		// loaded.
		if (detailsNewMainInfo != null) {// 从服务器获取信息
			String places = detailsNewMainInfo.getCoordinate();
			// The raw coordinate string and the address are passed on unchanged. An empty or null
			// coordinate only shows a toast.
			if (places != null && !"".equals(places)) {
				isStartImagePagerActivity = false;
				Intent intent = new Intent(DetailsActivity.this, PlanningActivity.class);
				intent.putExtra("place", places);
				intent.putExtra("address", detailsNewMainInfo.getAddress());
				startActivity(intent);
			} else {
				Toast.makeText(this, "获取内容发布者位置信息失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 一键分享
	 */
	private void showShare() {
		// A new dialog is built on every tap, so it always reads the current main info.
		ShareDialogOfDetails sdod = new ShareDialogOfDetails(this,WeiTuApp.screenWidth);
		sdod.showShareDialog();
	}

	/**
	 * 分享对话框，内容取自 detailsNewMainInfo
	 */
	public class ShareDialogOfDetails extends ShareDialog {

		/**
		 * Kept for the getString calls that build each platform's text.
		 */
		Context context = null;

		String shareUrlOfSourceAsTitleUrl = "";
		String shareAddressAsTitle = "";
		String shareText = "";
		String shareUrlOfImage = "";
		String shareUrlOfSite = "";
		String shareSite = "";
		Float latitude = 0f;
		Float longitude = 0f;
		String shareUrlOfMusic = "";
		String sharePlace = "";

		public ShareDialogOfDetails(Context context, int screenWidth) {
			super(context, screenWidth);
			this.context = context;

			// Without main info every share field stays an empty string or 0.
			if (detailsNewMainInfo != null) {
				shareUrlOfSourceAsTitleUrl = detailsNewMainInfo.getHtml();
				shareAddressAsTitle = detailsNewMainInfo.getAddress();
				shareText = detailsNewMainInfo.getTag();
				// Only the first image is shared. With no images the image URL stays empty.
				if (detailsNewMainInfo.getImg().size() != 0) {
					shareUrlOfImage = NetMethod.baseNetAddress + detailsNewMainInfo.getImg().get(0);
				}
				shareUrlOfSite = "";
				shareSite = "";
				sharePlace = detailsNewMainInfo.getCoordinate();
				// 坐标格式：纬度,经度
				if (sharePlace != null && !"".equals(sharePlace)) {
					// The value must hold two numbers separated by a comma, for example
					// "31.2,121.5", which gives latitude 31.2 and longitude 121.5. Anything else
					// throws from the constructor.
					String[] placeSplit = sharePlace.split(",");
					latitude = Float.parseFloat(placeSplit[0]);
					longitude = Float.parseFloat(placeSplit[1]);
				}

				// Built even when there is no clip, so each platform that sets a music URL always
				// receives one.
				shareUrlOfMusic = NetMethod.baseNetAddress + detailsNewMainInfo.getMediaPath();
			}

		}

		@Override
		public Platform.ShareParams initShareParamsOfWechatFriend() {
			Platform.ShareParams sp = new Platform.ShareParams();
			// Both WeChat variants share a music item. The text is three string resources joined
			// with the address, the tag and the page link; the page link is also the item URL.
			sp.setShareType(Platform.SHARE_MUSIC);

			sp.setTitle(shareAddressAsTitle);
			sp.setText(context.getString(R.string.share_text_to_wechat_friend_1) + shareAddressAsTitle + context.getString(R.string.share_text_to_wechat_friend_2) + shareText + context.getString(R.string.share_text_to_wechat_friend_3)
					+ shareUrlOfSourceAsTitleUrl);
			sp.setImageUrl(shareUrlOfImage);
			sp.setUrl(shareUrlOfSourceAsTitleUrl);

			/** 网络音乐的url */
			sp.setMusicUrl(shareUrlOfMusic);
			return sp;
		}

		@Override
		public Platform.ShareParams initShareParamsOfWechatCircle() {
			Platform.ShareParams sp = new Platform.ShareParams();
			sp.setShareType(Platform.SHARE_MUSIC);

			sp.setTitle(shareAddressAsTitle);
			sp.setText(context.getString(R.string.share_text_to_wechat_circle_1) + shareAddressAsTitle + context.getString(R.string.share_text_to_wechat_circle_2) + shareText + context.getString(R.string.share_text_to_wechat_circle_3)
					+ shareUrlOfSourceAsTitleUrl);
			sp.setImageUrl(shareUrlOfImage);
			sp.setUrl(shareUrlOfSourceAsTitleUrl);

			/** 网络音乐的url */
			sp.setMusicUrl(shareUrlOfMusic);
			return sp;
		}

		/**
		 * 新浪微博：文字 + 链接，图片 img[0]，位置坐标 coordinate
		 */
		@Override
		public Platform.ShareParams initShareParamsOfSina() {
			// Sina gets no title or music, only text, the first image and the coordinates.
			// Latitude and longitude are 0 when the item has no coordinate.
			Platform.ShareParams sp = new Platform.ShareParams();
			sp.setText(context.getString(R.string.share_text_to_sina_1) + shareAddressAsTitle + context.getString(R.string.share_text_to_sina_2) + shareText + context.getString(R.string.share_text_to_sina_3)
					+ shareUrlOfSourceAsTitleUrl);
			sp.setImageUrl(shareUrlOfImage);
			sp.setLatitude(latitude);
			sp.setLongitude(longitude);
			return sp;
		}

		/**
		 * initShareParamsOfQQFriend 【图文】
		 * 
		 * 在QQ好友中分享时，显示title + img[0] + text + sourceAsTitleUrl
		 **/
		@Override
		public Platform.ShareParams initShareParamsOfQQFriend() {
			Platform.ShareParams sp = new Platform.ShareParams();
			sp.setTitle(shareAddressAsTitle);
			// QQ friend and QQ zone make the title a link to the item's page, as well as appending
			// that link to the text.
			sp.setTitleUrl(shareUrlOfSourceAsTitleUrl); // 标题的超链接
			sp.setText(context.getString(R.string.share_text_to_qq_friend_1) + shareAddressAsTitle + context.getString(R.string.share_text_to_qq_friend_2) + shareText + context.getString(R.string.share_text_to_qq_friend_3)
					+ shareUrlOfSourceAsTitleUrl);
			sp.setImageUrl(shareUrlOfImage);
			sp.setMusicUrl(shareUrlOfMusic);
			return sp;
		}

		/**
		 * initShareParamsOfQQZone Qzone 【图文】
		 * 
		 * 在QQ空间中分享时，显示title + img[0] + text + sourceAsTitleUrl
		 */
		@Override
		public Platform.ShareParams initShareParamsOfQQZone() {
			Platform.ShareParams sp = new Platform.ShareParams();
			sp.setTitle(shareAddressAsTitle);
			sp.setTitleUrl(shareUrlOfSourceAsTitleUrl); // 标题的超链接
			sp.setText(context.getString(R.string.share_text_to_qq_zone_1) + shareAddressAsTitle + context.getString(R.string.share_text_to_qq_zone_2) + shareText + context.getString(R.string.share_text_to_qq_zone_3)
					+ shareUrlOfSourceAsTitleUrl);
			sp.setImageUrl(shareUrlOfImage);
			// Site and site URL are always the empty strings set in the constructor.
			sp.setSite(shareSite);
			sp.setSiteUrl(shareUrlOfSite);
			sp.setMusicUrl(shareUrlOfMusic);
			return sp;
		}

	}

}
