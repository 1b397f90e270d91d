/*
 * Shows a centered share dialog with six rows: five share targets and a cancel row. Each share row
 * fetches the matching ShareSDK platform, registers this object as its listener and shares the
 * parameters from the subclass's matching abstract method. The SDK's success, error and cancel
 * callbacks each build a Message with a status code in arg1 and pass it through UIHandler to
 * handleMessage, which shows a toast. A subclass must supply all five parameter builders before
 * showShareDialog can be used.
 */
package cn.sharesdk.onekeyshare;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mob.tools.utils.UIHandler;
import com.alvivio.weitu.R;

import java.util.HashMap;

/**
 * 第三方分享工具类，点击弹出来分享的分享页
 * 
 */
public abstract class ShareDialog implements PlatformActionListener, Handler.Callback {
	/**
	 * Stored in msg.what by all three callbacks, but handleMessage picks the toast from arg1
	 * alone.
	 */
	private final int MSG_ACTION_CCALLBACK = 2;

	private Context context = null;   //Activity的上下文
	/**
	 * Any value of zero or less, including the default -1, makes showShareDialog use a fixed 500
	 * pixel width.
	 */
	private int screenWidth = -1 ;

	//构造方法
	public ShareDialog(Context context,int screenWidth) {
		this.context = context;
		this.screenWidth = screenWidth;
	}

	/**
	 * 显示分享对话框
	 */
	public void showShareDialog() {

		final View myView = View.inflate(context, R.layout.share_dialog, null);

		final Dialog shareDialog = new Dialog(context, R.style.share_dialog);
		shareDialog.setContentView(myView);      //设置对话框的内容视图
		shareDialog.setCanceledOnTouchOutside(true);  //点击对话框外部，对话框消失

		Window dialogWindow = shareDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);// 居中显示

		// For example, a 1080 pixel screen gives (int) (1080 * 0.9) = 972 pixels, leaving a margin
		// on each side.
		if(screenWidth > 0){
			lp.width = (int) (screenWidth*0.9);
		}else{
			lp.width = 500;
		}

		// Changing the fields of lp has no effect until the modified params are set back on the
		// window.
		dialogWindow.setAttributes(lp);  //将属性设置给对话框，使其生效
		shareDialog.show();   //显示对话框

		//取消
		LinearLayout layout_share_cancle = (LinearLayout) myView.findViewById(R.id.layout_share_cancle);
		//微信好友
		LinearLayout layout_share_wechat_friend = (LinearLayout) myView.findViewById(R.id.layout_share_wechat_friend);
		//微信朋友圈
		LinearLayout layout_share_wechat_circle = (LinearLayout) myView.findViewById(R.id.layout_share_wechat_circle);
		//新浪微博
		LinearLayout layout_share_sina = (LinearLayout) myView.findViewById(R.id.layout_share_sina);
		//QQ好友
		LinearLayout layout_share_qq_friend = (LinearLayout) myView.findViewById(R.id.layout_share_qq_friend);
		//QQ空间
		LinearLayout layout_share_qq_zone = (LinearLayout) myView.findViewById(R.id.layout_share_qq_zone);




