/*
 * Browses a picture set in a ViewPager. A worker thread fetches the set, builds one
 * PictureInformation per image, replaces pictureList and posts MSG_PICTURE_LOADED. The main-thread
 * handler then hands the list to the adapter and shows page 0's caption. Page changes update the
 * index and caption. A tap on a picture, posted by the adapter as
 * Constant.PICTURE_BROWSER_CLICKED, toggles the caption panel. The download button saves the
 * current picture on another worker thread. ContentFoot handles back, favourite, the comment board
 * and the comment count.
 */
package com.fenvoza.cms.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvoza.cms.app.Constant;
import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.adapter.PictureBrowseAdapter;
import com.fenvoza.cms.app.model.PictureInformation;
import com.fenvoza.cms.app.utilty.NetworkUtil;
import com.fenvoza.cms.app.utilty.ToastUtils;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.DataTableUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * -------------------------------------------------
 * 图集浏览
 * -------------------------------------------------
 */
public class PictureBrowseActivity extends Activity {
	// 1 为 Constant.PICTURE_BROWSER_CLICKED，由 PictureBrowseAdapter 在单击图片时发出
	/** 图集加载完成 */
	private static final int MSG_PICTURE_LOADED = 2;
	/** 网络不通 */
	private static final int MSG_NET_WRONG = 3;
	/** 图片保存成功 */
	private static final int MSG_DOWNLOAD_OK = 4;
	/** 图片保存失败 */
	private static final int MSG_DOWNLOAD_FAIL = 5;

	private String pictureID;// 图集编号
	/**
	 * Empty until loading finishes, when the loader thread replaces it with a new list. The
	 * caption and download code check the size, so they do nothing before then.
	 */
	private List<PictureInformation> pictureList;// 图集中的图片
	private Handler mHandler;
	private ContentFoot foot;// 底部分布、留言板和跟帖数

