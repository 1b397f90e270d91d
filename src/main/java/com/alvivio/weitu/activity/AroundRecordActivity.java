/*
 * Shows a paged list of voice records near a location passed in as the "lat" and "lng" intent
 * extras, and plays a record's clip when its bubble is tapped. onCreate asks getMediaPath.app for
 * page 1, and onLoadMore asks for later pages; both append parsed Info rows to al_info, which
 * backs AroundAdapter. Paging depends on the shared currentPage, totalPage and isLoading fields. A
 * clip is played from a local contentId.aac file under the sound directory, and on first use it is
 * downloaded there through KJHttp. The single mPlayer field allows only one clip at a time.
 */
package com.alvivio.weitu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alvivio.weitu.R;
import com.alvivio.weitu.customview.XListView;
import com.alvivio.weitu.net.NetMethod;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * Acts as the back button's click listener and as the XListView listener, so its footer's
 * load-more pull reaches onLoadMore.
 */
public class AroundRecordActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener {
	private XListView mLv_recordinfo;
	private double lat; // 纬度
	private double lng; // 经度
	/**
	 * Starts at 1, so while currentPage is also 1, onLoadMore sends nothing until a server reply
	 * replaces this with the real page count.
	 */
	private int totalPage = 1;
	private ArrayList<Info> al_info = new ArrayList<Info>();
	private int currentPage = 1;
	private int pageSize = 10;
	/**
	 * Guards paging: onLoadMore sends no request while this is true, including while the first
	 * page is still loading.
	 */
	private boolean isLoading = false;
	private KJHttp kjh;
	/**
	 * Bubble width in pixels for a record with no duration; longer clips are widened from this
	 * base in getView.
	 */
	private int minWith = 100;
	private ProgressDialog pd;
	private DecimalFormat costFormat = new DecimalFormat("0.0");
	private AroundAdapter adapter;
	/**
	 * Non-null while a clip is prepared or playing; the next tap on any bubble releases it instead
	 * of starting another.
	 */
	private MediaPlayer mPlayer;
	// 录音文件目录
	private String sound = Environment.getExternalStoragePublicDirectory(
			"weitu/sound/").getAbsolutePath();
	// 动画
	private AnimationDrawable animationDrawable;

	/**
	 * Order matters: initView creates the adapter that the reply handler notifies, initData sets
	 * lat and lng before they go into the query, and initKjh must run before any bubble tap can
	 * download a clip.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_aroundrecordactivity);
		initView();
		initData();
		initKjh();
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(5000);
		HashMap<String, String> params = new HashMap<String, String>();
		// The server takes longitude as userx and latitude as usery.
		params.put("userx", String.valueOf(lng));
		params.put("usery", String.valueOf(lat));
		params.put("pageNo", String.valueOf(currentPage));
		params.put("pageSize", String.valueOf(pageSize));
		httpUtils.send(HttpRequest.HttpMethod.GET,
				NetMethod.hashMapChangeToUrlPath("getMediaPath.app", params),
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// Marks the first page as in flight so a load-more pull made meanwhile is
						// ignored.
						isLoading = true;
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(AroundRecordActivity.this, "获取数据失败",
								Toast.LENGTH_SHORT).show();
						// On failure the list stays empty, and currentPage and totalPage stay at
						// 1, so load-more sends nothing.
						isLoading = false;
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						isLoading = false;
						String result = info.result;
						Log.e("结果", "" + result);
						try {
							JSONObject jo = new JSONObject(result);
							// If totalPage or Data is absent or not parseable, the JSONException
							// catch below skips the whole page and only logs.
							totalPage = jo.getInt("totalPage");
							String data_str = jo.getString("Data");
							JSONArray ja = new JSONArray(data_str);
							// Each field is read in its own try, so a missing or mistyped field
							// becomes an empty string instead of dropping the record.
							if (ja.length() > 0) {
								for (int i = 0; i < ja.length(); i++) {
									JSONObject jo_one = ja.getJSONObject(i);
									Info info1 = new Info();
									try {
										info1.setUserName(jo_one.getString("username"));
									} catch (Exception e) {
										info1.setUserName("");
									}
									try {
										info1.setUserImg(jo_one.getString("Img"));
									} catch (Exception e) {
										info1.setUserImg("");
									}
									try {
										// contentId arrives as a number and is kept as text; it
										// names the cached .aac file and is passed to
										// DetailsActivity.
										info1.setContentId(String.valueOf(jo_one.getInt("contentId")));
									} catch (Exception e) {
										info1.setContentId("");
									}
									try {
										info1.setInfoDate(jo_one.getString("date"));
									} catch (Exception e) {
										info1.setInfoDate("");
									}
									try {
										info1.setMediaTime(jo_one.getString("mediaDate"));
									} catch (Exception e) {
										info1.setMediaTime("");
									}
									try {
										info1.setMediaPath(jo_one.getString("media"));
									} catch (Exception e) {
										info1.setMediaPath("");
									}
									
									al_info.add(info1);
								}
							}
							// Called after every append, even when Data is empty, so the list
							// redraws from al_info.
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							Log.e("进入异常了-------------------", "-----------------------------");
						}
					}
				});
	}

	/**
	 * KJHttp is used only for clip downloads; cacheTime 0 keeps it from serving a cached response.
	 */
	private void initKjh() {
		kjh = new KJHttp();
		HttpConfig config = new HttpConfig();
		config.timeOut = 5000;
		config.cacheTime = 0; // 不缓存
		kjh.setHttpConfig(config);
	}

