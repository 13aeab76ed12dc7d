/*
 * Shows picture-news rows from a DataTable, each with a title, a caption, a title color for read
 * or unread, and a thumbnail in the first of three image slots. dtIsNull records whether the table
 * is empty and drives getCount, getItem and getItemId, and setDataAndNotify refreshes it before
 * notifying. getView binds a row only while AppContext.pullDownStatus is not 1, and it sends
 * thumbnails through setImageAlphaDisplay to the adapter's ImageLoader.
 */
package com.fenvoza.cms.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvoza.android.cache.ImageLoader;
import com.fenvoza.cms.app.AppContext;
import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.bl.PictureNewsBL;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.utility.StringUtil;

public class PictureNewsAdapter extends BaseAdapter
{
	private Context mContext;
	private DataTable mListData;
	private LayoutInflater mLayoutInflate;
	private ImageLoader mImageLoader;

	private int mLayoutResId;

	private static final int MIN = 0;
	private boolean dtIsNull;

	public PictureNewsAdapter(Activity context, DataTable listItems, int resId)
	{
		mContext = context;
		mListData = listItems;
		mLayoutResId = resId;
		mLayoutInflate = LayoutInflater.from(context);
		mImageLoader = new ImageLoader(context);
		// The row count is read once here, so a table that is changed in place needs
		// setDataAndNotify to refresh this flag.
		dtIsNull = listItems.getRowCount() == 0;
	}

	/**
	 * 设置数据并刷新
	 */
	public void setDataAndNotify(DataTable dataTable)
	{
		mListData = dataTable;
		dtIsNull = mListData.getRowCount() == 0;
		notifyDataSetChanged();
	}

	public int getCount()
	{
		return dtIsNull ? 0 : mListData.getRowCount();
	}

	public Object getItem(int position)
	{
		return dtIsNull ? 0 : mListData.get(position);
	}

	public long getItemId(int position)
	{
		return dtIsNull ? 0 : mListData.get(position).hashCode();
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;

		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mLayoutInflate.inflate(mLayoutResId, null);
			holder.title = (TextView) convertView.findViewById(R.id.imagenews_title);
			holder.imageCount = (TextView) convertView.findViewById(R.id.imagenews_imagecount);
			holder.pl = (TextView) convertView.findViewById(R.id.imagenews_pl);
			holder.left = (ImageView) convertView.findViewById(R.id.imagenews_image1);
			holder.center = (ImageView) convertView.findViewById(R.id.imagenews_image2);
			holder.right = (ImageView) convertView.findViewById(R.id.imagenews_image3);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// An empty table clears all three image slots. With getCount at 0, the list normally asks
		// for no rows in this state.
		if (dtIsNull)
		{
			holder.left.setImageURI(null);
			holder.center.setImageURI(null);
			holder.right.setImageURI(null);
		} else
		{
			// When pullDownStatus is 1 the row is left as it was inflated or last bound, so a
			// recycled view keeps its earlier title and image.
			if (AppContext.pullDownStatus!=1) {
				DataRow dr = mListData.getDataRow(position);
				// Backslashes are stripped from the stored path before it is joined to the preview
				// base path, and then ".jpg" becomes "_120x120.jpg". For example, "pics\/a.jpg"
				// becomes "pics/a.jpg" and then "pics/a_120x120.jpg".
				String realURL = dr.getString("logofile").replace("\\", "");
				String thumbUrl = "";
				// An empty path skips the image step, so the left slot keeps whatever it showed
				// before.
				if (!StringUtil.isEmpty(realURL)) {
					thumbUrl = ("http://demo.cms.example/app/preview/News/" + realURL).replace(".jpg", "_120x120.jpg");
					// The placeholder is set before the load so the slot does not show another
					// row's thumbnail while fetching.
					holder.left.setImageResource(R.drawable.loading_listview_bg);
					setImageAlphaDisplay(holder.left, thumbUrl);
				}

				holder.title.setText(dr.getString("title"));
				holder.imageCount.setText("幅图");
				String status = PictureNewsBL.getPicNewStatus(dr.getString("id"));
				// Titles of items that PictureNewsBL marks as "readed" turn gray. Every other
				// status, including null, resets the title to black.
				if (!StringUtil.isNull(status) && status.equals("readed"))
				{
					holder.title.setTextColor(mContext.getResources().getColor(R.color.gray));
				} else
				{
					holder.title.setTextColor(Color.BLACK);
				}
			}
		}
		return convertView;
	}

	/**
	 * 加载列表项图片
	 */

	private void setImageAlphaDisplay(final ImageView imageView, String realUrl)
	{

		mImageLoader.DisplayImage(realUrl, imageView, null,false,0);
	}

	/**
	 * Caches the six child views that are looked up when a row is first inflated.
	 */
	class ViewHolder
	{
		TextView title;
		TextView imageCount;
		TextView pl;
		ImageView left;
		ImageView center;
		ImageView right;
	}

}
