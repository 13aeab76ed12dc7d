/*
 * Shows the splash layout and then checks whether external storage is mounted. If it is,
 * FileManager sets up the directories, the database and the pictures, and the main activity is
 * scheduled two seconds later. If it is not, a one-button dialog appears, and its button finishes
 * the activity and exits the process.
 */
package com.fenvoza.cms.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.fenvoza.android.utilty.FileManager;
import com.fenvoza.cms.app.ui.NewSliderMenuMainActivity;
import com.fenvoza.cms.app.utilty.ActivityUtils;
import com.fenvoza.cms.app.utilty.StorageUtil;

public class Splash extends Activity {// 作为应用启动屏界面
	/**
	 * Delay in milliseconds before the main screen opens.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 2000; // 延迟2秒
	private final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		boolean haveSDCard = checkSDCard();
		if (haveSDCard) {
			FileManager.initDir();
			FileManager.initDownPicDir();
			FileManager.initDB(Splash.this);
			FileManager.initPIC(Splash.this);
			// The main screen opens after 2000 ms, unless the splash is destroyed first. finish()
			// keeps the splash out of the back stack.
			handler.postDelayed(new Runnable() {
				public void run() {
					Intent mainIntent = new Intent(Splash.this,
							NewSliderMenuMainActivity.class);
					Splash.this.startActivity(mainIntent);
					Splash.this.finish();
				}

			}, SPLASH_DISPLAY_LENGHT);
		}
	}

	/**
	 * Returns true only when storage is mounted. Otherwise the dialog stays up and no navigation
	 * is scheduled.
	 */
	private boolean checkSDCard() {
		boolean b = false;
		if (!StorageUtil.isMounted()) {
			Dialog dialog = ActivityUtils.structDialog(Splash.this,
					R.layout.dialog_one_word_one_button,
					R.style.alertdialog_style_one, 0, null);
			View btn = dialog
					.findViewById(R.id.one_word_tips_button);
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Splash.this.finish();
					System.exit(0);
				}
			});
		} else {
			b = true;
		}
		return b;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Passing null removes every pending callback and message on this handler, including the
		// delayed launch.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
