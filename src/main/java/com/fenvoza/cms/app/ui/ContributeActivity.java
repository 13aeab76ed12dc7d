/*
 * Edits a contribution draft and saves it locally through ContributeBL. The picture list lives in
 * the static Bimp.selectedPaths, shared with the album screen. PicsAdapter reads that list on
 * every draw, and onResume refreshes the grid and the logo preview when the user comes back from
 * the album. Every way of leaving the screen clears the list. The catalog spinner and catalogDT
 * share their row order, so save can use the spinner position as a row index into catalogDT.
 */
package com.fenvoza.cms.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvoza.cms.app.Constant;
import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.adapter.InitalGridAdapter;
import com.fenvoza.cms.app.adapter.SpinnerAdapter;
import com.fenvoza.cms.app.bl.ContributeBL;
import com.fenvoza.cms.app.utilty.ToastUtils;
import com.fenvoza.cms.app.utilty.takepic.Bimp;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.utility.StringUtil;

import java.util.HashMap;

/**
 * 投稿编辑：标题、摘要、栏目、内容和附图，保存为初稿。The chosen pictures are the paths in Bimp.selectedPaths,
 * which the album screens fill; the first of them is the draft's logo.
 */
public class ContributeActivity extends Activity {
	private ImageButton headerBack;
	private TextView headerText;
	private Button headerGo;
	private EditText etTitle;
	private EditText etSummary;
	private EditText etContent;
	private Spinner spCatalog;
	private ImageView ivLogo;
	private GridView gvPics;
	private Button btnSave;
	private DataTable catalogDT;
	private PicsAdapter picsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_contribute);
		initView();
		initListener();
		initData();
	}

	@Override
	protected void onResume() {
		// onResume also runs right after onCreate on first start, so initData must already have
		// created picsAdapter by then.
		super.onResume();
		// The album screens add to Bimp.selectedPaths while this screen waits behind them.
		picsAdapter.notifyDataSetChanged();
		showLogo();
	}

	private void initView() {
		headerBack = (ImageButton) findViewById(R.id.contribute_back);
		headerText = (TextView) findViewById(R.id.textView_main_header);
		headerText.setText("投稿");
		headerGo = (Button) findViewById(R.id.contribute_go);
		headerGo.setVisibility(View.GONE);
		etTitle = (EditText) findViewById(R.id.et_layout_contribute_title);
		etSummary = (EditText) findViewById(R.id.et_layout_contribute_summary);
		etContent = (EditText) findViewById(R.id.et_layout_contribute_content);
		spCatalog = (Spinner) findViewById(R.id.spinner_layout_contribute_catalog);
		ivLogo = (ImageView) findViewById(R.id.iv_layout_contribute_logofile);
		gvPics = (GridView) findViewById(R.id.grid_layout_contribute_pics);
		btnSave = (Button) findViewById(R.id.btn_contribute_save);
		// The static PhotoAlbumActivity.bimap is set to the add-picture icon; PicsAdapter draws it
		// in the last cell, so it must be set before the grid is first drawn.
		PhotoAlbumActivity.bimap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_addpic_unfocused);
	}

	private void initData() {
		// 可投递的栏目：名称在 value 列，栏目 ID 在 id 列
		int[] names = { R.string.class_topline, R.string.class_sport, R.string.class_entertainment,
				R.string.class_economics, R.string.class_science };
		int[] ids = { Constant.CATALOG_TOPLINE, Constant.CATALOG_SPORT, Constant.CATALOG_ENTERA,
				Constant.CATALOG_ECONOMIC, Constant.CATALOG_SCIENCE };
		catalogDT = new DataTable();
		for (int i = 0; i < names.length; i++) {
			DataRow dr = new DataRow();
			dr.set("value", getString(names[i]));
			// The id is stored as a string because save reads it back with getString.
			dr.set("id", String.valueOf(ids[i]));
			catalogDT.insertRow(dr);
		}
		spCatalog.setAdapter(new SpinnerAdapter(this, catalogDT, R.layout.item_myspinner2));
		picsAdapter = new PicsAdapter();
		gvPics.setAdapter(picsAdapter);
	}

	private void initListener() {
		headerBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				back();
			}
		});
		gvPics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the last cell, the add icon, leads anywhere.
				if (position == Bimp.selectedPaths.size()) {
					// With two pictures chosen, cells 0 and 1 show them and cell 2, the add icon,
					// opens the album.
					startActivity(new Intent(ContributeActivity.this, PhotoAlbumActivity.class));
					overridePendingTransition(R.anim.right_in, R.anim.no_move);
				}
			}
		});
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				save();
			}
		});
	}

	private void showLogo() {
		if (Bimp.selectedPaths.size() == 0) {
			ivLogo.setVisibility(View.GONE);
		} else {
			// The first chosen path is the logo, and it is decoded again from its file on every
			// onResume.
			ivLogo.setImageBitmap(Bimp.decode(Bimp.selectedPaths.get(0), 240));
			ivLogo.setVisibility(View.VISIBLE);
		}
	}

	private void save() {
		String title = etTitle.getText().toString().trim();
		// Only the title is required, and trimming rejects a title of only whitespace; summary and
		// content may be empty.
		if (StringUtil.isEmpty(title)) {
			ToastUtils.showShort(this, "请输入标题");
			return;
		}
		// The spinner's adapter was built from catalogDT, so its position indexes the same row
		// there.
		int pos = spCatalog.getSelectedItemPosition();
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("Title", title);
		hm.put("Summary", etSummary.getText().toString());
		hm.put("CatalogID", catalogDT.getString(pos, "id"));
		hm.put("Logofile", Bimp.selectedPaths.size() == 0 ? "" : Bimp.selectedPaths.get(0));
		hm.put("Prop2", etContent.getText().toString());
		// Paths a and b give "a" + SEPARATOR + "b", and no pictures gives an empty string.
		hm.put("Prop3", TextUtils.join(InitalGridAdapter.SEPARATOR, Bimp.selectedPaths));
		hm.put("Prop4", catalogDT.getString(pos, "value"));
		ContributeBL.saveContribute(hm);
		ToastUtils.showShort(this, "已保存到初稿");
		// back clears the shared picture list, but the strings put into hm were already built from
		// it.
		back();
	}

	/** Leaves the editor; its chosen pictures go with it, so the next draft starts empty. */
	private void back() {
		// Clearing the static list here means the next editor and album start with no selection.
		Bimp.selectedPaths.clear();
		finish();
		overridePendingTransition(R.anim.no_move, R.anim.right_out);
	}

	@Override
	public void onBackPressed() {
		// super is not called, because back finishes the activity itself with the custom
		// transition.
		back();
	}

	/**
	 * 附图：Bimp.selectedPaths 中的图片，最后一格是添加图标
	 */
	class PicsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The extra cell is the add icon, so an empty selection still shows one cell.
			return Bimp.selectedPaths.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// The add-icon cell has no item and returns null.
			return position < Bimp.selectedPaths.size() ? Bimp.selectedPaths.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused, but the image is always reset below, so a cell never
			// keeps an old picture.
			if (convertView == null) {
				convertView = LayoutInflater.from(ContributeActivity.this).inflate(
						R.layout.item_published_grida, parent, false);
			}
			ImageView iv = (ImageView) convertView.findViewById(R.id.item_grida_image);
			// Each picture is decoded from its path on every getView call; nothing is cached.
			Bitmap bm = position < Bimp.selectedPaths.size() ? Bimp.decode(Bimp.selectedPaths.get(position), 120)
					: PhotoAlbumActivity.bimap;
			iv.setImageBitmap(bm);
			return convertView;
		}
	}
}