	private ViewPager vpPicture;
	private PictureBrowseAdapter mAdapter;
	private ProgressBar pbLoading;
	// 标题和说明
	private View llTitleAndContent;
	private TextView tvTitle;
	private TextView tvIndex;
	private TextView tvContent;
	private ImageButton ibFootDownload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_picturebrowse);
		initView();
		initHandler();
		initListener();
		initData();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		vpPicture = (ViewPager) findViewById(R.id.picture_browse_vp);
		pbLoading = (ProgressBar) findViewById(R.id.picture_browse_pb);
		llTitleAndContent = findViewById(R.id.layout_picturebrowse_foot_titleandcoutent);
		tvTitle = (TextView) findViewById(R.id.picturebrowse_foot_title);
		tvIndex = (TextView) findViewById(R.id.picturebrowse_foot_index);
		tvContent = (TextView) findViewById(R.id.picturebrowse_foot_content);
		ibFootDownload = (ImageButton) findViewById(R.id.picturebrowse_foot_download);
	}

	/**
	 * 初始化处理程序
	 */
	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case Constant.PICTURE_BROWSER_CLICKED:
					// 单击图片显示或隐藏标题和说明
					llTitleAndContent.setVisibility(llTitleAndContent.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
					break;
				case MSG_PICTURE_LOADED:
					pbLoading.setVisibility(View.GONE);
					mAdapter.setDataAndNotify(pictureList);
					// Page 0 is shown first because the pager starts on its first page.
					showPictureInfo(0);
					break;
				case MSG_NET_WRONG:
					pbLoading.setVisibility(View.GONE);
					ToastUtils.showShort(PictureBrowseActivity.this, "网络异常，请稍后重试");
					break;
				case MSG_DOWNLOAD_OK:
					// msg.obj is the saved file's path, appended to the success text.
					ToastUtils.showShort(PictureBrowseActivity.this, getText(R.string.msg_download_pic_ok) + (String) msg.obj);
					break;
				case MSG_DOWNLOAD_FAIL:
					ToastUtils.showShort(PictureBrowseActivity.this, getText(R.string.msg_download_pic_faile).toString());
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 初始化程序监听事件
	 */
	private void initListener() {
		vpPicture.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPictureInfo(position);
			}
		});
		ibFootDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pictureList.size() != 0) {
					// After loading, the adapter and pictureList hold the same list, so the
					// pager's current index picks the picture on screen.
					download(pictureList.get(vpPicture.getCurrentItem()).getpUrl());
				}
			}
		});
	}

	/**
	 * 数据初始化显示，图集在后台加载
	 */
	private void initData() {
		pictureID = getIntent().getStringExtra("PictureID");
		String pictureTitle = getIntent().getStringExtra("PictureTitle");
		tvTitle.setText(pictureTitle);
		foot = new ContentFoot(this, pictureID, "Picture");
		foot.bindBack(R.id.picturebrowse_foot_back);
		foot.bindFavourite(R.id.picturebrowse_foot_shoucang);
		foot.bindMessageBoard(R.id.picturebrowse_foot_speak, R.id.layout_picturebrowse_messagebord, null);
		foot.bindPLCount(R.id.picture_browse_pl, pictureTitle);
		pictureList = new ArrayList<PictureInformation>();
		// The adapter gets the handler so it can post the tap message.
		mAdapter = new PictureBrowseAdapter(this, pictureList, mHandler);
		vpPicture.setAdapter(mAdapter);
		pbLoading.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				String result = NetworkUtil.getContent(PictureBrowseActivity.this, Constant.PICTURE_BODY_URL + pictureID);
				DataTable dt = DataTableUtil.string2DataTable(result);
				// A reply that parses to null or to no rows is reported as a network failure, and
				// the comment count is then never fetched.
				if (dt == null || dt.getRowCount() == 0) {
					mHandler.sendEmptyMessage(MSG_NET_WRONG);
					return;
				}
				// Images 是一张图片表：路径、文件名和说明
				DataTable images = DataTableUtil.string2DataTable(dt.getString(0, "images").replace("\\", ""));
				List<PictureInformation> list = new ArrayList<PictureInformation>();
				for (int i = 0; i < images.getRowCount(); i++) {
					DataRow dr = images.get(i);
					// path and filename are joined directly to the fixed prefix, with nothing
					// added between them.
					String url = "http://demo.cms.example/app/preview/News/" + dr.getString("path") + dr.getString("filename");
					list.add(new PictureInformation(url, dr.getString("info")));
				}
				// The new list is assigned on the worker thread; the handler reads it only after
				// the message that follows.
				pictureList = list;
				mHandler.sendEmptyMessage(MSG_PICTURE_LOADED);
				foot.loadPLCount();
			}
		}.start();
	}

	/**
	 * 显示第position幅图片的序号和说明，如 2/5
	 */
	private void showPictureInfo(int position) {
		if (pictureList.size() != 0) {
			// position is zero-based and shown one-based, so page 0 of 3 reads 1/3.
			tvIndex.setText((position + 1) + "/" + pictureList.size());
			tvContent.setText(pictureList.get(position).getpInfo());
		}
	}

	/**
	 * 后台把图片保存到下载目录
	 */
	private void download(final String url) {
		new Thread() {
			@Override
			public void run() {
				// The file name is the URL's last segment, so a URL ending in /pics/a.jpg saves as
				// a.jpg under APP_IMAGEDOWNLOAD_PATH. A file of the same name is overwritten.
				File file = new File(Constant.APP_IMAGEDOWNLOAD_PATH + url.substring(url.lastIndexOf('/') + 1));
				if (NetworkUtil.download(url, file)) {
					mHandler.obtainMessage(MSG_DOWNLOAD_OK, file.getPath()).sendToTarget();
				} else {
					mHandler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
				}
			}
		}.start();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// foot.back finishes the activity and plays the slide-out transition.
		foot.back();
	}
}
