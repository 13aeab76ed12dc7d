/*
 * Shows one article. Title and date come straight from the launching intent, while a worker thread
 * fetches the body, stores it locally and then reads the stored copy back, so an article read
 * before still opens offline. The thread reports to a main-thread Handler by message code, which
 * hides the spinner and either renders the body in the WebView or shows a network toast. A shared
 * ContentFoot wires up back, favourite, the comment board and the comment count. onCreate's order
 * matters because the views and the handler must exist before initData starts the thread.
 */
package com.fenvoza.cms.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvoza.cms.app.AppContext;
import com.fenvoza.cms.app.Constant;
import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.bl.ArticleBodyBL;
import com.fenvoza.cms.app.utilty.NetworkUtil;
import com.fenvoza.cms.app.utilty.ToastUtils;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.DataTableUtil;

/**
 * -------------------------------------------------
 * 文章正文
 * -------------------------------------------------
 */
public class ArticleActivity extends Activity {
	/** 正文加载完成 */
	private static final int MSG_BODY_LOADED = 1;
	/** 网络不通且本地没有正文 */
	private static final int MSG_NET_WRONG = 2;

	private String articleID;// 文章编号
	private Handler mHandler;
	private ContentFoot foot;// 底部分布、留言板和跟帖数

	private TextView tvTitle;
	private TextView tvDate;
	private WebView wvBody;
	private ProgressBar pbLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_article);
		initView();
		initHandler();
		initData();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		tvTitle = (TextView) findViewById(R.id.layout_article_title);
		tvDate = (TextView) findViewById(R.id.layout_article_date);
		wvBody = (WebView) findViewById(R.id.layout_article_webview);
		wvBody.setBackgroundColor(0);// WebView 背景透明效果
		pbLoading = (ProgressBar) findViewById(R.id.item_article_loading);
		setBodyFont();
	}

	/**
	 * 按右侧菜单选择的字号设置正文大小：2小 3中 4大
	 */
	private void setBodyFont() {
		WebSettings settings = wvBody.getSettings();
		// AppContext.articleBodyFont is read only once, when the screen is created; any value
		// other than 2 or 4, not just 3, gives the normal size.
		if (AppContext.articleBodyFont == 2) {
			settings.setTextSize(WebSettings.TextSize.SMALLER);
		} else if (AppContext.articleBodyFont == 4) {
			settings.setTextSize(WebSettings.TextSize.LARGER);
		} else {
			settings.setTextSize(WebSettings.TextSize.NORMAL);
		}
	}

	/**
	 * 初始化处理程序
	 */
	private void initHandler() {
		// The Handler is built in onCreate on the main thread, so it is bound to the main looper
		// and handleMessage may touch views; the worker thread only posts messages to it.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_BODY_LOADED:
					pbLoading.setVisibility(View.GONE);
					// The server's HTML fragment in msg.obj is inserted unchanged into a minimal
					// page that adds justified text and 1.6em line spacing.
					String body = "<style type=\"text/css\"> \n" + "body {text-align:justify; line-height: 1.6em}\n"
							+ "</style> \n" + "<body>" + msg.obj + "</body> \n";
					wvBody.loadDataWithBaseURL("", body, "text/html", "UTF-8", "");
					break;
				case MSG_NET_WRONG:
					pbLoading.setVisibility(View.GONE);
					ToastUtils.showShort(ArticleActivity.this, "网络异常，请稍后重试");
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 显示标题、时间，再在后台读取正文和跟帖数
	 */
	private void initData() {
		articleID = getIntent().getStringExtra("ArticleID");
		String articleTitle = getIntent().getStringExtra("ArticleTitle");
		tvTitle.setText(articleTitle);
		tvDate.setText(getIntent().getStringExtra("ArticlePublishDate"));
		foot = new ContentFoot(this, articleID, "Article");
		foot.bindBack(R.id.layout_article_foot_back);
		foot.bindFavourite(R.id.layout_article_foot_favourite);
		foot.bindMessageBoard(R.id.layout_article_foot_speak, R.id.layout_article_messagebord, null);
		foot.bindPLCount(R.id.layout_article_plcount, articleTitle);
		pbLoading.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				// 取到正文先存入本地，再统一从本地读出显示；取不到时显示以前读过的
				String result = NetworkUtil.getContent(ArticleActivity.this, Constant.ARTICLE_URL + articleID);
				// NetworkUtil.getContent never returns null and reports failures as text
				// containing 网络异常, so this test decides whether the reply is data at all. A reply
				// that parses to null or to an empty table leaves the stored copy as it was.
				if (!result.contains("网络异常")) {
					DataTable dt = DataTableUtil.string2DataTable(result);
					if (dt != null && dt.getRowCount() != 0) {
						ArticleBodyBL.insertArticleBody(dt.get(0));
					}
				}
				DataTable localDt = ArticleBodyBL.getLocalArticle(articleID);
				if (localDt.getRowCount() != 0) {
					// Only the content column of row 0 is shown. If neither the network nor the
					// local store had the article, the network toast appears instead.
					mHandler.obtainMessage(MSG_BODY_LOADED, localDt.getString(0, "content")).sendToTarget();
				} else {
					mHandler.sendEmptyMessage(MSG_NET_WRONG);
				}
				// loadPLCount makes its own request and posts the count to the UI itself; it runs
				// whether or not the body was found.
				foot.loadPLCount();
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
