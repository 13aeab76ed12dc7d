package com.fenvoza.cms.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.fenvoza.android.widget.ListViewWithFootViewOfLoadMore;
import com.fenvoza.cms.app.AppContext;
import com.fenvoza.cms.app.Constant;
import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.adapter.PingLunAdapter;
import com.fenvoza.cms.app.bl.CommentBL;
import com.fenvoza.cms.app.bl.FavouriteBL;
import com.fenvoza.cms.app.utilty.ToastUtils;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.utility.StringUtil;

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
	/** 评论发送成功 */
	private static final int MSG_COMMENT_OK = 5;
	/** 评论发送失败 */
	private static final int MSG_COMMENT_FAIL = 6;

	private String contentID;// 文章或图集编号
	private String contentType;// Article 或 Picture
	private int pageIndex;// 当前页
	private DataTable plDt;// 已加载的评论
	private Handler mHandler;

	private ListViewWithFootViewOfLoadMore listView;
	private PingLunAdapter plAdapter;
	private View noPLHint;// 没有评论的提示
	private View loadingZD;// 正在加载的阴影
	// 底部分布
	private ImageButton ibFootBack;
	private ImageButton ibFootFavourite;
	private ImageButton ibFootSpeak;
	// 留言板
	private View messageBoard;
	private EditText etMessage;
	private Button btnSubmit;
	private Button btnCancel;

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
		ibFootBack = (ImageButton) findViewById(R.id.layout_pl_foot_back);
		ibFootFavourite = (ImageButton) findViewById(R.id.layout_pl_foot_favourite);
		ibFootSpeak = (ImageButton) findViewById(R.id.layout_pl_foot_speak);
		messageBoard = findViewById(R.id.layout_pl_messagebord);
		etMessage = (EditText) findViewById(R.id.layout_article_messagebord_edit);
		btnSubmit = (Button) findViewById(R.id.layout_article_messagebord_submit);
		btnCancel = (Button) findViewById(R.id.layout_article_messagebord_cancle);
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
					if (msg.arg1 == 0) {
						listView.setVisibility(View.GONE);
						noPLHint.setVisibility(View.VISIBLE);
					} else {
						listView.setLoadedAll();
					}
					break;
				case MSG_NET_WRONG:
					loadingZD.setVisibility(View.GONE);
					listView.hideLoadMoreTV();
					ToastUtils.showShort(CommentActivity.this, "网络异常，请稍后重试");
					break;
				case MSG_LOAD_MORE:
					loadPL(pageIndex + 1);
					break;
				case MSG_COMMENT_OK:
					ToastUtils.showShort(CommentActivity.this, getText(R.string.msg_comment_submit_ok).toString());
					loadPL(0);
					break;
				case MSG_COMMENT_FAIL:
					ToastUtils.showShort(CommentActivity.this, getText(R.string.msg_comment_submit_faile).toString());
					break;
				default:
					break;
				}
			}
		};
		listView.setAH(plAdapter, mHandler);
	}

	/**
	 * 初始化程序监听事件
	 */
	private void initListener() {
		ibFootBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		ibFootFavourite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 收藏跟帖：A 文章，P 图集
				FavouriteBL.insertFavourite("PL", contentID, "Picture".equals(contentType) ? "P" : "A");
				ToastUtils.showShort(CommentActivity.this, getText(R.string.msg_add_collect_ok).toString());
			}
		});
		ibFootSpeak.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				messageBoard.setVisibility(View.VISIBLE);
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				messageBoard.setVisibility(View.GONE);
			}
		});
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = etMessage.getText().toString().trim();
				if (StringUtil.isEmpty(content)) {
					ToastUtils.showShort(CommentActivity.this, getText(R.string.msg_plz_input_sth).toString());
				} else {
					messageBoard.setVisibility(View.GONE);
					etMessage.setText("");
					comment(content);
				}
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
				if (dt != null) {
					mHandler.obtainMessage(MSG_PL_LOADED, index, 0, dt).sendToTarget();
				} else if (ArticleActivity.getPLTotal(CommentActivity.this, contentID) == null) {
					// 取不到评论时，跟帖数也取不到说明网络不通
					mHandler.sendEmptyMessage(MSG_NET_WRONG);
				} else {
					mHandler.obtainMessage(MSG_PL_EMPTY, index, 0).sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * 后台发送评论(同时存入本地我的跟帖)，成功后重新加载
	 */
	private void comment(final String content) {
		new Thread() {
			@Override
			public void run() {
				String result = CommentBL.comment(contentID, content, AppContext.userName, contentType);
				mHandler.sendEmptyMessage(ArticleActivity.isCommentOk(result) ? MSG_COMMENT_OK : MSG_COMMENT_FAIL);
			}
		}.start();
	}

	private void back() {
		finish();
		overridePendingTransition(R.anim.no_move, R.anim.right_out);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		back();
	}
}
