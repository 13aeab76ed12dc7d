/*
 * Shows a feedback screen with an email label and a text box. Each time the screen becomes
 * visible, the label is filled from MemberBL for a logged-in user and is cleared for a guest.
 * onResume focuses the text box and raises the keyboard after a short delay; onPause and back()
 * hide it again. The send button and the header back button both run back(), which closes the
 * screen with a slide-out animation.
 */
package com.fenvoza.cms.app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvoza.cms.app.AppContext;
import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.bl.MemberBL;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 反馈信息界面
 * 
 */
public class FeedBackActivity extends Activity {
	private ImageButton headerBack;
	private TextView headerText;

	private TextView feedBackEmail;
	private EditText feedBackEditText;
	private Button feedBackSendBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_feedback);
		initView();
		initListener();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Called in onStart instead of onCreate, so the label follows the current value of
		// AppContext.isLogin each time the screen becomes visible.
		initDate();
	}

	private void initView() {
		AppContext.fragmentFlag="FeedBack";
		headerBack = (ImageButton) findViewById(R.id.loginandreg_back);
		headerText = (TextView) findViewById(R.id.loginandreg_title);
		feedBackEmail = (TextView) findViewById(R.id.layout_feedback_email);
		feedBackEditText = (EditText) findViewById(R.id.layout_feedback_edit);
		feedBackSendBtn = (Button) findViewById(R.id.layout_feedback_send);
		headerText.setText(getText(R.string.title_feedback));
	}

	private void initDate() {
		if (AppContext.isLogin) { // 登录后
			// The email is looked up by the global AppContext.userName.
			String email = MemberBL.getEmail(AppContext.userName);
			feedBackEmail.setText(email);
		} else { // 游客
			feedBackEmail.setText("");
		}
	}

	private void initListener() {
		headerBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				back();
			}
		});
		// Sending runs the same path as the header back button.
		feedBackSendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				back();
			}
		});
	}

	private void back() {
		// The keyboard is hidden before finish, while the window token is still valid.
		hideSoftInput();
		finish();
		overridePendingTransition(R.anim.no_move, R.anim.right_out);
	}

	/**
	 * 隐藏输入法
	 */
	private void hideSoftInput() {
		// peekDecorView does not force the window's decor to be created; together with the token
		// check, it skips hiding when there is no window to hide from.
		View v = getWindow().peekDecorView();
		if (null != v) {
			if (v.getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		back();
	}

	@Override
	protected void onPause(){
		super.onPause();
		// Hiding on pause keeps the keyboard from staying open over the next screen.
		hideSoftInput();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		feedBackEditText.requestFocus();
		// A new Timer is made on each resume. After 300 ms it shows the keyboard from the Timer's
		// own thread, once requestFocus has given the edit box focus, and then ends that thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer thread, not the UI thread.
				InputMethodManager imm = (InputMethodManager)getSystemService(
		                Context.INPUT_METHOD_SERVICE);
        		imm.showSoftInput(feedBackEditText, InputMethodManager.SHOW_FORCED);//显示输入法
        		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);//强制显示输入法
        		timer.cancel();
		    }
		}, 300);//自动弹出显示输入法
	}
}
