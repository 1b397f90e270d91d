/*
 * Feeds a flat list of comment entries to a ListView, one row per entry and no header. Each row
 * shows the commenter's name, the converted comment text, the date and an avatar loaded
 * asynchronously with memory and disk caching. Tapping the avatar opens UserHomeActivity with the
 * commenter's id and name unless it is the signed-in user. An ImageGetter field turns a numeric
 * source string into a drawable resource with 20 dp bounds.
 */
package com.alvivio.weitu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.alvivio.weitu.R;
import com.alvivio.weitu.activity.UserHomeActivity;
import com.alvivio.weitu.fastjontools.DetailsCommentCommentInfo;
import com.alvivio.weitu.net.NetMethod;
import com.alvivio.weitu.utils.CommonUtils;
import com.alvivio.weitu.utils.WeiTuApp;

import java.util.ArrayList;

public class DetailsCommentAdapter extends BaseAdapter {

	private Context context = null;
	/**
	 * May be null, in which case getCount reports 0 and getView is never asked for a row.
	 */
	private ArrayList<DetailsCommentCommentInfo> list = null;
	private Bitmap bitmap = null;
	private WeiTuApp app = null;
	private BitmapUtils bitmapUtils_usericon = null;

	public DetailsCommentAdapter(Context context,
			ArrayList<DetailsCommentCommentInfo> list) {
		this.context = context;
		this.list = list;
		// The context must be an Activity for this cast to succeed.
		app = (WeiTuApp) ((Activity) context).getApplication();
		bitmapUtils_usericon = new BitmapUtils(context,
				CommonUtils.imageBaseCache);
		bitmapUtils_usericon.configDefaultLoadingImage(R.drawable.usericon);
		bitmapUtils_usericon.configDefaultLoadFailedImage(R.drawable.usericon);
		bitmapUtils_usericon.configMemoryCacheEnabled(true);
		bitmapUtils_usericon.configDiskCacheEnabled(true);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are the list positions, e.g. row 2 has id 2.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call instead of reusing convertView.
		View view = LayoutInflater.from(context).inflate(
				R.layout.details_comment_activity_layout_item, null);
		TextView tv_discusscontent = (TextView) view
				.findViewById(R.id.tv_discusscontent);
		TextView tv_plUserName = (TextView) view
				.findViewById(R.id.tv_plUserName);
		ImageView img_discussIcon = (ImageView) view
				.findViewById(R.id.img_discussIcon);
		tv_plUserName.setText(list.get(position).getUsername());
		// The tag names the expected avatar URL for the check in onLoadCompleted.
		img_discussIcon.setTag(NetMethod.baseNetAddress
				+ list.get(position).getUserImg());
		bitmapUtils_usericon.display(img_discussIcon,
				NetMethod.baseNetAddress + list.get(position).getUserImg(),
				new BitmapLoadCallBack<ImageView>() {
					@Override
					public void onLoadCompleted(ImageView container,
							String uri, Bitmap bitmap,
							BitmapDisplayConfig config, BitmapLoadFrom from) {
						// The bitmap is applied only when the tag still matches the loaded URI.
						if (uri.equals(container.getTag())) {
							container.setImageBitmap(bitmap);
						}
					}

					@Override
					public void onLoadFailed(ImageView container, String uri,
							Drawable drawable) {

					}
				});

		// CommonUtils converts the comment text into a SpannableString before it is set.
		SpannableString ss = CommonUtils.showExpressionNotColor(context, list
				.get(position).getPlcontent());
		tv_discusscontent.setText(ss);
		TextView tv_discussTime = (TextView) view
				.findViewById(R.id.tv_discussTime);
		tv_discussTime.setText(list.get(position).getDate());
		img_discussIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the signed-in user's own avatar does nothing.
				if (WeiTuApp.userId != list.get(position).getUserId()) {
					Intent intent = new Intent(context, UserHomeActivity.class);
					// Unlike the DetailsAdapter classes, this also passes the name, which
					// UserHomeActivity reads as contentUserName.
					intent.putExtra("contentUserName", list.get(position)
							.getUsername());
					intent.putExtra("contentUserId", list.get(position)
							.getUserId());
					context.startActivity(intent);
				}
			}
		});
		return view;
	}

	// 定制文本转图片
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			// The source must be a decimal resource id; any other text throws
			// NumberFormatException.
			int id = Integer.parseInt(source);
			// 根据id从资源文件中获取图片对象
			Drawable d = context.getResources().getDrawable(id);
			// Every image gets the same 20 dp bounds from CommonUtils.dp2px, whatever its own
			// size.
			d.setBounds(0, 0, CommonUtils.dp2px(context, 20),
					CommonUtils.dp2px(context, 20));
			return d;
		}
	};

	class ViewHolder {
		ImageView img_discussIcon;
		TextView tv_discusscontent;
		TextView tv_discussTime;
	}
}
