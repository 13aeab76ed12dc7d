/*
 * Lets the user choose which entries of AppContext.leftAllList are active. sels holds one flag per
 * entry, starting true for entries already in AppContext.leftRealList. Taps toggle a flag and its
 * check image, except at position 0. OK rebuilds leftRealList from the flags, saves it
 * comma-joined under "classlist_b" in Config, and returns it to the caller as "zulei" with result
 * code 999. Back and cancel close without saving.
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

import com.fenvoza.cms.app.AppContext;
import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.adapter.LeftAlertViewAdapter;
import com.fenvoza.cms.app.utilty.Config;
import com.fenvoza.cms.app.utilty.ToastUtils;

import java.util.ArrayList;

public class LeftAlertDialogActivity extends Activity {
	private ListView listView;
	private LeftAlertViewAdapter leftAdapter;
	private ImageButton backBtn;
	private Button cancelBtn;
	private Button okBtn;
	/**
	 * Index i matches both leftAllList index i and list position i; it is built in initDate.
	 */
	private boolean[] sels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_left_alertdialog);
		initView();
		initListener();
		initDate();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.layout_left_alertview_lv);
		backBtn = (ImageButton) findViewById(R.id.layout_left_alertview_backbtn);
		okBtn = (Button) findViewById(R.id.layout_left_alertview_okbtn);
		cancelBtn=(Button)findViewById(R.id.layout_left_alertview_cancelbtn);
	}

	private void initListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The first entry cannot be toggled, so it keeps the state getAllSelected gave it.
				if (position == 0) {
					ToastUtils.showShort(LeftAlertDialogActivity.this,
							"首项新闻不可取消");
				} else {
					// The check image is found by its "update" tag inside the tapped row and set
					// to match the new flag.
					sels[position] = !sels[position];
					ImageView iv = (ImageView) view
							.findViewWithTag("update");
					iv.setImageDrawable(getResources().getDrawable(
							R.drawable.box_no));
					if (sels[position]) {
						iv.setImageDrawable(getResources().getDrawable(
								R.drawable.box_yes));
					} else {
						iv.setImageDrawable(getResources().getDrawable(
								R.drawable.box_no));
					}
				}
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.no_move, R.anim.bottom_out);
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.no_move, R.anim.bottom_out);
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent data = new Intent();

				// Removing the list from itself empties it; entries are then re-added in
				// leftAllList order, not in the order they were tapped.
				AppContext.leftRealList.removeAll(AppContext.leftRealList);
				for (int i = 0; i < AppContext.leftAllList.size(); i++) {
					// This relies on sels having one flag per leftAllList entry, as built in
					// initDate.
					if (sels[i]) {
						AppContext.leftRealList.add(AppContext.leftAllList
								.get(i));
					}
				}
				String realString = arrList2String(AppContext.leftRealList);
				Config.setStringValue(LeftAlertDialogActivity.this,
						"classlist_b", realString);
				data.putExtra("zulei", realString);
				// Back and cancel never call setResult, so only OK sends code 999 to the caller.
				LeftAlertDialogActivity.this.setResult(999, data);

				finish();
				overridePendingTransition(R.anim.no_move, R.anim.bottom_out);
			}
		});
	}

	private void initDate() {
		sels = getAllSelected();
		leftAdapter = new LeftAlertViewAdapter(this,arrayList2Array(AppContext.leftAllList),sels, R.layout.item_drawer_left_alertview);
		listView.setAdapter(leftAdapter);
	}
	
	/**
	 * Copies the entries into an array for the adapter, keeping their order and indexes.
	 */
	private String[] arrayList2Array(ArrayList<String> al){
		String[] items=new String[al.size()];
		for(int i=0;i<al.size();i++){
			items[i]=al.get(i);
		}
		return items;
	}
	
	/**
	 * Example: ["A","B"] becomes "A,B,", and the substring removes the trailing comma to give
	 * "A,B"; a null or empty list gives "".
	 */
	private static String arrList2String(ArrayList<String> arr) {
		if (arr != null && arr.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < arr.size(); i++) {
				sb.append(arr.get(i)).append(",");
			}
			return sb.toString().substring(0, sb.length() - 1);
		}
		return "";
	}
	
	/**
	 * An entry counts as selected if an equal string is in leftRealList, so duplicate entries in
	 * leftAllList are all marked.
	 */
	private boolean[] getAllSelected() {
		int sum = AppContext.leftAllList.size();
		boolean[] sel = new boolean[sum];
		for (int i = 0; i < sum; i++) {
			if (AppContext.leftRealList.contains(AppContext.leftAllList.get(i))) {
				sel[i] = true;
			} else {
				sel[i] = false;
			}
		}
		return sel;
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}
}
