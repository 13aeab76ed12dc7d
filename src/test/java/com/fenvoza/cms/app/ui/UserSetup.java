/*
 * Shared fixtures for the user-screen tests. prepare gives each test mounted external storage, the
 * app directories, a newly built database and a started CmsServer. NAME, PASSWORD and EMAIL must
 * match a member the server accepts, since the login tests expect that login to succeed.
 */
package com.fenvoza.cms.app.ui;

import android.app.Activity;
import android.os.Environment;
import android.widget.TextView;

import com.fenvoza.android.utilty.FileManager;
import com.fenvoza.cms.app.Constant;
import com.fenvoza.cms.app.bl.MemberBL;
import com.fenvoza.cms.stub.CmsServer;
import com.fenvoza.framework.data.DataRow;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Shared setup of the user-screen tests: storage, a fresh database, the CMS stand-in. */
class UserSetup {
	// a member of stubs/cms-data.json
	static final String NAME = "zhangwei";
	static final String PASSWORD = "zw2014";
	static final String EMAIL = "zhangwei@example.com";
	// the server's _Message for a wrong password
	static final String WRONG_PASSWORD_MESSAGE = "密码错误";

	static void prepare() {
		// The storage state is set before FileManager sets up its directories and database.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileManager.initDir();
		// The old database file is removed so initDB builds a new one and no member from an
		// earlier test survives; if the file is missing, delete just returns false.
		new File(Constant.APP_DB_PATH + Constant.DBNAME).delete();
		FileManager.initDB(RuntimeEnvironment.getApplication());
		CmsServer.start();
	}

	/** Keeps the member as a past login does. */
	static void saveMember() {
		DataRow row = new DataRow();
		row.set("userid", "1001");
		row.set("email", EMAIL);
		MemberBL.insertMember(row, NAME, PASSWORD);
	}

	/** Runs the main looper until the condition holds (at most 5 s). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms for up to 5000 ms, about 250 rounds, and returns without failing on
		// timeout; callers' asserts catch that case.
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			// Running the main looper lets results posted from background threads reach the views.
			ShadowLooper.idleMainLooper();
		}
	}

	/**
	 * Fails with a cast error if the view is not a TextView.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
