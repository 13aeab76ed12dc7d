/*
 * Lets the user tick images from one bucket and adds their paths to the shared Bimp.selectedPaths.
 * The image list arrives as an intent extra and is shown by ImageGridAdapter. The adapter reports
 * back through mHandler and through a text callback that keeps the count on the Complete button
 * current. complete() copies the checked paths into the shared list and returns RESULT_OK, while
 * the back button returns 1.
 */
package com.fenvoza.cms.app.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.adapter.ImageGridAdapter;
import com.fenvoza.cms.app.utilty.takepic.AlbumHelper;
import com.fenvoza.cms.app.utilty.takepic.Bimp;
import com.fenvoza.cms.app.utilty.takepic.ImageItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 这个是用于进行图片选择的主Activity
 * 
 */
public class PicChooseActivity extends Activity {
	private List<ImageItem> dataList;
	private GridView gridView;
	private ImageGridAdapter adapter;// 自定义的适配器
	private AlbumHelper helper;
	private Button btnComplete;
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	/**
	 * Created before the adapter, which receives it in its constructor.
	 */
	private Handler mHandler;
	private ImageButton ibBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.takepic_image_grid);
		// initHandler must come first because initView passes mHandler to the adapter; initView
		// must precede initListener, which uses the views and adapter it creates.
		initHandler();
		initView();
		initListener();
	}

	/**
	 * 初始化布局控件
	 */
	private void initView() {
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		// Unchecked cast of the extra; if the intent carries no "imagelist", the list is null.
		dataList =(List) getIntent().getSerializableExtra(EXTRA_IMAGE_LIST);
		gridView = (GridView) findViewById(R.id.gv_image_grid);
		// A fully transparent selector, so tapping a cell draws no highlight.
		gridView.setSelector(new ColorDrawable(0));
		adapter = new ImageGridAdapter(PicChooseActivity.this, dataList,mHandler);
		gridView.setAdapter(adapter);
		btnComplete = (Button) findViewById(R.id.btn_image_grid_complete);
		ibBack = (ImageButton) findViewById(R.id.ib_image_grid_back);
	}

	private void initListener() {
		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Result code 1 leaves the album screen open, unlike RESULT_OK.
				setResult(1);
				finish();
				overridePendingTransition(R.anim.no_move,R.anim.right_out);
			}
		});
		btnComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				complete();
			}
		});

		adapter.setTextCallback(new ImageGridAdapter.TextCallback() {
			public void onListen(int count) {
				// Shows the count the adapter passes in, for example "完成(3)" after three picks.
				btnComplete.setText("完成" + "(" + count + ")");
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Redraws every cell so each one reflects the adapter's current checked state.
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Appends the checked paths from adapter.map to the shared Bimp.selectedPaths and stops at 9 entries.
	 * With 7 already stored and 4 chosen, only 2 are added. RESULT_OK tells the album screen to
	 * close as well.
	 */
	private void complete() {
		ArrayList<String> list = new ArrayList<String>();
		// Copies the map's values in the map's own iteration order, which is the order they are
		// appended below.
		Iterator<String> it = adapter.map.values().iterator();
		for (; it.hasNext();) {
			list.add(it.next());
		}

		for (int i = 0; i < list.size(); i++) {
			// The limit is checked per item, so once the shared list holds 9 the remaining picks
			// are dropped without notice.
			if (Bimp.selectedPaths.size() < 9) {
				Bimp.selectedPaths.add(list.get(i));
			}
		}
		setResult(RESULT_OK);
		finish();
	}

	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// what 0 warns about the nine-image limit; what 1 runs complete() just as a tap on
				// Complete does.
				switch (msg.what) {
				case 0:
					Toast.makeText(PicChooseActivity.this, "最多选择9张图片", 400)
							.show();
					break;

				case 1:
					complete();
					break;
				}
			}
		};
	}

}
