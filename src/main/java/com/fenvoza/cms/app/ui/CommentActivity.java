/*
 * Lists the comments on an article or picture set, one page at a time. loadPL(index) fetches a
 * page on a worker thread and posts a message carrying the page index in arg1. The main-thread
 * handler then appends the rows to plDt, or resets it on page 0, refreshes the adapter and sets
 * the list's tag to say whether more pages may follow. The list view itself posts MSG_LOAD_MORE
 * when it is scrolled to the bottom, which requests pageIndex + 1. ContentFoot supplies back and
 * the comment board, and its comment total is used to tell an empty page from a lost network.
 */
package com.fenvoza.cms.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;

import com.fenvoza.android.widget.ListViewWithFootViewOfLoadMore;
import com.fenvoza.cms.app.Constant;
import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.adapter.PingLunAdapter;
import com.fenvoza.cms.app.bl.CommentBL;
import com.fenvoza.cms.app.bl.FavouriteBL;
import com.fenvoza.cms.app.utilty.ToastUtils;
import com.fenvoza.framework.data.DataTable;

/**
 * -------------------------------------------------
 * 跟帖列表(文章或图集的评论)
 * -------------------------------------------------
 */
public class CommentActivity extends Activity {
	/** 一页评论加载完成 */
	private static final int MSG_PL_LOADED = 1;
	/** 没有评论 */
	private static final int MSG_PL_EMPTY = 2;
	/** 网络不通 */
	private static final int MSG_NET_WRONG = 3;
	/** 滑到列表底部，加载下一页(ListViewWithFootViewOfLoadMore 发出) */
	private static final int MSG_LOAD_MORE = 4;

	private String contentID;// 文章或图集编号
	private String contentType;// Article 或 Picture
	/**
	 * Set only when a page loads. After a network failure it stays unchanged, so the next
	 * load-more asks for the same page again.
	 */
	private int pageIndex;// 当前页
	/**
	 * Holds every row shown so far across pages; it is replaced with a new table whenever page 0
	 * loads.
	 */
	private DataTable plDt;// 已加载的评论
	private Handler mHandler;
	private ContentFoot foot;// 返回和留言板

	private ListViewWithFootViewOfLoadMore listView;
	private PingLunAdapter plAdapter;
	private View noPLHint;// 没有评论的提示
	private View loadingZD;// 正在加载的阴影
	private ImageButton ibFootFavourite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pl);
		initView();
		initHandler();
		initListener();
		initData();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		listView = (ListViewWithFootViewOfLoadMore) findViewById(R.id.listView_pinglun);
		noPLHint = findViewById(R.id.layout_pl_no_pinglun);
		loadingZD = findViewById(R.id.rl_pl_zd);
		ibFootFavourite = (ImageButton) findViewById(R.id.layout_pl_foot_favourite);
		// 空表时适配器显示占位行
		plDt = new DataTable();
		plAdapter = new PingLunAdapter(this, plDt, R.layout.item_pinglun);
		listView.setAdapter(plAdapter);
		// 数据到来前滑到底部不加载
		listView.setTag(Constant.LISTVIEW_LOAD_FULL);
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
				case MSG_PL_LOADED:
					loadingZD.setVisibility(View.GONE);
					noPLHint.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					DataTable dt = (DataTable) msg.obj;
					pageIndex = msg.arg1;
					// Page 0 means a fresh load (first open or after posting a comment), so
					// earlier rows are dropped instead of being duplicated.
					if (pageIndex == 0) {
						plDt = new DataTable();
					}
					for (int i = 0; i < dt.getRowCount(); i++) {
						plDt.insertRow(dt.get(i));
					}
					plAdapter.setDataAndNotify(plDt);
					// 满一页还可能有下一页
					if (dt.getRowCount() == Constant.EACH_NUM) {
						listView.setTag(Constant.LISTVIEW_LOAD_MORE);
						listView.hideLoadMoreTV();
					} else {
						listView.setTag(Constant.LISTVIEW_LOAD_FULL);
						listView.setLoadedAll();
					}
					break;
				case MSG_PL_EMPTY:
					loadingZD.setVisibility(View.GONE);
					listView.setTag(Constant.LISTVIEW_LOAD_FULL);
					// arg1 is the page index. An empty first page swaps the list for the
					// no-comments hint; an empty later page only marks the list as fully loaded.
					if (msg.arg1 == 0) {
						listView.setVisibility(View.GONE);
						noPLHint.setVisibility(View.VISIBLE);
					} else {
						listView.setLoadedAll();
					}
					break;
				case MSG_NET_WRONG:
					loadingZD.setVisibility(View.GONE);
					// The tag is left as it was, so scrolling to the bottom again retries the
					// load.
					listView.hideLoadMoreTV();
					ToastUtils.showShort(CommentActivity.this, "网络异常，请稍后重试");
					break;
				case MSG_LOAD_MORE:
					loadPL(pageIndex + 1);
					break;
				default:
					break;
				}
			}
		};
		// Handing the handler to the list is what lets it post MSG_LOAD_MORE, so this must come
		// after mHandler is created.
		listView.setAdapterAndHandler(plAdapter, mHandler);
	}

	/**
	 * 初始化程序监听事件
	 */
	private void initListener() {
		ibFootFavourite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 收藏跟帖：A 文章，P 图集
				FavouriteBL.insertFavourite("PL", contentID, "Picture".equals(contentType) ? "P" : "A");
				ToastUtils.showShort(CommentActivity.this, getText(R.string.msg_add_collect_ok).toString());
			}
		});
	}

	/**
	 * 数据初始化显示
	 */
	private void initData() {
		contentID = getIntent().getStringExtra("ContentID");
		contentType = getIntent().getStringExtra("ContentType");
		setTitle(getIntent().getStringExtra("ContentTitle"));
		foot = new ContentFoot(this, contentID, contentType);
		foot.bindBack(R.id.layout_pl_foot_back);
		// 评论发送成功后重新加载
		foot.bindMessageBoard(R.id.layout_pl_foot_speak, R.id.layout_pl_messagebord, new Runnable() {
			@Override
			public void run() {
				// ContentFoot calls this on the UI thread after a successful send; loadPL then
				// starts its own worker thread.
				loadPL(0);
			}
		});
		loadingZD.setVisibility(View.VISIBLE);
		loadPL(0);
	}

	/**
	 * 后台加载第index页评论(每页12条)
	 */
	private void loadPL(final int index) {
		new Thread() {
			@Override
			public void run() {
				DataTable dt = CommentBL.getPLDataTable(contentID, index);
				// CommentBL returns null when no page could be had. The comment-total request
				// below is a second network call, made on this same worker thread.
				if (dt != null) {
					mHandler.obtainMessage(MSG_PL_LOADED, index, 0, dt).sendToTarget();
				} else if (foot.getPLTotal() == null) {
					// 取不到评论时，跟帖数也取不到说明网络不通
					mHandler.sendEmptyMessage(MSG_NET_WRONG);
				} else {
					mHandler.obtainMessage(MSG_PL_EMPTY, index, 0).sendToTarget();
				}
			}
		}.start();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		foot.back();
	}
}
