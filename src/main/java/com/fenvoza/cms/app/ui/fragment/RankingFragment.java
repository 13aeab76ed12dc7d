/*
 * Shows a ranking news list under a header with four tab labels and one highlight label that
 * slides between them. Taps on a label, or a horizontal swipe over the list, call one of the to*
 * methods. Each of these animates the highlight, updates startX, and records the tab in flag. The
 * touch listener also writes a shared ALLOW/BAN value into AppContext.rankFragmentChildFlag.
 * onCreateView must call initView first, because the listener and adapter setup use the views it
 * finds.
 */
package com.fenvoza.cms.app.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvoza.cms.app.AppContext;
import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.adapter.RankingNewsAdapter;
import com.fenvoza.cms.app.ui.NewSliderMenuMainActivity;
import com.fenvoza.cms.app.utilty.ActivityUtils;
import com.fenvoza.cms.app.utilty.DimensionUtility;
import com.fenvoza.cms.app.utilty.WidgetAnimation;

public class RankingFragment extends Fragment {

	private ImageButton showLeft;
	private ImageButton showRight;
	private Button station_m;
	private RankingNewsAdapter rankingNewsAdapter;
	private ListView listView;
	private View selfView;
	private LinearLayout selfLayout;
	private TextView headerText;
	private TextView jrrwText;
	private TextView jrrpText;
	private TextView bzrwText;
	private TextView bzrpText;
	/**
	 * Created in code and laid over the tab labels. Its text always names the current tab.
	 */
	private TextView mSelectedItem = null;
	/**
	 * X offset where the highlight now sits. Each to* method animates from here and then
	 * overwrites it, so it must stay in step with flag.
	 */
	private int startX = 0;
	/**
	 * Width of one tab slot: (screen width − 40dp) / 4. On a 1080px screen at density 3 that is
	 * (1080 − 120) / 4 = 240, giving offsets 0, 240, 480 and 720.
	 */
	private int mItemWidth = 0;
	/**
	 * Moved to the latest finger x after every 50px step, so each step is measured from the
	 * previous one.
	 */
	private int scrollStepStartX = 0;
	/**
	 * Keeps the ACTION_DOWN x for the whole gesture, so ACTION_UP can measure the total swipe.
	 */
	private int scrollStartXReal = 0;
	private RelativeLayout childrenHeader;

/**
 * 0:今日热文
 * 1:今日热图
 * 2:本周热文
 * 3:本周热图
 */
	private int flag;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("info", "onFirstCreateView");
		selfView = inflater.inflate(R.layout.layout_drawer_center_ranking,
				null);
		initView();
		initListener();
		initDate();
		return selfView;

	}

	private void initDate() {
		rankingNewsAdapter = new RankingNewsAdapter(getActivity(), null,
				R.layout.item_rankingnews);
		listView.setAdapter(rankingNewsAdapter);
	}

	private void initView() {
		// Starts on tab 0, matching the highlight's initial text and startX of 0.
		flag=0;
		// Static shared field that marks this fragment as the current one.
		AppContext.fragmentFlag = "RankingNews";
		showLeft = (ImageButton) selfView.findViewById(R.id.showLeft);
		showRight = (ImageButton) selfView.findViewById(R.id.showRight);
		station_m = (Button) selfView.findViewById(R.id.station_m);
		listView = (ListView) selfView.findViewById(R.id.listView_rankingnews);
		headerText = (TextView) selfView
				.findViewById(R.id.textView_main_header);
		jrrwText = (TextView) selfView.findViewById(R.id.children_title_jrrw);
		jrrpText = (TextView) selfView.findViewById(R.id.children_title_jrrp);
		bzrwText = (TextView) selfView.findViewById(R.id.children_title_bzrw);
		bzrpText = (TextView) selfView.findViewById(R.id.children_title_bzrp);
		selfLayout = (LinearLayout) selfView
				.findViewById(R.id.layout_drawer_center_rank);
		mSelectedItem = new TextView(getActivity());
		mSelectedItem.setText(getText(R.string.rank_today_rw));
		mSelectedItem.setTextColor(Color.WHITE);
		mSelectedItem.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		mSelectedItem.setGravity(Gravity.CENTER);
		// Uses 48dp rather than 40dp, so the label is slightly narrower than a slot: (1080 − 144)
		// / 4 = 234px in the example above.
		mSelectedItem
				.setWidth((ActivityUtils.getScreenWidth(getActivity())
						- DimensionUtility.dip2px(getActivity(), 48)) / 4);
		mSelectedItem.setBackgroundResource(R.drawable.top_tab_list_comment);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// -1 is RelativeLayout.TRUE, which turns the vertical centring rule on.
		param.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		childrenHeader= (RelativeLayout) selfView
				.findViewById(R.id.layout_randing_children_header);
		childrenHeader.addView(mSelectedItem, param);
		headerText.setText(getText(R.string.title_rank));
		mItemWidth = (ActivityUtils.getScreenWidth(getActivity()) - DimensionUtility
				.dip2px(getActivity(), 40)) / 4;

	}

	private void initListener() {
		showLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((NewSliderMenuMainActivity) getActivity()).showLeft();
			}
		});

		showRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((NewSliderMenuMainActivity) getActivity()).showRight();
			}
		});

		jrrwText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				toJRRW();
			}
		});

		jrrpText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				toJRRP();

			}
		});

		bzrwText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				toBZRW();

			}
		});

		bzrpText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				toBZRP();

			}
		});

		// Swipes over the list switch tabs, so no separate pager is needed.
		listView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int scrollEndX = 0;
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN: {
					scrollStepStartX = (int) event.getX();
					scrollStartXReal = (int) event.getX();
					break;
				}
				// scrollStepStartX moves up after each 50px step, so the flag reflects only the
				// latest step's direction. "ALLOW" is set only for a rightward step on tab 0 or a
				// leftward step on tab 3, where no further tab exists; any other step sets "BAN".
				case MotionEvent.ACTION_MOVE: {
					scrollEndX = (int) event.getX();
					if (scrollEndX - scrollStepStartX > 50) {
						scrollStepStartX = scrollEndX;
						Log.i("info", "you");
						if (flag == 0) {
							AppContext.rankFragmentChildFlag = "ALLOW";
						}else{
							AppContext.rankFragmentChildFlag = "BAN";
						}
					}
					if (scrollStepStartX - scrollEndX > 50) {
						scrollStepStartX = scrollEndX;
						Log.i("info", "zuo");
						if(flag==3){
							AppContext.rankFragmentChildFlag = "ALLOW";
						}else{
							AppContext.rankFragmentChildFlag = "BAN";
						}
					}

					break;
				}
				case MotionEvent.ACTION_UP: {
					// A swipe counts only if the finger moved more than 200px from the ACTION_DOWN
					// point. For example, down at 600 and up at 350 gives 250 as a leftward swipe,
					// so on tab 1 it moves to tab 2. A leftward swipe moves forward one tab, a
					// rightward swipe moves back one, and past either end nothing happens.
					scrollEndX = (int) event.getX();
					Log.i("info", "start=" + scrollStartXReal + "end="
							+ scrollEndX);
					if (scrollStartXReal - scrollEndX > 200) {
						Log.i("info", "-->");
						if (flag == 0) {
							toJRRP();
						} else if (flag == 1) {
							toBZRW();
						} else if (flag == 2) {
							toBZRP();
						}
					}
					if (scrollEndX - scrollStartXReal> 200) {
						Log.i("info", "<--");
						if (flag == 3) {
							toBZRW();
						} else if (flag == 2) {
							toJRRP();
						} else if (flag == 1) {
							toJRRW();

						}
					}
					break;
				}
				case MotionEvent.ACTION_CANCEL: {
					break;
				}

				}
				// Returning false leaves the event to the ListView, so vertical scrolling and item
				// clicks still work.
				return false;
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i("info", "onFirstActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	private void toJRRW() {
		// Slides the highlight from wherever it is back to offset 0. The order matters: startX is
		// read by the animation before it is overwritten.
		WidgetAnimation.SetImageSlide(mSelectedItem, startX, 0, 0, 0);
		startX = 0;
		mSelectedItem.setText(getText(R.string.rank_today_rw));
		flag=0;

	}

	private void toJRRP() {
		// Slot 1 sits at one tab width; the later methods use two and three widths for slots 2 and
		// 3.
		WidgetAnimation.SetImageSlide(mSelectedItem, startX, mItemWidth, 0, 0);
		startX = mItemWidth;
		mSelectedItem.setText(getText(R.string.rank_today_rp));
		flag=1;

	}

	private void toBZRW() {
		WidgetAnimation.SetImageSlide(mSelectedItem, startX, mItemWidth * 2,
				0, 0);
		startX = mItemWidth * 2;
		mSelectedItem.setText(getText(R.string.rank_week_rw));
		flag=2;

	}

	/**
	 * Last tab: flag 3 is the only state in which a leftward step sets ALLOW.
	 */
	private void toBZRP() {
		WidgetAnimation.SetImageSlide(mSelectedItem, startX, mItemWidth * 3, 0,
				0);
		startX = mItemWidth * 3;
		mSelectedItem.setText(getText(R.string.rank_week_rp));
		flag=3;

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

	}
}
