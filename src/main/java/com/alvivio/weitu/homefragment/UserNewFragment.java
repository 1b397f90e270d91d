/*
 * Shows the signed-in user's own profile page and routes its taps to other screens. onCreateView
 * builds the image loader and HTTP client, inflates the layout and fills it from static fields on
 * WeiTuApp. onResume then reloads the avatar and asks the server for fresh profile data. That data
 * is written both to the views and back into those static fields, so the next inflation starts
 * from the latest values. Every clickable view shares one onClick switch, which opens another
 * activity, the app market or a share dialog whose nested subclass supplies the share content for
 * each platform.
 */
package com.alvivio.weitu.homefragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.alvivio.weitu.activity.CollectionActivity;
import com.alvivio.weitu.activity.FansActivity;
import com.alvivio.weitu.activity.MyFavorite;
import com.alvivio.weitu.activity.MyRecordActivity;
import com.alvivio.weitu.activity.RebackActivity;
import com.alvivio.weitu.activity.SettingAboutActivity;
import com.alvivio.weitu.activity.SettingActivity;
import com.alvivio.weitu.activity.SettingUserActivity;
import com.alvivio.weitu.customview.CircleImageView;
import com.alvivio.weitu.fastjontools.CommonInfo;
import com.alvivio.weitu.fastjontools.MyPageInfo;
import com.alvivio.weitu.net.NetMethod;
import com.alvivio.weitu.utils.WeiTuApp;
import com.umeng.analytics.MobclickAgent;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.bitmap.BitmapConfig;

/**
 * Implements OnClickListener so that every tappable view in initView can point at this one
 * handler, which tells them apart by view id.
 */
public class UserNewFragment extends Fragment implements View.OnClickListener{
    private View view_user;

    private ImageView img_setting;
    private CircleImageView img_userIcon;
    private TextView tv_nickName;
    private ImageView img_sex;
    private TextView tv_position;
    private View layout_fans;
    private TextView tv_fansNum;
    private View layout_attention;
    private TextView tv_attentionNum;
    private View layout_record;
    private TextView tv_record;
    private TextView tv_good;
    private View layout_collection;
    private TextView tv_collection;

    /**
     * Both are created in initHttp during onCreateView and used in onResume, so they exist before
     * the first resume.
     */
    private KJBitmap kjb;
    private HttpUtils http;

    private Drawable dw_img;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        dw_img = getActivity().getResources().getDrawable(R.drawable.usericon);

