/*
 * onCreate finds the views, wires the back button and then fills in the data, in that order
 * because the later steps use the fields initView sets. The header button and the system back key
 * both leave through back, so they share one exit animation.
 */
package com.fenvoza.cms.app.ui;

import android.app.Activity;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.utilty.Config;
import com.fenvoza.framework.utility.StringUtil;

/**
 * 关于界面：当前版本号，有新版本时显示标记
 */
public class AboutActivity extends Activity {
	private ImageButton headerBack;
	private TextView headerText;
	private TextView currentVersion;
	private ImageView newVersionIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_about);
		initView();
		initListener();
		initData();
	}

	private void initView() {
		headerBack = (ImageButton) findViewById(R.id.loginandreg_back);
		headerText = (TextView) findViewById(R.id.loginandreg_title);
		currentVersion = (TextView) findViewById(R.id.layout_about_current);
		newVersionIcon = (ImageView) findViewById(R.id.layout_about_current_new_icon);
		headerText.setText(getText(R.string.title_about));
	}

	private void initListener() {
		headerBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				back();
			}
		});
	}

	/**
	 * 版本号取自应用包信息；新版本标记与右侧菜单一样读取 Config "have_new_version"
	 */
	private void initData() {
		try {
			// Read from this app's own package info. On NameNotFoundException the text stays as
			// the layout set it.
			currentVersion.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		String haveNewAppVersion = Config.getStringValue(this, "have_new_version");
		// An exact, case-sensitive match on YES. A missing or empty value hides the mark.
		if (!StringUtil.isEmpty(haveNewAppVersion) && haveNewAppVersion.equals("YES")) {
			newVersionIcon.setVisibility(View.VISIBLE);
		} else {
			newVersionIcon.setVisibility(View.GONE);
		}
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
