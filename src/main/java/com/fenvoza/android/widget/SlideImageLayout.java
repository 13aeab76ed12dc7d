/*
 * A pager builds one page per row with getSlideImageLayout and one dot per page with
 * getCircleImageLayout, after setCircleImageLayout has sized the dot array. getLinearLayout wraps
 * a dot with side margins. table and pageIndex are read only when a page or dot is built, so
 * setTop3 and setPageIndex affect only what is built afterwards.
 */
package com.fenvoza.android.widget;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvoza.android.cache.ImageLoader;
import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.bl.newsBL;
import com.fenvoza.cms.app.ui.ArticleActivity;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.utility.StringUtil;

/**
 * 头条顶部轮播：每页显示一条新闻的图片，点击打开该新闻；下方的圆点表示当前页。
 */
public class SlideImageLayout {
	private final Activity activity;
	private DataTable table;
	private ImageView[] circleImages;
	private int pageIndex = 0;
	private ImageLoader imageLoader;

	public SlideImageLayout(Activity activity, DataTable table) {
		this.activity = activity;
		this.table = table;
		imageLoader = new ImageLoader(activity);
	}

	public void setCircleImageLayout(int n) {
		// Must run before getCircleImageLayout, which stores each dot at index i of this array.
		circleImages = new ImageView[n];
	}

	/**
	 * 第i条新闻的轮播页，点击打开这条新闻，与列表行的点击相同
	 */
	public View getSlideImageLayout(int i) {
		ImageView imageView = new ImageView(activity);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Stays visible only when LogoFile is empty, because DisplayImage clears the drawable
		// while it loads a picture it has no memory copy of.
		imageView.setImageResource(R.drawable.loading_listview_bg);
		// The listener captures this row, so a later setTop3 does not change where an existing
		// page leads.
		final DataRow dr = table.getDataRow(i);
		String logoFile = dr.getString("LogoFile");
		if (!StringUtil.isEmpty(logoFile)) {
			// Kind 1 decodes the full picture rather than a thumbnail, and no progress bar is
			// passed.
			imageLoader.DisplayImage("http://demo.cms.example/app/preview/News/" + logoFile, imageView,
					null, false, 1);
		}
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String articleID = dr.getString("gid");
				// gid is preferred, and id is used when gid is empty.
				if (StringUtil.isEmpty(articleID)) {
					articleID = dr.getString("id");
				}
				Intent intent = new Intent(activity, ArticleActivity.class);
				intent.putExtra("ArticleID", articleID);
				intent.putExtra("ArticleTitle", dr.getString("title"));
				intent.putExtra("ArticlePublishDate", dr.getString("PublishDate"));
				// Marked read before the article opens.
				newsBL.setNewStatusReaded(articleID);
				activity.startActivity(intent);
			}
		});
		return imageView;
	}

	/**
	 * 第i页的圆点，当前页为选中状态
	 */
	public ImageView getCircleImageLayout(int i) {
		circleImages[i] = new ImageView(activity);
		circleImages[i].setBackgroundResource(i == pageIndex ? R.drawable.dot_selected : R.drawable.dot_none);
		return circleImages[i];
	}

	/**
	 * 把圆点放进宽w、高h（像素）的容器，左右留出间距
	 */
	public View getLinearLayout(View view, int width, int height) {
		LinearLayout layout = new LinearLayout(activity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		// Half the width goes on each side. For example, width 10 gives a 10 px dot in a 20 px
		// slot.
		params.setMargins(width / 2, 0, width / 2, 0);
		layout.addView(view, params);
		return layout;
	}

	public void setTop3(DataTable table) {
		this.table = table;
	}

	public void setPageIndex(int i) {
		pageIndex = i;
	}
}
