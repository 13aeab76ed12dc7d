/*
 * Shows the signed-in user's favourites in one ListView, in three modes: articles, picture sets
 * and follow-up posts. Each mode reads its rows from FavouriteBL for AppContext.userName and gives
 * them to a new adapter. The field flag picks the current mode, and every helper uses it to choose
 * the matching table and adapter. checkBoxesStatus holds one tick flag per row, indexed by list
 * position, and lastFlag decides whether a reload keeps that array or rebuilds it. Edit mode shows
 * a footer whose buttons change the ticks and push them to the adapter. Tapping a tab, or swiping
 * on the empty-list hint, switches mode and slides a highlight label under the tabs.
 */
package com.fenvoza.cms.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvoza.cms.app.AppContext;
import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.adapter.FavArticleAdapter;
import com.fenvoza.cms.app.adapter.FavPingLunAdapter;
import com.fenvoza.cms.app.bl.FavouriteBL;
import com.fenvoza.cms.app.bl.PictureNewsBL;
import com.fenvoza.cms.app.bl.newsBL;
import com.fenvoza.cms.app.utilty.ActivityUtils;
import com.fenvoza.cms.app.utilty.DimensionUtility;
import com.fenvoza.cms.app.utilty.WidgetAnimation;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;

import java.util.ArrayList;

/**
 * @Description:我的收藏ACTIVITY 
 */
public class MyCollectActivity extends Activity {

	/**
	 * One table per mode, replaced on every reload. deleteChecked reads these rows by the same
	 * index as checkBoxesStatus, so each table must match what the list shows.
	 */
	private DataTable favArticleDt; // 收藏-文章模式
	private DataTable favPicDt;//收藏-图片模式
	private DataTable favGTDt;//收藏-跟帖模式

	private FavArticleAdapter favArticleAdapter;
	/**
	 * Picture favourites reuse the article adapter class and the article row layout.
	 */
	private FavArticleAdapter favPicAdapter;
	private FavPingLunAdapter favGTAdapter;

	private TextView headerText; // 页面标题
	private TextView wzText;
	private TextView tpText;
	private TextView gtText;
	private ImageButton fav_back;
	private Button fav_edit;
	private TextView noDatdHintTV;  //缺省提示
	/**
	 * Highlight label laid over the tab header. SetImageSlide moves it from startX to the chosen
	 * tab, and its text is set to the current mode's name.
	 */
	private TextView mSelectedItem = null;
	private RelativeLayout childrenHeader;

	private ListView listView;
	/**
	 * Every mode-dependent branch in this class reads this value.
	 */
	private int flag; //标记当前模式 0=文章模式 1=图片模式 2=跟帖模式
	/**
	 * When this equals the mode being loaded, the tick array is kept. initData sets it to -1 so
	 * the first load always rebuilds the array.
	 */
	private int lastFlag; //标记上一个状态
	/**
	 * Current x offset of the highlight, used as the start of the next slide: 0, mItemWidth or
	 * twice mItemWidth.
	 */
	private int startX = 0;
	/**
	 * Distance between tab positions, set in initView as (screen width - 84dp) / 3. For example,
	 * if 84dp were 252px on a 1080px-wide screen, the step would be 276px.
	 */
	private int mItemWidth = 0;
	private int scrollStepStartX = 0; // 滑动起点X坐标
	/**
	 * x where the current touch on the hint went down. FSilderListener compares it with the x
	 * where the touch lifts.
	 */
	private int scrollStartXReal = 0;

	/**
	 * These values must stay 0, 1 and 2 to match how flag is read and how lastFlag is compared.
	 */
	private static final int FLAG_ARTICLE = 0;
	private static final int FLAG_PIC = 1;
	private static final int FLAG_GT = 2;

	// 控制编辑底栏和编辑按钮事件
	private boolean isEditMode;
	/**
	 * Edit-mode footer. The mode switches hide it at once; the edit button, cancel and delete hide
	 * it with the bottom_out animation.
	 */
	private LinearLayout footLinearLayout;
	private Button btn_fx;
	private Button btn_delete;
	private Button btn_allorno;
	private Button btn_cancel;

