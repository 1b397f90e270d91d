/*
 * Shows the current user's messages in a list that loads more pages on pull-up, fetched from the
 * server as JSON, and lets the user mark a message read, open its content, or reply with inline
 * expression images. initData fills the al_info list that PrivateMsgAdapter renders, and pageNo
 * with totalPage decide whether a pull-up asks for another page. Tapping a row opens an action
 * popup (initPop). Its reply button opens a bottom input popup (showExpressionPop), whose send,
 * expression and text-field clicks come back to onClick. replyPosition, set when the input popup
 * opens, is the message index the send request reads.
 */
package com.velrinex.message;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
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
import com.alvivio.weitu.activity.DetailsActivity;
import com.alvivio.weitu.adapter.AdapterExpression;
import com.alvivio.weitu.fastjontools.CommonInfo_DetailReturnTotalPageData;
import com.alvivio.weitu.net.NetMethod;
import com.alvivio.weitu.utils.CommonUtils;
import com.alvivio.weitu.utils.GetDataTask;
import com.alvivio.weitu.utils.WeiTuApp;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的消息的界面
 */

public class MyMessageFragment extends Fragment implements OnClickListener
{
    private View view_mymsg;
    private HttpUtils http;
    private Drawable img_default_user;
    private PullToRefreshListView plv_mymsg;
    /**
     * totalPage starts at 1, so the pageNo >= totalPage test in onPullUpToRefresh lets the first
     * request through; after that it holds the page count reported by the last successful
     * response.
     */
    private int pageNo = 0, totalPage = 1;
    private ProgressDialog pd = null;
    /**
     * The adapter holds this same list instance, so changes made here reach the screen only after
     * notifyDataSetChanged.
     */
    private ArrayList<MyMessageInfo> al_info = new ArrayList<MyMessageInfo>();
    private PrivateMsgAdapter adapter;
    /**
     * Bitmap cache keyed by string, handed to the adapter and from there to ImageKjbUtils; the
     * soft references let the garbage collector free entries under memory pressure.
     */
    private HashMap<String, SoftReference<Bitmap>> hm_usericon = new HashMap<String, SoftReference<Bitmap>>();
    /**
     * pop is the row-action popup and pop_expression the reply input popup; both are set to null
     * when closed, so the null checks below tell whether one is open.
     */
    private PopupWindow pop, pop_expression;
    private View view_pop, view_pop_expression;
    private Handler handler = new Handler();
    private EditText et_reply;
    private InputMethodManager imm;
    private WeiTuApp app;
    private GridView gw_expression;
    private ImageView img_expression;
    private View layout_expression;
    /**
     * True while the expression grid, rather than the soft keyboard, is shown under the reply
     * field.
     */
    private boolean isShowExpression = false;
    /**
     * Drawable ids filled by initExpressionData; index i is drawn in the grid and paired with the
     * string imageArrays[i] when inserted.
     */
    private int[] expressionImage;
    /**
     * Stays -1 until a reply popup opens; the send branch of onClick indexes al_info with it.
     */
    private int replyPosition = -1;
    private String[] imageArrays;

