/*
 * Lets a user who signed in through a third-party platform attach a phone number and password to
 * that account. It reads the platform name, user name, id and avatar URL from the launching
 * intent, and downloads the avatar in the background. It then asks the server to text a
 * verification code to the entered number, and finally posts the identity, phone, password, code
 * and avatar file to the login endpoint. A successful code response stores the confirmed number in
 * phoneNum and starts a countdown thread that reports each second to handler, which updates the
 * views on the main thread. Binding checks the typed number against phoneNum, so a code must be
 * requested first.
 */
package com.alvivio.weitu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alvivio.weitu.R;
import com.alvivio.weitu.fastjontools.CommonInfo;
import com.alvivio.weitu.fastjontools.YzmInfo;
import com.alvivio.weitu.net.NetMethod;
import com.alvivio.weitu.utils.CommonUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.FileUtils;

/**
 * 绑定手机号码
 */

public class BinderPhoneNum extends Activity implements View.OnClickListener {
    private EditText et_phone, et_password, et_yzm;
    private View btn_yzm;
    private TextView tv_yzm;
    private ProgressDialog pd;
    private HttpUtils httpUtils;

    /**
     * Seconds left before another code may be requested. The countdown thread decrements it and
     * handler resets it, so both threads share this value.
     */
    private int timeNum = 60;
    /**
     * Number the server returned with a successful code. It stays empty until then, so the bind
     * check fails until a code has been sent for exactly the number now typed.
     */
    private String phoneNum = "";
    private InputMethodManager imm;
    private KJHttp kjh;
    private String platformName, platformUserName, platformUserId;
    private String userIconPath = "";
    /**
     * Stays null until the avatar download in initData succeeds, since onSuccess there is the only
     * place that assigns it.
     */
    private File userIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.binderphonenum_layout);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Zero cache time and a 5000 ms timeout, matching the 5 * 1000 timeout given to the xUtils
        // client in initData.
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        config.timeOut = 5 * 1000;
        // Must exist before initData runs, because initData starts the avatar download through
        // this client.
        kjh = new KJHttp(config);
        initData();
        initView();
    }

    private void initData() {
        httpUtils = new HttpUtils();
        httpUtils.configTimeout(5 * 1000);
        Intent getintent = getIntent();
        platformName = getintent.getStringExtra("platformName");
        platformUserName = getintent.getStringExtra("platformUserName");
        platformUserId = getintent.getStringExtra("platformUserId");
        userIconPath = getintent.getStringExtra("userIcon");
        // The target file is named with the current time in milliseconds plus .jpg, so each visit
        // writes a new file. The download is asynchronous, and onCreate continues to initView
        // without waiting for it.
        kjh.download(userIconPath, FileUtils.getSaveFile("weitu/image", System.currentTimeMillis() + ".jpg"), new HttpCallBack() {

            @Override
            public void onPreStart() {
                super.onPreStart();
            }

            @Override
            public void onSuccess(File file) {
                super.onSuccess(file);
                Log.e("下载成功", "---------");
                // Only a successful download sets userIcon. On failure it keeps its previous value
                // and the user just sees a toast.
                userIcon = file;
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(BinderPhoneNum.this, "获取第三方头像失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    private void initView() {
        View btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        View btn_register = findViewById(R.id.btn_register);
        btn_register.setOnClickListener(this);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_password = (EditText) findViewById(R.id.et_password);
        et_yzm = (EditText) findViewById(R.id.et_yzm);
        btn_yzm = findViewById(R.id.btn_yzm);
        btn_yzm.setOnClickListener(this);
        tv_yzm = (TextView) findViewById(R.id.tv_yzm);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_yzm:
                // Same empty and format checks as the bind branch, run before any network call is
                // made.
                if ("".equals(et_phone.getText().toString().trim())) {
                    Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
                } else if (!CommonUtils.isMobileNO(et_phone.getText().toString().trim())) {
                    Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                } else {
                    getYzm();
                }
                break;
            case R.id.btn_register:
                if ("".equals(et_phone.getText().toString().trim())) {
                    Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
                } else if (!CommonUtils.isMobileNO(et_phone.getText().toString().trim())) {
                    Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                } else if ("".equals(et_password.getText().toString().trim())) {
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                } else if ("".equals(et_yzm.getText().toString().trim())) {
                    Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                } else if (!phoneNum.equals(et_phone.getText().toString().trim())) {
                    Toast.makeText(this, "手机号码与验证手机不符", Toast.LENGTH_SHORT).show();
                } else {
                    binderPhoneNum();
                }
                break;
        }
    }

    /**
     * 绑定手机号码
     */
    private void binderPhoneNum() {
        Log.e("接收到了吗", "--------------");
        HttpParams params = new HttpParams();    //请求参数
        params.put("platformName", platformName);
        params.put("platformUserName", platformUserName);
        params.put("platformUserId", platformUserId);
        // The phone and password go out as typed, while the code is trimmed.
        params.put("phone", et_phone.getText().toString());
        params.put("password", et_password.getText().toString());
        params.put("code", et_yzm.getText().toString().trim());

        // Putting a File declares FileNotFoundException. If it is thrown, the exception is logged
        // and the request below is still sent.
        try {
            params.put("file", userIcon);
        } catch (FileNotFoundException e) {
            Log.e("FileNotFoundException", "----------");
            e.printStackTrace();
        }


        // A separate KJHttp with the same cache and timeout settings is built for this request,
        // shadowing the field kjh.
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        config.timeOut = 5 * 1000;
        KJHttp kjh = new KJHttp(config);
        kjh.post(NetMethod.getUrl("otherLogin.app"), params, new HttpCallBack() {//开始请求数据
            @Override
            public void onPreStart() {
                super.onPreStart();
                Log.e("开始了--------", "--------------");
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Log.e("绑定成功", "----------");
                // The body is parsed as CommonInfo. Its detail text is always shown, and only a
                // return code of 0 closes the screen.
                CommonInfo commontInfo = JSON.parseObject(t, CommonInfo.class);
                Toast.makeText(BinderPhoneNum.this, commontInfo.getDetail(), Toast.LENGTH_SHORT).show();
                if (commontInfo.getReturn() == 0) {
                    finish();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.e("绑定失败", "----------");
                Toast.makeText(BinderPhoneNum.this, "绑定手机失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }


    /**
     * 获取验证码
     */
    private void getYzm() {
        // NetMethod turns this map into a GET URL for identifyingCode.app. The phone is sent
        // untrimmed, although validation used the trimmed value.
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", et_phone.getText().toString());
        params.put("judge", "0");

        httpUtils.send(HttpRequest.HttpMethod.GET, NetMethod.hashMapChangeToUrlPath("identifyingCode.app", params), new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // The dialog created here is dismissed in both onSuccess and onFailure.
                pd = ViewInject.getprogress(BinderPhoneNum.this, "努力加载中...", true);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
                Log.e("返回成功得到的短信", "----------");
                // A null body is ignored without a message once the dialog is gone.
                if (responseInfo.result != null) {
                    YzmInfo yzmInfo = JSON.parseObject(responseInfo.result, YzmInfo.class);
                    Toast.makeText(BinderPhoneNum.this, yzmInfo.getDetail(), Toast.LENGTH_SHORT).show();
                    if (yzmInfo.getReturn() == 0) {
                        phoneNum = yzmInfo.getPhone();
                        Log.e("验证码", "----------");
                        // Stays disabled until handler receives what 2 at the end of the
                        // countdown. This prevents a second request from starting a second
                        // countdown thread on the same timeNum.
                        btn_yzm.setEnabled(false);
                        // countdown; an interrupted sleep just keeps counting
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                while (true) {
                                    try {
                                        while (true) {
                                            Thread.sleep(1000);
                                            timeNum = timeNum - 1;
                                            Message msg = Message.obtain();
                                            // Starting from 60, the first tick sends 59 and the
                                            // sixtieth sends 0, so the label counts 59 down to 0.
                                            // The sixty-first tick makes timeNum -1, sends what 2
                                            // and ends the thread about 61 seconds after it
                                            // started.
                                            if (timeNum < 0) {
                                                msg.what = 2;
                                                handler.sendMessage(msg);
                                                return;
                                            } else {
                                                // arg1 carries the seconds left, because the views
                                                // may only be changed on the main thread.
                                                msg.arg1 = timeNum;
                                                msg.what = 1;
                                                handler.sendMessage(msg);
                                            }

                                        }
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).start();
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
                Toast.makeText(BinderPhoneNum.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Created while the activity is constructed, so it handles messages on the main thread. The
     * countdown thread routes all view changes through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Shows the remaining seconds in place of the button label.
                    tv_yzm.setText(msg.arg1 + "");
                    break;
                case 2:
                    // Resets the shared counter so the next successful code request counts from 60
                    // again. It also re-enables the button and restores its label.
                    timeNum = 60;
                    btn_yzm.setEnabled(true);
                    tv_yzm.setText("验证码");
                    break;
                case 110:
                    et_phone.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            binderPhoneNum();
                        }
                    }, 100);
                    break;
            }
        }
    };
}
