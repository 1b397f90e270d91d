/*
 * Works like DetailsAdapter, a header followed by comments, but is built only from a ready
 * DetailsInfo and uses the details_comment_activity_layout_item row layout. Position 0 returns the
 * caller's header view and position n binds comment n-1. Each row loads its avatar asynchronously,
 * and tapping the avatar opens UserHomeActivity when the commenter is someone else.
 */
package com.alvivio.weitu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import com.alvivio.weitu.detailsutils.DetailsInfo;
import com.alvivio.weitu.net.NetMethod;
import com.alvivio.weitu.utils.CommonUtils;
import com.alvivio.weitu.utils.WeiTuApp;

public class DetailsAdapter1 extends BaseAdapter {
	private Context context;// 上下文对象
	private View topView;// 头部信息
	private DetailsInfo detailsInfo;
	private WeiTuApp app;
	private BitmapUtils bitmapUtils_usericon;

	Bitmap bitmap = null;

	public DetailsAdapter1(Context context, View topView,
			DetailsInfo detailsInfo) {
		this.context = context;
		this.topView = topView;
		this.detailsInfo = detailsInfo;
		// Requires an Activity context; any other Context makes this cast fail.
		app = (WeiTuApp) ((Activity) context).getApplication();
		bitmapUtils_usericon = new BitmapUtils(context,
				CommonUtils.imageBaseCache);
		// The usericon drawable covers both the loading and the failed state of an avatar.
		bitmapUtils_usericon.configDefaultLoadingImage(R.drawable.usericon);
		bitmapUtils_usericon.configDefaultLoadFailedImage(R.drawable.usericon);
		bitmapUtils_usericon.configMemoryCacheEnabled(true);
		bitmapUtils_usericon.configDiskCacheEnabled(true);
	}

	@Override
	public int getCount() {
		// The comment count plus the header row, so the count is never below 1.
		return detailsInfo.getAl_PlInfo().size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Position 1 and the header both return 0, and position n returns n-1.
		return position == 0 ? 0 : position - 1;// 第一条数据， 用来存放头部布局
	}

	@Override
	public int getItemViewType(int position) {
		// Two view types keep the header from being recycled as a comment row.
		return position > 0 ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		if (position == 0) {// 返回头部对象
			view = getTopView(convertView);
		} else {
			// A new row is inflated on every call; convertView is not reused.
			view = LayoutInflater.from(context).inflate(
					R.layout.details_comment_activity_layout_item, null);
			TextView tv_discusscontent = (TextView) view
					.findViewById(R.id.tv_discusscontent);
			TextView tv_plUserName = (TextView) view
					.findViewById(R.id.tv_plUserName);
			ImageView img_discussIcon = (ImageView) view
					.findViewById(R.id.img_discussIcon);
			tv_plUserName.setText(detailsInfo.getAl_PlInfo()
					.get(position - 1).getPlUserName());
			// The tag is set to the expected URL before loading so the callback can compare
			// against it.
			img_discussIcon.setTag(NetMethod.baseNetAddress
					+ detailsInfo.getAl_PlInfo().get(position - 1)
							.getPlUserImg());
			bitmapUtils_usericon.display(
					img_discussIcon,
					NetMethod.baseNetAddress
							+ detailsInfo.getAl_PlInfo().get(position - 1)
									.getPlUserImg(),
					new BitmapLoadCallBack<ImageView>() {
						@Override
						public void onLoadCompleted(ImageView container,
								String uri, Bitmap bitmap,
								BitmapDisplayConfig config, BitmapLoadFrom from) {
							// The bitmap is applied only if the view still expects this URL.
							if (uri.equals(container.getTag())) {
								container.setImageBitmap(bitmap);
							}
						}

						@Override
						public void onLoadFailed(ImageView container,
								String uri, Drawable drawable) {

						}
					});

			tv_discusscontent.setText(CommonUtils.showExpressionNotColor(
					context,
					detailsInfo.getAl_PlInfo().get(position - 1).getPlcontent()));
			TextView tv_discussTime = (TextView) view
					.findViewById(R.id.tv_discussTime);
			tv_discussTime.setText(detailsInfo.getAl_PlInfo().get(position - 1)
					.getPlDate());
			img_discussIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Nothing happens when the commenter is the signed-in user.
					if (WeiTuApp.userId != detailsInfo.getAl_PlInfo()
							.get(position - 1).getPlUserId()) {
						Intent intent = new Intent(context,
								UserHomeActivity.class);
						intent.putExtra(
								"contentUserId",
								detailsInfo.getAl_PlInfo().get(position - 1)
										.getPlUserId());
						context.startActivity(intent);
					}
				}
			});

		}
		return view;
	}

	/**
	 * 获得顶部布局
	 */
	private View getTopView(View convertView) {
		// Always returns the same header instance, whatever convertView holds.
		return topView;
	}

	class ViewHolder {
		ImageView img_discussIcon;
		TextView tv_discusscontent;
		TextView tv_discussTime;
	}
}
