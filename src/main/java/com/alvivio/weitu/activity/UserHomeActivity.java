/*
 * Shows another user's profile page. onCreate reads the target user id from the launching intent,
 * builds the HTTP and image clients, inflates the layout and caches its views, then sends one GET
 * request; the success callback fills in the nickname, origin, gender icon, fan and follow counts
 * and avatar. The views are held in fields because the callback writes them after onCreate
 * returns, so initView must run before the request is sent. Taps on the count rows open list
 * screens for the same user id, passing it as a String or an int depending on the target screen.
 */
package com.alvivio.weitu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alvivio.weitu.R;
import com.alvivio.weitu.customview.CircleImageView;
import com.alvivio.weitu.fastjontools.CommonInfo;
import com.alvivio.weitu.fastjontools.MyPageInfo;
import com.alvivio.weitu.net.NetMethod;
import com.umeng.analytics.MobclickAgent;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.bitmap.BitmapConfig;

/**
 * 用户主页
 */

public class UserHomeActivity extends Activity implements View.OnClickListener {
    /**
     * Bound once in initView and later written by the request callback, like the other widget
     * fields below.
     */
    private TextView tv_nickName;// 昵称
    private CircleImageView img_userIcon;// 用户图标
    private TextView tv_position;// 你来自
    private TextView tv_fansNum;// 多少粉丝
    private TextView tv_attentionNum;// 多少关注
    private TextView tv_record;// 多少记录
    private TextView tv_good;// 多少赞
    private TextView tv_collection;// 多少收藏
    private ImageView img_sex;// 用户性别
    private HttpUtils http;
    private KJBitmap kjb;
    private View layout_fans;// 我的粉丝
    private View layout_attention;// 我的关注
    private View layout_record;// 我的记录
    private View layout_collection;// 我的收藏

    /**
     * Id of the profile being shown, or 0 when the intent has no "contentUserId" extra; it is sent
     * unchanged in the request and in every click intent.
     */
    private int contentUserId;
    /**
     * Only logged here; DetailsAdapter starts this screen without this extra, so it can be null.
     */
    private String contentUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 判断内存是否被释放
        if (savedInstanceState != null) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        // Must come before http.send below, which uses the client created here.
        initHttp();
        Intent intent_get = getIntent();
        contentUserId = intent_get.getIntExtra("contentUserId", 0);
        contentUserName = intent_get.getStringExtra("contentUserName");
        Log.e("contentUserName", "" + contentUserName);
        // The inflated root is kept so initView can look up its children directly.
        View view_user = getLayoutInflater().inflate(R.layout.layout_userhomeactivityr, null);
        setContentView(view_user);
        initView(view_user);

        RequestParams params = new RequestParams();
        // The id travels as a query parameter, e.g. id 42 adds userId=42 to the mypage1.app URL.
        params.addQueryStringParameter("userId", String.valueOf(contentUserId));
        http.send(HttpRequest.HttpMethod.GET, NetMethod.getUrl("mypage1.app"), params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The reply is parsed in two steps: first the envelope, whose data field is itself
                // a JSON string, then that string as the profile.
                CommonInfo commontInfo = JSON.parseObject(responseInfo.result, CommonInfo.class);
                // Missing or empty data leaves every view at its layout default.
                if (commontInfo.getData() != null && !"".equals(commontInfo.getData())) {
                    MyPageInfo pageInfo = JSON.parseObject(commontInfo.getData(), MyPageInfo.class);
                    tv_fansNum.setText(String.valueOf(pageInfo.getFensi()));
                    tv_attentionNum.setText(String.valueOf(pageInfo.getGuanzhu()));
                    tv_position.setText(pageInfo.getComeform());
                    // Gender 1 selects the male icon; any other value, including 0, shows the
                    // female icon.
                    if (1 == pageInfo.getGender()) {
                        img_sex.setImageResource(R.drawable.img_man_white);
                    } else {
                        img_sex.setImageResource(R.drawable.img_woman_white);
                    }
                    tv_nickName.setText(pageInfo.getRealname());
                    // The server sends a relative image path, which is joined to the base address
                    // before loading.
                    kjb.display(img_userIcon, NetMethod.baseNetAddress + pageInfo.getUserImage());
                }
            }

