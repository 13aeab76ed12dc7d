/*
 * Shows the current user's comments, loaded through CommentBL.getAllPL for AppContext.userName, in
 * a list. A tap opens the related article or picture, a long press offers to delete one comment,
 * and an edit mode deletes many at once. checkBoxesStatus holds one Boolean per list position,
 * built to the row count, and is handed to FavPingLunAdapter after every change so the checkboxes
 * redraw. Entering edit mode slides in a footer and flies four helper buttons from the edit button
 * to the footer buttons; cancelChecked plays the reverse. onCreate runs initView before
 * initListener, and onStart calls initData, because the listeners and loaders use the views that
 * initView looks up.
 */
package com.fenvoza.cms.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvoza.cms.app.AppContext;
import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.adapter.FavPingLunAdapter;
import com.fenvoza.cms.app.bl.CommentBL;
import com.fenvoza.cms.app.bl.PictureNewsBL;
import com.fenvoza.cms.app.bl.newsBL;
import com.fenvoza.cms.app.utilty.ActivityUtils;
import com.fenvoza.cms.app.utilty.WidgetAnimation;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;

import java.util.ArrayList;

public class MyCommentActivity extends Activity {

	private ImageButton fav_back;
	private Button fav_edit;
	private ListView listView;
	private TextView headerText;
	private TextView noDatdHintTV;

	private LinearLayout footLinearLayout;
	private Button btn_fx;
	private Button btn_delete;
	private Button btn_allorno;
	private Button btn_cancel;
	/**
	 * Helper buttons that fly between the edit button and btn_fx, btn_delete, btn_cancel and
	 * btn_allorno; they are only visible while an animation runs.
	 */
	private Button btn_anim1;
	private Button btn_anim2;
	private Button btn_anim3;
	private Button btn_anim4;

