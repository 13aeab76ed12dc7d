package com.fenvoza.cms.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvoza.cms.app.AppContext;
import com.fenvoza.cms.app.Constant;
import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.bl.ArticleBodyBL;
import com.fenvoza.cms.app.bl.CommentBL;
import com.fenvoza.cms.app.bl.FavouriteBL;
import com.fenvoza.cms.app.utilty.NetworkUtil;
import com.fenvoza.cms.app.utilty.ToastUtils;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.DataTableUtil;
import com.fenvoza.framework.utility.StringUtil;

import org.json.JSONObject;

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
	/** 跟帖数 */
	private static final int MSG_PLCOUNT_LOADED = 3;
	/** 评论发送成功 */
	private static final int MSG_COMMENT_OK = 4;
	/** 评论发送失败 */
	private static final int MSG_COMMENT_FAIL = 5;

	private String articleID;// 文章编号
	private String articleTitle;// 文章标题
	private boolean isCollect;// 是否收藏
	private Handler mHandler;

	private TextView tvTitle;
	private TextView tvDate;
	private TextView tvPLCount;// 跟帖数，点击进入跟帖页
	private WebView wvBody;
	private ProgressBar pbLoading;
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
		setContentView(R.layout.layout_article);
		initView();
		initHandler();
		initListener();
		initData();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		tvTitle = (TextView) findViewById(R.id.layout_article_title);
		tvDate = (TextView) findViewById(R.id.layout_article_date);
		tvPLCount = (TextView) findViewById(R.id.layout_article_plcount);
		wvBody = (WebView) findViewById(R.id.layout_article_webview);
		wvBody.setBackgroundColor(0);// WebView 背景透明效果
		pbLoading = (ProgressBar) findViewById(R.id.item_article_loading);
		ibFootBack = (ImageButton) findViewById(R.id.layout_article_foot_back);
		ibFootFavourite = (ImageButton) findViewById(R.id.layout_article_foot_favourite);
		ibFootSpeak = (ImageButton) findViewById(R.id.layout_article_foot_speak);
		messageBoard = findViewById(R.id.layout_article_messagebord);
		etMessage = (EditText) findViewById(R.id.layout_article_messagebord_edit);
		btnSubmit = (Button) findViewById(R.id.layout_article_messagebord_submit);
		btnCancel = (Button) findViewById(R.id.layout_article_messagebord_cancle);
		setBodyFont();
	}

	/**
	 * 按右侧菜单选择的字号设置正文大小：2小 3中 4大
	 */
	private void setBodyFont() {
		WebSettings settings = wvBody.getSettings();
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
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_BODY_LOADED:
					pbLoading.setVisibility(View.GONE);
					String body = "<style type=\"text/css\"> \n" + "body {text-align:justify; line-height: 1.6em}\n"
							+ "</style> \n" + "<body>" + msg.obj + "</body> \n";
					wvBody.loadDataWithBaseURL("", body, "text/html", "UTF-8", "");
					break;
				case MSG_NET_WRONG:
					pbLoading.setVisibility(View.GONE);
					ToastUtils.showShort(ArticleActivity.this, "网络异常，请稍后重试");
					break;
				case MSG_PLCOUNT_LOADED:
					tvPLCount.setText(msg.obj + "跟帖");
					break;
				case MSG_COMMENT_OK:
					ToastUtils.showShort(ArticleActivity.this, getText(R.string.msg_comment_submit_ok).toString());
					break;
				case MSG_COMMENT_FAIL:
					ToastUtils.showShort(ArticleActivity.this, getText(R.string.msg_comment_submit_faile).toString());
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
		ibFootBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		ibFootFavourite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isCollect) {
					FavouriteBL.delFavourite("Article", articleID, AppContext.userName);
					ibFootFavourite.setImageResource(R.drawable.icon_r35_c23_s1);
					isCollect = false;
				} else {
					FavouriteBL.insertFavourite("Article", articleID, "");
					ibFootFavourite.setImageResource(R.drawable.icon_r39_c23_s1);
					isCollect = true;
					ToastUtils.showShort(ArticleActivity.this, getText(R.string.msg_add_collect_ok).toString());// 提示 收藏成功
				}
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
					ToastUtils.showShort(ArticleActivity.this, getText(R.string.msg_plz_input_sth).toString());
				} else {
					messageBoard.setVisibility(View.GONE);
					etMessage.setText("");
					comment(content);
				}
			}
		});
		tvPLCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ArticleActivity.this, CommentActivity.class);
				intent.putExtra("ContentID", articleID);
				intent.putExtra("ContentType", "Article");
				intent.putExtra("ContentTitle", articleTitle);
				startActivity(intent);
				overridePendingTransition(R.anim.right_in, R.anim.no_move);
			}
		});
	}

	/**
	 * 显示标题、时间，再在后台读取正文和跟帖数
	 */
	private void initData() {
		articleID = getIntent().getStringExtra("ArticleID");
		articleTitle = getIntent().getStringExtra("ArticleTitle");
		tvTitle.setText(articleTitle);
		tvDate.setText(getIntent().getStringExtra("ArticlePublishDate"));
		isCollect = FavouriteBL.isFavourite(articleID, AppContext.userName, "Article");
		ibFootFavourite.setImageResource(isCollect ? R.drawable.icon_r39_c23_s1 : R.drawable.icon_r35_c23_s1);
		pbLoading.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				// 取到正文先存入本地，再统一从本地读出显示；取不到时显示以前读过的
				String result = NetworkUtil.getContent(ArticleActivity.this, Constant.ARTICLE_URL + articleID);
				if (!result.contains("网络异常")) {
					DataTable dt = DataTableUtil.string2DataTable(result);
					if (dt != null && dt.getRowCount() != 0) {
						ArticleBodyBL.insertArticleBody(dt.get(0));
					}
				}
				DataTable localDt = ArticleBodyBL.getLocalArticle(articleID);
				if (localDt.getRowCount() != 0) {
					mHandler.obtainMessage(MSG_BODY_LOADED, localDt.getString(0, "content")).sendToTarget();
				} else {
					mHandler.sendEmptyMessage(MSG_NET_WRONG);
				}
				String total = getPLTotal(ArticleActivity.this, articleID);
				if (total != null) {
					mHandler.obtainMessage(MSG_PLCOUNT_LOADED, total).sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * 跟帖数，取不到时为null
	 */
	static String getPLTotal(Activity activity, String id) {
		DataTable dt = DataTableUtil.string2DataTable(NetworkUtil.getContent(activity, Constant.COMMAND_PLTOTAL + id));
		if (dt == null || dt.getRowCount() == 0) {
			return null;
		}
		return dt.getString(0, "total");
	}

	/**
	 * 后台发送评论(同时存入本地我的跟帖)
	 */
	private void comment(final String content) {
		new Thread() {
			@Override
			public void run() {
				String result = CommentBL.comment(articleID, content, AppContext.userName, "Article");
				mHandler.sendEmptyMessage(isCommentOk(result) ? MSG_COMMENT_OK : MSG_COMMENT_FAIL);
			}
		}.start();
	}

	/**
	 * 服务器答复_Status为1时评论成功
	 */
	static boolean isCommentOk(String result) {
		try {
			return "1".equals(new JSONObject(result).getString("_Status"));
		} catch (Exception e) {
			return false;
		}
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
