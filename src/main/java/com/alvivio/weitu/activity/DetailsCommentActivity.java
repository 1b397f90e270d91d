/*
 * Shows a posted picture's like and comment details. It loads comments page by page from the
 * server, shows up to six liker avatars with a like count, and lets the user like or unlike,
 * comment, reply to or report a comment, and insert emoji images. onCreate reads the content id
 * and starting like state from the Intent, builds the views in initView, then calls initData for
 * page 1. Each successful load posts MSG_SET_DATA_OF_ALL, and the handler then calls setDataOfAll,
 * which fills the adapter and calls setUserIcon. The comment list, like list, like count, page
 * counters and isGood are shared by all callbacks; sendComment and setIsGoodOrNot update them
 * locally after the server answers instead of reloading.
 */
package com.alvivio.weitu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.alvivio.weitu.adapter.AdapterExpression;
import com.alvivio.weitu.adapter.DetailsCommentAdapter;
import com.alvivio.weitu.customview.CircleImageView;
import com.alvivio.weitu.fastjontools.DetailsCommentCommentInfo;
import com.alvivio.weitu.fastjontools.DetailsCommentCommonInfo;
import com.alvivio.weitu.fastjontools.DetailsCommentGoodInfo;
import com.alvivio.weitu.fastjontools.HomePageCommonInfo;
import com.alvivio.weitu.net.NetMethod;
import com.alvivio.weitu.utils.CommonUtils;
import com.alvivio.weitu.utils.WeiTuApp;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.bitmap.BitmapCallBack;
import org.kymjs.kjframe.bitmap.BitmapConfig;

/*
 * 
 * 发图的详情界面等
 * 
 * */
public class DetailsCommentActivity extends Activity implements OnClickListener{
	
	//返回按钮
	private RelativeLayout details_comment_top_actionbar_btn_back = null;
	//点赞
	private TextView details_comment_center_good_0_tv_num = null;
	/**
	 * details_comment_center_good_no is shown when the like count is 0 and
	 * details_comment_center_good_yes otherwise; setUserIcon switches between the two.
	 */
	private LinearLayout details_comment_center_good_no = null;
	private LinearLayout details_comment_center_good_yes = null;
	/**
	 * Icons 1 to 5 show the likers at indices 0 to 4 of listOfDetailsCommentGoodInfo. Icon 6
	 * becomes visible only when goodNum is above 5, gets no image loaded, and opens the full like
	 * list when tapped.
	 */
	private CircleImageView details_comment_center_good_img_user_icon_1 = null;
	private CircleImageView details_comment_center_good_img_user_icon_2 = null;
	private CircleImageView details_comment_center_good_img_user_icon_3 = null;
	private CircleImageView details_comment_center_good_img_user_icon_4 = null;
	private CircleImageView details_comment_center_good_img_user_icon_5 = null;
	private CircleImageView details_comment_center_good_img_user_icon_6 = null;
	//详情评论列表
	private PullToRefreshListView details_comment_center_ptrl_comment_details = null;
	//评论为空时的提示UI
	private LinearLayout details_comment_center_llayout_comment_tip = null;
	//底部点赞按钮
	private LinearLayout details_comment_bottom_btn_good = null;
	/**
	 * Reflects isGood: the pressed drawable with the main color when liked, the normal drawable
	 * with grey text otherwise. Both setDataOfAll and setIsGoodOrNot set it.
	 */
	private ImageView details_comment_bottom_img_good = null;
	private TextView details_comment_bottom_tv_good = null;
	//底部讨论按钮
	private LinearLayout details_comment_bottom_btn_discuss = null;
	//输入框
	private View details_comment_bottom_layout_et_expression = null;
	/**
	 * The reply input row; the trimmed text of mEt_reply is what sendComment posts, with emoji
	 * kept as their code text.
	 */
	private EditText mEt_reply = null;
	private View mBtn_send = null;
	private View mBtn_expression = null;
	private ImageView img_expression = null;
	/**
	 * The emoji panel and its grid, shown in place of the soft keyboard while isShowExpression is
	 * true.
	 */
	private View layout_expression = null;
	private GridView gw_expression = null;
	
	
	
	
	//应用程序类
	private WeiTuApp app = null;
	
	//传递过来的Intent参数
	private String contentId = "";
	/**
	 * Sent only with top-level comments, as the contentuserId query parameter.
	 */
	private String contentUserId = "";
	
	//对话框
	private ProgressDialog pDialog = null;
	
	//执行的结果
	private DetailsCommentCommonInfo detailsCommentCommonInfo = null;
	/**
	 * The like count reported by the server, not the size of listOfDetailsCommentGoodInfo.
	 * setUserIcon picks the visible avatars from it, and a like or unlike moves it by exactly one.
	 */
	private int goodNum = 0;
	/**
	 * Comments in display order. Pages are appended as they load, and locally posted comments are
	 * inserted at index 0. The adapter holds this same instance, so it must be changed in place
	 * and never reassigned.
	 */
	private ArrayList<DetailsCommentCommentInfo> listOfDetailsCommentCommentInfo = 
			new ArrayList<DetailsCommentCommentInfo>();
	/**
	 * Replaced by the server's list on every page load; setIsGoodOrNot then adds or removes the
	 * current user's entry in place.
	 */
	private ArrayList<DetailsCommentGoodInfo> listOfDetailsCommentGoodInfo =
			new ArrayList<DetailsCommentGoodInfo>();
	
	//handler
	private final int MSG_SET_DATA_OF_ALL = 1001;
	/**
	 * Created in onCreate on the main thread, so setDataOfAll and the delayed Runnables posted
	 * through it run on the UI thread.
	 */
	private Handler handler = null;
	/**
	 * Starts from the Intent's isGood extra and flips only when the like or unlike request returns
	 * Return 0.
	 */
	private boolean isGood = false;
	