	/**
	 * Latest comment table; when it is null or empty, noGTHint replaces the list with a hint.
	 */
	private DataTable myGTDt;
	private FavPingLunAdapter myGTAdapter;
	/**
	 * While true, row taps toggle checks instead of opening content, and long presses show no
	 * dialog.
	 */
	private boolean isEditMode;
	/**
	 * Stays null until the first non-empty load; the list itself is passed to the adapter after
	 * each change.
	 */
	private ArrayList<Boolean> checkBoxesStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_gt);
		initView();
		initListener();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloading in onStart refreshes the list every time the screen becomes visible, and it
		// always drops out of edit mode, hiding the footer and clearing the checks.
		initData();
	}

	private void initData() {
		// cancelChecked plays hide animations and calls the adapter, so it runs only if edit mode
		// was already on.
		if (isEditMode)
			cancelChecked();
		isEditMode = false;
		initGTDt();

	}

	private void initView() {
		// Shared flag read by NewSliderMenuMainActivity; any value other than "TopLineNews" makes
		// its back key return to headline news and gives full-screen menu swipe there unless
		// another condition turns it off.
		AppContext.fragmentFlag = "GT";

		fav_back = (ImageButton) findViewById(R.id.favourite_back);
		fav_edit = (Button) findViewById(R.id.favourite_edit);

		listView = (ListView) findViewById(R.id.listView_gt);
		headerText = (TextView) findViewById(R.id.textView_main_header);
		noDatdHintTV = (TextView) findViewById(R.id.tvhint_gt);

		footLinearLayout = (LinearLayout) findViewById(R.id.linearlayout_gt_foot);
		btn_fx = (Button) findViewById(R.id.gt_foot_fanxuan);
		btn_delete = (Button) findViewById(R.id.gt_foot_delete);
		btn_allorno = (Button) findViewById(R.id.gt_foot_checkall_or_no);
		btn_cancel = (Button) findViewById(R.id.gt_foot_cancle);

		btn_anim1 = (Button) findViewById(R.id.gt_btn_anim1);
		btn_anim2 = (Button) findViewById(R.id.gt_btn_anim2);
		btn_anim3 = (Button) findViewById(R.id.gt_btn_anim3);
		btn_anim4 = (Button) findViewById(R.id.gt_btn_anim4);

		headerText.setText(getText(R.string.title_my_gt));
	}

	private void initListener() {
		fav_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				back();
			}
		});

		fav_edit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Edit mode is entered only when rows exist. The same button leaves edit mode.
				if (myGTDt != null && myGTDt.getRowCount() != 0) {
					if (isEditMode) {
						cancelChecked();
					} else {
						// Durations of 400 to 1000 ms in steps of 200 make the four footer buttons
						// appear one after another; flags 0 to 3 tell GBAnimationListener which
						// footer button to reveal.
						WidgetAnimation.showWidget(MyCommentActivity.this, R.anim.bottom_in, footLinearLayout);
						setbtnAnimFang(btn_anim1, btn_fx, 400, 0);
						setbtnAnimFang(btn_anim2, btn_delete, 600, 1);
						setbtnAnimFang(btn_anim3, btn_cancel, 800, 2);
						setbtnAnimFang(btn_anim4, btn_allorno, 1000, 3);

						isEditMode = true;
						// The adapter switches to checkbox mode first, then every check is cleared
						// and pushed to it.
						myGTAdapter.setCBStatusAndNotify(isEditMode);
						allUnChecked();
					}
				}
			}
		});

		btn_allorno.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The label doubles as the toggle state, so this comparison must match the text
				// set here, in cancelChecked and in deleteChecked.
				if (btn_allorno.getText().toString().equals("全选")) {
					btn_allorno.setText("全不选");
					allChecked();
				} else {
					btn_allorno.setText("全选");
					allUnChecked();
				}
			}
		});

		btn_fx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fanChecked();
			}
		});

		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelChecked();
			}
		});

		btn_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteChecked();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (isEditMode) {
					// position indexes checkBoxesStatus directly, so the list has to stay aligned
					// with the rows of myGTDt.
					checkBoxesStatus.set(position, !checkBoxesStatus.get(position));
					myGTAdapter.setCBStatusAndNotify(checkBoxesStatus);
				} else {
					DataRow dr = (DataRow) parent.getItemAtPosition(position);
					// The row type picks the target: "Article" resolves relaID through newsBL,
					// "Picture" through PictureNewsBL, and a null lookup or any other type opens
					// nothing.
					String type = dr.getString("type");
					if (type.equals("Article")) {
						DataRow articleDR = newsBL.getNewsSimpleInfo(dr.getString("relaID"));
						if (articleDR != null) {
							Intent intent = new Intent(MyCommentActivity.this, ArticleActivity.class);
							intent.putExtra("ArticleID", articleDR.getString("ID"));
							intent.putExtra("ArticleTitle", articleDR.getString("Title"));
							intent.putExtra("ArticlePublishDate", articleDR.getString("PublishDate"));
							startActivity(intent);
						}
					} else if (type.equals("Picture")) {
						DataRow picDR = PictureNewsBL.getPicSimpleInfo(dr.getString("relaID"));
						if (picDR != null) {
							Intent intent = new Intent(MyCommentActivity.this, PictureBrowseActivity.class);
							intent.putExtra("PictureID", picDR.getString("ID"));
							intent.putExtra("PictureTitle", picDR.getString("Title"));
							startActivity(intent);
						}
					}
				}
			}

		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				if (!isEditMode) {
					final DataRow dr = (DataRow) parent.getItemAtPosition(position);

					final Dialog optionDialog = ActivityUtils.structDialog(MyCommentActivity.this,
							R.layout.dialog_two_button_vertical, R.style.alertdialog_style_one, 0, null);
					Button btnDel = (Button) optionDialog.findViewById(R.id.btn_dialog_2v_up);
					btnDel.setText(getText(R.string.gt_delete_this));
					btnDel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							optionDialog.dismiss();
							// After the deletion, that position's flag is dropped and the table
							// reloaded; with 5 rows, deleting position 2 leaves 4 flags, and the
							// reload of 4 rows keeps that list.
							CommentBL.deletePL(AppContext.userName, dr.getString("relaID"));

							checkBoxesStatus.remove(position);
							initGTDt();
						}
					});
					optionDialog.findViewById(R.id.btn_dialog_2v_down).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							optionDialog.dismiss();

						}
					});
				}

				// Returning true consumes the long press in normal mode; in edit mode false is
				// returned and the press is not consumed.
				return !isEditMode;
			}
		});

	}

	private void initGTDt() {
		myGTDt = CommentBL.getAllPL(AppContext.userName);

		if (myGTDt != null && myGTDt.getRowCount() != 0) {
			// The list is created on a non-empty load and reused while it matches the row count.
			if (checkBoxesStatus == null || checkBoxesStatus.size() != myGTDt.getRowCount()) {
				initStatusArray(myGTDt.getRowCount());
			}

			listView.setVisibility(View.VISIBLE);
			noDatdHintTV.setVisibility(View.GONE);

			// A new adapter is built over every non-empty load rather than the old one being
			// updated.
			myGTAdapter = new FavPingLunAdapter(this, myGTDt, R.layout.item_fav_gt, false);
			listView.setAdapter(myGTAdapter);
		} else {
			noGTHint();
		}
	}

	private void allChecked() {
		setStatusArrayAllTrue();
	}

	private void allUnChecked() {
		setStatusArrayAllFalse();
	}

	private void fanChecked() {
		setStatusArrayAllFan();
	}

	private void cancelChecked() {
		// The label is reset to "全选" so the next all-or-none press checks everything, and the four
		// footer buttons are hidden at once before the helpers fly back.
		isEditMode = false;
		btn_allorno.setText("全选");
		btn_allorno.setVisibility(Button.INVISIBLE);
		btn_cancel.setVisibility(Button.INVISIBLE);
		btn_delete.setVisibility(Button.INVISIBLE);
		btn_fx.setVisibility(Button.INVISIBLE);

		// The reverse flights only remove the helpers at the end (GBAnimationListenerShou), since
		// the real buttons are already hidden.
		setbtnAnimShou(btn_anim1, btn_fx, 400, 0);
		setbtnAnimShou(btn_anim2, btn_delete, 600, 1);
		setbtnAnimShou(btn_anim3, btn_cancel, 800, 2);
		setbtnAnimShou(btn_anim4, btn_allorno, 1000, 3);

		WidgetAnimation.hideWidget(MyCommentActivity.this, R.anim.bottom_out, footLinearLayout);

		// Both calls use myGTAdapter, which initGTDt creates only on a non-empty load.
		setStatusArrayAllFalse();
		myGTAdapter.setCBStatusAndNotify(isEditMode);
	}

	private void deleteChecked() {
		isEditMode = false;
		btn_allorno.setText("全选");
		WidgetAnimation.hideWidget(MyCommentActivity.this, R.anim.bottom_out, footLinearLayout);

		// Checked rows are read from myGTDt before it is reloaded, so each index still matches its
		// flag; each checked row is deleted in a separate call by its relaID.
		for (int i = 0; i < checkBoxesStatus.size(); i++) {
			if (checkBoxesStatus.get(i)) {
				CommentBL.deletePL(AppContext.userName, myGTDt.get(i).getString("relaID"));
			}
		}
		// After reloading, an all-false flag list of the new size is built, and the existing
		// adapter gets the new table with checkbox mode off.
		myGTDt = CommentBL.getAllPL(AppContext.userName);
		initStatusArray(myGTDt.getRowCount());
		myGTAdapter.setDataAndNotify(myGTDt, isEditMode);

		if (myGTDt == null || myGTDt.getRowCount() == 0) {
			noGTHint();
		}
	}

	private void initStatusArray(int num) {
		// Replaces the list with num false entries; num of 0 gives an empty list.
		checkBoxesStatus = new ArrayList<Boolean>(num);
		for (int i = 0; i < num; i++) {
			checkBoxesStatus.add(false);
		}
	}

	/**
	 * This method and the two below change every flag in place and then push the list to the
	 * adapter, so checkBoxesStatus and myGTAdapter must already exist.
	 */
	private void setStatusArrayAllFalse() {
		for (int i = 0; i < checkBoxesStatus.size(); i++) {
			checkBoxesStatus.set(i, false);
		}
		myGTAdapter.setCBStatusAndNotify(checkBoxesStatus);
	}

	private void setStatusArrayAllTrue() {
		for (int i = 0; i < checkBoxesStatus.size(); i++) {
			checkBoxesStatus.set(i, true);
		}
		myGTAdapter.setCBStatusAndNotify(checkBoxesStatus);
	}

	private void setStatusArrayAllFan() {
		// Inverts each flag, e.g. [true, false, false] becomes [false, true, true].
		for (int i = 0; i < checkBoxesStatus.size(); i++) {
			if (checkBoxesStatus.get(i)) {
				checkBoxesStatus.set(i, false);
			} else {
				checkBoxesStatus.set(i, true);
			}
		}
		myGTAdapter.setCBStatusAndNotify(checkBoxesStatus);
	}

	private void back() {
		finish();
		// Called after finish, so no_move applies to the screen underneath and right_out to this
		// one.
		overridePendingTransition(R.anim.no_move, R.anim.right_out);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		back();
	}

	private void noGTHint() {
		listView.setVisibility(View.GONE);
		noDatdHintTV.setText(getText(R.string.collect_no_gt));
		noDatdHintTV.setVisibility(View.VISIBLE);
	}

	private void setbtnAnimFang(Button btnAnim, Button btnBottom, long time, final int flag) {
		int[] location = new int[2]; // xy
		// The edit button's screen position and btnBottom's window position serve as the start and
		// end translation values, each y reduced by 44.
		fav_edit.getLocationOnScreen(location);

		int x = location[0];
		int y = location[1];

		int[] location2 = new int[2]; // xy
		btnBottom.getLocationInWindow(location2);
		int x2 = location2[0];
		int y2 = location2[1];

		btnAnim.setVisibility(View.VISIBLE);

		AnimationSet set = new AnimationSet(true);
		TranslateAnimation traanimation = new TranslateAnimation(x, x2, y - 44, y2 - 44);
		traanimation.setDuration(time);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
		// The fade lasts flag*200 ms while the move lasts time, e.g. btn_delete moves for 600 ms
		// and fades in over 200 ms.
		alphaAnimation.setDuration(flag * 200);
		set.setInterpolator(AnimationUtils.loadInterpolator(this, R.anim.interpolator_over_t1));

		// The listener's flag chooses which footer button is revealed when this flight ends.
		set.setAnimationListener(new GBAnimationListener(flag));

		set.addAnimation(traanimation);
		set.addAnimation(alphaAnimation);

		btnAnim.setAnimation(set);
		set.startNow();
	}

	// 使隐藏
	private void setbtnAnimShou(Button btnAnim, Button btnBottom, long time, final int flag) {
		int[] location = new int[2]; // xy
		fav_edit.getLocationOnScreen(location);

		int x = location[0];
		int y = location[1];

		int[] location2 = new int[2]; // xy
		btnBottom.getLocationInWindow(location2);
		int x2 = location2[0];
		int y2 = location2[1];

		btnAnim.setVisibility(View.VISIBLE);

		AnimationSet set = new AnimationSet(true);
		// Mirror of setbtnAnimFang: moves from btnBottom back to the edit button, accelerating,
		// and fades out over 400 ms starting flag*200 ms in, e.g. flag 3 starts fading 600 ms into
		// a 1000 ms flight.
		TranslateAnimation traanimation = new TranslateAnimation(x2, x, y2 - 44, y - 44);
		traanimation.setDuration(time);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setDuration(400);
		alphaAnimation.setStartOffset(0 + (flag * 200));
		set.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.accelerate_interpolator));

		set.setAnimationListener(new GBAnimationListenerShou(flag));

		set.addAnimation(traanimation);
		set.addAnimation(alphaAnimation);

		btnAnim.setAnimation(set);
		set.startNow();
	}

	/**
	 * When a flight for flag 0 to 3 ends, the matching footer button is shown and its helper
	 * removed, so the real button takes the helper's place.
	 */
	private class GBAnimationListener implements AnimationListener {
		private int flag;

		public GBAnimationListener(int flag) {
			this.flag = flag;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (flag == 0) {
				btn_fx.setVisibility(View.VISIBLE);
				btn_anim1.setVisibility(View.GONE);
			}
			if (flag == 1) {
				btn_delete.setVisibility(View.VISIBLE);
				btn_anim2.setVisibility(View.GONE);
			}
			if (flag == 2) {
				btn_cancel.setVisibility(View.VISIBLE);
				btn_anim3.setVisibility(View.GONE);
			}
			if (flag == 3) {
				btn_allorno.setVisibility(View.VISIBLE);
				btn_anim4.setVisibility(View.GONE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

	}

	/**
	 * Only removes the helper for flag 0 to 3; cancelChecked has already hidden the footer
	 * buttons.
	 */
	private class GBAnimationListenerShou implements AnimationListener {
		private int flag;

		public GBAnimationListenerShou(int flag) {
			this.flag = flag;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (flag == 0) {
				btn_anim1.setVisibility(View.GONE);
			}
			if (flag == 1) {
				btn_anim2.setVisibility(View.GONE);
			}
			if (flag == 2) {
				btn_anim3.setVisibility(View.GONE);
			}
			if (flag == 3) {
				btn_anim4.setVisibility(View.GONE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
