/*
 * Shows the device's image buckets in a grid and opens the picker for whichever bucket is tapped.
 * onCreate initialises the shared AlbumHelper, reads the bucket list, wires the back button and
 * grid taps, then binds the adapter. A tap sends that bucket's image list to PicChooseActivity
 * through startActivityForResult. The result code it returns decides whether this screen closes as
 * well.
 */
package com.fenvoza.cms.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.adapter.ImageBucketAdapter;
import com.fenvoza.cms.app.utilty.takepic.AlbumHelper;
import com.fenvoza.cms.app.utilty.takepic.ImageBucket;

import java.io.Serializable;
import java.util.List;

/**
 * 相册界面
 * 
 */
public class PhotoAlbumActivity extends Activity {
	/**
	 * Public and static, so it outlives the activity; each onCreate decodes the add-picture
	 * drawable into it again.
	 */
	public static Bitmap bimap;
	
	/**
	 * Read once in initView; the same list backs the adapter and the position lookup in the grid
	 * tap listener.
	 */
	private List<ImageBucket> dataList;
	private GridView gridView;
	private ImageBucketAdapter adapter;// 自定义的适配器
	private AlbumHelper helper;
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	/**
	 * Request code for the picker; onActivityResult checks only the result code, never this value.
	 */
	private static final int FLAG=0;
	
	private ImageButton ibBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.takepic_image_bucket);
		helper = AlbumHelper.getHelper();
		// Must run before initView, which reads the bucket list from this helper.
		helper.init(getApplicationContext());

		// initView must come first because initListener and initData use the grid and button it
		// finds.
		initView();
		initListener();
		initData();
	}

	/**
	 * 初始化布局控件
	 */
	private void initView() {
		dataList = helper.getImagesBucketList(false);
		bimap = BitmapFactory.decodeResource(
		getResources(),
		R.drawable.icon_addpic_unfocused);
		gridView=(GridView) findViewById(R.id.grid_image_bucket_gridview);
		ibBack = (ImageButton) findViewById(R.id.ib_image_bucket_back);
	}
	
	private void initListener(){
		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Called right after finish() so the close uses the no_move / right_out pair
				// instead of the default transition.
				overridePendingTransition(R.anim.no_move,R.anim.right_out);
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent(PhotoAlbumActivity.this,PicChooseActivity.class);
				// The cast fails with ClassCastException unless imageList is serializable at
				// runtime; PicChooseActivity reads it back under the same "imagelist" key.
				intent.putExtra(PhotoAlbumActivity.EXTRA_IMAGE_LIST,(Serializable) dataList.get(position).imageList);
				startActivityForResult(intent, FLAG);
			}
		});
	}

	/**
	 * 加载数据
	 */
	private void initData() {
		adapter=new ImageBucketAdapter(PhotoAlbumActivity.this, dataList);
		gridView.setAdapter(adapter);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on the result code. The picker returns RESULT_OK after Complete, which closes the
		// album too, and 1 from its back button or RESULT_CANCELED from the back key, which leave
		// the album open.
		switch (resultCode) {
		case RESULT_OK:
			finish();
			break;

		default:
			break;
		}
	}
	
}
