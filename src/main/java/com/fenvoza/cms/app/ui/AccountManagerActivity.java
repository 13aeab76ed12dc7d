/*
 * Login state is read and written through AppContext's static fields, which the rest of the app
 * shares, so a logout here is seen by the next screen that reads them. The header button, the
 * system back key and logout all leave through back with the same exit animation.
 */
package com.fenvoza.cms.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvoza.cms.app.AppContext;
import com.fenvoza.cms.app.R;

/**
 * 账号管理界面：显示当前登录的账号，可退出登录
 */
public class AccountManagerActivity extends Activity {
	private ImageButton headerBack;
	private TextView headerText;
	private TextView accountName;
	private Button releaseBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_account_manager);
		initView();
		initListener();
	}

	private void initView() {
		headerBack = (ImageButton) findViewById(R.id.loginandreg_back);
		headerText = (TextView) findViewById(R.id.loginandreg_title);
		accountName = (TextView) findViewById(R.id.nouse_accman_am);
		releaseBtn = (Button) findViewById(R.id.acc_mana_btn_release);
		headerText.setText(getText(R.string.title_account_manager));
		// Read once when the screen is built, so the name does not change while the screen is
		// open.
		accountName.setText(AppContext.userName);
	}

	private void initListener() {
		headerBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				back();
			}
		});
		// 退出登录：恢复为游客（NewSliderMenuMainActivity 启动时的默认用户名），右侧菜单在 onResume 中显示"点击登录"
		releaseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppContext.isLogin = false;
				AppContext.userName = "Android";
				back();
			}
		});
	}

	private void back() {
		finish();
		// Called right after finish, so the closing uses these animations instead of the default.
		overridePendingTransition(R.anim.no_move, R.anim.right_out);
	}

	@Override
	public void onBackPressed() {
		back();
	}
}