	// 存储CB CHECK状态的数组
	private ArrayList<Boolean> checkBoxesStatus;

	/**
	 * Only builds the views and wires the listeners. Data is loaded in onStart.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_favourite);
		initView();
		initListener();
	}
	
	/**
	 * Runs each time the screen becomes visible again, for example after returning from a detail
	 * page. It reloads favourites and leaves edit mode.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		initData();
	}

	/**
	 * initData:退出编辑模式并加载文章收藏
	 */
	private void initData() {
		isEditMode = false;
		// Forces initFavouriteArticle to rebuild checkBoxesStatus even if the last loaded mode was
		// already articles, so the array matches the fresh row count.
		lastFlag = -1;
		toArticle();
	}

	/**
	 * @Title: initView
	 * @Description: 初始化页面上的控件
	 */
	private void initView() {
		flag = FLAG_ARTICLE;
		AppContext.fragmentFlag = "FavouroteNews";
		fav_back = (ImageButton) findViewById(R.id.favourite_back);
		fav_edit = (Button) findViewById(R.id.favourite_edit);
		listView = (ListView) findViewById(R.id.listView_favourite);
		headerText = (TextView) findViewById(R.id.textView_main_header);

		wzText = (TextView) findViewById(R.id.children_title_wz);
		tpText = (TextView) findViewById(R.id.children_title_tp);
		gtText = (TextView) findViewById(R.id.children_title_gt);

		//缺省提示
		noDatdHintTV = (TextView) findViewById(R.id.tvhint_favourite);
		// 页面底栏
		footLinearLayout = (LinearLayout) findViewById(R.id.linearlayout_fav_foot);
		btn_fx = (Button) findViewById(R.id.fav_foot_fanxuan);
		btn_delete = (Button) findViewById(R.id.fav_foot_delete);
		btn_allorno = (Button) findViewById(R.id.fav_foot_checkall_or_no);
		btn_cancel = (Button) findViewById(R.id.fav_foot_cancle);

		noDatdHintTV = (TextView) findViewById(R.id.tvhint_favourite);
		// 滑动导航栏动画
		mSelectedItem = new TextView(this);
		mSelectedItem.setText(getText(R.string.collect_article));
		mSelectedItem.setGravity(Gravity.CENTER);
		// The highlight is (screen width - 108dp) / 3 wide, which is a different margin from the
		// 84dp used for the slide step mItemWidth.
		mSelectedItem.setWidth((ActivityUtils.getScreenWidth(this) - DimensionUtility.dip2px(this, 108)) / 3);
		mSelectedItem.setBackgroundResource(R.drawable.top_tab_list_comment);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Only vertical centring is set. The horizontal position starts at the left and is changed
		// only by the slide animation.
		param.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		childrenHeader = (RelativeLayout) findViewById(R.id.layout_favourite_children_header);
		childrenHeader.addView(mSelectedItem, param);

		headerText.setText(getText(R.string.title_my_collect));
		mItemWidth = (ActivityUtils.getScreenWidth(this) - DimensionUtility.dip2px(this, 84)) / 3;
	}

