/*
 * Shows a table of movie rows as a list in which each line holds up to three movies (left, center,
 * right). getCount reports one line per group of three rows, rounding up. getView reuses cached
 * child views, hides all three slots, and then fills only the slots that still have rows. Each
 * filled slot gets a poster thumbnail through the shared ImageLoader, or a default drawable, plus
 * the movie name. A click on a slot opens VideoDetailActivity with that row and the current flag,
 * so setFlag must run before the user taps for the extra to carry a value.
 */
package com.fenvoza.cms.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvoza.android.cache.ImageLoader;
import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.ui.VideoDetailActivity;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.utility.StringUtil;

public class VideoAdapter extends BaseAdapter 
{
	/**
	 * Created once per adapter and returned by getImageLoader, so callers reach the same loader
	 * that fills every poster in getView.
	 */
	private ImageLoader mImageLoader;

	private LayoutInflater mLayoutInflate;

	/**
	 * One row per movie; list line n uses rows n*3, n*3+1 and n*3+2 for its left, center and right
	 * slots.
	 */
	private DataTable dataTable;
	private int mLayoutResId;
	private Context mContext;
	/**
	 * Passed unchanged as the "flag" extra to every detail screen opened from this adapter, and
	 * stays null until setFlag is called.
	 */
	private String flag;
	public VideoAdapter(Activity context, DataTable listItems, int resId) 
	{
		mContext = context;
		dataTable = listItems;
		mLayoutResId = resId;
		mLayoutInflate = LayoutInflater.from(context);
		mImageLoader = new ImageLoader(context);
		
	}

	public void setFlag(String flag)
	{
		this.flag = flag;
	}
	public ImageLoader getImageLoader() 
	{
		return mImageLoader;
	}
	
	/**
	 * Swaps the backing table and asks the list to redraw, so getCount recomputes the line count
	 * from the new row total.
	 */
	public void setDataAndNotify(DataTable dataTable) 
	{
		this.dataTable = dataTable;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() 
	{
		// This is the number of list lines, not rows, because three rows share one line.
		return getLine();
	}

	@Override
	public Object getItem(int position) 
	{
		return dataTable.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return dataTable.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		// On first inflation the nine child views are looked up once and cached in a ViewHolder
		// stored as the view's tag, and recycled views read them back from the tag.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mLayoutInflate.inflate(mLayoutResId, null);
			holder.tvMovieOne = (TextView) convertView.findViewById(R.id.tv_item_meizi_movie_left);
			holder.tvMovieTwo = (TextView) convertView.findViewById(R.id.tv_item_meizi_movie_center);
			holder.tvMovieThree = (TextView) convertView.findViewById(R.id.tv_item_meizi_movie_right);
			holder.ivMovieOne = (ImageView) convertView.findViewById(R.id.iv_item_meizi_movie_left);
			holder.ivMovieTwo = (ImageView) convertView.findViewById(R.id.iv_item_meizi_movie_center);
			holder.ivMovieThree = (ImageView) convertView.findViewById(R.id.iv_item_meizi_movie_right);
			holder.rlMovieOne = (RelativeLayout) convertView.findViewById(R.id.rl_item_meizi_movie_left);
			holder.rlMovieTwo = (RelativeLayout) convertView.findViewById(R.id.rl_item_meizi_movie_center);
			holder.rlMovieThree = (RelativeLayout) convertView.findViewById(R.id.rl_item_meizi_movie_right);

			convertView.setTag(holder);
		} else 
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		//默认三个图片为隐藏
		hideView(holder.ivMovieOne, holder.tvMovieOne);
		// A recycled view may still show slots from a fuller line, so all three are reset before
		// the branches below show only the ones that have rows.
		hideView(holder.ivMovieTwo, holder.tvMovieTwo);
		hideView(holder.ivMovieThree, holder.tvMovieThree);
		
		// Picks how many slots to fill from the rows that remain. With 7 rows, position 1 gives
		// 6<=7 and fills rows 3, 4 and 5, while position 2 gives 9>7 and 8>7 but 7<=7, so only the
		// left slot shows row 6.
		if(position*3+3<=dataTable.getRowCount())
		{
			showView(holder.ivMovieOne, holder.tvMovieOne);
			showView(holder.ivMovieTwo, holder.tvMovieTwo);
			showView(holder.ivMovieThree, holder.tvMovieThree);
			
			DataRow dr1 =  dataTable.get(position * 3);
			DataRow dr2 =  dataTable.get(position * 3 + 1);
			DataRow dr3 =  dataTable.get(position * 3 + 2);
			
			// An absent poster shows the bundled default image, and otherwise the thumbnail
			// address is loaded asynchronously into the slot.
			String url1 =dr1.getString("poster");
			Log.i("info","url="+url1);
			String name1 = dr1.getString("moviename");
			
			if(StringUtil.isNull(url1))
			{
				 holder.ivMovieOne.setImageResource(R.drawable.video_default);
			}
			else
			{
				// Every ".jpg" in the address is replaced, so "a/b.jpg" becomes "a/b_120x120.jpg"
				// to request a thumbnail variant.
				String thumbUrl=url1.replace(".jpg", "_120x120.jpg");
				mImageLoader.DisplayImage(thumbUrl, holder.ivMovieOne, null, false,0);
			}
			holder.tvMovieOne.setText(name1);	
			
			String url2 =dr2.getString("poster");
			Log.i("info","url="+url2);
			String name2 = dr2.getString("moviename");
			if(StringUtil.isNull(url2))
			{
				 holder.ivMovieTwo.setImageResource(R.drawable.video_default);
			}
			else
			{
				String thumbUrl=url2.replace(".jpg", "_120x120.jpg");
				mImageLoader.DisplayImage(thumbUrl, holder.ivMovieTwo, null, false,0);
			}
			holder.tvMovieTwo.setText(name2);
			
			
			String url3 =dr3.getString("poster");
			Log.i("info","url="+url3);
			String name3 = dr3.getString("moviename");
			if(StringUtil.isNull(url3))
			{
				 holder.ivMovieThree.setImageResource(R.drawable.video_default);
			}
			else
			{
				String thumbUrl=url3.replace(".jpg", "_120x120.jpg");
				mImageLoader.DisplayImage(thumbUrl, holder.ivMovieThree, null, false,0);
			}
			holder.tvMovieThree.setText(name3);
		}
		else if (position * 3 + 2 <= dataTable.getRowCount() )
		{
			showView(holder.ivMovieOne, holder.tvMovieOne);
			showView(holder.ivMovieTwo, holder.tvMovieTwo);
			
			DataRow dr1 =  dataTable.get(position * 3);
			DataRow dr2 =  dataTable.get(position * 3 + 1);
			
			String url1 =dr1.getString("poster");
			String name1 = dr1.getString("moviename");
			
			if(StringUtil.isEmpty(url1))
			{
				 holder.ivMovieOne.setImageResource(R.drawable.video_default);
			}
			else
			{
				String thumbUrl=url1.replace(".jpg", "_120x120.jpg");
				mImageLoader.DisplayImage(thumbUrl, holder.ivMovieOne, null, false,0);
			}
			holder.tvMovieOne.setText(name1);	
			
			
			String url2 =dr2.getString("poster");
			String name2 = dr2.getString("moviename");
			if(StringUtil.isEmpty(url2))
			{
				 holder.ivMovieTwo.setImageResource(R.drawable.video_default);
			}
			else
			{
				String thumbUrl=url2.replace(".jpg", "_120x120.jpg");
				mImageLoader.DisplayImage(thumbUrl, holder.ivMovieTwo, null, false,0);
			}
			holder.tvMovieTwo.setText(name2);
			
			
			
		} 
		else if (position * 3 + 1 <= dataTable.getRowCount()  )
		{
			showView(holder.ivMovieOne, holder.tvMovieOne);
			DataRow dr1 =  dataTable.get(position * 3);
			String url1 =dr1.getString("poster");
			String name1 = dr1.getString("moviename");
			if(StringUtil.isEmpty(url1))
			{
				 holder.ivMovieOne.setImageResource(R.drawable.video_default);
			}
			else
			{
				String thumbUrl=url1.replace(".jpg", "_120x120.jpg");
				mImageLoader.DisplayImage(thumbUrl, holder.ivMovieOne, null, false,0);
			}
			holder.tvMovieOne.setText(name1);	
		}
	

		//设置监听事件
		holder.rlMovieOne.setOnClickListener(new RLClickListener(position * 3));
		// Listeners are rebuilt on every bind, so a recycled view's slots always point at the row
		// indexes of the line now shown.
		holder.rlMovieTwo.setOnClickListener(new RLClickListener(position * 3 + 1));
		holder.rlMovieThree.setOnClickListener(new RLClickListener(position * 3 + 2));
		return convertView;
		}
	