    // Resolves a drawable resource id given as the image source
    Html.ImageGetter imageGetter = new Html.ImageGetter()
    {
        @Override
        public Drawable getDrawable(String source)
        {
            // The source must be a decimal resource id; any other string makes parseInt throw
            // NumberFormatException.
            int id = Integer.parseInt(source);
            Drawable d = getResources().getDrawable(id);
            // Fixed 20 dp square, the same size the expression grid uses for the images it
            // inserts.
            d.setBounds(0, 0, CommonUtils.dp2px(getActivity(), 20), CommonUtils.dp2px(getActivity(), 20));
            return d;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // initView creates the adapter that initData's callback notifies, so it must run before
        // initData; initHttp must also run first, since initData sends with http.
        initExpressionData();
        app = (WeiTuApp) getActivity().getApplication();
        view_mymsg = inflater.inflate(R.layout.layout_mymessagefragment, null);
        img_default_user = getActivity().getResources().getDrawable(R.drawable.usericon);
        initHttp();
        initView(view_mymsg);
        // When offline, no request is made; the first pull-up then asks for page 1.
        if (!CommonUtils.isNetworkAvailable(getActivity()))
        {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.network_is_not_available),
                    Toast.LENGTH_SHORT).show();

        }
        else
        {
            initData(1, true, null);
        }
        return view_mymsg;
    }

    /**
     * Requests page Num for WeiTuApp.userId. isFrist shows a progress dialog (only the first load
     * passes true), and mRefreshedView, when not null, is the pull-to-refresh view whose spinner
     * is stopped once the request succeeds or fails.
     */
    private void initData(final int Num, final boolean isFrist, final PullToRefreshBase<?> mRefreshedView)
    {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", String.valueOf(WeiTuApp.userId));
        params.addQueryStringParameter("pageNo", String.valueOf(Num));
        http.send(HttpMethod.GET, NetMethod.getUrl("myMessage.app"), params, new RequestCallBack<String>()
                {

                    @Override
                    public void onStart()
                    {
                        super.onStart();
                        if (isFrist)
                        {
                            pd = new ProgressDialog(getActivity());
                            pd.setMessage(getActivity().getResources().getString(R.string.loading));
                            pd.show();
                        }
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo)
                    {
                        // The response can arrive after the fragment has been detached;
                        // getActivity() is then null and the UI work below would throw, so the
                        // result is dropped.
                        if (getActivity() == null)
                            return;
                        Log.e("responseInfo", "" + responseInfo.result);
                        // pageNo (0 until a page has loaded) advances only on success, so a failed
                        // page is requested again with the same number on the next pull.
                        pageNo = Num;
                        if (pd != null && pd.isShowing())
                            pd.dismiss();
                        if (mRefreshedView != null)
                        {
                            mRefreshedView.onRefreshComplete();
                        }
                        // The wrapper carries totalPage plus the page's messages as a JSON string,
                        // which is parsed a second time into MyMessageInfo objects.
                        CommonInfo_DetailReturnTotalPageData info = JSON.parseObject(responseInfo.result,
                                CommonInfo_DetailReturnTotalPageData.class);
                        totalPage = info.getTotalPage();
                        List<MyMessageInfo> list = JSON.parseArray(info.getData(), MyMessageInfo.class);
                        // Later pages are appended; page 1 (again when the view is recreated)
                        // replaces the list. The empty toast fires only when nothing has loaded.
                        if (Num == 1)
                            al_info.clear();
                        al_info.addAll(list);
                        adapter.notifyDataSetChanged();
                        if (al_info.size() == 0)
                        {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.notPrivateMessage),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg)
                    {
                        // Only the dialog and the spinner are cleared; the list and totalPage keep
                        // their previous values and no message is shown.
                        if (pd != null && pd.isShowing())
                            pd.dismiss();
                        if (mRefreshedView != null)
                        {
                            mRefreshedView.onRefreshComplete();
                        }
                    }
                });
    }

    private void initView(View view_mymsg)
    {
        // Both popup layouts are inflated once here and reused by every popup created later, so
        // listeners and text set on them carry over between popups.
        view_pop_expression = getActivity().getLayoutInflater().inflate(R.layout.layout_expression_edittext, null);
        view_pop = getActivity().getLayoutInflater().inflate(R.layout.layout_popreply, null);
        adapter = new PrivateMsgAdapter(getActivity(), al_info, hm_usericon, img_default_user);
        plv_mymsg = (PullToRefreshListView) view_mymsg.findViewById(R.id.plv_mymsg);
        // Only pull-up is enabled, so onPullDownToRefresh stays empty and the list grows only by
        // appending pages.
        plv_mymsg.setMode(Mode.PULL_FROM_END);
        CommonUtils.setMyRefreshLabel(plv_mymsg);
        plv_mymsg.setAdapter(adapter);
        plv_mymsg.setOnRefreshListener(new OnRefreshListener2<ListView>()
                {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
                    {

                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
                    {
                        // Example: after page 3 of 3 has loaded, pageNo 3 >= totalPage 3, so no
                        // request is sent; GetDataTask is run with the refresh view and a toast is
                        // shown instead.
                        if (pageNo >= totalPage)
                        {
                            new GetDataTask(refreshView).execute();
                            Toast.makeText(getActivity(), "\u5df2\u7ecf\u6ca1\u6709\u66f4\u591a\u4e86...", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        else
                        {
                            // Asks for the page after the last one loaded.
                            initData(pageNo + 1, false, refreshView);
                        }
                    }
                });
        plv_mymsg.setOnItemClickListener(new OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
                    {
                        // The click position counts a header row that the pull-to-refresh list
                        // adds, so position - 1 indexes al_info. A flag of 0 marks an unread
                        // message; setting it to 1 makes the adapter draw the row in the read
                        // color.
                        if (al_info.get(position - 1).getFlag() == 0)
                        {
                            al_info.get(position - 1).setFlag(1);
                            adapter.notifyDataSetChanged();
                        }
                        // A tap while the action popup is showing only closes it; otherwise a new
                        // popup is anchored to the tapped row.
                        if (pop == null)
                        {
                            initPop(position - 1, view);
                            Log.e("\u4e3a\u7a7a\u5566", "------");
                        }
                        else if (pop.isShowing())
                        {
                            Log.e("\u4e0d\u4e3a\u7a7a\u5566", "------pop.isShowing()");
                            pop.dismiss();
                            pop = null;
                        }
                        else
                        {
                            initPop(position - 1, view);
                        }
                    }
                });
    }

    private void initExpressionData()
    {
        // imageArrays and expressionImage are read in parallel by the grid click handler, so entry
        // i of the string array must match the i-th drawable.
        imageArrays = getResources().getStringArray(R.array.expression_arry);
        int img_max = R.drawable.expression_1100_2x;
        int img_min = R.drawable.expression_1001_2x;
        // The loop takes every resource id between the two drawables, so the grid holds the
        // expression images only if they have consecutive ids in that range; if img_min has id m,
        // index i holds m + i. When number is not positive, nothing is written and the array keeps
        // its default zeros.
        int number = img_max - img_min + 1;
        expressionImage = new int[100];
        if (number > 0)
        {

            for (int i = img_min; i <= img_max; i++)
            {
                expressionImage[i - img_min] = i;
            }
        }
    }

    private void initHttp()
    {
        // xUtils client with a 5000 ms timeout.
        http = new HttpUtils(5000);
        // A cache expiry of 0 makes a repeated GET for the same page go to the network instead of
        // being answered from the client's cache.
        http.configDefaultHttpCacheExpiry(0);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // onPageStart and onPageEnd are matched by the same page name across resume and pause.
        MobclickAgent.onPageStart("MyMessageFragment");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("MyMessageFragment");
    }

    /**
     * Replaces any open action popup with one bound to this message index; both click listeners
     * capture position, so each popup acts on the row that opened it.
     */
    private void initPop(final int position, View view)
    {
        if (pop != null)
        {
            pop.dismiss();
            pop = null;
        }
        pop = new PopupWindow(view_pop, CommonUtils.dp2px(getActivity(), 120), CommonUtils.dp2px(getActivity(), 60));
        View btn_reply = view_pop.findViewById(R.id.btn_reply);
        btn_reply.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The action popup closes before the reply popup opens, and the keyboard
                        // is raised after the short delay in popupInputMethodWindow.
                        pop.dismiss();
                        pop = null;
                        showExpressionPop(position);
                        popupInputMethodWindow();
                    }
                });
        View btn_details = view_pop.findViewById(R.id.btn_details);
        btn_details.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(getActivity(), DetailsActivity.class);
                        // DetailsActivity receives the content id as a string extra.
                        intent.putExtra("contentId", String.valueOf(al_info.get(position).getContentId()));
                        startActivity(intent);
                        pop.dismiss();
                        pop = null;
                    }
                });
        // A background drawable is set because a PopupWindow without one does not respond to
        // touches outside it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        int width = pop.getWidth();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Centers the popup across the screen when the row starts at the screen's left edge, and
        // lifts it so its bottom edge sits at the row's middle. Example: screen 1080 px and popup
        // 360 px give xoff 360; a popup 180 px high over a 200 px row gives yoff 280, placing the
        // popup's top 280 px above the row's bottom.
        int xoff = (screenWidth - width) / 2;
        int yoff = pop.getHeight() + view.getHeight() / 2;
        pop.showAsDropDown(view, xoff, -yoff);

    }

    /**
     * Works as a toggle: if the reply popup exists it is only closed; otherwise a new one is built
     * for this message, with the expression panel hidden and the text field empty.
     */
    private void showExpressionPop(final int position)
    {
        if (pop_expression != null)
        {
            pop_expression.dismiss();
            pop_expression = null;
        }
        else
        {
            isShowExpression = false;
            replyPosition = position;
            pop_expression = new PopupWindow(view_pop_expression, LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            View btn_expression = view_pop_expression.findViewById(R.id.btn_expression);
            View btn_send = view_pop_expression.findViewById(R.id.btn_send);
            // Send, expression and text-field clicks go to this fragment's onClick, which reads
            // the et_reply, img_expression and layout_expression fields set here.
            btn_send.setOnClickListener(this);
            img_expression = (ImageView) view_pop_expression.findViewById(R.id.img_expression);
            img_expression.setImageResource(R.drawable.img_2_expression);
            btn_expression.setOnClickListener(this);
            et_reply = (EditText) view_pop_expression.findViewById(R.id.et_reply);
            // The hint includes the name of the message's sender.
            et_reply.setHint("\u56de\u590d" + al_info.get(position).getUserName());
            et_reply.setText("");
            et_reply.setOnClickListener(this);
            layout_expression = view_pop_expression.findViewById(R.id.layout_expression);
            layout_expression.setVisibility(View.GONE);
            gw_expression = (GridView) view_pop_expression.findViewById(R.id.gw_expression);
            AdapterExpression adapterExpression = new AdapterExpression(getActivity(), expressionImage);
            gw_expression.setAdapter(adapterExpression);
            gw_expression.setOnItemClickListener(new OnItemClickListener()
                    {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                        {
                            // The expression's string becomes the span text, so the field's text
                            // holds that string while showing the image; it is inserted at the
                            // cursor.
                            SpannableString ss = new SpannableString(imageArrays[position]);
                            Drawable d = getResources().getDrawable(expressionImage[position]);
                            d.setBounds(0, 0, CommonUtils.dp2px(getActivity(), 20), CommonUtils.dp2px(getActivity(), 20));
                            ImageSpan span = new ImageSpan(d, imageArrays[position]);
                            ss.setSpan(span, 0, imageArrays[position].length(), 110);
                            et_reply.getText().insert(et_reply.getSelectionStart(), ss);

                        }
                    });
            pop_expression.setBackgroundDrawable(new BitmapDrawable());
            pop_expression.setOutsideTouchable(true);
            // The popup is focusable so the EditText inside can take typing, and ADJUST_RESIZE
            // makes the window resize rather than be covered when the keyboard shows.
            pop_expression.setFocusable(true);
            pop_expression.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            pop_expression.showAtLocation(view_mymsg, Gravity.BOTTOM, 0, 0);
            // Every dismissal, whether by send, toggle or outside touch, empties the field and
            // clears pop_expression, so the next reply starts blank.
            pop_expression.setOnDismissListener(new OnDismissListener()
                    {

                        @Override
                        public void onDismiss()
                        {
                            et_reply.setText("");
                            pop_expression = null;
                        }
                    });
        }
    }

    /**
     * imm is assigned only inside this Runnable, and onClick uses it in the expression and
     * text-field branches, so those branches rely on this having run first. The 100 ms delay lets
     * the new popup attach before the keyboard is toggled.
     */
    private void popupInputMethodWindow()
    {
        handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // toggleSoftInput flips the keyboard's current state rather than forcing
                        // it shown.
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }, 100);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        // Switches the area under the field between the keyboard and the expression grid; the
        // button icon shows the mode the next tap switches to.
        case R.id.btn_expression:
            if (isShowExpression)
            {
                isShowExpression = false;
                img_expression.setImageResource(R.drawable.img_2_expression);
                layout_expression.setVisibility(View.GONE);
                popupInputMethodWindow();
            }
            else
            {
                isShowExpression = true;
                img_expression.setImageResource(R.drawable.img_keyboard);
                imm.hideSoftInputFromWindow(et_reply.getWindowToken(), 0);
                // The grid appears 100 ms after the keyboard is asked to hide.
                handler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                layout_expression.setVisibility(View.VISIBLE);
                            }
                        }, 100);
            }
            break;
        case R.id.btn_send:
            // Blank or whitespace-only text is refused before any request is made.
            if ("".equals(et_reply.getText().toString().trim()))
            {
                Toast.makeText(getActivity(), "\u8bc4\u8bba\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
                return;
            }
            RequestParams params = new RequestParams();
            // The reply fields come from the message at replyPosition: its content id, its userid
            // and its own id. The ids go in the query string and the trimmed text goes in the POST
            // body.
            params.addQueryStringParameter("contendId", String.valueOf(al_info.get(replyPosition)
                    .getContentId()));
            params.addQueryStringParameter("backuserId", String.valueOf(al_info.get(replyPosition)
                    .getUserid()));
            params.addQueryStringParameter("backcontentId", String.valueOf(al_info.get(replyPosition)
                    .getId()));
            params.addBodyParameter("plcontent", et_reply.getText().toString().trim());
            params.addQueryStringParameter("userId", String.valueOf(WeiTuApp.userId));
            Log.e("plcontent", et_reply.getText().toString().trim());
            http.send(HttpMethod.POST, NetMethod.getUrl("backcomment.app"), params,
                    new RequestCallBack<String>()
                            {
                                @Override
                                public void onStart()
                                {
                                    super.onStart();
                                    // A new dialog is made for each send and stored in the pd
                                    // field that initData also uses.
                                    pd = new ProgressDialog(getActivity());
                                    pd.setMessage("\u52aa\u529b\u53d1\u9001\u4e2d...");
                                    pd.show();
                                }

                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo)
                                {
                                    if (getActivity() == null)
                                        return;
                                    if (pd != null && pd.isShowing())
                                    {
                                        pd.dismiss();
                                        pd = null;
                                    }
                                    // Dismissing also clears et_reply through the dismiss
                                    // listener, unless the user closed the popup already. On
                                    // failure the popup stays open, so the typed text can be sent
                                    // again.
                                    if (pop_expression != null)
                                        pop_expression.dismiss();
                                    pop_expression = null;
                                    Toast.makeText(getActivity(), "\u8bc4\u8bba\u6210\u529f", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onFailure(HttpException error, String msg)
                                {
                                    if (getActivity() == null)
                                        return;
                                    if (pd != null && pd.isShowing())
                                    {
                                        pd.dismiss();
                                        pd = null;
                                    }
                                    Toast.makeText(getActivity(), "\u8bc4\u8bba\u5931\u8d25", Toast.LENGTH_SHORT).show();
                                }
                            });

            break;
        case R.id.et_reply:
            // Tapping the field leaves the expression grid and shows the keyboard again.
            isShowExpression = false;
            img_expression.setImageResource(R.drawable.img_2_expression);
            layout_expression.setVisibility(View.GONE);
            imm.showSoftInput(et_reply, 0);
            break;
        }
    }
}
