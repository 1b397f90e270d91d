/*
 * Shows one user's published voice items as a paged list fetched from myMediaPathList.app, and
 * lets the owner delete an item or switch it between public and private. onCreate decides whether
 * the viewed user is the signed-in one, builds the HTTP client and image loader, lays out the
 * views and loads page 1. Each pull-up requests the next page and appends it to al_info, the list
 * that MyRecordAdapter renders. currentPage, totalPage, al_info and the shared progress dialog are
 * read and written by the page callbacks, the pull listener and the row buttons alike. Tapping a
 * row opens DetailsActivity for that item's contentId.
 */
package com.alvivio.weitu.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.alvivio.weitu.R;
import com.alvivio.weitu.customview.CircleImageView;
import com.alvivio.weitu.fastjontools.CommonInfo_DetailReturnTotalPageData;
import com.alvivio.weitu.fastjontools.MyRecordNewInfo;
import com.alvivio.weitu.net.NetMethod;
import com.alvivio.weitu.utils.CommonUtils;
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

public class MyRecordActivity extends Activity implements OnClickListener {

	private MyRecordAdapter adapter;
	/**
	 * Map of soft-referenced bitmaps that is passed to every ImageKjbUtils call, for both the
	 * cover image and the avatar of each row.
	 */
	private HashMap<String, SoftReference<Bitmap>> hm_img = new HashMap<String, SoftReference<Bitmap>>();
	private WeiTuApp app;
	private KJBitmap kjb;
	/**
	 * Every item loaded so far, in page order; new pages are appended, a delete removes one entry,
	 * and the adapter reads rows straight from it by position.
	 */
	private ArrayList<MyRecordNewInfo> al_info = new ArrayList<MyRecordNewInfo>();
	private HttpUtils http;
	/**
	 * Both start at 1 and are overwritten by each successful page response; pull-up loads more
	 * only while currentPage is below totalPage.
	 */
	private int totalPage = 1;
	private int currentPage = 1;
	private String userId;
	/**
	 * Holds whichever progress dialog is showing at the moment, created by the first-page load or
	 * by a delete request, and set back to null when it is dismissed.
	 */
	private ProgressDialog pd;
	private PullToRefreshListView plv_myrecord;
	private TextView tv_message;
	/**
	 * Decides the title text, the empty-list message and whether the delete and visibility buttons
	 * are shown.
	 */
	private boolean isCurrentUser = true;
	private Drawable img_default;
	private Drawable img_default_user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null bundle means the activity is being recreated by the system, so it clears the
		// stack back to SplashActivity and finishes.
		if (savedInstanceState != null) {
			Intent intent = new Intent(this, SplashActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		this.userId = getIntent().getStringExtra("userId");
		this.app = (WeiTuApp) getApplication();
		// The intent extra and the app's id are compared as text: an extra of "42" matches a
		// WeiTuApp.userId of 42, and any other value views someone else's list.
		if (this.userId.equals(String.valueOf(WeiTuApp.userId))) {
			this.isCurrentUser = true;
		} else {
			this.isCurrentUser = false;
		}
		// initHttp runs before initView and initData because both use http and kjb.
		this.initHttp();
		this.img_default = this.getResources().getDrawable(
				R.drawable.dw_default);
		this.img_default_user = this.getResources().getDrawable(
				R.drawable.usericon);
		this.setContentView(R.layout.layout_myrecord);
		this.initView();
		this.initData(null, 1);
	}

	/**
	 * pageNo is the 1-based page to fetch. mRefreshedView is null for the first load and is the
	 * pulled list for later pages.
	 */
	private void initData(final PullToRefreshBase<ListView> mRefreshedView,
			final int pageNo) {
		// The query carries the viewed userId and pageNo; the response gives totalPage, a Return
		// code and a JSON array of items.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", String.valueOf(this.userId));
		params.addQueryStringParameter("pageNo", String.valueOf(pageNo));
		this.http.send(HttpMethod.GET, NetMethod.getUrl("myMediaPathList.app"),
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// Only the first page shows a blocking dialog; later pages rely on the
						// list's own pull indicator.
						if (pageNo == 1) {
							MyRecordActivity.this.pd = new ProgressDialog(
									MyRecordActivity.this);
							MyRecordActivity.this.pd.setMessage("努力加载中...");
							MyRecordActivity.this.pd.show();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (MyRecordActivity.this.pd != null
								&& MyRecordActivity.this.pd.isShowing()) {
							MyRecordActivity.this.pd.dismiss();
							MyRecordActivity.this.pd = null;
						}
						if (mRefreshedView != null) {
							mRefreshedView.onRefreshComplete();
						}
						if (responseInfo != null) {
							// currentPage and totalPage are updated before the Return code is
							// checked, so a response with a nonzero code still advances the page
							// counter.
							MyRecordActivity.this.currentPage = pageNo;
							CommonInfo_DetailReturnTotalPageData commonInfo_DetailReturnTotalPageData = JSON
									.parseObject(
											responseInfo.result,
											CommonInfo_DetailReturnTotalPageData.class);
							MyRecordActivity.this.totalPage = commonInfo_DetailReturnTotalPageData
									.getTotalPage();
							if (commonInfo_DetailReturnTotalPageData
									.getReturn() == 0) {
								// The data string is parsed as an array of MyRecordNewInfo and
								// appended, never replacing earlier pages.
								List<MyRecordNewInfo> list = JSON.parseArray(
										commonInfo_DetailReturnTotalPageData
												.getData(),
										MyRecordNewInfo.class);
								MyRecordActivity.this.al_info.addAll(list);
								// Only on the first page can the list be empty; then the message
								// replaces the list and names either the viewer or the other user
								// as the one with no posts.
								if (MyRecordActivity.this.currentPage == 1) {
									if (MyRecordActivity.this.al_info.size() <= 0) {
										MyRecordActivity.this.tv_message
												.setVisibility(View.VISIBLE);
										MyRecordActivity.this.plv_myrecord
												.setVisibility(View.GONE);
										if (MyRecordActivity.this.isCurrentUser) {
											MyRecordActivity.this.tv_message
													.setText("还未发布任何语音");
										} else {
											MyRecordActivity.this.tv_message
													.setText("Ta还未发布任何语音");
										}
									}
								} else {
									MyRecordActivity.this.tv_message
											.setVisibility(View.GONE);
									MyRecordActivity.this.plv_myrecord
											.setVisibility(View.VISIBLE);
								}
								MyRecordActivity.this.adapter
										.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (MyRecordActivity.this.pd != null
								&& MyRecordActivity.this.pd.isShowing()) {
							MyRecordActivity.this.pd.dismiss();
							MyRecordActivity.this.pd = null;
						}
						if (mRefreshedView != null) {
							mRefreshedView.onRefreshComplete();
						}
					}
				});
	}

	private void initHttp() {
		// The timeout is 5,000 ms, and a cache expiry of 0 keeps GET responses from being reused,
		// so each page request reaches the server.
		this.http = new HttpUtils(5 * 1000);
		this.http.configDefaultHttpCacheExpiry(0);
		// The static cache path is assigned before the BitmapConfig and KJBitmap are built, so it
		// is already set when they are created.
		BitmapConfig.CACHEPATH = "/weitu/kjbCache/";
		BitmapConfig config_kjb = new BitmapConfig();
		this.kjb = new KJBitmap(config_kjb);
	}

	private void initView() {
		this.tv_message = (TextView) this.findViewById(R.id.tv_message);
		View btn_back = this.findViewById(R.id.btn_back);
		TextView tv_title = (TextView) this.findViewById(R.id.tv_title);
		if (this.isCurrentUser) {
			tv_title.setText("我的语音");
		} else {
			tv_title.setText("Ta的语音");
		}
		btn_back.setOnClickListener(this);
		this.plv_myrecord = (PullToRefreshListView) this
				.findViewById(R.id.plv_myrecord);
		// PULL_FROM_END means only pulling up at the bottom triggers a load; the pull-down
		// callback below is left empty because that gesture is disabled.
		this.plv_myrecord.setMode(Mode.PULL_FROM_END);
		CommonUtils.setMyRefreshLabel(this.plv_myrecord);
		this.adapter = new MyRecordAdapter();
		this.plv_myrecord.setAdapter(this.adapter);
		this.plv_myrecord
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Example: with currentPage 2 and totalPage 3, page 3 is requested; at 3
						// of 3 no request is sent, the view is handed to GetDataTask and a "no
						// more" toast appears.
						if (MyRecordActivity.this.currentPage < MyRecordActivity.this.totalPage) {
							MyRecordActivity.this.initData(refreshView,
									MyRecordActivity.this.currentPage + 1);
						} else {
							new GetDataTask(refreshView)
									.execute();
							Toast.makeText(MyRecordActivity.this, "已经没有更多了...",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		this.plv_myrecord
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(MyRecordActivity.this,
								DetailsActivity.class);
						// The pull-to-refresh list adds a header row to the inner ListView, so
						// positions are one higher than al_info indexes: the first item arrives as
						// position 1 and reads al_info index 0.
						intent.putExtra("contentId",
								String.valueOf(
										MyRecordActivity.this.al_info.get(
												position - 1).getContentId()));
						MyRecordActivity.this.startActivity(intent);
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking needs onResume and onPause to be called in pairs for each
		// activity.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Renders al_info rows; getItem and getItemId are placeholders because every row reads its
	 * data straight from al_info by position.
	 */
	public class MyRecordAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return MyRecordActivity.this.al_info.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Views are inflated and looked up only when there is no recycled row; recycled rows
			// reuse the ViewHolder kept in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = MyRecordActivity.this.getLayoutInflater().inflate(
						R.layout.layout_myrecord_item_new, null);
				holder.img_usericon = (CircleImageView) convertView
						.findViewById(R.id.img_usericon);
				holder.tv_like = (TextView) convertView
						.findViewById(R.id.tv_like);
				holder.tv_visit = (TextView) convertView
						.findViewById(R.id.tv_visit);
				holder.tv_address = (TextView) convertView
						.findViewById(R.id.tv_address);
				holder.img_show = (ImageView) convertView
						.findViewById(R.id.img_show);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.img_show
						.getLayoutParams();
				// The cover image takes the full screen width at a 2:1 ratio, for example 1080
				// wide gives 540 high; recycled rows keep these layout params, so they are set
				// only on inflate.
				layoutParams.width = WeiTuApp.screenWidth;
				layoutParams.height = WeiTuApp.screenWidth / 2;
				holder.img_show.setLayoutParams(layoutParams);
				holder.tv_position = (TextView) convertView
						.findViewById(R.id.tv_position);
				holder.btn_delete = convertView.findViewById(R.id.btn_delete);
				holder.btn_isopen = convertView.findViewById(R.id.btn_isopen);
				holder.img_isopen = (ImageView) convertView
						.findViewById(R.id.img_isopen);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Visibility is reset on every bind because a recycled row may carry either state.
			if (MyRecordActivity.this.isCurrentUser) {
				holder.btn_delete.setVisibility(View.VISIBLE);
				holder.btn_isopen.setVisibility(View.VISIBLE);
			} else {
				holder.btn_delete.setVisibility(View.GONE);
				holder.btn_isopen.setVisibility(View.GONE);
			}
			// 图片背景区域
			holder.img_show.setTag(new StringBuilder(
					String.valueOf(NetMethod.baseNetAddress)).append(
					MyRecordActivity.this.al_info.get(position)
							.getContentImg()).toString());
			// The image tag holds the full URL, baseNetAddress plus the item's relative path, and
			// the loader shows the default drawable until the image is available.
			ImageKjbUtils.showImgOriginal(MyRecordActivity.this.kjb,
					holder.img_show, (String) holder.img_show.getTag(),
					MyRecordActivity.this.img_default,
					MyRecordActivity.this.hm_img);

			// 用户头像
			holder.img_usericon.setTag(new StringBuilder(
					String.valueOf(NetMethod.baseNetAddress)).append(
					MyRecordActivity.this.al_info.get(position).getUserImage())
					.toString());
			ImageKjbUtils.showImgOriginal(MyRecordActivity.this.kjb,
					holder.img_usericon, (String) holder.img_usericon.getTag(),
					MyRecordActivity.this.img_default_user,
					MyRecordActivity.this.hm_img);

			// Prefixing with an empty string turns the count into text; passing a bare int to
			// setText would be read as a resource id.
			holder.tv_like.setText(""
					+ MyRecordActivity.this.al_info.get(position).getDianzhanc());
			holder.tv_visit.setText(""
					+ MyRecordActivity.this.al_info.get(position).getView());
			holder.tv_position.setText(MyRecordActivity.this.al_info.get(
					position).getAddress());
			holder.tv_address.setText(MyRecordActivity.this.al_info.get(
					position).getTag());
			holder.tv_time.setText(MyRecordActivity.this.al_info.get(position)
					.getDate());
			// An isopen of 0 marks a private item and shows the secret_no icon; any other value
			// shows secret_yes.
			if (MyRecordActivity.this.al_info.get(position).getIsopen() == 0) {
				holder.img_isopen.setImageResource(R.drawable.secret_no);
			} else {
				holder.img_isopen.setImageResource(R.drawable.secret_yes);
			}
			// A new listener is attached on each bind, so the position it captures matches the
			// item currently shown in this row.
			holder.btn_delete.setOnClickListener(new OnClickListener() {

				private Dialog dialog;

				@Override
				public void onClick(View v) {
					// The delete request goes out only from the confirm button of this dialog;
					// cancel just closes it.
					this.dialog = new Dialog(MyRecordActivity.this);
					View dialog_view = MyRecordActivity.this.getLayoutInflater()
							.inflate(R.layout.bg_dialog_isdelete, null);
					this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					this.dialog.setContentView(dialog_view);
					View btn_sure = dialog_view.findViewById(R.id.btn_sure);
					btn_sure.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							RequestParams params = new RequestParams();
							params.addQueryStringParameter(
									"contentId",
									String.valueOf(
											MyRecordActivity.this.al_info.get(
													position).getContentId()));
							MyRecordActivity.this.http.send(HttpMethod.GET,
									NetMethod.getUrl("deleteContent.app"),
									params, new RequestCallBack<String>() {

										@Override
										public void onStart() {
											super.onStart();
											// This replaces whatever dialog pd held, and the
											// success and failure callbacks dismiss it and set the
											// field back to null.
											MyRecordActivity.this.pd = new ProgressDialog(
													MyRecordActivity.this);
											MyRecordActivity.this.pd.setMessage(MyRecordActivity.this.getResources().getString(R.string.loading));
											MyRecordActivity.this.pd.show();
										}

										@Override
										public void onSuccess(
												ResponseInfo<String> responseInfo) {
											if (MyRecordActivity.this.pd != null
													&& MyRecordActivity.this.pd
															.isShowing()) {
												MyRecordActivity.this.pd
														.dismiss();
												MyRecordActivity.this.pd = null;
											}
											// The row at the captured position is removed only
											// after the server reports success (Return 0); on
											// failure the list is left as it was.
											if (JSON.parseObject(responseInfo.result, CommonInfo_DetailReturnTotalPageData.class).getReturn() != 0) {
												Toast.makeText(MyRecordActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
												return;
											}
											// Removing shifts every later item down by one;
											// notifyDataSetChanged rebinds the rows so their
											// listeners capture the new positions.
											MyRecordActivity.this.al_info
													.remove(position);
											MyRecordActivity.this.adapter
													.notifyDataSetChanged();
											Toast.makeText(
													MyRecordActivity.this,
													"删除成功", Toast.LENGTH_SHORT)
													.show();
										}

										@Override
										public void onFailure(
												HttpException error, String msg) {
											if (MyRecordActivity.this.pd != null
													&& MyRecordActivity.this.pd
															.isShowing()) {
												MyRecordActivity.this.pd
														.dismiss();
												MyRecordActivity.this.pd = null;
											}
											Toast.makeText(
													MyRecordActivity.this,
													"删除失败", Toast.LENGTH_SHORT)
													.show();
										}
									});
						}
					});
					View btn_cancle = dialog_view.findViewById(R.id.btn_cancle);
					btn_cancle.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					this.dialog.show();
				}
			});
			holder.btn_isopen.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					RequestParams params = new RequestParams();
					// The request asks for the opposite of the current flag: an item with isopen 0
					// sends isopen=1, any other value sends 0.
					if (MyRecordActivity.this.al_info.get(position).getIsopen() == 0) { // 私密改为公开
						params.addQueryStringParameter("isopen", "1");
					} else {
						params.addQueryStringParameter("isopen", "0");
					}
					params.addQueryStringParameter("contentId",
							String.valueOf(MyRecordActivity.this.al_info.get(
									position).getContentId()));
					MyRecordActivity.this.http.send(HttpMethod.GET,
							NetMethod.getUrl("updateOpen.app"), params,
							new RequestCallBack<String>() {

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									// On success (Return 0) the local flag is flipped to match,
									// with no reload. A failed request leaves the local flag and
									// icon unchanged.
									if (JSON.parseObject(responseInfo.result, CommonInfo_DetailReturnTotalPageData.class).getReturn() != 0) {
										return;
									}
									if (MyRecordActivity.this.al_info.get(position)
											.getIsopen() == 0) { // 私密改为公开
										MyRecordActivity.this.al_info.get(position)
												.setIsopen(1);
									} else {
										MyRecordActivity.this.al_info.get(position)
												.setIsopen(0);
									}
									MyRecordActivity.this.adapter
											.notifyDataSetChanged();
								}

								// A transport failure is ignored, leaving the flag and icon as
								// they were, with no message to the user.
								@Override
								public void onFailure(HttpException error,
										String msg) {
								}
							});
				}
			});
			return convertView;
		}

		/**
		 * Caches the row's child views so getView does not repeat findViewById on recycled rows;
		 * the two buttons are plain Views because only their visibility and click listeners are
		 * used.
		 */
		class ViewHolder {
			CircleImageView img_usericon;
			TextView tv_like, tv_visit, tv_time;
			TextView tv_position;
			TextView tv_address;
			ImageView img_show;
			ImageView img_isopen;
			View btn_delete, btn_isopen;
		}
	}

}