	/**
	 * Works out rowCount/3 rounded up: 7 rows gives 2 plus 1 for the remainder, which is 3 lines,
	 * 6 rows gives 2, and 0 rows gives 0.
	 */
	private int getLine()
	{
		int line=0;
		line=dataTable.getRowCount() / 3;
		int yushu=dataTable.getRowCount() % 3;
		if(yushu==1||yushu==2)
		{
			line++;
		}
		return line;
	}
	
	private void hideView(View imageView, View textView) {
		// GONE, unlike INVISIBLE, also frees the slot's layout space.
		imageView.setVisibility(View.GONE);
		textView.setVisibility(View.GONE);
	}

	private void showView(View imageView, View textView) {
		imageView.setVisibility(View.VISIBLE);
		textView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Holds the image, name and clickable container for each of the three slots of one line view.
	 */
	class ViewHolder 
	{
		ImageView ivMovieOne;
		ImageView ivMovieTwo;
		ImageView ivMovieThree;
		TextView tvMovieOne;
		TextView tvMovieTwo;
		TextView tvMovieThree;
		RelativeLayout rlMovieOne;
		RelativeLayout rlMovieTwo;
		RelativeLayout rlMovieThree;
	}

	class RLClickListener implements View.OnClickListener 
	{
		/**
		 * Absolute row index, fixed when the listener was created in getView.
		 */
		private int pos;
		
		public RLClickListener(int position) {
			pos = position;
		}

		@Override
		public void onClick(View v) 
		{
			// All three branches do the same thing: they fetch row pos and start the detail screen
			// with "flag" and "datarow" extras, so the view id only selects which branch runs.
			switch (v.getId()) {
			case R.id.rl_item_meizi_movie_left:
				DataRow dRowL = dataTable.get(pos);
				Intent intentL=new Intent(mContext,VideoDetailActivity.class);
				intentL.putExtra("flag", flag);
				intentL.putExtra("datarow", dRowL);
				mContext.startActivity(intentL);
				break;

			case R.id.rl_item_meizi_movie_center:
				DataRow dRowC = dataTable.get(pos);
				Intent intentC=new Intent(mContext,VideoDetailActivity.class);
				intentC.putExtra("flag", flag);
				intentC.putExtra("datarow", dRowC);
				mContext.startActivity(intentC);
				break;

			case R.id.rl_item_meizi_movie_right:
				DataRow dRowR = dataTable.get(pos);
				Intent intentR=new Intent(mContext,VideoDetailActivity.class);
				intentR.putExtra("flag", flag);
				intentR.putExtra("datarow", dRowR);
				mContext.startActivity(intentR);
				break;
			}
		}

	}

	
}
