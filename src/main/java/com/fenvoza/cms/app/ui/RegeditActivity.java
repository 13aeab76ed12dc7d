/*
 * Registration screen whose logic here covers the header and navigation. It records itself in
 * AppContext.fragmentFlag, sets the header title and hides the busy overlay. It closes with a
 * slide-out animation on the header back button or the back key. Its handler reacts only to the
 * network-failure message, showing a toast and hiding the overlay again.
 */
package com.fenvoza.cms.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvoza.cms.app.AppContext;
import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.utilty.ToastUtils;

public class RegeditActivity extends Activity {
	
	/**
	 * Message codes for mHandler; only MSG_LOGIN_NETWRONG has a branch in handleMessage, and every
	 * other code falls to default.
	 */
	private static final int MSG_LOGIN_SUCCESS = 1;
	/** 登录失败 */
	private static final int MSG_LOGIN_FAIL = 2;
	/** 网络不通 */
	private static final int MSG_LOGIN_NETWRONG = 3;
	private Handler mHandler;//消息处理
	private ImageButton  headerBack;
	private TextView headerText;
	/**
	 * Busy overlay, hidden at start and again after a network failure.
	 */
	private View loginZD;//正在进行登录的阴影
	
	//登录视图部分
	private ImageButton backIBtn;
	private EditText userNameET;
	private EditText passWordET;
	private Button regeditBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_regedit);
		// initView must run before initListener, which sets a listener on the headerBack it finds.
		initView();
		initHandler();
		initListener();
	}


	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, including returns from the background, not only on first
		// creation.
		initData();
	}
	
	/**
	 * 视图显示部分初始化加载
	 */
	private void initView() {
		// Records this screen in the global AppContext.fragmentFlag each time onCreate runs.
		AppContext.fragmentFlag="Regedit";
		loginZD = findViewById(R.id.regedit_zd);
		headerBack = (ImageButton) findViewById(R.id.loginandreg_back);
		headerText = (TextView) findViewById(R.id.loginandreg_title);
		headerText.setText(getText(R.string.title_regedit));
		// Starts hidden so the form is usable until a request shows the overlay.
		loginZD.setVisibility(View.INVISIBLE);
	}

	/************************************************** 处理器初始化  开始  ********************************************************/
	private void initHandler() {
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_LOGIN_NETWRONG:
					ToastUtils.showShort(RegeditActivity.this, getText(R.string.msg_net_not_good).toString());
					// Hides the overlay so the form can be used again after the failure toast.
					loginZD.setVisibility(View.INVISIBLE);
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 初始化监听程序
	 */
	private void initListener() {
		headerBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				back();
			}
		});
	}

	private void initData() {
	}

	/**
	 * 退出
	 */
	private void back(){
		finish();
		// Called right after finish() so the close uses the no_move / right_out pair instead of
		// the default transition.
		overridePendingTransition(R.anim.no_move,R.anim.right_out);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The default onBackPressed already finishes the activity; back() then applies the custom
		// exit animation.
		back();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