	//————————————————————————表情
    private int[] expressionImage = null;
    private AdapterExpression adapterExpression = null;
    private String[] imageArrays = null;
    private InputMethodManager imm = null;
    /**
     * "0" means the next send is a top-level comment and "1" a reply. Any other value, including
     * the starting empty string, takes the reply branch of sendComment; the input row stays hidden
     * until the discuss button or the reply dialog sets a value.
     */
    private String plTpWho = "";
    private boolean isShowExpression = false;
    /**
     * Copied from the tapped comment when Reply is chosen. The reply request sends the two ids,
     * and the local copy of the reply shows the user name.
     */
    private String backuserId = null;
    private String backcontentId = null;
    private String backUserName = null;
    private DetailsCommentAdapter detailsCommentAdapter = null;
    /**
     * Set by the dialog's Reply button and cleared by the dismiss listener, so only a reply opens
     * the keyboard after the dialog closes.
     */
    private boolean isReply = false;
    private AlertDialog dialog = null;
    /**
     * The last page requested, starting at 1. pageNoOfTotal stays 0 until the first response sets
     * it, so a pull-up before then goes straight to the no-more-pages branch.
     */
    private int pageNoOfCurrent = 1;
	private int pageNoOfTotal = 0;
	
	private HttpUtils http = null;
	/**
	 * Loads liker avatars from the cache path set in initView; img_default_user serves as both the
	 * loading image and the failure image.
	 */
	private KJBitmap kjbitmap = null;
	private Drawable img_default_user = null;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 被系统回收后重建时回到启动页
        if (savedInstanceState != null) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
		
		View view_details = getLayoutInflater().inflate(R.layout.details_comment_activity_layout, null);
		setContentView(view_details);
		
		app = (WeiTuApp)getApplication();
		
		Intent intent = getIntent();
		
		// Extras from the caller; a missing contentId stays null and reaches the requests as the
		// text "null" through String.valueOf.
		contentId = intent.getStringExtra("contentId");
		contentUserId = intent.getStringExtra("contentUserId");
		isGood = intent.getBooleanExtra("isGood", false);
		
		// Routes MSG_SET_DATA_OF_ALL from the load callback to setDataOfAll.
		handler = new Handler(){
			public void handleMessage(Message msg){
				switch(msg.what){
				case MSG_SET_DATA_OF_ALL:
					setDataOfAll();
					break;
				}
			}
		};
		
		// initView must come first, because initData uses the HttpUtils created there and its
		// callbacks update the views it looks up.
		initView();
		
		initData(pageNoOfCurrent, null);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// MobclickAgent.onPause and onResume are paired so the analytics session covers exactly
		// the time this screen is in the foreground.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.details_comment_top_actionbar_btn_back:
			finish();
			break;
		case R.id.details_comment_center_good_img_user_icon_1:
			// Icons 1 to 5 map to indices 0 to 4 of the like list. The user page opens only when
			// that liker is not the current user.
			if(WeiTuApp.userId != listOfDetailsCommentGoodInfo.get(0).getDianzhanid()){
				Intent intent_home = new Intent(this,UserHomeActivity.class);
				intent_home.putExtra("contentUserId", listOfDetailsCommentGoodInfo.get(0).getDianzhanid());
				startActivity(intent_home);
			}
			break;
		case R.id.details_comment_center_good_img_user_icon_2:
			if(WeiTuApp.userId != listOfDetailsCommentGoodInfo.get(1).getDianzhanid()){
				Intent intent_home = new Intent(this,UserHomeActivity.class);
				intent_home.putExtra("contentUserId", listOfDetailsCommentGoodInfo.get(1).getDianzhanid());
				startActivity(intent_home);
			}
			break;
		case R.id.details_comment_center_good_img_user_icon_3:
			if(WeiTuApp.userId != listOfDetailsCommentGoodInfo.get(2).getDianzhanid()){
				Intent intent_home = new Intent(this,UserHomeActivity.class);
				intent_home.putExtra("contentUserId", listOfDetailsCommentGoodInfo.get(2).getDianzhanid());
				startActivity(intent_home);
			}
			break;
		case R.id.details_comment_center_good_img_user_icon_4:
			if(WeiTuApp.userId != listOfDetailsCommentGoodInfo.get(3).getDianzhanid()){
				Intent intent_home = new Intent(this,UserHomeActivity.class);
				intent_home.putExtra("contentUserId", listOfDetailsCommentGoodInfo.get(3).getDianzhanid());
				startActivity(intent_home);
			}
			break;
		case R.id.details_comment_center_good_img_user_icon_5:
			if(WeiTuApp.userId != listOfDetailsCommentGoodInfo.get(4).getDianzhanid()){
				Intent intent_home = new Intent(this,UserHomeActivity.class);
				intent_home.putExtra("contentUserId", listOfDetailsCommentGoodInfo.get(4).getDianzhanid());
				startActivity(intent_home);
			}
			break;
		case R.id.details_comment_center_good_img_user_icon_6:
			// The sixth icon opens the full like list for this content instead of one user's page.
			Intent intent = new Intent(this,DetailsCommentGoodActivity.class);
			intent.putExtra("contentId", contentId);
			startActivity(intent);
			break;
		case R.id.details_comment_bottom_btn_good:
			setIsGoodOrNot();
			break;
		case R.id.details_comment_bottom_btn_discuss:
			// Opens the input row in top-level comment mode: clears any leftover reply text, sets
			// the generic hint and shows the keyboard.
			details_comment_bottom_layout_et_expression.setVisibility(View.VISIBLE);
			mEt_reply.requestFocus();
			mEt_reply.setText("");
			mEt_reply.setHint("回复话题");
			plTpWho = "0";
			imm.showSoftInput(mEt_reply,0);
			break;
			
