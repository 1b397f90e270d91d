/*
 * Supplies the rows of a list of content records; each row shows a wide content image, the
 * uploader's avatar, like and view counts, address, tag, date and an open-state icon. Images go
 * through ImageKjbUtils with the KJBitmap and soft-reference bitmap map supplied by the caller,
 * using the URL that was just stored as the view's tag. When the list belongs to the current user,
 * the delete and open-state buttons show. Delete opens a confirm dialog, and on confirm a
 * deleteContent.app request goes out through the caller's HttpUtils. On success the record is
 * removed from the caller's list and the rows are redrawn.
 */
package com.alvivio.weitu.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alvivio.weitu.R;
import com.alvivio.weitu.customview.CircleImageView;
import com.alvivio.weitu.fastjontools.MyRecordNewInfo;
import com.alvivio.weitu.net.NetMethod;
import com.velrinex.imagetools.ImageKjbUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.kymjs.kjframe.KJBitmap;

/**
 * 我的足迹界面Adapter
 */
public class MyRecordAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Map of URL to soft-referenced bitmap, owned by the caller and passed to every image load.
	 */
	private HashMap<String, SoftReference<Bitmap>> hm_img;
	private KJBitmap kjb;
	private HttpUtils http;
	/**
	 * Caller's list, read for each row; a successful delete removes entries from it, so the caller
	 * sees the change.
	 */
	private ArrayList<MyRecordNewInfo> al_info;
	/**
	 * Chooses whether the delete and open-state buttons are shown on every row.
	 */
	private boolean isCurrentUser = false;
	private Drawable img_default;
	private Drawable img_default_user;
	/**
	 * Screen width in pixels, used to size the content image.
	 */
	private int screenWidth;

	public MyRecordAdapter(Context context,
			HashMap<String, SoftReference<Bitmap>> hm_img, KJBitmap kjb,
			HttpUtils http, ArrayList<MyRecordNewInfo> al_info,
			boolean isCurrentUser, int screenWidth, Drawable img_default,
			Drawable img_default_user) {
		super();
		this.context = context;
		this.hm_img = hm_img;
		this.kjb = kjb;
		this.http = http;
		this.al_info = al_info;
		this.isCurrentUser = isCurrentUser;
		this.screenWidth = screenWidth;
		this.img_default = img_default;
		this.img_default_user = img_default_user;
	}

	@Override
	public int getCount() {
		// No null check here, so al_info must be non-null.
		return al_info.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_myrecord_item_new, null);
			holder.img_usericon = (CircleImageView) convertView
					.findViewById(R.id.img_usericon);
			holder.tv_like = (TextView) convertView.findViewById(R.id.tv_like);
			holder.tv_visit = (TextView) convertView
					.findViewById(R.id.tv_visit);
			holder.tv_address = (TextView) convertView
					.findViewById(R.id.tv_address);
			holder.img_show = (ImageView) convertView
					.findViewById(R.id.img_show);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.img_show
					.getLayoutParams();
			// Sized once per inflated row: full screen width and half as tall, so 1080 px wide
			// gives a 1080 × 540 image; reused rows keep this size.
			layoutParams.width = screenWidth;
			layoutParams.height = screenWidth / 2;
			holder.img_show.setLayoutParams(layoutParams);
			holder.tv_position = (TextView) convertView
					.findViewById(R.id.tv_position);
			holder.btn_delete = convertView.findViewById(R.id.btn_delete);
			holder.btn_isopen = convertView.findViewById(R.id.btn_isopen);
			holder.img_isopen = (ImageView) convertView
					.findViewById(R.id.img_isopen);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Visibility is set on every bind, so reused rows match the current flag.
		if (isCurrentUser) {
			holder.btn_delete.setVisibility(View.VISIBLE);
			holder.btn_isopen.setVisibility(View.VISIBLE);
		} else {
			holder.btn_delete.setVisibility(View.GONE);
			holder.btn_isopen.setVisibility(View.GONE);
		}
		// The full URL is stored as the tag and then read back as the URL to load.
		holder.img_show.setTag(NetMethod.baseNetAddress
				+ al_info.get(position).getContentImg());
		ImageKjbUtils.showImgOriginal(kjb, holder.img_show,
				(String) holder.img_show.getTag(), img_default, hm_img);
		holder.img_usericon.setTag(NetMethod.baseNetAddress
				+ al_info.get(position).getUserImage());
		ImageKjbUtils.showImgOriginal(kjb, holder.img_usericon,
				(String) holder.img_usericon.getTag(), img_default_user, hm_img);
		holder.tv_like.setText(al_info.get(position).getDianzhanc() + "");
		holder.tv_visit.setText(al_info.get(position).getView() + "");
		// tv_position shows the address and tv_address shows the tag, as mapped here.
		holder.tv_position.setText(al_info.get(position).getAddress());
		holder.tv_address.setText(al_info.get(position).getTag());
		holder.tv_time.setText(al_info.get(position).getDate());
		// An isopen of 0 shows secret_no; any other value shows secret_yes.
		if (al_info.get(position).getIsopen() == 0) {
			holder.img_isopen.setImageResource(R.drawable.secret_no);
		} else {
			holder.img_isopen.setImageResource(R.drawable.secret_yes);
		}
		holder.btn_delete.setOnClickListener(new View.OnClickListener() {
			// Held in a field so the confirm and cancel listeners can dismiss the same dialog.
			private Dialog dialog;

			@Override
			public void onClick(View v) {
				dialog = new Dialog(context);
				View dialog_view = LayoutInflater.from(context).inflate(
						R.layout.bg_dialog_isdelete, null);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(dialog_view);
				View btn_sure = dialog_view.findViewById(R.id.btn_sure);
				btn_sure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog closes before the request is sent; a failed request leaves
						// the list and rows unchanged.
						dialog.dismiss();
						RequestParams params = new RequestParams();
						// The contentId is read when confirm is pressed, using the position
						// captured at bind time.
						params.addQueryStringParameter("contentId", String
								.valueOf(al_info.get(position).getContentId()));
						http.send(HttpRequest.HttpMethod.GET,
								NetMethod.getUrl("deleteContent.app"), params,
								new RequestCallBack<String>() {

									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {
										// Removes the entry by position from the caller's list and
										// redraws the rows, so each row's position is current again.
										al_info.remove(position);
										notifyDataSetChanged();
									}

									@Override
									public void onFailure(HttpException error,
											String msg) {

									}
								});
					}
				});
				// Cancel only closes the dialog; nothing is sent.
				View btn_cancle = dialog_view.findViewById(R.id.btn_cancle);
				btn_cancle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
		return convertView;
	}

	class ViewHolder {
		CircleImageView img_usericon;
		TextView tv_like;
		TextView tv_visit;
		TextView tv_address;
		ImageView img_show;
		TextView tv_position;
		View btn_delete;
		View btn_isopen;
		ImageView img_isopen;
		TextView tv_time;
	}
}
