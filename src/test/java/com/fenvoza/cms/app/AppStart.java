/*
 * Drives the whole start-up against the stub server and prints, rather than asserts, what the main
 * screen shows.
 */
package com.fenvoza.cms.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvoza.cms.stub.CmsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start (README): does what a phone does with the app. It starts the CMS stand-in, mounts
 * storage, launches Splash, lets its 2 s pass and the news load, and prints what the main screen
 * shows. Run by `mvn -B test -Dtest=AppStart`; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		CmsServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
		// Advancing the paused main looper 2000 ms runs Splash's delayed hand-off. Robolectric
		// records the Intent instead of starting the Activity.
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		// The next screen is built from the Intent's class name with that Intent as its launch
		// intent. This follows whichever Activity Splash chose.
		Activity main = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		ListView list = (ListView) main.findViewById(R.id.listview_drawer_center_topline);
		TextView slideTitle = (TextView) main.findViewById(R.id.tvSlideTitle);
		// Polls up to 100 times at 100 ms, about 10 s, until the carousel title and at least one
		// news row both appear. The fetches run on other threads and post back to the main looper,
		// which must be idled to deliver their results.
		for (int i = 0; i < 100 && (slideTitle.getText().length() == 0 || rowTitles(list).isEmpty()); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		System.out.println("== " + main.getClass().getSimpleName());
		System.out.println("header: " + ((TextView) main.findViewById(R.id.textView_main_header)).getText());
		System.out.println("carousel: " + slideTitle.getText());
		System.out.print(rowTitles(list));
		CmsServer.stop();
	}

	private static String rowTitles(ListView list) {
		StringBuilder sb = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build each row afresh, so titles are read even
			// though the ListView never laid its rows out.
			View row = adapter.getView(i, null, list);
			// Rows whose layout has no title view are skipped.
			TextView title = row == null ? null : (TextView) row.findViewById(R.id.item_topnews_title);
			if (title != null) {
				sb.append("news: ").append(title.getText()).append('\n');
			}
		}
		return sb.toString();
	}
}