	/** 侦听器*/
	private void initListener() {
		// 缺省提示上左右滑动切换收藏模式
		noDatdHintTV.setOnTouchListener(new FSilderListener());
		// 左上返回
		fav_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				back();
			}
		});
		// 编辑按钮
		fav_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A second press on the button leaves edit mode: hide the footer, tell the
				// adapter, then clear every tick.
				if (isEditMode) {
					WidgetAnimation.hideWidget(MyCollectActivity.this, R.anim.bottom_out, footLinearLayout);
					isEditMode = false;
					emStatusToUpdate();
					allUnChecked();
				} else {
					//没有内容，编辑按钮失效
					if ((flag == FLAG_ARTICLE) && (favArticleDt == null || favArticleDt.getRowCount() == 0))
						return;
					else if ((flag == FLAG_PIC) && (favPicDt == null || favPicDt.getRowCount() == 0))
						return;
					else if ((flag == FLAG_GT) && (favGTDt == null || favGTDt.getRowCount() == 0))
						return;
					WidgetAnimation.showWidget(MyCollectActivity.this, R.anim.bottom_in, footLinearLayout);
					isEditMode = true;
					emStatusToUpdate();
					// A fresh edit session always starts with the select-all label, so the first
					// press of that button selects every row.
					btn_allorno.setText("全选");
					allUnChecked();
				}
			}
		});
		// 底栏全选--全不选按钮
		btn_allorno.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The button label doubles as its state. Entering edit mode and cancelChecked reset
				// it to "全选" so the next press selects all again.
				if (btn_allorno.getText().toString().equals("全选")) {
					btn_allorno.setText("全不选");
					allChecked();
				} else {
					btn_allorno.setText("全选");
					allUnChecked();
				}
			}
		});
		// 底栏反选按钮
		btn_fx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fanChecked();
			}
		});
		// 底栏取消按钮
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelChecked();
			}
		});
		// 底栏删除按钮
		btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteChecked();
			}
		});
		// 各个模式头部切换按钮侦听
		wzText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				toArticle();
			}
		});
		tpText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				toPicture();
			}
		});
		gtText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				toGT();
			}
		});
		//listview遵项的单击
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
				// position indexes straight into checkBoxesStatus, so the array size must equal
				// the shown row count.
				if (isEditMode) { //编辑模式下，点击内容区域时，修改checkbox状态
					checkBoxesStatus.set(position, !checkBoxesStatus.get(position));
					cbStatusToUpdate();
				} else { //普通模式。跳转到相应的页面
					// The row comes from the adapter. Which keys are read depends on the mode.
					DataRow dr = (DataRow) parent.getItemAtPosition(position);
					if (flag == FLAG_ARTICLE) {
						Intent intent = new Intent(MyCollectActivity.this, ArticleActivity.class);
						intent.putExtra("ArticleID", dr.getString("ID")); // 文章编号
						intent.putExtra("ArticleTitle", dr.getString("Title")); // 文章标题
						intent.putExtra("ArticlePublishDate", dr.getString("PublishDate")); // 文章发布时间
						startActivity(intent);
					}
					if (flag == FLAG_PIC) {
						Intent intent = new Intent(MyCollectActivity.this, PictureBrowseActivity.class);
						intent.putExtra("PictureID", dr.getString("ID")); // 图集编号
						intent.putExtra("PictureTitle", dr.getString("Title")); // 图集标题
						startActivity(intent);
					}
					//根据跟帖的收藏类型，用收藏的ID查询出对应详情，再跳转到相应页面
					if (flag == FLAG_GT) {
						// prop1 holds the favourite's kind: "A" opens an article, "P" opens a
						// picture set, and any other value does nothing. If the lookup by
						// FavoritesID returns null, no page is opened.
						String type = dr.getString("prop1");
						if (type.equals("A")) {
							// 文章详情
							DataRow articleDR = newsBL.getNewsSimpleInfo(dr.getString("FavoritesID"));
							if (articleDR != null) {
								Intent intent = new Intent(MyCollectActivity.this, ArticleActivity.class);
								intent.putExtra("ArticleID", articleDR.getString("ID")); // 文章编号
								intent.putExtra("ArticleTitle", articleDR.getString("Title")); // 文章标题
								intent.putExtra("ArticlePublishDate", articleDR.getString("PublishDate")); // 文章发布时间
								startActivity(intent);
							}
						} else if (type.equals("P")) {
							// 图集详情
							DataRow picDR = PictureNewsBL.getPicSimpleInfo(dr.getString("FavoritesID"));
							if (picDR != null) {
								Intent intent = new Intent(MyCollectActivity.this, PictureBrowseActivity.class);
								intent.putExtra("PictureID", picDR.getString("ID")); // 图集编号
								intent.putExtra("PictureTitle", picDR.getString("Title")); // 图集标题
								startActivity(intent);
							}
						}
					}
				}
			}
		});
		//listview遵项的长按
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long arg3) {
				// Long press does nothing in edit mode, so the single-row delete dialog cannot
				// change the table while rows are ticked.
				if (isEditMode) // 编辑状态下，禁用长按
					return false;
				final DataRow dr = (DataRow) parent.getItemAtPosition(position);
				// 创建一个dialog，用于删除此条收藏
				final Dialog optionDialog = ActivityUtils.structDialog(MyCollectActivity.this,
						R.layout.dialog_two_button_vertical, R.style.alertdialog_style_one, 0, null);
				Button btnDel = (Button) optionDialog.findViewById(R.id.btn_dialog_2v_up);
				btnDel.setText(MyCollectActivity.this.getText(R.string.collect_delete_this));
				btnDel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						optionDialog.dismiss();
						if (flag == FLAG_ARTICLE) {
							FavouriteBL.delFavourite("Article", dr.getString("ID"), AppContext.userName);
							// lastFlag already equals the current mode, so the reload below keeps
							// this array. Removing the entry at position keeps it aligned with the row
							// that is now gone.
							checkBoxesStatus.remove(position); //删除当前遵项对应的checkbox状态
							initFavouriteArticle();
						} else if (flag == FLAG_PIC) {
							FavouriteBL.delFavourite("Picture", dr.getString("ID"), AppContext.userName);
							checkBoxesStatus.remove(position);
							initFavouritePic();
						} else {
							// Follow-up favourites are deleted by their FavoritesID. Articles and
							// pictures are deleted by ID.
							FavouriteBL.delFavourite("PL", dr.getString("FavoritesID"), AppContext.userName);
							checkBoxesStatus.remove(position);
							initFavouriteGT();
						}
					}
				});
				optionDialog.findViewById(R.id.btn_dialog_2v_down).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						optionDialog.dismiss();
					}
				});
				return true;
			}
		});
	}

	/**
	 * toArticle:文章模式
	 */
	private void toArticle() {
		// Every mode switch leaves edit mode and hides the footer without animation. The new
		// adapter is built in non-edit state.
		isEditMode = false;
		footLinearLayout.setVisibility(View.GONE);
		// Slides the highlight from its current offset back to 0. For example, coming from
		// pictures with mItemWidth 276, it moves from 276 to 0.
		WidgetAnimation.SetImageSlide(mSelectedItem, startX, 0, 0, 0);
		startX = 0;
		mSelectedItem.setText(getText(R.string.collect_article));
		flag = FLAG_ARTICLE;
		initFavouriteArticle();
	}

	/**
	 * toPicture:图片模式
	 */
	private void toPicture() {
		isEditMode = false;
		footLinearLayout.setVisibility(View.GONE);
		WidgetAnimation.SetImageSlide(mSelectedItem, startX, mItemWidth, 0, 0);
		startX = mItemWidth;
		mSelectedItem.setText(getText(R.string.collect_pic));
		flag = FLAG_PIC;
		initFavouritePic();
	}

	/**
	 * toGT:跟帖模式
	 */
	private void toGT() {
		isEditMode = false;
		footLinearLayout.setVisibility(View.GONE);
		// Follow-ups sit at the third tab position, for example 552 when mItemWidth is 276.
		WidgetAnimation.SetImageSlide(mSelectedItem, startX, mItemWidth * 2, 0, 0);
		startX = mItemWidth * 2;
		mSelectedItem.setText(getText(R.string.collect_gt));
		flag = FLAG_GT;
		initFavouriteGT();
	}

	/**
	 * initFavouriteArticle:获取所有文章收藏内容，在listview中显示
	 */
	private void initFavouriteArticle() {
		// A null or empty result shows the article hint instead of the list.
		favArticleDt = FavouriteBL.getFavouriteByTypeArticle(AppContext.userName);

		if (favArticleDt != null && favArticleDt.getRowCount() != 0) {
			// On a reload in the same mode, such as after a long-press delete that has already
			// removed one entry, the existing ticks are kept.
			if (lastFlag != FLAG_ARTICLE) //上一个状态不是本状态,则重新初始化CBstatus数组
				initStatusArray(favArticleDt.getRowCount());
			//显示listview,隐藏tips
			listView.setVisibility(View.VISIBLE);
			noDatdHintTV.setVisibility(View.GONE);
			// A new adapter is built on every load, starting outside edit mode. It receives the
			// tick array only when cbStatusToUpdate runs.
			favArticleAdapter = new FavArticleAdapter(this, favArticleDt, R.layout.item_fav_article, false);
			listView.setAdapter(favArticleAdapter);
		} else
			noArticleHint();
		// Set even when the result is empty, so the next reload of this mode counts as the same
		// mode.
		lastFlag = FLAG_ARTICLE;
	}

	/**
	 * initFavouritePic:获取所有图片收藏内容，在listview中显示
	 */
	private void initFavouritePic() {
		// Same flow as the article load, using the picture favourites.
		favPicDt = FavouriteBL.getFavouriteByTypePicture(AppContext.userName);
		if (favPicDt != null && favPicDt.getRowCount() != 0) {
			if (lastFlag != FLAG_PIC) //上一个状态不是本状态则初始化CB_status数组
				initStatusArray(favPicDt.getRowCount());
			//显示listview,隐藏tips
			listView.setVisibility(View.VISIBLE);
			noDatdHintTV.setVisibility(View.GONE);
			favPicAdapter = new FavArticleAdapter(this, favPicDt, R.layout.item_fav_article, false);
			listView.setAdapter(favPicAdapter);
		} else
			noPicHint();
		lastFlag = FLAG_PIC;
	}

	/**
	 * initFavouriteGT:获取所有跟帖收藏内容，在listview中显示
	 */
	private void initFavouriteGT() {
		// Same flow, using the follow-up favourites and their own adapter and row layout.
		favGTDt = FavouriteBL.getFavouriteByTypePL(AppContext.userName);
		if (favGTDt != null && favGTDt.getRowCount() != 0) {
			if (lastFlag != FLAG_GT) //上一个状态不是本状态则，重新初始化CBstatus数组
				initStatusArray(favGTDt.getRowCount());
			//显示listview,隐藏tips
			listView.setVisibility(View.VISIBLE);
			noDatdHintTV.setVisibility(View.GONE);
			favGTAdapter = new FavPingLunAdapter(this, favGTDt, R.layout.item_fav_gt, false);
			listView.setAdapter(favGTAdapter);
		} else
			noGTHint();
		lastFlag = FLAG_GT;
	}

	/**
	 * allChecked:全部选中
	 */
	private void allChecked() {
		setStatusArrayAllTrue();
	}

	/**
	 * allUnChecked:全部未选
	 */
	private void allUnChecked() {
		setStatusArrayAllFalse();
	}

	/**
	 * fanChecked:反选
	 */
	private void fanChecked() {
		setStatusArrayAllFan();
	}

	/**
	 * 退出编辑模式
	 * @Title: cancelChecked
	 */
	private void cancelChecked() {
		// Resets the select-all label, hides the footer, clears every tick, and then switches the
		// adapter out of edit display.
		isEditMode = false;
		btn_allorno.setText("全选");
		WidgetAnimation.hideWidget(this, R.anim.bottom_out, footLinearLayout);
		setStatusArrayAllFalse();
		emStatusToUpdate();
	}

	/**
	 * 删除选中
	 * @Title: deleteChecked
	 */
	private void deleteChecked() {
		// Cleared before the adapter refresh below, so setDataAndNotify receives false and the
		// rows come back without checkboxes.
		isEditMode = false;
		WidgetAnimation.hideWidget(this, R.anim.bottom_out, footLinearLayout);
		if (flag == FLAG_ARTICLE) {
			// Deletes every ticked row, reading its key from the table loaded before the
			// deletions. Then it fetches the table again and rebuilds the ticks for the new row
			// count.
			for (int i = 0; i < checkBoxesStatus.size(); i++) {
				if (checkBoxesStatus.get(i)) {
					FavouriteBL.delFavourite("Article", favArticleDt.get(i).getString("ID"), AppContext.userName);
				}
			}
			this.favArticleDt = FavouriteBL.getFavouriteByTypeArticle(AppContext.userName);
			// After deleting, all ticks are reset to false, one per remaining row.
			initStatusArray(favArticleDt.getRowCount());
			favArticleAdapter.setDataAndNotify(favArticleDt, isEditMode);
			// The empty hint is shown after the adapter has been given the new data.
			if (favArticleDt == null || favArticleDt.getRowCount() == 0) {
				noArticleHint();
			}
		}
		if (flag == FLAG_PIC) {
			for (int i = 0; i < checkBoxesStatus.size(); i++) {
				if (checkBoxesStatus.get(i)) {
					FavouriteBL.delFavourite("Picture", favPicDt.get(i).getString("ID"), AppContext.userName);
				}
			}
			this.favPicDt = FavouriteBL.getFavouriteByTypePicture(AppContext.userName);
			initStatusArray(favPicDt.getRowCount());
			favPicAdapter.setDataAndNotify(favPicDt, isEditMode);

			if (favPicDt == null || favPicDt.getRowCount() == 0) {
				noPicHint();
			}

		}
		// The follow-up branch deletes by FavoritesID, as the long-press delete does.
		if (flag == FLAG_GT) {
			for (int i = 0; i < checkBoxesStatus.size(); i++) {
				if (checkBoxesStatus.get(i)) {
					FavouriteBL.delFavourite("PL", favGTDt.get(i).getString("FavoritesID"), AppContext.userName);
				}
			}
			this.favGTDt = FavouriteBL.getFavouriteByTypePL(AppContext.userName);
			initStatusArray(favGTDt.getRowCount());
			favGTAdapter.setDataAndNotify(favGTDt, isEditMode);
			if (favGTDt == null || favGTDt.getRowCount() == 0) {
				noGTHint();
			}
		}
	}

	/********** 控制用的一组数组与方法 ********/
	/**
	 * 全部数组初始化为未选中
	 */
	private void initStatusArray(int num) {

		// Holds one Boolean per row, in list order. For example, num = 3 gives [false, false,
		// false]. The ticks of the previous array are dropped.
		checkBoxesStatus = new ArrayList<Boolean>(num);
		for (int i = 0; i < num; i++) {
			checkBoxesStatus.add(false);
		}
	}

	/**
	 * 数组全为false,updatestatus
	 */
	private void setStatusArrayAllFalse() {
		// Each bulk change below rewrites the whole array and then pushes it to the current
		// adapter.
		for (int i = 0; i < checkBoxesStatus.size(); i++) {
			checkBoxesStatus.set(i, false);
		}
		cbStatusToUpdate();
	}

	/**
	 * 数组全为true,updatestatus
	 */
	private void setStatusArrayAllTrue() {
		for (int i = 0; i < checkBoxesStatus.size(); i++) {
			checkBoxesStatus.set(i, true);
		}
		cbStatusToUpdate();
	}

	/**
	 * 数组反选,updatestatus
	 */
	private void setStatusArrayAllFan() {
		// Inverts each entry. For example, [true, false, false] becomes [false, true, true].
		for (int i = 0; i < checkBoxesStatus.size(); i++) {
			if (checkBoxesStatus.get(i))
				checkBoxesStatus.set(i, false);
			else
				checkBoxesStatus.set(i, true);
		}
		cbStatusToUpdate();

	}

	/**
	 * 更新checkbox状态
	 * @Title: cbStatusToUpdate
	 */
	private void cbStatusToUpdate() {
		// Only the current mode's adapter gets the array. The null check skips a mode whose
		// adapter has never been built because its list had no rows.
		if (flag == FLAG_ARTICLE && favArticleAdapter != null) {
			favArticleAdapter.setCBStatusAndNotify(checkBoxesStatus);
		}
		if (flag == FLAG_PIC && favPicAdapter != null) {
			favPicAdapter.setCBStatusAndNotify(checkBoxesStatus);
		}

		if (flag == FLAG_GT && favGTAdapter != null) {
			favGTAdapter.setCBStatusAndNotify(checkBoxesStatus);
		}
	}

	/**
	 * 更新em(编辑模式开关)状态
	 * @Title: emStatusToUpdate
	 */
	private void emStatusToUpdate() {
		// The boolean form of setCBStatusAndNotify switches the adapter's edit display on or off,
		// separately from the tick values.
		if (flag == FLAG_ARTICLE && favArticleAdapter != null) {
			favArticleAdapter.setCBStatusAndNotify(isEditMode);
		}
		if (flag == FLAG_PIC && favPicAdapter != null) {
			favPicAdapter.setCBStatusAndNotify(isEditMode);
		}
		if (flag == FLAG_GT && favGTAdapter != null) {
			favGTAdapter.setCBStatusAndNotify(isEditMode);
		}
	}

	/********** 其他按键操作 ********/
	/**
	 * 返回操作
	 * @Title: back
	 * @Description: 标题栏左侧返回
	 */
	private void back() {
		// Closes the screen with a slide-out-to-the-right exit animation.
		finish();
		overridePendingTransition(R.anim.no_move, R.anim.right_out);
	}

	/**
	 * 返回操作
	 * @Title: onBackPressed
	 * @Description: 后退按键
	 */
	@Override
	public void onBackPressed() {
		// The superclass call finishes the activity, and back() then sets the same exit animation
		// as the title-bar back button.
		super.onBackPressed();
		back();
	}

	/********** 缺省提示 ********/
	/**
	 * 无文章时隐藏ListView 显示一个提示
	 * @Title: noArticleHint
	 */
	private void noArticleHint() {
		listView.setVisibility(View.GONE);
		noDatdHintTV.setText(getText(R.string.collect_no_article));
		noDatdHintTV.setVisibility(View.VISIBLE);
	}

	/**
	 * 无图片时隐藏ListView 显示一个提示
	 * @Title: noPicHint
	 */
	private void noPicHint() {
		listView.setVisibility(View.GONE);
		noDatdHintTV.setText(getText(R.string.collect_no_pic));
		noDatdHintTV.setVisibility(View.VISIBLE);
	}

	/**
	 * 无跟帖时隐藏ListView 显示一个提示
	 * @Title: noGTHint
	 */
	private void noGTHint() {
		listView.setVisibility(View.GONE);
		noDatdHintTV.setText(getText(R.string.collect_no_gt));
		noDatdHintTV.setVisibility(View.VISIBLE);
	}

	/** 滑动监听器,左右滑动切换收藏模式  */
	class FSilderListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A swipe is measured only from touch-down to touch-up. Movement in between is
			// ignored.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					scrollStepStartX = (int) event.getX();
					scrollStartXReal = (int) event.getX();
					break;
				case MotionEvent.ACTION_UP:
					int scrollEndX = (int) event.getX();
					// A leftward swipe of more than 200px moves one mode forward: articles to
					// pictures, pictures to follow-ups. On follow-ups it does nothing. For
					// example, down at 500 and up at 250 gives 250, which is more than 200.
					if (scrollStartXReal - scrollEndX > 200) {
						Log.i("info", "-->");
						if (flag == FLAG_ARTICLE) {
							toPicture();
							// This break leaves the switch, so the rightward check below is not
							// reached after the mode has changed.
							break;
						} else if (flag == FLAG_PIC) {
							toGT();
							break;
						}
					}

					// A rightward swipe of more than 200px moves one mode back: follow-ups to
					// pictures, pictures to articles. On articles it does nothing.
					if (scrollEndX - scrollStartXReal > 200) {
						Log.i("info", "<--");
						if (flag == FLAG_GT) {
							toPicture();
							break;
						} else if (flag == FLAG_PIC)
							toArticle();
						break;
					}
					break;
				default:
					break;
			}
			// Consumes every event so that the hint view also receives the matching ACTION_UP.
			return true;
		}
	}

	/********** 生命周期回调 ********/
	@Override
	protected void onResume() {
		// These lifecycle hooks only call the superclass. Data is reloaded in onStart.
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