        // Runs before the view is built and, more importantly, before onResume, which would fail
        // on a null kjb or http.
        initHttp();
        view_user = inflater.inflate(R.layout.layout_usernewfragment,null);
        initView(view_user);
        return view_user;
    }
    private void initHttp() {
        // CACHEPATH is a static field, so this path applies to every BitmapConfig in the process,
        // not just the one built below.
        BitmapConfig.CACHEPATH = "/weitu/kjbCache/";
        BitmapConfig config_kjb = new BitmapConfig();
        kjb = new KJBitmap(config_kjb);
        // Connection timeout of 5000 milliseconds.
        http = new HttpUtils(5000);
        // An expiry of 0 keeps cached GET responses from being reused, so each onResume gets
        // current numbers from the server.
        http.configDefaultHttpCacheExpiry(0);
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("UserNewFragment");
        // Shows the cached gender icon straight away; the network callback below may replace it
        // once the server answers.
        if(WeiTuApp.sex){
            img_sex.setImageResource(R.drawable.img_man_white);
        }else{
            img_sex.setImageResource(R.drawable.img_woman_white);
        }
        // The stored icon path is relative and is joined to the base address. The same default
        // drawable serves while loading and on error.
        kjb.displayLoadAndErrorBitmap(img_userIcon, NetMethod.baseNetAddress + WeiTuApp.userIcon, R.drawable.usericon, R.drawable.usericon);

        //发网络请求获取我的界面数据
        RequestParams rp = new RequestParams();
        // The numeric user id is sent as a string query parameter.
        rp.addQueryStringParameter("userId",String.valueOf(WeiTuApp.userId));
        // The callbacks touch the views directly, which relies on the library delivering them on
        // the main thread.
        http.send(HttpRequest.HttpMethod.GET, NetMethod.getUrl("mypage1.app"), rp, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("我的界面数据", "" +responseInfo.result);
                // The reply is parsed in two stages: first as a general wrapper, then its data
                // field, itself a JSON string, as page details.
                CommonInfo commontInfo = JSON.parseObject(responseInfo.result, CommonInfo.class);
                // A null or empty data field skips every update, so the views keep the cached
                // values set in initView.
                if(commontInfo.getData() != null && !"".equals(commontInfo.getData())){
                    MyPageInfo pageInfo = JSON.parseObject(commontInfo.getData(), MyPageInfo.class);
                    // Each fetched value is also kept on WeiTuApp, which is what initView reads
                    // the next time the view is inflated.
                    WeiTuApp.nicName = pageInfo.getRealname();
                    WeiTuApp.fans = pageInfo.getFensi();
                    WeiTuApp.attentionCount = pageInfo.getGuanzhu();
                    tv_fansNum.setText(String.valueOf(WeiTuApp.fans));
                    tv_attentionNum.setText(String.valueOf(WeiTuApp.attentionCount));
                    tv_nickName.setText(WeiTuApp.nicName);
                    tv_position.setText(pageInfo.getComeform());
                    WeiTuApp.comeFrom = pageInfo.getComeform();
                    Log.e("UserNe----pageInfo.getGender",""+pageInfo.getGender());
                    // Only a gender of exactly 1 counts as male; 0, 2 or any other value shows the
                    // female icon and stores false.
                    if(1 == pageInfo.getGender()){
                        Log.e("------------", "1");
                        img_sex.setImageResource(R.drawable.img_man_white);
                        WeiTuApp.sex = true;
                    }else{
                        Log.e("------------", "0");
                        img_sex.setImageResource(R.drawable.img_woman_white);
                        WeiTuApp.sex = false;
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Failure is only logged; the screen keeps showing the cached values and nothing
                // is retried until the next resume.
                Log.e("获取数据失败", "-----------");
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the onPageStart call in onResume, so the analytics page session covers
        // exactly the visible period.
        MobclickAgent.onPageEnd("UserNewFragment");
    }

    /**
     * Looks up every view and attaches the shared listener. It must run before onResume, which
     * writes to img_sex and the text views.
     */
    private void initView(View view) {
        img_setting = (ImageView)view.findViewById(R.id.img_setting);
        img_setting.setOnClickListener(this);

        img_userIcon = (CircleImageView) view.findViewById(R.id.img_userIcon);
        img_userIcon.setOnClickListener(this);

        tv_nickName = (TextView) view.findViewById(R.id.tv_nickName);

        img_sex = (ImageView) view.findViewById(R.id.img_sex);

        tv_position = (TextView) view.findViewById(R.id.tv_position);

        layout_fans = view.findViewById(R.id.layout_fans);
        layout_fans.setOnClickListener(this);
        tv_fansNum = (TextView) view.findViewById(R.id.tv_fansNum);

        layout_attention = view.findViewById(R.id.layout_attention);
        layout_attention.setOnClickListener(this);
        tv_attentionNum = (TextView) view.findViewById(R.id.tv_attentionNum);

        layout_record = view.findViewById(R.id.layout_record);
        layout_record.setOnClickListener(this);
        tv_record = (TextView) view.findViewById(R.id.tv_record);

        // Kept as a local because nothing outside this method touches the container again.
        View layout_good = view.findViewById(R.id.layout_good);
        layout_good.setOnClickListener(this);
        tv_good = (TextView) view.findViewById(R.id.tv_good);

        layout_collection = view.findViewById(R.id.layout_collection);
        layout_collection.setOnClickListener(this);
        tv_collection = (TextView) view.findViewById(R.id.tv_collection);

        // Fills the labels from the static cache: the last fetched values, or whatever WeiTuApp
        // starts with before any fetch has succeeded.
        tv_fansNum.setText(""+WeiTuApp.fans);
        tv_attentionNum.setText(""+WeiTuApp.attentionCount);
        tv_nickName.setText(WeiTuApp.nicName);
        if(WeiTuApp.sex){
            img_sex.setImageResource(R.drawable.img_man_white);
        }else{
            img_sex.setImageResource(R.drawable.img_woman_white);
        }
        tv_position.setText(WeiTuApp.comeFrom);

        View layout_advice = view.findViewById(R.id.layout_advice);
        layout_advice.setOnClickListener(this);
        View layout_pingfen = view.findViewById(R.id.layout_pingfen);
        layout_pingfen.setOnClickListener(this);
        View layout_about = view.findViewById(R.id.layout_about);
        layout_about.setOnClickListener(this);
        View layout_share = view.findViewById(R.id.layout_share);
        layout_share.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Each case matches an id that initView registered; a click from any other id falls
        // through and does nothing.
        switch (v.getId()){
            case R.id.img_setting:
                //我的设置
                MobclickAgent.onEvent(getActivity(),"set");
                Intent intent2 = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent2);
                break;
            case R.id.img_userIcon:

                //用户信息界面
                Intent intent3 = new Intent(getActivity(), SettingUserActivity.class);
                startActivity(intent3);

                break;
            case R.id.layout_fans:

                MobclickAgent.onEvent(getActivity(),"fans");
                //粉丝界面
                Intent intent5 = new Intent(getActivity(), FansActivity.class);
                // Fans and followed users share one activity, and this flag picks which list it
                // shows; the following case passes false.
                intent5.putExtra("isFans",true);
                // The fans and attention screens receive userId in its stored type, while the
                // record, favourite and collection screens below receive it as a String.
                intent5.putExtra("userId",WeiTuApp.userId);
                startActivity(intent5);
                break;
            case R.id.layout_attention:
                MobclickAgent.onEvent(getActivity(),"attention");
                //关注界面
                Intent intent6 = new Intent(getActivity(), FansActivity.class);
                intent6.putExtra("isFans",false);
                intent6.putExtra("userId",WeiTuApp.userId);
                startActivity(intent6);
                break;
            case R.id.layout_record:
                //拜访记录界面
                Intent intent7 = new Intent(getActivity(), MyRecordActivity.class);
                intent7.putExtra("userId",String.valueOf(WeiTuApp.userId));
                startActivity(intent7);
                break;
            case R.id.layout_good:
                //点赞界面
                Intent intent8 = new Intent(getActivity(), MyFavorite.class);
                intent8.putExtra("userId",String.valueOf(WeiTuApp.userId));
                startActivity(intent8);
                break;
            case R.id.layout_collection:
                //收藏界面
                Intent intent9 = new Intent(getActivity(), CollectionActivity.class);
                intent9.putExtra("userId",String.valueOf(WeiTuApp.userId));
                startActivity(intent9);
                break;
            case R.id.layout_pingfen:


                // The market scheme with the app's own package name opens this app's listing in
                // whatever store app handles it.
                Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
                // Opens the store in its own task rather than on top of this app's back stack.
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A device without a store app has nothing that handles the scheme.
                try {
                    startActivity(marketIntent);
                } catch (ActivityNotFoundException e) {
                    // Shows a short notice that no app market was found instead of crashing.
                    Toast.makeText(getActivity(), "未找到应用市场", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.layout_share:
                showShare();
                break;
            case R.id.layout_advice:
                Intent intent11 = new Intent(getActivity(), RebackActivity.class);
                startActivity(intent11);
                break;
            case R.id.layout_about:
                //关于界面
                MobclickAgent.onEvent(getActivity(),"about");
                Intent aboutActivity = new Intent(getActivity(), SettingAboutActivity.class);
                startActivity(aboutActivity);
                break;
        }
    }
    private void showShare() {
        // Builds a fresh dialog on every tap, passing the screen width stored on WeiTuApp to the
        // base dialog.
        ShareDialogOfDetails sdod = new ShareDialogOfDetails(getActivity(), WeiTuApp.screenWidth);
        sdod.showShareDialog();
    }
    /**
     * Overrides one builder per share target. Each returns a new ShareParams filled from the fixed
     * strings below, so every platform shares the same promotion of the app, not anything about
     * the current user.
     */
    private class ShareDialogOfDetails extends ShareDialog {
        /**
         * Two different images are used: the first for WeChat and QQ, the second only for Sina.
         */
        String shareUrlOfImage = "http://www.tourapp.example/app/u/cms/www/201503/31170336vp7c.png";
        String shareUrlOfImageShow = "http://www.tourapp.example/app/u/cms/www/fenxiangtubiao.png";
        String shareAddressAsTitle = "维途APP";
        String shareText = "使用【维途APP】，旅途中边走边听，向你诉说每个景点背后的故事。";
        String shareUrlOfSite = "http://www.tourapp.example/download.jspx";


        public ShareDialogOfDetails(Context context, int screenWidth) {
            super(context, screenWidth);
        }

        @Override
        public Platform.ShareParams initShareParamsOfWechatFriend () {
            Platform.ShareParams sp = new Platform.ShareParams();
            // Both WeChat builders set the same share type and the same image, title, text and
            // page link, so friends and the circle receive identical content.
            sp.setShareType(5);
            sp.setImageUrl(shareUrlOfImage);
            sp.setTitle(shareAddressAsTitle);
            sp.setText(shareText);
            sp.setUrl(shareUrlOfSite);
            return sp;
        }

        @Override
        public Platform.ShareParams initShareParamsOfWechatCircle () {
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setShareType(5);
            sp.setImageUrl(shareUrlOfImage);
            sp.setTitle(shareAddressAsTitle);
            sp.setText(shareText);
            sp.setUrl(shareUrlOfSite);
            return sp;
        }

        @Override
        public Platform.ShareParams initShareParamsOfSina () {
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setImageUrl(shareUrlOfImageShow);
            // Sina gets no title or link field; the download address is glued straight onto the
            // end of the text with no space, so it appears inline in the post.
            sp.setText(shareText+shareUrlOfSite);
            return sp;
        }

        @Override
        public Platform.ShareParams initShareParamsOfQQFriend () {
            Platform.ShareParams sp = new Platform.ShareParams();

            sp.setImageUrl(shareUrlOfImage);
            sp.setTitle(shareAddressAsTitle);
            // The QQ targets carry the link through setTitleUrl instead of setUrl, so the shared
            // title points to the download page.
            sp.setTitleUrl(shareUrlOfSite);
            sp.setText(shareText);
            return sp;
        }

        @Override
        public Platform.ShareParams initShareParamsOfQQZone () {
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setImageUrl(shareUrlOfImage);
            sp.setTitle(shareAddressAsTitle);
            sp.setTitleUrl(shareUrlOfSite);
            sp.setText(shareText);
            return sp;
        }
    }
}