	/**
	 * A missing extra gives 0.0, and that value is still sent as a coordinate.
	 */
	private void initData() {
		Intent getintent = getIntent();
		lat = getintent.getDoubleExtra("lat", 0.0);
		lng = getintent.getDoubleExtra("lng", 0.0);
	}

	private void initView() {
		View mBtn_back = findViewById(R.id.btn_back);
		mBtn_back.setOnClickListener(this);
		mLv_recordinfo = (XListView) findViewById(R.id.lv_recordinfo);
		// Only the footer's load-more is enabled, which is why onRefresh can stay empty.
		mLv_recordinfo.setPullRefreshEnable(false);
		mLv_recordinfo.setPullLoadEnable(true);
		adapter = new AroundAdapter();
		mLv_recordinfo.setAdapter(adapter);
		mLv_recordinfo.setXListViewListener(this);
		mLv_recordinfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> Parent, View view,
					int position, long id) {
				Intent intent = new Intent(AroundRecordActivity.this,
						DetailsActivity.class);
				// 列表带有头部视图，位置需减一
				intent.putExtra("contentId", al_info.get(position - 1).contentId);
				startActivity(intent);
			}
		});
	}

	/**
	 * Reads al_info directly by position; rows are appended only by the two reply handlers.
	 */
	class AroundAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return al_info.size();
		}

		/**
		 * Nothing here uses getItem or getItemId; the item click handler indexes al_info itself.
		 */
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
			final AroundViewHolder holder;
			// A recycled row reuses its holder from the tag; a new row is inflated and its views
			// are looked up once.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.aroundrecord_item, null);
				holder = new AroundViewHolder();
				holder.layout_record = convertView.findViewById(R.id.layout_record);
				holder.img_usericon = (ImageView) convertView.findViewById(R.id.img_usericon);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_mediatime = (TextView) convertView.findViewById(R.id.tv_mediatime);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.img_sound = (TextView) convertView.findViewById(R.id.img_sound);
				convertView.setTag(holder);
			}else {
				holder = (AroundViewHolder) convertView.getTag();
			}
			// Height is fixed at 46 pixels, and width grows with the clip duration in mediaTime.
			ViewGroup.LayoutParams layoutParams = holder.layout_record.getLayoutParams();
			layoutParams.height = 46;
			// Records with no duration keep the minimum width.
			if (al_info.get(position).getMediaTime() == null||"".equals(al_info.get(position).getMediaTime())) {
				layoutParams.width = minWith;
			}else {
				String costTime = al_info.get(position).getMediaTime();
				// mediaTime must be numeric text here. Worked example: "45" gives 45/90 = 0.5, and
				// the width is 100 + (int)(0.5*300) = 250; "90" gives 400.
				float ff = Float.parseFloat(costTime) / (15 * 6);
				layoutParams.width = minWith + (int)(ff * 300);
				Log.e("余数", "" + layoutParams.width);
			}
			holder.layout_record.setLayoutParams(layoutParams);
			// 设置监听
			holder.layout_record.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Any tap while a clip plays only stops it; the icon reset below acts on the
					// tapped row's holder.
					if (mPlayer != null) {
						mPlayer.release();
						mPlayer = null;
						if (animationDrawable != null) {
							if (animationDrawable.isRunning()) {
								animationDrawable.stop();
								holder.img_sound.setBackgroundResource(R.drawable.sound_1_4);
							}
						}
						
					}else {
						File file = new File(sound);
						if (!file.exists()) {
							// mkdir creates just the last directory of the path.
							file.mkdir();
						}
						// A clip already downloaded for this contentId is played straight from
						// storage.
						if (new File(sound + File.separator + al_info.get(position).getContentId() + ".aac").exists()) {
							mPlayer = new MediaPlayer();
							try {
								mPlayer.setDataSource(sound + File.separator + al_info.get(position).getContentId() + ".aac");
								mPlayer.prepare();
								mPlayer.start();
								holder.img_sound.setBackgroundResource(R.drawable.soundplaying);
								animationDrawable = (AnimationDrawable) holder.img_sound.getBackground();
								animationDrawable.start();
								// getDuration gives milliseconds and is only logged.
								int costTime = mPlayer.getDuration();
								Log.e("录音时长", "" + costTime);
								// Releasing and clearing mPlayer on completion makes the next tap start
								// playback rather than stop it.
								mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									
									@Override
									public void onCompletion(MediaPlayer mp) {
										mp.release();
										mPlayer = null;
										animationDrawable.stop();
										holder.img_sound.setBackgroundResource(R.drawable.sound_1_4);
									}
								});
							} catch (IOException e) {
								// Releasing on a failed prepare leaves mPlayer null, so the next
								// tap tries again.
								mPlayer.release();
								mPlayer = null;
							}
							
						}else {
							// The download writes to the same path the cache check looks for, so
							// later taps play locally.
							final File file_record = new File(sound + File.separator + al_info.get(position).getContentId() + ".aac");
							kjh.download(NetMethod.baseNetAddress + al_info.get(position).getMediaPath(), file_record, new HttpCallBack() {
								@Override
								public void onPreStart() {
									super.onPreStart();
									// The progress dialog is created here, and both result
									// callbacks dismiss it.
									pd = ViewInject.getprogress(AroundRecordActivity.this, "努力下载中...", true);
								}
								
								@Override
								public void onFailure(Throwable t, int errorNo,
										String strMsg) {
									super.onFailure(t, errorNo, strMsg);
									if (pd.isShowing()) {
										pd.dismiss();
									}
									Toast.makeText(AroundRecordActivity.this, "语音下载失败", Toast.LENGTH_SHORT).show();
								}
								
								@Override
								public void onSuccess(File t) {
									super.onSuccess(t);
									if (pd.isShowing()) {
										pd.dismiss();
									}
									// Starts playback the same way as the cached branch, once the
									// file is on disk.
									mPlayer = new MediaPlayer();
									try {
										mPlayer.setDataSource(sound + File.separator + al_info.get(position).getContentId() + ".aac");
										mPlayer.prepare();
										mPlayer.start();
										holder.img_sound.setBackgroundResource(R.drawable.soundplaying);
										animationDrawable = (AnimationDrawable) holder.img_sound.getBackground();
										animationDrawable.start();
										mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
											
											@Override
											public void onCompletion(MediaPlayer mp) {
												mp.release();
												mPlayer = null;
												animationDrawable.stop();
												holder.img_sound.setBackgroundResource(R.drawable.sound_1_4);
											}
										});
									} catch (IOException e) {
										mPlayer.release();
										mPlayer = null;
									}
								}
							});
						}
					}
				}
			});
			
			holder.tv_name.setText(al_info.get(position).getUserName());
			holder.tv_mediatime.setText(al_info.get(position).getMediaTime());
			holder.tv_time.setText(al_info.get(position).getInfoDate());
			KJBitmap kjb = KJBitmap.create();
			kjb.display(holder.img_usericon, NetMethod.baseNetAddress + al_info.get(position).userImg);
			return convertView;
		}

	}

	/**
	 * Only the back button is registered here; it closes the screen.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Caches one row's views; img_sound is a TextView whose background shows the still or animated
	 * sound icon.
	 */
	class AroundViewHolder{
		View layout_record;
		ImageView img_usericon;
		TextView tv_name;
		TextView tv_mediatime;
		TextView tv_time;
		TextView img_sound;
	}
	
	/**
	 * Left empty because pull-to-refresh is disabled in initView.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Example: with totalPage 3, pulls on pages 1 and 2 fetch pages 2 and 3, and a pull on
		// page 3 only closes the footer.
		if (currentPage < totalPage) {
			if (!isLoading) {
				isLoading = true;
				// Incremented before the request, so the parameters below ask for the next page. A
				// failed or unreadable reply puts it back, so the next load asks for the same page.
				currentPage += 1;
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.configTimeout(5000);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("userx", String.valueOf(lng));
				params.put("usery", String.valueOf(lat));
				params.put("pageNo", String.valueOf(currentPage));
				params.put("pageSize", String.valueOf(pageSize));
				httpUtils.send(HttpRequest.HttpMethod.GET,
						NetMethod.hashMapChangeToUrlPath("getMediaPath.app",
								params), new RequestCallBack<String>() {

							@Override
							public void onStart() {
								super.onStart();
								isLoading = true;
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// Closes the footer and rolls back the page number so a retry asks
								// for the same page.
								isLoading = false;
								currentPage -= 1;
								mLv_recordinfo.stopLoadMore();
								mLv_recordinfo.stopRefresh();
							}

							@Override
							public void onSuccess(ResponseInfo<String> info) {
								// The footer is closed before parsing, so it closes even when the
								// reply cannot be read.
								mLv_recordinfo.stopLoadMore();
								mLv_recordinfo.stopRefresh();
								isLoading = false;
								String result = info.result;
								try {
									JSONObject jo = new JSONObject(result);
									// As on the first page, a missing field is read as an empty
									// string, so the record is still listed.
									totalPage = jo.getInt("totalPage");
									String data_str = jo.getString("Data");
									JSONArray ja = new JSONArray(data_str);
									if (ja.length() > 0) {
										for (int i = 0; i < ja.length(); i++) {
											JSONObject jo_one = ja
													.getJSONObject(i);
											Info info1 = new Info();
											info1.setUserName(jo_one
													.optString("username"));
											// optString yields "" for absent keys and the number's
											// text for contentId, matching the cache file names
											// made from page 1.
											info1.setUserImg(jo_one.optString("Img"));
											info1.setContentId(jo_one
													.optString("contentId"));
											info1.setInfoDate(jo_one
													.optString("date"));
											info1.setMediaTime(jo_one
													.optString("mediaDate"));
											info1.setMediaPath(jo_one
													.optString("media"));
											al_info.add(info1);
										}
									}
									adapter.notifyDataSetChanged();
								} catch (JSONException e) {
									e.printStackTrace();
									// The page is rolled back when parsing fails, just as on a
									// network failure.
									currentPage -= 1;
								}
							}
						});
			} else {
				// A request is already running, so this pull only closes the footer.
				mLv_recordinfo.stopLoadMore();
				mLv_recordinfo.stopRefresh();
			}
		} else {
			// The last page is already loaded.
			mLv_recordinfo.stopLoadMore();
			mLv_recordinfo.stopRefresh();
		}
	}

	/**
	 * Holds one record as text fields; the reply handlers store "" for any field the server left
	 * out.
	 */
	class Info {
		private String userName;
		private String userImg;
		private String mediaTime;
		private String infoDate;
		private String mediaPath;
		private String contentId;

		public Info() {
			super();
		}

		public Info(String userName, String userImg, String mediaTime,
				String infoDate, String mediaPath, String contentId) {
			super();
			this.userName = userName;
			this.userImg = userImg;
			this.mediaTime = mediaTime;
			this.infoDate = infoDate;
			this.mediaPath = mediaPath;
			this.contentId = contentId;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getUserImg() {
			return userImg;
		}

		public void setUserImg(String userImg) {
			this.userImg = userImg;
		}

		public String getMediaTime() {
			return mediaTime;
		}

		public void setMediaTime(String mediaTime) {
			this.mediaTime = mediaTime;
		}

		public String getInfoDate() {
			return infoDate;
		}

		public void setInfoDate(String infoDate) {
			this.infoDate = infoDate;
		}

		public String getMediaPath() {
			return mediaPath;
		}

		public void setMediaPath(String mediaPath) {
			this.mediaPath = mediaPath;
		}

		public String getContentId() {
			return contentId;
		}

		public void setContentId(String contentId) {
			this.contentId = contentId;
		}

		@Override
		public String toString() {
			return "Info [userName=" + userName + ", userImg=" + userImg
					+ ", mediaTime=" + mediaTime + ", infoDate=" + infoDate
					+ ", mediaPath=" + mediaPath + ", contentId=" + contentId
					+ "]";
		}

	}
	
	/**
	 * Stops playback when the screen is left, so the next tap on return starts a clip instead of
	 * stopping one.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
			if (animationDrawable != null) {
				animationDrawable.stop();
			}
		}
	}
	
	/**
	 * Releases the player if it is still held when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
			if (animationDrawable != null) {
				animationDrawable.stop();
			}
		}
	}

}
