/*
 * Shows a list of contribution rows and opens a detail screen for the tapped row. When started
 * with the "ContributionType" extra "Save", initSave loads every saved draft at once from
 * ContributeBL; any other type only sets a placeholder header here. The list view gets mHandler
 * through setAdapterAndHandler and posts load results to it, and the handler appends each page to
 * cclDT and passes the whole table to the adapter. The activityIsPause flag, set by onPause and
 * onResume, keeps the handler from showing toasts while the screen is not in front.
 */
package com.fenvoza.cms.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvoza.android.cache.ImageLoader;
import com.fenvoza.android.widget.ListViewWithHeadAndFoot;
import com.fenvoza.cms.app.AppContext;
import com.fenvoza.cms.app.Constant;
import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.adapter.ContributionChildListAdapter;
import com.fenvoza.cms.app.bl.ContributeBL;
import com.fenvoza.cms.app.utilty.ActivityUtils;
import com.fenvoza.cms.app.utilty.Config;
import com.fenvoza.cms.app.utilty.ToastUtils;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.utility.StringUtil;

import java.util.Date;

public class ContributionChildListActivity extends Activity {
	/**
	 * Read from the Intent in initData; the handler and the refresh listener call equals on it, so
	 * the "ContributionType" extra must be present or those calls throw NullPointerException.
	 */
	private String contributionType;
	private View rlZD;
	private Button btnGo;
	private TextView tvHeader;
	private ImageButton ibBack;
	private ListViewWithHeadAndFoot listView;
	/**
	 * Rows the adapter shows; the handler appends pages to it, and it is replaced by a new table
	 * on the first page or by the drafts table in initSave.
	 */
	private DataTable cclDT;
	/**
	 * Pull-to-refresh sets this to 0; the handler treats the value 1 as the first page and clears
	 * the accumulated rows then.
	 */
	private int pageIndex = 0;
	private ContributionChildListAdapter cclAdapter;
	private String lastUpdate;
	private boolean activityIsPause;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_contributelist);
		// Order matters: initData needs the views from initView and passes mHandler to setAdapterAndHandler, so
		// initHandler must run before initData.
		initView();
		initHandler();
		initListener();
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		activityIsPause = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		activityIsPause = true;
	}

	private void initView() {
		cclDT = new DataTable();
		listView = (ListViewWithHeadAndFoot) findViewById(R.id.lv_contributelist);
		rlZD = findViewById(R.id.rl_contributelist_zd);
		btnGo = (Button) findViewById(R.id.contribute_go);
		btnGo.setVisibility(View.GONE);
		tvHeader = (TextView) findViewById(R.id.textView_main_header);
		ibBack = (ImageButton) findViewById(R.id.contribute_back);
	}

	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// msg.obj must be a DataTable because of the cast below; for drafts, the refresh
				// time is stored under "ccl_save", the key initData reads back through Config.
				case Constant.MSG_NEWS_LIST_LOADED_OK:
					if (contributionType.equals("Save")) {
						ActivityUtils
								.setLastUpdateTime(
										ContributionChildListActivity.this,
										"ccl_save");
					}
					listView.setVisibility(View.VISIBLE);
					listView.setLastUpdatedTextView(new Date().toLocaleString());
					DataTable dt = (DataTable) msg.obj;
					if (dt.getRowCount() != 0) {
						if (!contributionType.equals("Save")) {
						}
						// On the first page a fresh table replaces the old rows, so a refresh
						// shows new data instead of adding it after the stale rows.
						if (pageIndex == 1) {
							cclDT = new DataTable();
							listView.onRefreshComplete();
						}
						rlZD.setVisibility(View.GONE);
					}
					// A page whose size differs from Constant.EACH_NUM, including an empty page,
					// is taken as the last one and the list is marked fully loaded; a page of
					// exactly EACH_NUM rows leaves it able to load more.
					if (dt.getRowCount() != Constant.EACH_NUM) {
						listView.setTag(Constant.LISTVIEW_LOAD_FULL);
						listView.setLoadedAll();
					} else {
						listView.setTag(Constant.LISTVIEW_LOAD_MORE);
					}
					for (int i = 0; i < dt.getRowCount(); i++) {
						cclDT.insertRow(dt.get(i));
					}
					cclAdapter.setDataAndNotify(cclDT);
					break;
				// msg.obj must be a String here because it is cast and shown as the toast text.
				case Constant.MSG_NEWS_LIST_LOADED_FAIL:
					if (!activityIsPause) {
						ToastUtils.showShort(AppContext.getContext(),
								(String) msg.obj);
					}
					break;
				case Constant.MSG_NEWS_LIST_LOADING:
					initColumnNewsOnLine();
					break;
				case Constant.MSG_NEWS_LIST_REPEAT:
					initColumnNewsOnLine();
					break;
				// This is the last case, so no break is needed to leave the switch.
				case Constant.MSG_NEWS_LIST_LOADED_NETWOEK_ERROR:
					if (!activityIsPause) {
						ToastUtils.showShort(
								ContributionChildListActivity.this, "网络异常，请稍后重试");
					}
				}
			}
		};

	}

	private void initListener() {

		ibBack.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				ContributionChildListActivity.this.finish();
			}

		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The cast assumes the adapter's items are DataRow objects.
				DataRow dataRow = (DataRow)parent.getItemAtPosition(position);
				Intent intent;
				intent = new Intent(ContributionChildListActivity.this,
						InitialContirbutionDisActivity.class);
				String title = dataRow.getString("Title");
				String Summary = dataRow.getString("Summary");
				String CatalogID = dataRow.getString("CatalogID");
				String Logofile = dataRow.getString("Logofile");
				
				// Of these extras, InitialContirbutionDisActivity reads only "CatalogID" and "ID"
				// and loads the draft again from them.
				intent.putExtra("title", title);
				intent.putExtra("Summary", Summary);
				intent.putExtra("CatalogID", CatalogID);
				intent.putExtra("Logofile", Logofile);
				intent.putExtra("ID", dataRow.getString("ID"));
				startActivity(intent);
			}
		});
		listView.setonRefreshListener(new ListViewWithHeadAndFoot.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Drafts are loaded all at once from local data, so refreshing only closes the
				// refresh indicator.
				if (contributionType.equals("Save")) {
					listView.onRefreshComplete();
				} else {
					pageIndex = 0;
					initColumnNewsOnLine();
				}
			}
		});
	}

	private void initData() {
		contributionType = getIntent().getStringExtra("ContributionType");
		if (contributionType.equals("Save")) {
			tvHeader.setText("初稿");
		}  else {
			tvHeader.setText("--");
		}
		// Only the draft type reads a stored update time, so other types keep lastUpdate null.
		if (contributionType.equals("Save")) {
			lastUpdate = Config.getStringValue(this, "ccl_save");
		}
		if (!StringUtil.isEmpty(lastUpdate)) {
			listView.setLastUpdatedTextView(lastUpdate);
		}
		cclAdapter = new ContributionChildListAdapter(this, cclDT,
				R.layout.item_topnews);
		listView.setAdapter(cclAdapter);
		// Gives the list view the handler, so its loads report back through handleMessage.
		listView.setAdapterAndHandler(cclAdapter, mHandler);
		if (contributionType.equals("Save")) {
			initSave();
		}
	}

	private void initSave() {
		DataTable dt1 = ContributeBL.getSaveContribute();
		// No drafts hides the list; otherwise the table is shown as complete and the footer is
		// removed, because no further page exists.
		if (dt1 == null || dt1.getRowCount() == 0) {
			listView.setVisibility(View.GONE);
		} else {
			cclDT = dt1;
			cclAdapter.setDataAndNotify(cclDT);
			listView.setTag(Constant.LISTVIEW_LOAD_FULL);
			listView.setVisibility(View.VISIBLE);
			listView.onRefreshComplete();
			listView.removeFootView();
		}
	}

	private void initColumnNewsOnLine() {
	}

	@Override
	public void onDestroy() {
		// cclAdapter is set in initData during onCreate, so it exists here.
		ImageLoader imageLoader = cclAdapter.getImageLoader();
		if (imageLoader != null) {
			imageLoader.clearCache();
		}
		super.onDestroy();
	}
}
