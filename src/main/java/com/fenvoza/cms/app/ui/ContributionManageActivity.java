/*
 * Shows the contribution hub: a header with a back button, an "add" button that opens
 * ContributeActivity, and a list filled by ContributionManageAdapter. Tapping row 0 opens
 * ContributionChildListActivity in its draft mode, and any other row shows a toast. Opening and
 * closing use paired slide animations, and onResume asks the adapter to refresh the list each time
 * the screen returns.
 */
package com.fenvoza.cms.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvoza.cms.app.AppContext;
import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.adapter.ContributionManageAdapter;

public class ContributionManageActivity extends Activity {
	private ImageButton headerBack;
	private TextView headerText;
	private Button btnPublishArticle;
	private ImageView ivUser;
	private TextView tvUserName;
	private TextView tvPCounts;
	private ListView lvContributionManage;
	private ContributionManageAdapter adapterCM;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_contribution_manage);
		initView();
		initListener();
		initData();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initView() {
		// Global marker shared with other screens; FeedBackActivity writes its own value here too,
		// so it holds whichever of these screens built its views last.
		AppContext.fragmentFlag = "ContributionManage";
		headerBack = (ImageButton) findViewById(R.id.contribute_back);
		headerText = (TextView) findViewById(R.id.textView_main_header);
		headerText.setText(getText(R.string.title_contribution_manage));
		btnPublishArticle = (Button) findViewById(R.id.contribute_go);
		// The header's contribute_go button is reused as the "add" button, which opens the editor.
		btnPublishArticle.setText("新增");
		ivUser = (ImageView) findViewById(R.id.iv_cm_userimg);
		tvUserName = (TextView) findViewById(R.id.tv_cm_username);
		tvPCounts = (TextView) findViewById(R.id.tv_cm_pcounts);
		lvContributionManage = (ListView) findViewById(R.id.lv_cm);
	}

	private void initData() {

		// Only the item layout is passed, so the list's data is not supplied here.
		adapterCM = new ContributionManageAdapter(this,R.layout.item_contribution_manage);
		lvContributionManage.setAdapter(adapterCM);
	}

	private void initListener() {
		headerBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				back();
			}
		});
		btnPublishArticle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ContributionManageActivity.this,
						ContributeActivity.class);
				startActivity(intent);
				// right_in with no_move slides the new screen in; back() uses no_move with
				// right_out as the matching exit.
				overridePendingTransition(R.anim.right_in, R.anim.no_move);
			}
		});
		lvContributionManage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// Position 0 is the drafts entry; "Save" is the exact value
				// ContributionChildListActivity compares to enter its draft mode.
				if (pos == 0) {
					Intent intent = new Intent(ContributionManageActivity.this,
							ContributionChildListActivity.class);
					intent.putExtra("ContributionType", "Save");
					startActivity(intent);
				} else {
					Toast.makeText(ContributionManageActivity.this, "该功能需定制化实现", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void back() {
		finish();
		overridePendingTransition(R.anim.no_move, R.anim.right_out);
	}

	@Override
	public void onBackPressed() {
		// The super call finishes the activity; back() then sets the right_out exit animation.
		super.onBackPressed();
		back();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 返回本页时重新绑定，初稿数随之更新
		adapterCM.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