		case R.id.btn_expression://显示表情
            // Toggles between the emoji panel and the soft keyboard; isShowExpression records
            // which is showing, and the button icon shows the other choice.
            mEt_reply.requestFocus();
            if (isShowExpression) {
                isShowExpression = false;
                img_expression.setImageResource(R.drawable.img_2_expression);
                layout_expression.setVisibility(View.GONE);
                imm.showSoftInput(mEt_reply, 0);
            } else {
                // Hides the keyboard first and shows the panel 100 ms later. The grid adapter and
                // item listener are assigned again each time the panel opens.
                isShowExpression = true;
                img_expression.setImageResource(R.drawable.img_keyboard);
                imm.hideSoftInputFromWindow(mEt_reply.getWindowToken(), 0);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        layout_expression.setVisibility(View.VISIBLE);
                        gw_expression.setAdapter(adapterExpression);
                        gw_expression.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                // Wraps the emoji's code text in an ImageSpan drawn at 20 by 20
                                // dp. The EditText shows the picture but keeps the code
                                // characters, so the text read by sendComment carries the codes.
                                // Tapping cell 0 inserts imageArrays[0] drawn as
                                // expressionImage[0].
                                SpannableString ss = new SpannableString(
                                        imageArrays[position]);
                                Drawable d = getResources().getDrawable(
                                        expressionImage[position]);
                                d.setBounds(0, 0, CommonUtils.dp2px(
                                        DetailsCommentActivity.this, 20), CommonUtils.dp2px(
                                        DetailsCommentActivity.this, 20));
                                ImageSpan span = new ImageSpan(d,
                                        imageArrays[position]);
                                ss.setSpan(span, 0,
                                        imageArrays[position].length(),
                                        110);
                                // 设置给EditText
                                int index = mEt_reply.getSelectionStart();// 获取光标所在位置
                                mEt_reply.getText().insert(index, ss);
                            }
                        });
                    }
                }, 100);
            }
            break;
        case R.id.btn_send:
            sendComment();
            break;
        case R.id.et_reply:
            // Tapping the text field switches from the emoji panel back to the keyboard.
            isShowExpression = false;
            img_expression.setImageResource(R.drawable.img_2_expression);
            layout_expression.setVisibility(View.GONE);
            imm.showSoftInput(mEt_reply, 0);
            break;
		}
	}
	
	
	
	/**
	 * 激发评论按钮的点击
	 */
	private void sendComment() {
		// 获取评论信息
        final String sText = mEt_reply.getText().toString().trim();
        if ("0".equals(plTpWho)) {
            // 评论图片
            if ("".equals(sText)) {
                Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
            } else {
            	
            	//url
            	RequestParams params = new RequestParams();
            	// The ids go in the query string and the comment text in the POST body.
            	params.addQueryStringParameter("userId", String.valueOf(WeiTuApp.userId));
            	params.addQueryStringParameter("contendId", String.valueOf(contentId));
            	params.addQueryStringParameter("contentuserId", String.valueOf(contentUserId));
            	params.addBodyParameter("plcontent", sText);
            	
            	http.send(HttpMethod.POST, NetMethod.getUrl("comment.app"), params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						
						//显示对话框
						pDialog = new ProgressDialog(DetailsCommentActivity.this);
						pDialog.setMessage("努力加载中...");
						pDialog.show();
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if(pDialog != null&&pDialog.isShowing()){
							pDialog.dismiss();
							pDialog = null;
						}
						String t = responseInfo.result;
						// plId stays 0 when the response has no integer "id"; the comment is still
						// added locally with that id.
						int plId = 0;
						try {
							plId = new JSONObject(t).getInt("id");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						//组装Info
						DetailsCommentCommentInfo commentInfo = new DetailsCommentCommentInfo();
						
						commentInfo.setPlcontent(sText);
						// Builds a local copy of the new comment from the cached profile of the
						// current user, so it appears without reloading the page.
						commentInfo.setDate("刚刚");
						commentInfo.setUserId(WeiTuApp.userId);
						commentInfo.setUserImg(WeiTuApp.userIcon);
						commentInfo.setUsername(WeiTuApp.nicName);
						commentInfo.setCommentid(plId);
						
						// Inserting at index 0 puts the newest comment on top of the list the
						// adapter already shows.
						listOfDetailsCommentCommentInfo.add(0, commentInfo);
						
						// Closes the input row, emoji panel and keyboard after a successful post.
						mEt_reply.setText("");
                        isShowExpression = false;
                        img_expression.setImageResource(R.drawable.img_2_expression);
                        details_comment_bottom_layout_et_expression.setVisibility(View.GONE);
                        layout_expression.setVisibility(View.GONE);
                        imm.hideSoftInputFromWindow(mEt_reply.getWindowToken(), 0);
                        // Calls setDataOfAll rather than notifying the adapter, because this may
                        // be the first comment: setDataOfAll then creates the adapter and hides
                        // the empty tip.
                        setDataOfAll();
                        Toast.makeText(DetailsCommentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();;
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						if(pDialog != null&&pDialog.isShowing()){
							pDialog.dismiss();
							pDialog = null;
						}
						Toast.makeText(DetailsCommentActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
					}
				});
            }
        } else {
            if ("".equals(sText)) {
            	Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
            } else {
                // Reply mode sends the chosen comment's author id and comment id from the dialog,
                // not the content owner's id.
                RequestParams params = new RequestParams();
                
                params.addQueryStringParameter("userId", String.valueOf(WeiTuApp.userId));
                params.addQueryStringParameter("contendId", contentId);
                params.addQueryStringParameter("backuserId", backuserId);
                params.addQueryStringParameter("backcontentId", backcontentId);
                params.addBodyParameter("plcontent", sText);
                
				http.send(HttpMethod.POST, NetMethod.getUrl("backcomment.app"), params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						
						pDialog = new ProgressDialog(DetailsCommentActivity.this);
						pDialog.setMessage("努力加载中...");
						pDialog.show();
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if(pDialog != null&&pDialog.isShowing()){
							pDialog.dismiss();
							pDialog = null;
						}
						String t = responseInfo.result;
						int plId = 0;
						try {
							plId = new JSONObject(t).getInt("id");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						//组装Info
						DetailsCommentCommentInfo commentInfo = new DetailsCommentCommentInfo();
						// The local copy shows "回复" plus the name and a colon before the text,
						// while the server receives only the typed text.
						commentInfo.setPlcontent("回复"+backUserName+":"+sText);
						commentInfo.setDate("刚刚");
						commentInfo.setUserId(WeiTuApp.userId);
						commentInfo.setUserImg(WeiTuApp.userIcon);
						commentInfo.setUsername(WeiTuApp.nicName);
						commentInfo.setCommentid(plId);
						
						listOfDetailsCommentCommentInfo.add(0, commentInfo);
						
						mEt_reply.setText("");
                        isShowExpression = false;
                        img_expression.setImageResource(R.drawable.img_2_expression);
                        details_comment_bottom_layout_et_expression.setVisibility(View.GONE);
                        layout_expression.setVisibility(View.GONE);
                        imm.hideSoftInputFromWindow(mEt_reply.getWindowToken(), 0);

                        // Notifies the adapter directly: reply mode is reached only by tapping an
                        // item, and items are shown only after setDataOfAll has created the
                        // adapter.
                        detailsCommentAdapter.notifyDataSetChanged();
                        
                        Toast.makeText(DetailsCommentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();;
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the reply path only closes the dialog and shows no toast; the
						// typed text stays in the field.
						if(pDialog != null&&pDialog.isShowing()){
							pDialog.dismiss();
							pDialog = null;
						}
					}
				});
            	
            }
        }
		
	}

	
	
	/**
	 * 初始化整个View
	 */
	private void initView(){
		//初始化Bitmap
		BitmapConfig.CACHEPATH = "/weitu/kjbCache/";
		BitmapConfig config_kjb = new BitmapConfig();
		kjbitmap = new KJBitmap(config_kjb);
		
		// 5000 is passed as the connection timeout. A cache expiry of 0 keeps repeated GETs, such
		// as reloading a page, from being answered from the HTTP cache.
		http = new HttpUtils(5000);
		http.configDefaultHttpCacheExpiry(0);
		
		img_default_user = getResources().getDrawable(R.drawable.usericon);
		
		details_comment_top_actionbar_btn_back = (RelativeLayout)findViewById(R.id.details_comment_top_actionbar_btn_back);
		details_comment_center_good_0_tv_num = (TextView)findViewById(R.id.details_comment_center_good_0_tv_num);
		details_comment_center_good_no = (LinearLayout)findViewById(R.id.details_comment_center_good_no);
		details_comment_center_good_yes = (LinearLayout)findViewById(R.id.details_comment_center_good_yes);
		details_comment_center_good_img_user_icon_1 = (CircleImageView)findViewById(R.id.details_comment_center_good_img_user_icon_1);
		details_comment_center_good_img_user_icon_2 = (CircleImageView)findViewById(R.id.details_comment_center_good_img_user_icon_2);
		details_comment_center_good_img_user_icon_3 = (CircleImageView)findViewById(R.id.details_comment_center_good_img_user_icon_3);
		details_comment_center_good_img_user_icon_4 = (CircleImageView)findViewById(R.id.details_comment_center_good_img_user_icon_4);
		details_comment_center_good_img_user_icon_5 = (CircleImageView)findViewById(R.id.details_comment_center_good_img_user_icon_5);
		details_comment_center_good_img_user_icon_6 = (CircleImageView)findViewById(R.id.details_comment_center_good_img_user_icon_6);
		details_comment_center_ptrl_comment_details = (PullToRefreshListView)findViewById(R.id.details_comment_center_ptrl_comment_details);
		details_comment_center_llayout_comment_tip = (LinearLayout)findViewById(R.id.details_comment_center_llayout_comment_tip);
		details_comment_bottom_btn_good = (LinearLayout)findViewById(R.id.details_comment_bottom_btn_good);
		details_comment_bottom_img_good = (ImageView)findViewById(R.id.details_comment_bottom_img_good);
		details_comment_bottom_tv_good = (TextView)findViewById(R.id.details_comment_bottom_tv_good);
		details_comment_bottom_btn_discuss = (LinearLayout)findViewById(R.id.details_comment_bottom_btn_discuss);
		
		details_comment_top_actionbar_btn_back.setOnClickListener(this);
		details_comment_bottom_btn_good.setOnClickListener(this);
		details_comment_bottom_btn_discuss.setOnClickListener(this);
		details_comment_center_good_img_user_icon_1.setOnClickListener(this);
		details_comment_center_good_img_user_icon_2.setOnClickListener(this);
		details_comment_center_good_img_user_icon_3.setOnClickListener(this);
		details_comment_center_good_img_user_icon_4.setOnClickListener(this);
		details_comment_center_good_img_user_icon_5.setOnClickListener(this);
		details_comment_center_good_img_user_icon_6.setOnClickListener(this);
		
		// The listeners registered here and the touch listener below read img_expression,
		// layout_expression and mEt_reply, which are looked up only further down; they read them
		// only when a touch or click fires, after initView has finished.
		initPullToRefresh();
		
		// Touching the liker avatar area closes the input row, emoji panel and keyboard. Returning
		// false lets the avatar clicks still go through.
		details_comment_center_good_yes.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isShowExpression = false;
                img_expression.setImageResource(R.drawable.img_2_expression);
                details_comment_bottom_layout_et_expression.setVisibility(View.GONE);
                layout_expression.setVisibility(View.GONE);
                imm.hideSoftInputFromWindow(mEt_reply.getWindowToken(), 0);
				return false;
			}
		});
		
		details_comment_bottom_layout_et_expression = findViewById(R.id.details_comment_bottom_layout_et_expression);
		mEt_reply = (EditText)findViewById(R.id.et_reply);
		mBtn_send = findViewById(R.id.btn_send);
		mBtn_expression = findViewById(R.id.btn_expression);
		
		mEt_reply.setOnClickListener(this);
		mBtn_send.setOnClickListener(this);
		mBtn_expression.setOnClickListener(this);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		// initExpressionData must run before initExpressionView because the adapter is built from
		// expressionImage, and both must run before the reset below, which uses img_expression.
		initExpressionData();
		initExpressionView();
		
		// Starts with the input row, emoji panel and keyboard hidden; the discuss button or the
		// reply dialog opens them.
		isShowExpression = false;
        img_expression.setImageResource(R.drawable.img_2_expression);
        details_comment_bottom_layout_et_expression.setVisibility(View.GONE);
        layout_expression.setVisibility(View.GONE);
        imm.hideSoftInputFromWindow(mEt_reply.getWindowToken(), 0);
		
	}
	
	
	/**
	 * 初始化
	 */
	private void initPullToRefresh(){
		/**
		 * 为了能够下拉刷新，建议在使用XML布局的时候将ListView包含在PullToRefresh中，
		 * 系统提供了四个模式：
		 * • DISABLED          禁用下拉刷新
		 * • PULL_FROM_START   只有在顶端时可以下拉
		 * • PULL_FROM_END     只有在底端时可以上拉
		 * • BOTH              顶端底端都可以刷新
		 */
		details_comment_center_ptrl_comment_details.setMode(Mode.PULL_FROM_END);
		
		//设置加载的UI
		CommonUtils.setMyRefreshLabel(details_comment_center_ptrl_comment_details);
		
		// Only pull-up is active because the mode is PULL_FROM_END, so onPullDownToRefresh stays
		// empty.
		details_comment_center_ptrl_comment_details.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				// Loads the next page while pages remain. With pageNoOfTotal 3, pulls load pages 2
				// and 3, and the pull after that shows the no-more toast.
				if(pageNoOfCurrent < pageNoOfTotal){
					pageNoOfCurrent++;
					
					initData(pageNoOfCurrent,refreshView);
				}else{
					// With no more pages, GetDataTask ends the refresh after a short background
					// wait instead of leaving the footer spinning.
					new GetDataTask(refreshView).execute();
					Toast.makeText(DetailsCommentActivity.this, "已经没有更多了...", Toast.LENGTH_SHORT).show();
				}
				
			}
			
		});
		
		/**
         * 设置PullRereshListView的条目点击
         */
		details_comment_center_ptrl_comment_details.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Closes the input row and keyboard before showing the report or reply dialog.
				isShowExpression = false;
                img_expression.setImageResource(R.drawable.img_2_expression);
                details_comment_bottom_layout_et_expression.setVisibility(View.GONE);
                layout_expression.setVisibility(View.GONE);
                imm.hideSoftInputFromWindow(mEt_reply.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
                AlertDialog.Builder builder = new AlertDialog.Builder(DetailsCommentActivity.this);
                
                builder.setMessage("请选择")
                .setCancelable(true)
                .setNegativeButton("举报", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(DetailsCommentActivity.this, ReportActivity.class);
                        intent.putExtra("isContent", false);
                        intent.putExtra("contentId",contentId);
                        // The list position counts the pull-to-refresh header, so position-1
                        // indexes the data list; tapping the first comment gives position 1 and
                        // index 0.
                        intent.putExtra("name", listOfDetailsCommentCommentInfo.get(position-1).getUsername());
                        intent.putExtra("plContent", listOfDetailsCommentCommentInfo.get(position-1).getPlcontent());
                        startActivity(intent);
                    }
                })
                .setPositiveButton("回复", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Switches to reply mode and stores the target comment's ids and author
                        // name for sendComment; the keyboard is opened later by the dismiss
                        // listener.
                        isReply = true;
                        plTpWho = "1";
                        mEt_reply.setText("");
                        backuserId = String.valueOf(listOfDetailsCommentCommentInfo.get(position-1).getUserId());
                        backcontentId = String.valueOf(listOfDetailsCommentCommentInfo.get(position-1).getCommentid());
                        details_comment_bottom_layout_et_expression.setVisibility(View.VISIBLE);
                        mEt_reply.setHint("回复" + listOfDetailsCommentCommentInfo.get(position-1).getUsername());
                        backUserName = listOfDetailsCommentCommentInfo.get(position-1).getUsername();
                    }
                });

                // Kept in the dialog field; tapping outside cancels it like the back key.
                dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Waits 100 ms after the dialog closes, then focuses the field and shows
                        // the keyboard only if Reply was chosen. Report and cancel leave isReply
                        // false.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isReply) {
                                    mEt_reply.requestFocus();
                                    imm.showSoftInput(mEt_reply, 0);
                                    isReply = false;
                                }
                            }
                        }, 100);
                    }
                });

				dialog.show();
			}
		});
		
		// Touching the comment list closes the input row, panel and keyboard. Returning false
		// keeps scrolling and item clicks working.
		details_comment_center_ptrl_comment_details.getRefreshableView().setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isShowExpression = false;
                img_expression.setImageResource(R.drawable.img_2_expression);
                details_comment_bottom_layout_et_expression.setVisibility(View.GONE);
                layout_expression.setVisibility(View.GONE);
                imm.hideSoftInputFromWindow(mEt_reply.getWindowToken(), 0);
				return false;
			}
		});
	}
	
	/**
	 * Fills the 100 slots with consecutive drawable ids from img_min to img_max, so slot 0 is
	 * img_min. This requires the generated ids in that range to be consecutive and to number no
	 * more than 100.
	 */
	private void initExpressionData(){
		int img_min = R.drawable.expression_1001_2x ;
		int img_max = R.drawable.expression_1100_2x;
		expressionImage = new int[100];
		for(int i = img_min;i <= img_max ;i++){
			expressionImage[i-img_min] = i;
		}
	}
	
	private void initExpressionView() {
        // The code strings come from a resource array that must list them in the same order as
        // expressionImage.
        imageArrays = getResources().getStringArray(R.array.expression_arry);
        img_expression = (ImageView) findViewById(R.id.img_expression);
        layout_expression = findViewById(R.id.layout_expression);
        gw_expression = (GridView) findViewById(R.id.gw_expression);
        adapterExpression = new AdapterExpression(this, expressionImage);
    }
	
	/**
	 * 初始化数据
	 * @param pageNo //传递进来的页数
	 */
	private void initData(int pageNo,final PullToRefreshBase<ListView> refreshView){
		
		// Requests one page of comments plus the current like list and count for the content.
		RequestParams params = new RequestParams();
		
		params.addQueryStringParameter("contentId", String.valueOf(contentId));
		params.addQueryStringParameter("pageNo", String.valueOf(pageNo));
		//获取评论列表的数据
		http.send(HttpMethod.GET, NetMethod.getUrl("ListComment.app"),params,new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				
				// Only the first load, called with a null refreshView, shows a progress dialog;
				// pull-up loads rely on the list's own footer indicator.
				if(refreshView == null){
					pDialog = new ProgressDialog(DetailsCommentActivity.this);
					pDialog.setMessage("努力加载中...");
					pDialog.show();
				}
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(refreshView == null){
					if(pDialog != null&&pDialog.isShowing()){
						pDialog.dismiss();
						pDialog = null;
					}
				}else{
					// Stops the pull-up footer animation once the page has arrived.
					refreshView.onRefreshComplete();
				}
				
				if(responseInfo.result != null){
					// Parses in two steps: the wrapper first, whose data field holds a second JSON
					// string with comments, likes and count. The load counts as successful only
					// when the detail text equals "请求成功" exactly. A null result does nothing.
					HomePageCommonInfo commontInfo = JSON.parseObject(responseInfo.result,HomePageCommonInfo.class);
					if(commontInfo.getDetail().equals("请求成功")){
						
						// The total page count is refreshed on every response, so pull-up paging
						// follows the server's latest figure.
						pageNoOfTotal = commontInfo.getTotalPage();
						detailsCommentCommonInfo = JSON.parseObject(commontInfo.getData(), DetailsCommentCommonInfo.class);
						List<DetailsCommentCommentInfo> listInfo = detailsCommentCommonInfo.getComment();
						// Comments are appended, so loaded pages accumulate; the like list and
						// count are replaced with the latest values.
						listOfDetailsCommentCommentInfo.addAll(listInfo);
						listOfDetailsCommentGoodInfo = detailsCommentCommonInfo.getDianzhan();
						goodNum = detailsCommentCommonInfo.getCount();
						
						// Rendering is passed through the handler as MSG_SET_DATA_OF_ALL rather
						// than done inline.
						handler.sendEmptyMessage(MSG_SET_DATA_OF_ALL);
						
					}else{
						Toast.makeText(DetailsCommentActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				
				// On failure the indicator closes and a toast is shown; a pageNoOfCurrent already
				// incremented by the pull keeps its new value.
				if(refreshView == null){
					if(pDialog != null&&pDialog.isShowing()){
						pDialog.dismiss();
						pDialog = null;
					}
				}else{
					refreshView.onRefreshComplete();
				}
				
				Toast.makeText(DetailsCommentActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
			}
		
		});
		
	}
	
	private void setDataOfAll() {
		
		//评论列表
		if(listOfDetailsCommentCommentInfo.size()>0){
			details_comment_center_llayout_comment_tip.setVisibility(View.GONE);
			// The adapter is created once, with the shared comment list, so later additions only
			// need notifyDataSetChanged.
			if(detailsCommentAdapter == null){
				detailsCommentAdapter = new DetailsCommentAdapter(this,listOfDetailsCommentCommentInfo);
				details_comment_center_ptrl_comment_details.setAdapter(detailsCommentAdapter);
			}else{
				detailsCommentAdapter.notifyDataSetChanged();
			}
		}else{
			details_comment_center_llayout_comment_tip.setVisibility(View.VISIBLE);
		}
		
		//底部点赞图标
		if(isGood){
			details_comment_bottom_img_good.setImageResource(R.drawable.img_2_details_good_pressed);
			details_comment_bottom_tv_good.setTextColor(getResources().getColor(R.color.maincolor));
		}else{
			details_comment_bottom_img_good.setImageResource(R.drawable.img_2_details_good_normal);
			details_comment_bottom_tv_good.setTextColor(getResources().getColor(R.color.color_999));
		}
		
		//头像列表
		if(listOfDetailsCommentGoodInfo != null){
			details_comment_center_good_0_tv_num.setText(" "+goodNum);
			setUserIcon();
		}
		
	}
	
	
	/**
	 * Chooses which avatar icons to show from goodNum, not from the list size. For goodNum 3,
	 * icons 1 to 3 show with likers 0 to 2. For any value above 5 all six icons show, the first
	 * five get images, and the sixth keeps its layout image and opens the full list.
	 */
	private void setUserIcon(){
		
		switch(goodNum){
		case 0:
			details_comment_center_good_no.setVisibility(View.VISIBLE);
			details_comment_center_good_yes.setVisibility(View.GONE);
			break;
		case 1:
			details_comment_center_good_no.setVisibility(View.GONE);
			details_comment_center_good_yes.setVisibility(View.VISIBLE);
			
			details_comment_center_good_img_user_icon_1.setVisibility(View.VISIBLE);
			details_comment_center_good_img_user_icon_2.setVisibility(View.GONE);
			details_comment_center_good_img_user_icon_3.setVisibility(View.GONE);
			details_comment_center_good_img_user_icon_4.setVisibility(View.GONE);
			details_comment_center_good_img_user_icon_5.setVisibility(View.GONE);
			details_comment_center_good_img_user_icon_6.setVisibility(View.GONE);
			
			setUserIconDefault(details_comment_center_good_img_user_icon_1,0);
			break;
		case 2:
			details_comment_center_good_no.setVisibility(View.GONE);
			details_comment_center_good_yes.setVisibility(View.VISIBLE);
			
			details_comment_center_good_img_user_icon_1.setVisibility(View.VISIBLE);
			details_comment_center_good_img_user_icon_2.setVisibility(View.VISIBLE);
			details_comment_center_good_img_user_icon_3.setVisibility(View.GONE);
			details_comment_center_good_img_user_icon_4.setVisibility(View.GONE);
			details_comment_center_good_img_user_icon_5.setVisibility(View.GONE);
			details_comment_center_good_img_user_icon_6.setVisibility(View.GONE);
			
			setUserIconDefault(details_comment_center_good_img_user_icon_1,0);
			setUserIconDefault(details_comment_center_good_img_user_icon_2,1);
			break;
		case 3:
			details_comment_center_good_no.setVisibility(View.GONE);
			details_comment_center_good_yes.setVisibility(View.VISIBLE);
			
			details_comment_center_good_img_user_icon_1.setVisibility(View.VISIBLE);
			details_comment_center_good_img_user_icon_2.setVisibility(View.VISIBLE);
			details_comment_center_good_img_user_icon_3.setVisibility(View.VISIBLE);
			details_comment_center_good_img_user_icon_4.setVisibility(View.GONE);
			details_comment_center_good_img_user_icon_5.setVisibility(View.GONE);
			details_comment_center_good_img_user_icon_6.setVisibility(View.GONE);
			
			setUserIconDefault(details_comment_center_good_img_user_icon_1,0);
			setUserIconDefault(details_comment_center_good_img_user_icon_2,1);
			setUserIconDefault(details_comment_center_good_img_user_icon_3,2);
			
			break;
		case 4:
			details_comment_center_good_no.setVisibility(View.GONE);
			details_comment_center_good_yes.setVisibility(View.VISIBLE);
			
			details_comment_center_good_img_user_icon_1.setVisibility(View.VISIBLE);
			details_comment_center_good_img_user_icon_2.setVisibility(View.VISIBLE);
			details_comment_center_good_img_user_icon_3.setVisibility(View.VISIBLE);
			details_comment_center_good_img_user_icon_4.setVisibility(View.VISIBLE);
			details_comment_center_good_img_user_icon_5.setVisibility(View.GONE);
			details_comment_center_good_img_user_icon_6.setVisibility(View.GONE);
			
			setUserIconDefault(details_comment_center_good_img_user_icon_1,0);
			setUserIconDefault(details_comment_center_good_img_user_icon_2,1);
			setUserIconDefault(details_comment_center_good_img_user_icon_3,2);
			setUserIconDefault(details_comment_center_good_img_user_icon_4,3);
			
			break;
		case 5:
			details_comment_center_good_no.setVisibility(View.GONE);
			details_comment_center_good_yes.setVisibility(View.VISIBLE);
			
			details_comment_center_good_img_user_icon_1.setVisibility(View.VISIBLE);
			details_comment_center_good_img_user_icon_2.setVisibility(View.VISIBLE);
			details_comment_center_good_img_user_icon_3.setVisibility(View.VISIBLE);
			details_comment_center_good_img_user_icon_4.setVisibility(View.VISIBLE);
			details_comment_center_good_img_user_icon_5.setVisibility(View.VISIBLE);
			details_comment_center_good_img_user_icon_6.setVisibility(View.GONE);
			
			setUserIconDefault(details_comment_center_good_img_user_icon_1,0);
			setUserIconDefault(details_comment_center_good_img_user_icon_2,1);
			setUserIconDefault(details_comment_center_good_img_user_icon_3,2);
			setUserIconDefault(details_comment_center_good_img_user_icon_4,3);
			setUserIconDefault(details_comment_center_good_img_user_icon_5,4);
			
			break;
		default:
			details_comment_center_good_no.setVisibility(View.GONE);
			details_comment_center_good_yes.setVisibility(View.VISIBLE);
			
			details_comment_center_good_img_user_icon_1.setVisibility(View.VISIBLE);
			details_comment_center_good_img_user_icon_2.setVisibility(View.VISIBLE);
			details_comment_center_good_img_user_icon_3.setVisibility(View.VISIBLE);
			details_comment_center_good_img_user_icon_4.setVisibility(View.VISIBLE);
			details_comment_center_good_img_user_icon_5.setVisibility(View.VISIBLE);
			details_comment_center_good_img_user_icon_6.setVisibility(View.VISIBLE);
			
			setUserIconDefault(details_comment_center_good_img_user_icon_1,0);
			setUserIconDefault(details_comment_center_good_img_user_icon_2,1);
			setUserIconDefault(details_comment_center_good_img_user_icon_3,2);
			setUserIconDefault(details_comment_center_good_img_user_icon_4,3);
			setUserIconDefault(details_comment_center_good_img_user_icon_5,4);
			
			break;
		}
	}
	
	/**
	 * 给CircleImageView加上图片
	 * @param civ //目标
	 * @param i //想加上的头像
	 */
	private void setUserIconDefault(CircleImageView civ,int i){
		// Only indices 0 to 4 are loaded, which matches the five image-bearing icons.
		if(-1 < i && i <5){
			// The tag and the load URL are built from the same base address plus the liker's
			// relative image path.
			civ.setTag(
					new StringBuilder(NetMethod.baseNetAddress).append(listOfDetailsCommentGoodInfo.get(i).getImg())
					.toString());
			
			// Loads the avatar asynchronously, with img_default_user shown while loading and on
			// failure; the callback overrides only call the default behaviour.
			kjbitmap.display(civ,
					new StringBuilder(NetMethod.baseNetAddress).append(listOfDetailsCommentGoodInfo.get(i).getImg())
					.toString(),
					0, 0, 
					img_default_user,
					img_default_user,
					new BitmapCallBack(){  
				        @Override  
				        public void onPreLoad() {  
				            super.onPreLoad();  
				  
				        };  
				  
				        @Override  
				        public void onSuccess(Bitmap bitmap) {  
				            super.onSuccess(bitmap);  
				  
				        };  
				  
				        @Override  
				        public void onFailure(Exception e) {  
				            super.onFailure(e);  
				  
				        }  
				    }  
			);
			
			System.out.println("");
		}
		
	}
	
	
	/**
	 * Sends a like or unlike for the current user and, when the server accepts it, updates the
	 * state locally instead of reloading.
	 */
	private void setIsGoodOrNot() {
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("contentId", contentId);
		params.addQueryStringParameter("userId", String.valueOf(WeiTuApp.userId));
		
		String urlOfDiaoZhan ;
		// The current isGood picks the endpoint: unlike when already liked, like otherwise.
		if(isGood){
			urlOfDiaoZhan = "deleteDiaoZhan.app";
		}else{
			urlOfDiaoZhan = "diaoZhan.app";
		}
		
		http.send(HttpMethod.GET, NetMethod.getUrl(urlOfDiaoZhan),params,new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				pDialog = new ProgressDialog(DetailsCommentActivity.this);
				pDialog.setMessage("努力加载中...");
				pDialog.show();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(pDialog != null&&pDialog.isShowing()){
					pDialog.dismiss();
					pDialog = null;
				}
				
				String result = responseInfo.result;
				
				try {
					JSONObject jo = new JSONObject(result);
					
					// Return 1 only shows the server's Detail message and changes nothing, and
					// Return 0 applies the toggle. Any other value is ignored, and a missing key
					// throws JSONException, which is only logged.
					int info_return = jo.getInt("Return");
					String info_Detail = jo.getString("Detail");
					
					if(info_return == 1){
						Toast.makeText(DetailsCommentActivity.this, info_Detail, Toast.LENGTH_SHORT).show();
					}else if(info_return == 0){
						Toast.makeText(DetailsCommentActivity.this, info_Detail, Toast.LENGTH_SHORT).show();
						
						// Flips the liked state before the branch below, so that branch sees the
						// new state.
						isGood = isGood?false:true;
						
						DetailsCommentGoodInfo goodInfo = new DetailsCommentGoodInfo();
						
						if(isGood){
							//点赞了
							goodNum++;
							details_comment_bottom_img_good.setImageResource(R.drawable.img_2_details_good_pressed);
							details_comment_bottom_tv_good.setTextColor(getResources().getColor(R.color.maincolor));
							
							goodInfo.setDianzhanid(WeiTuApp.userId);
							goodInfo.setImg(WeiTuApp.userIcon);
							
							listOfDetailsCommentGoodInfo.add(0, goodInfo);
						}else{
							//取消点赞
							goodNum--;
							details_comment_bottom_img_good.setImageResource(R.drawable.img_2_details_good_normal);
							details_comment_bottom_tv_good.setTextColor(getResources().getColor(R.color.color_999));
							
							// An unlike copies the list, clears it, and re-adds every entry whose
							// id differs from the current user's, so all of that user's entries
							// go. With [me, A, B], the list becomes [A, B].
							ArrayList<DetailsCommentGoodInfo> list = new ArrayList<DetailsCommentGoodInfo>();
							list.addAll(listOfDetailsCommentGoodInfo);
							listOfDetailsCommentGoodInfo.clear();
							
							for(int i = 0;i < list.size();i++){
								if(WeiTuApp.userId !=  list.get(i).getDianzhanid()){
									goodInfo = list.get(i);
									listOfDetailsCommentGoodInfo.add(goodInfo);
								}
							}
							
						}
						
						// Updates the count text and the avatar row to the changed goodNum.
						details_comment_center_good_0_tv_num.setText("  "+goodNum);
						
						setUserIcon();
					}
					
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure only the dialog closes; isGood and the count keep their values.
				if(pDialog != null&&pDialog.isShowing()){
					pDialog.dismiss();
					pDialog = null;
				}
			}
		});
		
	}
	
	/**
	 * Ends a pull-up that has no page to load: doInBackground sleeps 100 ms off the UI thread,
	 * then onPostExecute completes the refresh on the UI thread and refreshes the adapter if it
	 * exists.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {

        PullToRefreshBase<ListView> refreshView;

        public GetDataTask(PullToRefreshBase<ListView> refreshedView) {
            refreshView = refreshedView;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Simulates a background job.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            //更新数据
        	
        	refreshView.onRefreshComplete();
        	// The adapter is still null when no comments have loaded, so the notify is guarded.
        	if(detailsCommentAdapter != null){
        		detailsCommentAdapter.notifyDataSetChanged();
        	}
            super.onPostExecute(result);
        }
    }
	
}
