/*
 * Lets the user compose a post from chosen images, a hold-to-record voice clip of at most 60
 * seconds, a picked location, a tag text and a public or private flag, then uploads everything as
 * one request. Pressing the record button starts a MediaRecorder and a ticker thread that posts
 * message 888 every 100 ms to grow the length bar and the time label, and releasing the button
 * stops it. Image paths from the camera, the picker activity or a new intent all go into
 * al_imgPath, which the grid adapter, the picker's slot count and the upload all read. The
 * location screen fills its fields through request 202. onClick then checks for a location, at
 * least one image and a nonzero soundTime before sure() compresses the images and uploads on a
 * worker thread, which reports back through the handler.
 */
package com.alvivio.weitu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvivio.weitu.R;
import com.alvivio.weitu.customview.CircleImageView;
import com.alvivio.weitu.customview.CustomRelativeLayout;
import com.alvivio.weitu.net.NetMethod;
import com.alvivio.weitu.net.UpLoadData;
import com.alvivio.weitu.utils.CommonUtils;
import com.alvivio.weitu.utils.ImageUtils;
import com.alvivio.weitu.utils.VelrinexFileUtils;
import com.alvivio.weitu.utils.WeiTuApp;
import com.umeng.analytics.MobclickAgent;
import com.velrinex.imagetools.ImageKjbUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.bitmap.BitmapCallBack;
import org.kymjs.kjframe.bitmap.BitmapConfig;