		// One listener serves all six rows and branches on the clicked view's id. A share row does
		// not dismiss the dialog; only the cancel row or a touch outside it closes it. The share
		// result arrives later through onComplete, onError or onCancel.
		View.OnClickListener shareListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {

					case R.id.layout_share_wechat_friend:         //微信好友
						Platform pf_wechat_friend = ShareSDK.getPlatform(context, Wechat.NAME);
						// The listener is registered before share() is called, so the result
						// callbacks reach this object.
						pf_wechat_friend.setPlatformActionListener(ShareDialog.this);  //设置分享事件回调
						// 执行分享
						pf_wechat_friend.share(initShareParamsOfWechatFriend());
						break;

					case R.id.layout_share_wechat_circle:         //微信朋友圈
						Platform pf_wechat_circle = ShareSDK.getPlatform(context, WechatMoments.NAME);
						pf_wechat_circle.setPlatformActionListener(ShareDialog.this);  //设置分享事件回调
						// 执行分享
						pf_wechat_circle.share(initShareParamsOfWechatCircle());
						break;

					case R.id.layout_share_sina:                 //新浪微博
						Platform pf_sina = ShareSDK.getPlatform(context, SinaWeibo.NAME);
						pf_sina.setPlatformActionListener(ShareDialog.this);  //设置分享事件回调
						// 执行分享
						pf_sina.share(initShareParamsOfSina());
						break;

					case R.id.layout_share_qq_friend:         //QQ好友
						Platform pf_qq_friend = ShareSDK.getPlatform(context, QQ.NAME);
						pf_qq_friend.setPlatformActionListener(ShareDialog.this);  //设置分享事件回调
						// 执行分享
						pf_qq_friend.share(initShareParamsOfQQFriend());
						break;

					case R.id.layout_share_qq_zone:           //QQ空间
						Platform pf_qq_zone = ShareSDK.getPlatform(context, QZone.NAME);
						pf_qq_zone.setPlatformActionListener(ShareDialog.this);  //设置分享事件回调
						// 执行分享
						pf_qq_zone.share(initShareParamsOfQQZone());
						break;

					case R.id.layout_share_cancle:            //取消
						shareDialog.dismiss();   //点击取消按钮让窗口消失
						break;
					default:
						break;
				}
			}
		};


		layout_share_cancle.setOnClickListener(shareListener);
		layout_share_wechat_friend.setOnClickListener(shareListener);
		layout_share_wechat_circle.setOnClickListener(shareListener);
		layout_share_sina.setOnClickListener(shareListener);
		layout_share_qq_friend.setOnClickListener(shareListener);
		layout_share_qq_zone.setOnClickListener(shareListener);
	}

	/**
	 * 实现 Handler 的回调方法
	 */
	@Override
	public boolean handleMessage(Message msg) {

		// The codes come from the callbacks below: 1 for success, 2 for failure, 3 for cancel. Any
		// other arg1 shows nothing.
		switch (msg.arg1) {
			case 1: {   // 成功
				Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
			}
			break;
			case 2: {   // 失败
				Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			}
			break;
			case 3: {   // 取消
				Toast.makeText(context, "分享取消", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		return false;
	}
	@Override
	public void onCancel(Platform platform, int action) {

		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		// arg2 and obj go with the message, but handleMessage reads only arg1.
		msg.arg1 = 3;  //取消可以接受的值为  3  的消息
		msg.arg2 = action;
		msg.obj = platform;
		// The toast is shown from handleMessage, which UIHandler calls, and not directly inside
		// the SDK callback.
		UIHandler.sendMessage(msg, this);  //发送消息，由本类的 handleMessage()方法处理
	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		//分享成功

		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;    //自定义的  MSG_ACTION_CCALLBACK 为自己定义的消息
		msg.arg1 = 1;  //相当于标识符，不同地方，对应不同的msg
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);     //通过 UIHandler 把结果交给 handleMessage() 处理

		// Logs the Platform object stored in msg.obj. This runs after the message has been handed
		// to UIHandler.
		Log.e("分享成功","msg.obj: "+msg.obj);
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		//分享失败
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 2;     //失败可以接受的值为  2
		msg.arg2 = action;
		// Unlike the success and cancel paths, obj holds the Throwable and not the platform.
		msg.obj = t;
		UIHandler.sendMessage(msg, this);
		// These log lines record the failure detail, because the toast shows only a generic
		// message.
		Log.e("分享失败","getMessage(): "+t.getMessage());
		Log.e("分享失败","getCause(): "+t.getCause());
	}



	// 微信好友分享参数
	public abstract Platform.ShareParams initShareParamsOfWechatFriend();
	// 微信朋友圈分享参数
	public abstract Platform.ShareParams initShareParamsOfWechatCircle();
	// 新浪微博分享参数
	public abstract Platform.ShareParams initShareParamsOfSina();
	// QQ好友分享参数
	public abstract Platform.ShareParams initShareParamsOfQQFriend();
	// QQ空间分享参数
	public abstract Platform.ShareParams initShareParamsOfQQZone();

}
