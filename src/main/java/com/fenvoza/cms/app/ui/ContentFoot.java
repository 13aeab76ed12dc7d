/*
 * Bottom-bar behaviour shared by the article, picture-set and comment screens, tied to one content
 * id and type. Each bind method looks up a view in the host activity by id and attaches listeners,
 * so it must be called after setContentView, and each screen binds only the parts its layout has.
 * Network work (sending a comment, fetching the total) runs off the UI thread and comes back
 * through runOnUiThread. isCollect carries the favourite state between clicks.
 */
package com.fenvoza.cms.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvoza.cms.app.AppContext;
import com.fenvoza.cms.app.Constant;
import com.fenvoza.cms.app.R;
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
 * 文章、图集和跟帖页共用：返回、收藏、留言板(说两句)和跟帖数
 * -------------------------------------------------
 */
class ContentFoot {
	private final Activity activity;
	private final String id;// 文章或图集编号
	private final String type;// Article 或 Picture
	/**
	 * Read from storage once, in bindFavourite, and afterwards only flipped by clicks, so a change
	 * made elsewhere while the screen is open is not seen.
	 */
	private boolean isCollect;// 是否收藏
	private TextView tvPLCount;// 跟帖数

	ContentFoot(Activity activity, String id, String type) {
		this.activity = activity;
		this.id = id;
		this.type = type;
	}

	/**
	 * 返回按钮
	 */
	void bindBack(int buttonId) {
		activity.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	void back() {
		activity.finish();
		activity.overridePendingTransition(R.anim.no_move, R.anim.right_out);
	}

	/**
	 * 收藏按钮：已收藏时取消，否则收藏
	 */
	void bindFavourite(int buttonId) {
		final ImageButton ibFavourite = (ImageButton) activity.findViewById(buttonId);
		// The favourite lookup and the delete are keyed by AppContext.userName, while the insert
		// passes an empty third argument.
		isCollect = FavouriteBL.isFavourite(id, AppContext.userName, type);
		ibFavourite.setImageResource(isCollect ? R.drawable.icon_r39_c23_s1 : R.drawable.icon_r35_c23_s1);
		ibFavourite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isCollect) {
					FavouriteBL.delFavourite(type, id, AppContext.userName);
					ibFavourite.setImageResource(R.drawable.icon_r35_c23_s1);
					isCollect = false;
				} else {
					FavouriteBL.insertFavourite(type, id, "");
					ibFavourite.setImageResource(R.drawable.icon_r39_c23_s1);
					isCollect = true;
					toast(R.string.msg_add_collect_ok);// 提示 收藏成功
				}
			}
		});
	}

	/**
	 * 说两句显示留言板(layout messageboard)，取消隐藏，发送评论；onSent 在发送成功后执行，可为null
	 */
	void bindMessageBoard(int speakId, int boardId, final Runnable onSent) {
		final View messageBoard = activity.findViewById(boardId);
		final EditText etMessage = (EditText) messageBoard.findViewById(R.id.layout_article_messagebord_edit);
		activity.findViewById(speakId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				messageBoard.setVisibility(View.VISIBLE);
			}
		});
		messageBoard.findViewById(R.id.layout_article_messagebord_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				messageBoard.setVisibility(View.GONE);
			}
		});
		messageBoard.findViewById(R.id.layout_article_messagebord_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed first, so input of only whitespace counts as empty and the
				// board stays open with a hint.
				String content = etMessage.getText().toString().trim();
				if (StringUtil.isEmpty(content)) {
					toast(R.string.msg_plz_input_sth);
				} else {
					messageBoard.setVisibility(View.GONE);
					etMessage.setText("");
					comment(content, onSent);
				}
			}
		});
	}

	/**
	 * 后台发送评论(同时存入本地我的跟帖)
	 */
	private void comment(final String content, final Runnable onSent) {
		new Thread() {
			@Override
			public void run() {
				// CommentBL.comment runs on this worker thread, and its reply is reduced to a
				// boolean before control goes back to the UI thread.
				final boolean ok = isCommentOk(CommentBL.comment(id, content, AppContext.userName, type));
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						toast(ok ? R.string.msg_comment_submit_ok : R.string.msg_comment_submit_faile);
						// onSent runs on the UI thread, and only after a successful send.
						if (ok && onSent != null) {
							onSent.run();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 服务器答复_Status为1时评论成功
	 */
	private static boolean isCommentOk(String result) {
		try {
			// A reply of {"_Status":"1"} gives true. Another status value, a missing key, a null
			// reply or text that is not JSON (such as a network error string) either compares
			// false or throws, and the catch turns every one of these into false.
			return "1".equals(new JSONObject(result).getString("_Status"));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 跟帖数，点击进入跟帖页
	 */
	void bindPLCount(int textId, final String title) {
		// loadPLCount writes into tvPLCount, so this must be bound before loadPLCount runs.
		tvPLCount = (TextView) activity.findViewById(textId);
		tvPLCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, CommentActivity.class);
				intent.putExtra("ContentID", id);
				intent.putExtra("ContentType", type);
				intent.putExtra("ContentTitle", title);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.right_in, R.anim.no_move);
			}
		});
	}

	/**
	 * 读取并显示跟帖数(在后台线程调用)
	 */
	void loadPLCount() {
		// getPLTotal makes a network request, so this method has to run on a worker thread; only
		// the text update is posted to the UI thread.
		final String total = getPLTotal();
		if (total != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A total of "5", for example, is shown as "5跟帖".
					tvPLCount.setText(total + "跟帖");
				}
			});
		}
	}

	/**
	 * 跟帖数，取不到时为null
	 */
	String getPLTotal() {
		// Blocking request. A reply that parses to null or to no rows gives null, which
		// CommentActivity takes to mean the network is unreachable.
		DataTable dt = DataTableUtil.string2DataTable(NetworkUtil.getContent(activity, Constant.COMMAND_PLTOTAL + id));
		if (dt == null || dt.getRowCount() == 0) {
			return null;
		}
		return dt.getString(0, "total");
	}

	private void toast(int resId) {
		ToastUtils.showShort(activity, activity.getText(resId).toString());
	}
}
