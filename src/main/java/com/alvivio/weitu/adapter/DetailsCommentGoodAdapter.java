/*
 * Supplies the rows of a list of users who liked an item; each row shows the liker's avatar,
 * nickname, tag and a follow button. getView binds a reused ViewHolder row from the caller's list
 * and attaches a click handler that sends an xUtils GET request to follow or unfollow the liker.
 * On a recognised success reply, the handler restyles the button and writes the new flagAttention
 * back into the list item, so later binds draw the same state. Avatars load through one cached
 * BitmapUtils, and the URL stored as each image view's tag keeps a late bitmap off a reused row.
 * All requests share the single pDialog field.
 */
package com.alvivio.weitu.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alvivio.weitu.R;
import com.alvivio.weitu.customview.CircleImageView;
import com.alvivio.weitu.fastjontools.AttentionInfo;
import com.alvivio.weitu.fastjontools.DetailsCommentGoodInfo;
import com.alvivio.weitu.net.NetMethod;
import com.alvivio.weitu.utils.CommonUtils;

import java.util.List;

/**
 * 详情界面点赞的Adapter
 */
public class DetailsCommentGoodAdapter extends BaseAdapter {

	/**
	 * Id of the viewing user: sent as userId in follow requests and compared with each liker's
	 * dianzhanid to hide the button on the user's own row.
	 */
	private int userId;
	private Context context;
	/**
	 * Shared by every row's request: it is created in onStart and closed and nulled in onSuccess
	 * or onFailure.
	 */
	private ProgressDialog pDialog = null;
	/**
	 * Caller's list; the adapter reads rows from it and writes flagAttention back after a
	 * successful follow or unfollow.
	 */
	private List<DetailsCommentGoodInfo> listDetailsCommentGoodInfo;
	/**
	 * One loader for all avatars; usericon serves as both the loading and the failure image.
	 */
	private BitmapUtils bitmapUtils_usericon;

	public DetailsCommentGoodAdapter(Context context, int userId,
			List<DetailsCommentGoodInfo> listDetailsCommentGoodInfo) {
		this.context = context;
		this.userId = userId;
		this.listDetailsCommentGoodInfo = listDetailsCommentGoodInfo;
		bitmapUtils_usericon = new BitmapUtils(context, CommonUtils.imageBaseCache);
		bitmapUtils_usericon.configDefaultLoadingImage(R.drawable.usericon);
		bitmapUtils_usericon.configDefaultLoadFailedImage(R.drawable.usericon);
		bitmapUtils_usericon.configMemoryCacheEnabled(true);
		bitmapUtils_usericon.configDiskCacheEnabled(true);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows instead of throwing.
		return listDetailsCommentGoodInfo == null ? 0
				: listDetailsCommentGoodInfo.size();
	}