public class RecordActivity extends Activity implements OnTouchListener,
		OnClickListener {
	//单位格式
	private static DecimalFormat costFormat = new DecimalFormat("0.0");
	private View mBtn_back;
	private TextView img_sound;

	private ImgAdapter adapter;
	/**
	 * Recorder for the current press. It is null before the first press and after the touch
	 * release, the 60 s limit or a failed prepare or start has released it.
	 */
	private MediaRecorder mRecorder;
	/**
	 * Set by prepareRecord and read by playback and the upload, so it stays null until the first
	 * press.
	 */
	private String recordPath;
	private PopupWindow pop;
	private View ll_popup;
	private File file_img;
	private GridView gv_img;
	private ViewGroup.LayoutParams layoutParams_soundlength;
	private ImageView img_place;
	private View layout_sound_ss, parentView;
	/**
	 * Chosen image paths in display and upload order: index i is grid cell i and is compressed to
	 * velrinex<i>.jpg in sure().
	 */
	ArrayList<String> al_imgPath = new ArrayList<String>();
	/**
	 * Request code for the picture picker; the camera uses CameraCode. onActivityResult tells the
	 * two apart by these codes.
	 */
	private int PhotoCode = 101;
	private int CameraCode = 102;
	private TextView mTv_showrecording, tv_showtime, tv_yuxia, tv_address;
	private EditText mEt_tag;
	/**
	 * Filled with thumbnails decoded in onResume for paths that arrive through a new intent.
	 */
	ArrayList<Bitmap> al_bitmap = new ArrayList<Bitmap>();
	/**
	 * Handler code sent once those thumbnails are decoded, which refreshes the grid.
	 */
	private int hasFinish = 505;
	boolean isAmong = false;
	/**
	 * Shared by the UI thread and the ticker thread: the ticker loops while this is true, so
	 * clearing it ends the loop within about 100 ms.
	 */
	boolean isRecording = false;
	/**
	 * Width of the length bar in pixels. It starts at 10 and the ticker adds 1 per 100 ms, so 60 s
	 * would reach 610, but the handler caps the width at 390, which is reached after 38 s.
	 */
	private int lengthSoundView = 10;
	/**
	 * Recorded seconds, raised by 0.1 per tick. Zero means there is no usable recording and blocks
	 * both playback and posting.
	 */
	private float soundTime = 0;
	private AnimationDrawable animationDrawable;
	private MediaPlayer mediaPlayer;
	private boolean isPlaying = false;
	/**
	 * Seconds left during playback, counted down from soundTime by the playback thread.
	 */
	private float lastTime = 0F;
	private Drawable img_selectdefault;
	private ProgressDialog pd;
	/**
	 * Empty until the location screen returns; onClick refuses to post while either one is empty.
	 */
	private String lat = "", lng = "";
	private Button mBtn_record;
	private View sound_length;
	/**
	 * Also filled from the location result. tagName is shown as the address text and also picks
	 * the place icon in onResume.
	 */
	private String type = "", tagName = "";
	private WeiTuApp app;
	private String userId = "";
	/**
	 * File the camera is asked to write to; it is added to al_imgPath only when the camera returns
	 * RESULT_OK.
	 */
	private String cameraPath = "";
	private Drawable usericon_default;
	private TextView tv_showprivete;
	private ImageView mImg_private;
	/**
	 * Set by onNewIntent so that onResume merges that intent's imagePath list once.
	 */
	private boolean isNewIntent = false;
	private KJBitmap kjb;
	private View btn_sure;
	private Dialog dialog;
	/**
	 * Bitmap cache keyed by image path and handed to ImageKjbUtils.showImg. Soft references let
	 * the bitmaps be reclaimed under memory pressure.
	 */
	private HashMap<String, SoftReference<Bitmap>> hm_img = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * Runs on the main thread and applies UI updates posted by the worker threads: 888 from the
	 * recording ticker, 777 from the playback countdown, 505 once thumbnails are loaded, 123
	 * after a successful upload and 124 after a failed one.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			float seconds;
			switch (msg.what) {
			// pd is created in sure(), and messages 123 and 124 are only sent from its upload
			// thread, so pd exists here.
			case 123:
				if (pd.isShowing()) {
					pd.dismiss();
				}
				Toast.makeText(RecordActivity.this, "发布成功", Toast.LENGTH_SHORT)
						.show();
				// Closing the screen on success drops the draft, and no further editing is
				// possible.
				finish();
				break;
			case 124:
				if (pd.isShowing()) {
					pd.dismiss();
				}
				Toast.makeText(RecordActivity.this, getResources().getString(R.string.loadfailure),
						Toast.LENGTH_SHORT).show();
				break;
			case 505:
				adapter.notifyDataSetChanged();
				break;
			case 888:
				if (isRecording) {
					ViewGroup.LayoutParams layoutParams = sound_length
							.getLayoutParams();
					// The bar width follows the tick count up to 390 px and then stays at 390.
					if (msg.arg1 <= 390) {
						layoutParams.width = msg.arg1;
						Log.e("layoutParams.width----", msg.arg1 + "");
						layoutParams.height = CommonUtils.dp2px(RecordActivity.this, 40);
						sound_length.setLayoutParams(layoutParams);
					} else {
						layoutParams.width = 390;
						layoutParams.height = CommonUtils.dp2px(RecordActivity.this, 40);
						sound_length.setLayoutParams(layoutParams);
					}
					// Below 10 s the label gets a leading space, so 9.9 shows as " 9.9'" while
					// 10.0 shows as "10.0'".
					if (soundTime < 60) {
						seconds = (Float) msg.obj;
						if (soundTime < 10) {
							tv_showtime.setText(" " + costFormat.format(seconds) + "'");
						} else {
							tv_showtime.setText(costFormat.format(seconds) + "'");

						}
					} else {
						// At 60 s the handler ends the recording itself. Clearing isRecording
						// stops the ticker, and the recorder is stopped, released and nulled, so
						// the later touch release finds nothing to stop.
						mTv_showrecording.setText("最长录制时间为60'");
						mTv_showrecording.setVisibility(View.VISIBLE);

						tv_showtime.setText(costFormat.format(60) + "'");
						isRecording = true;
						isRecording = false;
						mRecorder.stop();
						mRecorder.release();
						mRecorder = null;
					}
				}
				break;
			case 777:
				Log.e("777", "接收到了哈哈哈哈哈");
				// While playing, the countdown value is shown. A message that arrives after
				// playback has ended restores the full length instead.
				if (isPlaying) {
					seconds = (Float) msg.obj;
					tv_showtime.setText(costFormat.format(seconds) + "'");
				} else {
					tv_showtime.setText(costFormat.format(soundTime) + "'");
				}

				break;
			default:
				break;
			}
		}

	};
	/**
	 * Privacy choice, sent as the isopen upload field. It starts at the public value and is
	 * switched by layout_private in onClick or by showDialog.
	 */
	private String isopen = "公开";

	/** @see android.app.Activity#onCreate(android.os.Bundle) */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 自定义的头像
		usericon_default = getResources().getDrawable(R.drawable.usericon);
		// 清除拍照图片
		VelrinexFileUtils.createFileFolder(Environment
				.getExternalStorageDirectory() + "/weitu/image/");
		// Empties the image folder each time the screen opens, which also removes compressed
		// velrinex files left from an earlier post.
		VelrinexFileUtils.delAllFile(Environment.getExternalStorageDirectory()
				+ "/weitu/image/");
		img_selectdefault = getResources().getDrawable(
				R.drawable.img_selectdefault);
		// When the system recreates this activity from saved state, the user is sent back to
		// SplashActivity with CLEAR_TOP and this instance finishes; the rest of onCreate still
		// runs.
		if (savedInstanceState != null) {
			Intent intent = new Intent(this, SplashActivity.class);
			intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}

		// kjb must exist before initView, which uses it to load the user icon.
		initBitmapUtils();
		parentView = getLayoutInflater().inflate(
				R.layout.layout_recordactivity, null);
		setContentView(parentView);
		app = (WeiTuApp) getApplication();
		userId = String.valueOf(WeiTuApp.userId);
		// The touch and grid listeners set up in initView use imm to show and hide the keyboard.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initView();
		getRecordAuthority();
	}

	/**
	 * 获取录音权限：先录制一段极短的语音
	 */
	private void getRecordAuthority() {
		// Runs on its own thread because of the 500 ms sleep. It writes to weituSound1.aac, a
		// separate file from the weituSound.aac that real recordings use.
		new Thread(new Runnable() {

			@Override
			public void run() {
				CommonUtils.createFileFolder(Environment
						.getExternalStorageDirectory() + "/weitu/sound/");
				String recordPath = Environment
						.getExternalStorageDirectory()
						+ "/weitu/sound/weituSound1.aac";
				MediaRecorder mRecorder = new MediaRecorder();
				mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
				mRecorder.setAudioChannels(2);
				mRecorder.setAudioSamplingRate(44100);
				mRecorder.setOutputFile(recordPath);
				try {
					mRecorder.prepare();
					mRecorder.start();
					Thread.sleep(500);// 延迟500毫秒
					mRecorder.stop();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					// Releasing in finally frees the recorder even when prepare, start or stop
					// throws.
					mRecorder.release();
				}
			}
		}).start();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent in onResume return this intent's image list rather than the
		// one that first launched the activity.
		setIntent(intent);
		isNewIntent = true;
	}

	private void initBitmapUtils() {
		// The static cache path is set before the KJBitmap is built from a config.
		BitmapConfig.CACHEPATH = "/weitu/kjbCache/";
		BitmapConfig config_kjb = new BitmapConfig();
		kjb = new KJBitmap(config_kjb);
	}

	@SuppressLint("InlinedApi")
	private void initView() {
		initPopWindow();
		record_relative_layout = (CustomRelativeLayout) findViewById(R.id.record_relative_layout);
		// The size listener shows or hides the record button as the keyboard opens and closes.
		record_relative_layout.setOnSizeChangedListener(onSizeChangedListener);
		record_scroll_view = (ScrollView) findViewById(R.id.record_scroll_view);
		layout_sound_ss = findViewById(R.id.layout_sound_ss);
		layout_sound_ss.setOnClickListener(this);
		// 使用KJBitmap获取头像
		CircleImageView user_icon = (CircleImageView) findViewById(R.id.user_icon);
		kjb.display(
				user_icon,
				NetMethod.baseNetAddress + WeiTuApp.userIcon);

		
		// Loads the same icon scaled to 60 dp square, passing usericon_default for both drawable
		// arguments.
		kjb.display(user_icon, NetMethod.baseNetAddress +
				 WeiTuApp.userIcon, CommonUtils.dp2px(this, 60), CommonUtils.dp2px(this, 60),
				 usericon_default, usericon_default, new BitmapCallBack() {
				
				 });
		
		img_place = (ImageView) findViewById(R.id.img_place);
		// 确定
		btn_sure = findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(this);
		img_sound = (TextView) findViewById(R.id.img_sound);
		tv_showtime = (TextView) findViewById(R.id.tv_showtime);
		tv_showtime.setText("0.0'");
		sound_length = findViewById(R.id.sound_length);
		layoutParams_soundlength = sound_length.getLayoutParams();
		// The bar starts 10 px wide and 40 dp high, matching the reset made on each new press.
		layoutParams_soundlength.width = lengthSoundView;
		layoutParams_soundlength.height = CommonUtils.dp2px(this, 40);
		sound_length.setLayoutParams(layoutParams_soundlength);
		tv_yuxia = (TextView) findViewById(R.id.tv_yuxia);
		mEt_tag = (EditText) findViewById(R.id.et_tag);
		mEt_tag.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the characters left out of 200; for example, 15 typed characters show 185.
				int length = 200 - mEt_tag.getText().length();
				String str = "（余" + String.valueOf(length) + "个字符）";
				tv_yuxia.setText(str);
			}
		});
		// Touching the tag field sets isInputShow in onTouch, so the size listener knows the
		// keyboard is up.
		mEt_tag.setOnTouchListener(this);
		tv_address = (TextView) findViewById(R.id.tv_address);
		mTv_showrecording = (TextView) findViewById(R.id.tv_showrecording);
		mBtn_back = findViewById(R.id.btn_back);
		mBtn_back.setOnClickListener(this);
		mBtn_record = (Button) findViewById(R.id.btn_record);
		mBtn_record.setOnTouchListener(this);
		View layout_selectposition = findViewById(R.id.layout_selectposition);
		layout_selectposition.setOnClickListener(this);
		View layout_private = findViewById(R.id.layout_private);
		layout_private.setOnClickListener(this);
		gv_img = (GridView) findViewById(R.id.noScrollgridview);
		adapter = new ImgAdapter();
		gv_img.setAdapter(adapter);
		gv_img.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the trailing add cell, whose position equals al_imgPath.size(), opens the
				// source popup. It also hides the keyboard and clears isInputShow, so the record
				// button is shown again.
				if (position >= al_imgPath.size()) {
					ll_popup.startAnimation(AnimationUtils.loadAnimation(
							RecordActivity.this, R.anim.activity_translate_in));
					pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
					imm.hideSoftInputFromWindow(mEt_tag.getWindowToken(), 0);
					isInputShow = false;
				}
			}
		});

		mImg_private = (ImageView) findViewById(R.id.img_private);
		tv_showprivete = (TextView) findViewById(R.id.tv_showprivete);
	}

	/** 初始化PopWindow */
	private void initPopWindow() {
		pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.item_popupwindows,
				null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable, together with the focusable and outside-touchable settings, lets
		// touches outside the popup close it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		// 设置弹框布局
		pop.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button btn_camera = (Button) view
				.findViewById(R.id.item_popupwindows_camera);
		Button btn_photo = (Button) view
				.findViewById(R.id.item_popupwindows_Photo);
		Button btn_cancle = (Button) view
				.findViewById(R.id.item_popupwindows_cancel);
		parent.setOnClickListener(new OnClickListener() {// 点击屏幕，窗口消失

					@Override
					public void onClick(View v) {
						pop.dismiss();
						ll_popup.clearAnimation();
					}
				});
		btn_camera.setOnClickListener(new OnClickListener() {// 拍照

					@Override
					public void onClick(View v) {
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyyMMddHHmmss");
						Date curDate = new Date(System.currentTimeMillis());
						String str_date = formatter.format(curDate);
						// prepareIntent also stores cameraPath, which onActivityResult adds once
						// the camera returns RESULT_OK.
						Intent intent = prepareIntent(str_date);
						startActivityForResult(intent, CameraCode);
						pop.dismiss();
						ll_popup.clearAnimation();
					}
				});
		btn_photo.setOnClickListener(new OnClickListener() {// 相册选择

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(RecordActivity.this,
								PictureSelectActivity.class);
						// Asks the picker for the free slots only; for example, 3 chosen images
						// leave 5.
						intent.putExtra("num", 8 - al_imgPath.size());
						startActivityForResult(intent, PhotoCode);
						pop.dismiss();
					}
				});
		btn_cancle.setOnClickListener(new OnClickListener() {// 取消

					@Override
					public void onClick(View v) {
						pop.dismiss();
						ll_popup.clearAnimation();
					}
				});
	}

	@Override
	public void finish() {
		super.finish();
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.btn_record:
			// Scrolls to the top on every touch event of the record button before the event is
			// handled.
			record_scroll_view.scrollTo(0, 0);
			setRecorderByAction(event);
			break;
		case R.id.et_tag:
			mEt_tag.requestFocus();// 获取焦点
			imm.showSoftInput(mEt_tag, 0);

			isInputShow = true;
			break;

		}
		// Returning false leaves the event unconsumed, so the views still get their normal touch
		// handling.
		return false;
	}

	/**
	 * 根据触摸动作开始或停止录音
	 * 
	 * @param event
	 */
	private void setRecorderByAction(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Log.e("----", "ACTION_DOWN-------");
			mTv_showrecording.setText("正在输入语音...");
			mTv_showrecording.setVisibility(View.VISIBLE);
			// A second down event while recording is ignored, so one press drives one recording.
			if (!isRecording) {
				soundTime = 0F;
				tv_showtime.setText(" " + soundTime + "'");
				lengthSoundView = 10;
				isRecording = true;
				layoutParams_soundlength.width = lengthSoundView;
				layoutParams_soundlength.height = CommonUtils.dp2px(this, 40);
				sound_length.setLayoutParams(layoutParams_soundlength);
				// A fresh recorder is built for each press, always writing weituSound.aac, so a
				// new recording replaces the previous one.
				prepareRecord();
				try {
					mRecorder.prepare();
					mRecorder.start();
					// Ticker: every 100 ms it adds 0.1 s and 1 px and posts 888, and it ends once
					// isRecording is cleared.
					new Thread(new Runnable() {

						@Override
						public void run() {
							while (isRecording) {
								try {
									Thread.sleep(100);
									soundTime += 0.1;
									lengthSoundView++;
									Message msg = Message.obtain();
									msg.what = 888;
									msg.arg1 = lengthSoundView;
									msg.obj = soundTime;
									handler.sendMessage(msg);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}).start();
				} catch (IllegalStateException e) {
					// prepare or start failing happens before the ticker starts, so only the flag
					// and the recorder need resetting, and soundTime stays 0 from the reset above.
					Log.e("录制", "IllegalStateException");
					isRecording = false;
					mRecorder.release();
					mRecorder = null;
				} catch (IOException e) {
					Log.e("录制", "IOException");
					isRecording = false;
					mRecorder.release();
					mRecorder = null;
				}
			}

		} else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			mTv_showrecording.setVisibility(View.INVISIBLE);
			isRecording = true;
			isRecording = false;
			// The recorder may already have been stopped and released by the 60 s limit in the
			// handler, or by a failed prepare or start.
			if (mRecorder != null) {
				// stop() throws when nothing was recorded yet (a press released at once): that
				// recording counts as none.
				try {
					mRecorder.stop();
				} catch (RuntimeException e) {
					soundTime = 0F;
				}
				mRecorder.release();
				mRecorder = null;
			}
		}
	}

	/**
	 * 设置录音器
	 */
	private void prepareRecord() {
		// 创建文件夹保存声音文件
		CommonUtils.createFileFolder(Environment
				.getExternalStorageDirectory() + "/weitu/sound/");
		recordPath = Environment.getExternalStorageDirectory()
				+ "/weitu/sound/weituSound.aac";
		// MediaRecorder setters must come in this order: source, output format, encoder and its
		// settings, then the file. prepare and start are left to the caller.
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		mRecorder.setAudioChannels(2);
		mRecorder.setAudioSamplingRate(44100);
		mRecorder.setOutputFile(recordPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PhotoCode) {
			if (resultCode == RESULT_OK) {
				// The picker returns its paths under imagePath, and they are added after the
				// existing ones.
				ArrayList<String> al = data
						.getStringArrayListExtra("imagePath");
				al_imgPath.addAll(al);
				adapter.notifyDataSetChanged();
			}
		} else if (requestCode == CameraCode) {
			if (resultCode == RESULT_OK) {
				al_imgPath.add(cameraPath);
				adapter.notifyDataSetChanged();
			}
		}
		// 接收Activity返回结果
		if (requestCode == 202 && resultCode == 987) {
			// 区域
			zone = data.getStringExtra("zone");
			Log.e("zone------区域", zone + "");
			// ID(调用接口)
			poiId = data.getStringExtra("poiId");
			// 地址
			// POI的名称 (显示名字)
			tagName = data.getStringExtra("address");
			Log.e("地址", tagName + "");
			// 纬度
			lat = data.getStringExtra("lat");
			Log.e("纬度", lat + "");
			// 经度
			lng = data.getStringExtra("lng");
			Log.e("经度", lng + "");
			// 类型
			type = data.getStringExtra("type");
			// The address text turns the main color once a place is chosen.
			tv_address.setText(tagName);
			tv_address.setTextColor(getResources()
					.getColor(R.color.maincolor));
			// 城市
			city = data.getStringExtra("city");
			Log.e("城市", city + "");
			// 具体位置
			snippet = data.getStringExtra("snippet");
		}
	}

	private InputMethodManager imm = null;
	/**
	 * True while the keyboard is taken to be shown. Touching the tag field sets it, opening the
	 * add popup clears it, and the size listener reads it.
	 */
	private boolean isInputShow = false;
	private String zone, poiId, city, snippet;
	private CustomRelativeLayout record_relative_layout;
	private ScrollView record_scroll_view;

	/**
	 * While the keyboard is up, a shrinking root layout hides the record button and a growing one
	 * shows it again; otherwise the button is always shown.
	 */
	CustomRelativeLayout.OnSizeChangedListener onSizeChangedListener = new CustomRelativeLayout.OnSizeChangedListener() {

		@Override
		public void onSizeChanged(int w, int h, int oldw, int oldh) {
			if (isInputShow) {
				if (h > oldh) {
					mBtn_record.setVisibility(View.VISIBLE);
				} else {
					mBtn_record.setVisibility(View.INVISIBLE);
				}
			} else {
				mBtn_record.setVisibility(View.VISIBLE);
			}
		}

	};

	private Intent prepareIntent(String str_date) {
		PackageManager pm = getPackageManager();
		Intent cameraLaunch = null;
		// Prefers the stock camera package when it has a launch intent; otherwise any app that
		// handles IMAGE_CAPTURE is used. Both branches ask for the image to be written to the same
		// timestamped file through the output extra.
		if (pm != null) {
			cameraLaunch = pm.getLaunchIntentForPackage("com.android.camera");
		}
		Intent intent;
		if (cameraLaunch != null) {
			intent = new Intent();
			intent.setPackage("com.android.camera");
			intent.setAction("android.media.action.IMAGE_CAPTURE");
			String pictureName = "IMG" + str_date + ".png";
			CommonUtils.createFileFolder(Environment
					.getExternalStorageDirectory() + "/weitu/image/");
			file_img = new File(Environment.getExternalStorageDirectory()
					+ "/weitu/image/", pictureName);
			intent.putExtra("output", Uri.fromFile(file_img));
		} else {
			intent = new Intent();
			intent.setAction("android.media.action.IMAGE_CAPTURE");
			String pictureName = "IMG" + str_date + ".png";
			CommonUtils.createFileFolder(Environment
					.getExternalStorageDirectory() + "/weitu/image/");
			file_img = new File(Environment.getExternalStorageDirectory()
					+ "/weitu/image/", pictureName);
			intent.putExtra("output", Uri.fromFile(file_img));
		}
		// 得到拍照的路径
		cameraPath = Environment.getExternalStorageDirectory()
				+ "/weitu/image/" + "IMG" + str_date + ".png";
		return intent;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_sure:
			MobclickAgent.onEvent(RecordActivity.this, "sure");
			// The checks run in the order location, images, recording, so the toast names the
			// first missing part.
			if (!"".equals(lat) && !"".equals(lng) && !"".equals(type)
					&& !"".equals(tagName)) {
				// 图片至少一张
				if (al_imgPath.size() > 0) {
					// 录制声音
					if (soundTime > 0) {
						sure();
					} else {
						Toast.makeText(this, "请录音，哪怕随便说两句也行啊",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "请至少选择一张图片", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(this, "请选择位置信息", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.layout_sound_ss:
			playSound();
			break;
		case R.id.layout_selectposition:
			MobclickAgent.onEvent(RecordActivity.this, "location");
			Intent intent = new Intent(this, SelectPositionActivity.class);
			startActivityForResult(intent, 202);
			break;
		case R.id.layout_private:
			MobclickAgent.onEvent(RecordActivity.this, "privacy");
			// Each tap flips between the two values and updates the icon and label to match.
			if ("公开".equals(isopen)) {
				mImg_private.setImageResource(R.drawable.secret_yes);
				tv_showprivete.setTextColor(getResources().getColor(
						R.color.maintextcolor));
				tv_showprivete.setText("私密");
				isopen = "私密";
			} else {
				mImg_private.setImageResource(R.drawable.secret_no);
				tv_showprivete.setTextColor(getResources().getColor(
						R.color.maincolor));
				tv_showprivete.setText("公开");
				isopen = "公开";
			}

			break;
		}
	}

	/**
	 * 播放录音
	 */
	private void playSound() {
		if (soundTime > 0) {
			// A tap while idle starts playback; a tap while playing stops playback and releases
			// the player.
			if (!isPlaying) {
				mediaPlayer = new MediaPlayer();
				img_sound.setBackgroundResource(R.drawable.soundplaying);
				animationDrawable = (AnimationDrawable) img_sound
						.getBackground();
				try {
					mediaPlayer
							.setOnCompletionListener(new OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer mp) {
									Log.e("结束了哈", "草，逗比");
									// On the natural end of playback the label shows the full
									// length again, and clearing isPlaying ends the countdown
									// thread.
									tv_showtime.setText(costFormat
											.format(soundTime) + "'");
									isPlaying = false;
									mediaPlayer.release();
									mediaPlayer = null;
									if (animationDrawable.isRunning()) {
										animationDrawable.stop();
										img_sound
												.setBackgroundResource(R.drawable.sound_1_4);
									}
								}
							});
					mediaPlayer.setDataSource(recordPath);
					mediaPlayer.prepare();
					mediaPlayer.start();
					animationDrawable.start();
					int duration = mediaPlayer.getDuration();
					Log.e("时长", "录音时长" + duration);
					isPlaying = true;
					// lastTime starts at soundTime and drops 0.1 every 100 ms. For example, 3.0 s
					// gives about 30 countdown messages, and the loop quits once the value falls
					// below zero.
					lastTime = soundTime;
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								while (isPlaying) {
									Thread.sleep(100);
									lastTime -= 0.1;
									Log.e("lastTime", lastTime + "");
									if (lastTime >= 0) {
										Message msg = Message.obtain();
										msg.what = 777;
										msg.obj = lastTime;
										handler.sendMessage(msg);
									} else {
										break;
									}
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}).start();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// Stopping by tap also clears isPlaying, which ends the countdown thread on its
				// next pass.
				if (animationDrawable.isRunning()) {
					animationDrawable.stop();
					img_sound.setBackgroundResource(R.drawable.sound_1_4);
				}
				isPlaying = false;
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} else {
			Toast.makeText(this, "请录音", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 确定发布按钮
	 */
	private void sure() {
		// Upload runs off the main thread. Each image is first compressed into velrinex<index>.jpg in
		// the image folder. The second loop rebuilds the same index-based names to collect the
		// files. For example, three images give velrinex0.jpg, velrinex1.jpg and velrinex2.jpg, plus the
		// recording file.
		pd = new ProgressDialog(this);
		pd.setMessage("努力加载中...");
		if (!pd.isShowing()) {
			pd.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				int i = 0;

				/**
				 * 先将压缩后的图片保存到本地，再上传
				 */
				for (i = 0; i < al_imgPath.size(); i++) {
					String fname = Environment.getExternalStorageDirectory()
							.getAbsolutePath()
							+ "/weitu/image/"
							+ "velrinex"
							+ i
							+ ".jpg";
					// Each image is scaled down and saved under its index; a failed save is only
					// logged, and the upload still goes ahead.
					Bitmap bitmap = ImageUtils.scaleBitmapSmall(al_imgPath.get(i));
					try {
						ImageUtils.saveBitmapToFile(bitmap, new File(fname));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// TreeMap orders the parameters by key. Each value is URL-encoded as UTF-8 except
				// poiId, which is sent as received.
				Map<String, String> params = new TreeMap<String, String>();
				try {
					params.put("zone",
							URLEncoder.encode(zone,
									"utf-8"));

					params.put("userId",
							URLEncoder.encode(userId,
									"utf-8"));
					params.put("poiId",
							poiId);
					params.put("address",
							URLEncoder.encode("XiaoMi",
									"utf-8"));
					params.put(
							"coordinate",
							URLEncoder.encode(lng + "," + lat,
									"utf-8"));
					params.put(
							"tag",
							URLEncoder.encode(mEt_tag.getText().toString()
									.trim(), "utf-8"));
					params.put("isopen",
							URLEncoder.encode(isopen,
									"utf-8"));
					params.put("tagName",
							URLEncoder.encode(tagName,
									"utf-8"));
					params.put("type",
							URLEncoder.encode(type,
									"utf-8"));
					params.put("city",
							URLEncoder.encode(city,
									"utf-8"));
					params.put("snippet",
							URLEncoder.encode(snippet,
									"utf-8"));
					// videoTime is the recorded length with one decimal; for example, 12.34
					// becomes "12.3".
					params.put(
							"videoTime",
							URLEncoder.encode(costFormat.format(soundTime),
									"utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Files are keyed by file name, so the velrinex images and the sound file each get
				// their own entry.
				Map<String, File> upfiles = new TreeMap<String, File>();
				File file = null;
				for (i = 0; i < al_imgPath.size(); i++) {
					String fname = Environment.getExternalStorageDirectory()
							.getAbsolutePath()
							+ "/weitu/image/"
							+ "velrinex"
							+ i
							+ ".jpg";
					file = new File(fname);
					upfiles.put(file.getName(), file);
				}
				File file_sound = new File(recordPath);
				upfiles.put(file_sound.getName(), file_sound);
				// A blocking network call, which is why this runs on the worker thread; the reply
				// text rides along with message 123.
				String reply = UpLoadData.uploadFile("topic.app", params,
						upfiles);
				// An empty reply counts as failure. In that case 124 dismisses the progress dialog
				// and says so, and the activity stays open.
				if (!"".equals(reply)) {
					// 发送成功取消对话框
					if (pd.isShowing()) {
						pd.dismiss();
					}
					Message msg = Message.obtain();
					msg.what = 123;
					msg.obj = reply;
					handler.sendMessage(msg);
					Log.e("访问的访问 ", reply + "");
				} else {
					handler.sendEmptyMessage(124);
				}
			}
		}).start();

	}

	/**
	 * Sets privacy with two explicit buttons, each updating the same icon, label and isopen value
	 * as the toggle in onClick.
	 */
	private void showDialog() {
		dialog = new Dialog(this);
		View dialog_view = getLayoutInflater().inflate(R.layout.layout_dialog,
				null);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(dialog_view);
		View btn_open = dialog_view.findViewById(R.id.btn_open);
		btn_open.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mImg_private.setImageResource(R.drawable.secret_no);
				tv_showprivete.setTextColor(getResources().getColor(
						R.color.maincolor));
				tv_showprivete.setText("公开");
				isopen = "公开";
				dialog.dismiss();
			}
		});
		View btn_private = dialog_view.findViewById(R.id.btn_private);
		btn_private.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mImg_private.setImageResource(R.drawable.secret_yes);
				tv_showprivete.setTextColor(getResources().getColor(
						R.color.maintextcolor));
				tv_showprivete.setText("私密");
				isopen = "私密";
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Only a delivery through onNewIntent triggers the merge, so the same extra is not added
		// again on every resume.
		if (isNewIntent) {
			final ArrayList<String> stringArrayListExtra = getIntent()
					.getStringArrayListExtra("imagePath");
			if (stringArrayListExtra != null) {
				al_imgPath.addAll(stringArrayListExtra);
				// Thumbnails are decoded off the main thread, and the hasFinish message then
				// refreshes the grid on the main thread.
				new Thread(new Runnable() {

					@Override
					public void run() {
						for (int i = 0; i < stringArrayListExtra.size(); i++) {
							try {
								al_bitmap.add(ImageUtils.getThumbnailBitmap(stringArrayListExtra
										.get(i)));
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						handler.sendEmptyMessage(hasFinish);
						// The flag is cleared only after decoding finishes, on the worker thread.
						isNewIntent = false;
					}
				}).start();
			} else {
				Log.e("onResume为空啦-----", "stringArrayListExtra");
			}
		}
		// 选择位置按钮图标
		if (!"".equals(tagName)) {
			img_place.setImageResource(R.drawable.place_full);
		} else {
			img_place.setImageResource(R.drawable.place_empty);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player is released here only while it is still playing; the reference is cleared
		// either way.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.release();
			}
			mediaPlayer = null;
		}
	}

	/**
	 * Builds the image grid from al_imgPath, plus one trailing add cell while fewer than eight
	 * images are chosen.
	 */
	class ImgAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// For example, 3 paths give 4 cells, and 8 paths give 8 cells with no add cell.
			return al_imgPath.size() < 8 ? al_imgPath.size() + 1 : al_imgPath
					.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.item_gv_img, null);
			ImageView img_show = (ImageView) view.findViewById(R.id.img_show);
			final ImageView btn_delete = (ImageView) view
					.findViewById(R.id.btn_delete);
			if (position >= al_imgPath.size()) {
				img_show.setImageResource(R.drawable.add_img_selector);
				btn_delete.setVisibility(View.GONE);
			} else {
				// The default drawable shows until ImageKjbUtils.showImg loads a 70 dp thumbnail
				// for this path.
				img_show.setImageResource(R.drawable.img_selectdefault);
				btn_delete.setVisibility(View.VISIBLE);
				ImageKjbUtils.showImg(kjb, img_show, al_imgPath.get(position),
						img_selectdefault, hm_img, CommonUtils.dp2px(
								RecordActivity.this, 70), CommonUtils.dp2px(
								RecordActivity.this, 70));

			}
			btn_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener holds this cell's position. Removing it shifts the later paths
					// down, and notifyDataSetChanged rebuilds the cells so the positions match
					// again.
					al_imgPath.remove(position);
					adapter.notifyDataSetChanged();
				}
			});
			return view;
		}
	}

	class ViewHolder {
		ImageView img_show;
		ImageView btn_delete;
	}

}
