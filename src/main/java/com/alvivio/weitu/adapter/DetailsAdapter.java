/*
 * Feeds a detail page's comments to a ListView where position 0 is a header view supplied by the
 * caller and each later position n shows comment n-1. Comments come from a DetailsInfo that is
 * either passed in or parsed from the details JSON by the second constructor. Each comment row is
 * inflated fresh and its avatar loads asynchronously through a BitmapUtils with memory and disk
 * caching. Tapping an avatar opens UserHomeActivity for that commenter unless it is the signed-in
 * user.
 */
package com.alvivio.weitu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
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
import com.alvivio.weitu.detailsutils.DetailsUtils;
import com.alvivio.weitu.net.NetMethod;
import com.alvivio.weitu.utils.CommonUtils;
import com.alvivio.weitu.utils.WeiTuApp;

public class DetailsAdapter extends BaseAdapter {
    private Context context;// 上下文对象
    private View topView;// 头部信息
    /**
     * Source of the comment rows; getCount and getView index its comment list offset by one.
     */
    private DetailsInfo detailsInfo;
    private WeiTuApp app;
    private BitmapUtils bitmapUtils_usericon;
    /**
     * Raw JSON, stored only by the String constructor and null otherwise.
     */
    private String json;

    Bitmap bitmap = null;

    public DetailsAdapter(Context context, View topView, DetailsInfo detailsInfo) {
        this.context = context;
        this.topView = topView;
        this.detailsInfo = detailsInfo;
        Log.e("DetailsAdapter", "进入到构造方法里面了， 哈哈");
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        app = (WeiTuApp) ((Activity) context).getApplication();
        // Avatars are cached in memory and on disk under the common image cache, with the usericon
        // drawable shown while loading and on failure.
        bitmapUtils_usericon = new BitmapUtils(context, CommonUtils.imageBaseCache);
        bitmapUtils_usericon.configDefaultLoadingImage(R.drawable.usericon);
        bitmapUtils_usericon.configDefaultLoadFailedImage(R.drawable.usericon);
        bitmapUtils_usericon.configMemoryCacheEnabled(true);
        bitmapUtils_usericon.configDiskCacheEnabled(true);
    }

    public DetailsAdapter(Context context, View topView, String json) {
        // The details JSON is parsed here, and the rest is set up as by the other constructor.
        this(context, topView, DetailsUtils.analysisDetailsJson(json));
        this.json = json;
    }

    @Override
    public int getCount() {
        // The extra slot is the header, so an empty comment list still gives a count of 1.
        return detailsInfo.getAl_PlInfo().size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The header and the first comment both map to id 0; e.g. position 3 gives 2.
        return position == 0 ? 0 : position - 1;// 第一条数据， 用来存放头部布局
    }

    @Override
    public int getItemViewType(int position) {
        // The header is type 1 and comments are type 0; with getViewTypeCount returning 2, the
        // ListView keeps their recycled views apart.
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
            // convertView is ignored for comment rows, so each call inflates a new row.
            view = LayoutInflater.from(context).inflate(
                    R.layout.details_discuss_item, null);
            TextView tv_discusscontent = (TextView) view
                    .findViewById(R.id.tv_discusscontent);
            TextView tv_plUserName = (TextView) view
                    .findViewById(R.id.tv_plUserName);
            ImageView img_discussIcon = (ImageView) view
                    .findViewById(R.id.img_discussIcon);
            tv_plUserName.setText(detailsInfo.getAl_PlInfo()
                    .get(position - 1).getPlUserName());
            // The tag records which URL this view expects, for the check in the load callback
            // below.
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
                                                    String uri, Bitmap bitmap, BitmapDisplayConfig config,
                                                    BitmapLoadFrom from) {
                            // The bitmap is set only if the view's tag still names the loaded URL,
                            // so a late reply never shows the wrong avatar.
                            if (uri.equals(container.getTag())) {
                                container.setImageBitmap(bitmap);
                            }
                        }

                        @Override
                        public void onLoadFailed(ImageView container,
                                                 String uri, Drawable drawable) {

                        }
                    });
            // CommonUtils.showExpressionNotColor converts the comment text before it is shown.
            tv_discusscontent.setText(CommonUtils.showExpressionNotColor(context,
                    detailsInfo.getAl_PlInfo().get(position - 1)
                            .getPlcontent()));
            TextView tv_discussTime = (TextView) view
                    .findViewById(R.id.tv_discussTime);
            tv_discussTime.setText(detailsInfo.getAl_PlInfo()
                    .get(position - 1).getPlDate());
            img_discussIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Compares the static WeiTuApp.userId with the commenter's id; tapping your
                    // own avatar does nothing.
                    if (WeiTuApp.userId != detailsInfo.getAl_PlInfo()
                            .get(position - 1).getPlUserId()) {
                        Intent intent = new Intent(context,
                                UserHomeActivity.class);
                        // Only the id is passed, so UserHomeActivity gets a null contentUserName
                        // from this adapter.
                        intent.putExtra(
                                "contentUserId",
                                detailsInfo.getAl_PlInfo()
                                        .get(position - 1).getPlUserId());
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
        // convertView is ignored, and the same header instance is returned every time.
        return topView;
    }

    class ViewHolder {
        ImageView img_discussIcon;
        TextView tv_discusscontent;
        TextView tv_discussTime;
    }
}