	@Override
	public Object getItem(int position) {
		// Item lookups through the adapter return nothing; getView reads the list directly by
		// position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and looks up child views only for a new row; reused rows get their views back
		// from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.details_comment_good_layout_item, null);
			holder = new ViewHolder();

			holder.good_user_icon = (CircleImageView) convertView
					.findViewById(R.id.good_user_icon);
			holder.good_tv_nickName = (TextView) convertView
					.findViewById(R.id.good_tv_nickName);
			holder.good_tv_tag = (TextView) convertView
					.findViewById(R.id.good_tv_tag);
			holder.good_attention_tv = (TextView) convertView
					.findViewById(R.id.good_attention_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Hides the follow button when the liker is the viewing user, and shows it on a reused row
		// that had it hidden.
		if (listDetailsCommentGoodInfo.get(position).getDianzhanid() == userId) {
			holder.good_attention_tv.setVisibility(View.GONE);
		} else {
			holder.good_attention_tv.setVisibility(View.VISIBLE);
		}
		// A new listener is set on each bind, so it captures this bind's position and holder.
		holder.good_attention_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a flag of 1 counts as already followed and leads to unfollow; 0 or any
				// other value sends a follow request.
				if (listDetailsCommentGoodInfo.get(position)
						.getFlagAttention() != 1) {
					setAttention("attention.app");
				} else {
					setAttention("deleteAttention.app");
				}
			}

			private void setAttention(final String url) {
				RequestParams params = new RequestParams();
				// userId is the viewer and byuserId is the liker, for both the follow and the
				// unfollow endpoint.
				params.addQueryStringParameter("userId",
						String.valueOf(userId));
				params.addQueryStringParameter(
						"byuserId",
						String.valueOf(listDetailsCommentGoodInfo.get(
								position).getDianzhanid()));

				HttpUtils http = new HttpUtils(5000);
				// An expiry of 0 keeps xUtils from answering a repeated toggle from its cached GET
				// response.
				http.configDefaultHttpCacheExpiry(0);
				http.send(HttpRequest.HttpMethod.GET, NetMethod.getUrl(url), params,
						new RequestCallBack<String>() {
							@Override
							public void onStart() {
								super.onStart();
								// A new dialog is made for each request and replaces whatever the
								// field held.
								pDialog = new ProgressDialog(context);
								pDialog.setMessage("努力加载中...");
								pDialog.show();
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								if (pDialog != null && pDialog.isShowing()) {
									pDialog.dismiss();
									pDialog = null;
								}

								// With a null result the dialog still closes, but the button, the
								// flag and the toasts are left alone.
								if (responseInfo.result != null) {
									AttentionInfo attentionInfo = JSON
											.parseObject(
													responseInfo.result,
													AttentionInfo.class);
									// The reply's detail text is read against the endpoint that
									// was called: for a follow, "关注成功" switches the button to the
									// followed style and sets the flag to 1, "已经关注" only shows a
									// toast, and any other text reports a parse failure.
									if (url.equals("attention.app")) {
										if (attentionInfo.getDetail()
												.equals("关注成功")) {
											holder.good_attention_tv
													.setText("已关注");
											holder.good_attention_tv
													.setTextColor(context
															.getResources()
															.getColor(
																	R.color.goodpressedcolor));
											holder.good_attention_tv
													.setBackgroundResource(R.drawable.good_attention_iv_shape_pressed);
											// Writing the flag into the data item lets the next
											// bind of this position restore the followed look and
											// makes the next click unfollow.
											listDetailsCommentGoodInfo
													.get(position)
													.setFlagAttention(1);
										} else if (attentionInfo
												.getDetail().equals("已经关注")) {
											Toast.makeText(context,
													"已经关注",
													Toast.LENGTH_SHORT)
													.show();
										} else {
											Toast.makeText(context,
													"数据解析失败",
													Toast.LENGTH_SHORT)
													.show();
										}
									} else if (url
											.equals("deleteAttention.app")) {
										// Mirrors the follow branch: "取消成功" restores the follow
										// style and sets the flag to 0, and "取消失败" only shows a
										// toast.
										if (attentionInfo.getDetail()
												.equals("取消成功")) {
											holder.good_attention_tv
													.setText("+关注");
											holder.good_attention_tv
													.setTextColor(context
															.getResources()
															.getColor(
																	R.color.maincolor));
											holder.good_attention_tv
													.setBackgroundResource(R.drawable.good_attention_iv_shape);
											listDetailsCommentGoodInfo
													.get(position)
													.setFlagAttention(0);
										} else if (attentionInfo
												.getDetail().equals("取消失败")) {
											Toast.makeText(context,
													"取消失败",
													Toast.LENGTH_SHORT)
													.show();
										} else {
											Toast.makeText(context,
													"数据解析失败",
													Toast.LENGTH_SHORT)
													.show();
										}
									} else {
										Toast.makeText(context, "错误的请求",
												Toast.LENGTH_SHORT).show();
									}
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// On failure the dialog closes and a toast shows; the button and
								// the flag keep their old state.
								if (pDialog != null && pDialog.isShowing()) {
									pDialog.dismiss();
									pDialog = null;
								}
								Toast.makeText(context, "请求失败",
										Toast.LENGTH_SHORT).show();
							}
						});
			}
		});

		// The tag is set to the same full URL before display, so onLoadCompleted can tell whether
		// this view still wants that image.
		holder.good_user_icon
				.setTag(NetMethod.baseNetAddress
						+ listDetailsCommentGoodInfo.get(position).getImg());
		bitmapUtils_usericon.display(
				holder.good_user_icon,
				NetMethod.baseNetAddress
						+ listDetailsCommentGoodInfo.get(position).getImg(),
				bitmapLoadCallBack_userIcon);

		holder.good_tv_nickName.setText(listDetailsCommentGoodInfo
				.get(position).getDianzhanName());
		holder.good_tv_tag.setText(listDetailsCommentGoodInfo.get(position)
				.getTag());

		// The style is reset from the flag on every bind, because a reused row still carries the
		// style of its previous position.
		if (listDetailsCommentGoodInfo.get(position).getFlagAttention() == 1) {
			holder.good_attention_tv.setText("已关注");
			holder.good_attention_tv.setTextColor(context.getResources()
					.getColor(R.color.goodpressedcolor));
			holder.good_attention_tv
					.setBackgroundResource(R.drawable.good_attention_iv_shape_pressed);
		} else {
			holder.good_attention_tv.setText("+关注");
			holder.good_attention_tv.setTextColor(context.getResources()
					.getColor(R.color.maincolor));
			holder.good_attention_tv
					.setBackgroundResource(R.drawable.good_attention_iv_shape);
		}

		return convertView;
	}

	class ViewHolder {
		CircleImageView good_user_icon;
		TextView good_tv_nickName;
		TextView good_tv_tag;
		TextView good_attention_tv;
	}

	/**
	 * One callback serves every row; the view's tag decides whether a finished bitmap is still
	 * wanted.
	 */
	BitmapLoadCallBack<ImageView> bitmapLoadCallBack_userIcon = new BitmapLoadCallBack<ImageView>() {

		@Override
		public void onLoadCompleted(ImageView container, String uri,
				Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
			// Drops a bitmap whose URL no longer matches the view's tag, as when the row was
			// reused for another liker during the load.
			if (uri.equals(container.getTag())) {
				container.setImageBitmap(bitmap);
			}
		}

		@Override
		public void onLoadFailed(ImageView container, String uri,
				Drawable drawable) {
			// A failed load always shows the default icon, without checking the tag.
			container.setImageResource(R.drawable.usericon);
		}
	};
}