            // Failures are ignored, so the page keeps its layout defaults and shows no message.
            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    /**
     * 初始化网络部分
     */
    private void initHttp() {
        // CACHEPATH is static, so assigning it here changes it for the whole process, and it is
        // set before the config is built.
        BitmapConfig.CACHEPATH = "/weitu/kjbCache/";
        BitmapConfig config_kjb = new BitmapConfig();
        kjb = new KJBitmap(config_kjb);
        // The constructor argument is a 5000 ms request timeout.
        http = new HttpUtils(5000);
        // A cache expiry of 0 keeps GET replies from being served from cache, so each visit
        // fetches the profile again.
        http.configDefaultHttpCacheExpiry(0);
    }

    /**
     * 初始化控件
     */
    private void initView(View view) {
        // Each clickable row registers this activity as its listener, and onClick tells them apart
        // by view id.
        View btn_back = view.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        img_userIcon = (CircleImageView) view.findViewById(R.id.img_userIcon);
        tv_nickName = (TextView) view.findViewById(R.id.tv_nickName);// 用户昵称
        img_sex = (ImageView) view.findViewById(R.id.img_sex);
        tv_position = (TextView) view.findViewById(R.id.tv_position);// 你来自
        layout_fans = view.findViewById(R.id.layout_fans);
        layout_fans.setOnClickListener(this);
        tv_fansNum = (TextView) view.findViewById(R.id.tv_fansNum);// 多少粉丝
        layout_attention = view.findViewById(R.id.layout_attention);
        layout_attention.setOnClickListener(this);
        tv_attentionNum = (TextView) view.findViewById(R.id.tv_attentionNum);// 多少关注
        layout_record = view.findViewById(R.id.layout_record);
        layout_record.setOnClickListener(this);
        tv_record = (TextView) view.findViewById(R.id.tv_record);// 多少记录
        // Kept as a local rather than a field because only its listener is needed.
        View layout_good = view.findViewById(R.id.layout_good);
        layout_good.setOnClickListener(this);
        tv_good = (TextView) view.findViewById(R.id.tv_good);// 多少赞
        layout_collection = view.findViewById(R.id.layout_collection);
        layout_collection.setOnClickListener(this);
        tv_collection = (TextView) view.findViewById(R.id.tv_collection);// 多少收藏
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking; the onResume and onPause calls must stay paired.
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
            case R.id.layout_record: {
                Intent intent = new Intent(this, MyRecordActivity.class);
                // The record, like and collection screens get the id as a String, while the fans
                // screen below gets an int; each receiver must read the extra with the matching
                // type.
                intent.putExtra("userId", String.valueOf(contentUserId));
                startActivity(intent);
            }
            break;
            case R.id.layout_good: {
                Intent intent = new Intent(this, MyFavorite.class);
                intent.putExtra("userId", String.valueOf(contentUserId));
                startActivity(intent);
            }
            break;
            case R.id.layout_fans: {
                // Logs a custom Umeng event before the list opens.
                MobclickAgent.onEvent(this, "fans");
                Intent intent = new Intent(this, FansActivity.class);
                // The same FansActivity serves both lists; isFans is true here and false for the
                // follow row below.
                intent.putExtra("isFans", true);
                intent.putExtra("userId", contentUserId);
                startActivity(intent);
            }
            break;
            case R.id.layout_attention: {
                MobclickAgent.onEvent(this, "attention");
                Intent intent = new Intent(this, FansActivity.class);
                intent.putExtra("isFans", false);
                intent.putExtra("userId", contentUserId);
                startActivity(intent);
            }
            break;
            case R.id.layout_collection: {
                Intent intent = new Intent(this, CollectionActivity.class);
                intent.putExtra("userId", String.valueOf(contentUserId));
                startActivity(intent);
            }
            break;
            default:
                break;
        }
    }
}
