/*
 * Message centre with two fragment tabs that share one container. onCreate reads the two unread
 * flags from the launching Intent, shows a dot for each and picks the starting tab.
 * setTabSelection adds each fragment the first time its tab is shown and afterwards only hides and
 * shows them, so a tab keeps its state while the activity lives. The tab buttons and the back
 * button all go through onClick.
 */
package com.velrinex.message;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.alvivio.weitu.R;
import com.alvivio.weitu.activity.SplashActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * Messages: two tabs, my messages (replies to me) and system messages. The "commentFlag" and
 * "messageFlag" extras (1 = unread) put a dot on the matching tab until it is opened.
 */
public class MessageBaseActivity extends FragmentActivity implements View.OnClickListener {

	private MyMessageFragment myMessageFragment;
	private SystemMessageFragment systemMessageFragment;
	private TextView tv_mymessage, tv_systemmessage;
	private View img_mymessage, img_systemmessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null saved state means the activity is being recreated by the system; the splash
		// screen is then started with CLEAR_TOP.
		if (savedInstanceState != null) {
			Intent intent = new Intent(this, SplashActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		setContentView(R.layout.layout_messagebase);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_mymessage).setOnClickListener(this);
		findViewById(R.id.btn_systemmessage).setOnClickListener(this);
		tv_mymessage = (TextView) findViewById(R.id.tv_mymessage);
		tv_systemmessage = (TextView) findViewById(R.id.tv_systemmessage);
		img_mymessage = findViewById(R.id.img_mymessage);
		img_systemmessage = findViewById(R.id.img_systemmessage);
		// Any value other than 1 counts as read, including a missing extra, which reads as 0.
		boolean commentUnread = getIntent().getIntExtra("commentFlag", 0) == 1;
		boolean messageUnread = getIntent().getIntExtra("messageFlag", 0) == 1;
		img_mymessage.setVisibility(commentUnread ? View.VISIBLE : View.GONE);
		img_systemmessage.setVisibility(messageUnread ? View.VISIBLE : View.GONE);
		// Opens on system messages only when they alone are unread.
		setTabSelection(messageUnread && !commentUnread ? 2 : 1);
	}

	/** 1 = my messages, 2 = system messages. */
	private void setTabSelection(int index) {
		// Both fragments are hidden first, so exactly one is visible after the commit whichever
		// was shown before.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (myMessageFragment != null) {
			transaction.hide(myMessageFragment);
		}
		if (systemMessageFragment != null) {
			transaction.hide(systemMessageFragment);
		}
		// Opening a tab clears its unread dot.
		if (index == 1) {
			if (myMessageFragment == null) {
				myMessageFragment = new MyMessageFragment();
				// Added to R.id.frame only on first use; later selections reuse this instance
				// instead of adding a second one.
				transaction.add(R.id.frame, myMessageFragment);
			}
			transaction.show(myMessageFragment);
			img_mymessage.setVisibility(View.GONE);
		} else {
			if (systemMessageFragment == null) {
				systemMessageFragment = new SystemMessageFragment();
				transaction.add(R.id.frame, systemMessageFragment);
			}
			transaction.show(systemMessageFragment);
			img_systemmessage.setVisibility(View.GONE);
		}
		// The selected tab's label turns white and the other takes the colour #B0E0D8.
		tv_mymessage.setTextColor(index == 1 ? Color.WHITE : Color.parseColor("#B0E0D8"));
		tv_systemmessage.setTextColor(index == 2 ? Color.WHITE : Color.parseColor("#B0E0D8"));
		// commit schedules the transaction, so the change appears when the main thread runs it
		// rather than on this line.
		transaction.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the call in onPause.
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
			finish();
			break;
		case R.id.btn_mymessage:
			setTabSelection(1);
			break;
		case R.id.btn_systemmessage:
			setTabSelection(2);
			break;
		}
	}
}
