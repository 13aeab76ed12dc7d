/*
 * Exercises the contribution screens under Robolectric: the manage menu with its draft count, the
 * editor that saves drafts locally, the drafts list and detail screen, and the album and picture
 * picker. FakeMedia, registered under the media authority, answers the album code's image queries
 * with rows the test inserted. Bimp.selectedPaths is a shared static list of chosen picture paths
 * that the editor, picker and save step all read and clear. For that reason setUp empties it and
 * removes stored drafts before each test. Helpers drain the main looper after clicks so posted UI
 * work finishes before assertions.
 */
package com.fenvoza.cms.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvoza.android.utilty.FileManager;
import com.fenvoza.cms.app.AppContext;
import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.bl.ContributeBL;
import com.fenvoza.cms.app.utilty.takepic.AlbumHelper;
import com.fenvoza.cms.app.utilty.takepic.Bimp;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.QueryBuilder;
import com.fenvoza.framework.data.DataTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContributionTest {

	/** The device's media store: rows inserted under a path come back from queries on it. */
	public static class FakeMedia extends ContentProvider {
		/**
		 * Rows are kept per URI path only; the authority and any query string play no part in the
		 * key.
		 */
		private final HashMap<String, List<ContentValues>> tables = new HashMap<String, List<ContentValues>>();

		/**
		 * Creates an empty table on first touch, so a query on a path nothing was inserted into
		 * returns an empty cursor instead of failing.
		 */
		private List<ContentValues> table(Uri uri) {
			if (!tables.containsKey(uri.getPath())) {
				tables.put(uri.getPath(), new ArrayList<ContentValues>());
			}
			return tables.get(uri.getPath());
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			table(uri).add(values);
			return uri;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String s, String[] a, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (ContentValues v : table(uri)) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < row.length; i++) {
					row[i] = v.get(projection[i]);
				}
				cursor.addRow(row);
			}
			return cursor;
		}
	}

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileManager.initDir();
		FileManager.initDB(RuntimeEnvironment.getApplication());
		// The user name is set before the cleanup so the drafts read and deleted below belong to
		// the user the tests write as.
		AppContext.userName = "writer";
		DataTable old = ContributeBL.getSaveContribute();
		for (int i = 0; i < old.getRowCount(); i++) {
			ContributeBL.delSaveContribute(old.getString(i, "ID"));
		}
		Bimp.selectedPaths.clear();
		// MediaStore content URIs use the "media" authority, so registering here routes the album
		// code's queries to FakeMedia.
		Robolectric.setupContentProvider(FakeMedia.class, "media");
	}

	@Test
	public void manageScreenShowsFourRowsWithDraftCountAndOpensEachScreen() {
		// One saved draft should make the first row, 初稿, show "(1)" while the other rows hide
		// their count views.
		saveDraft("一稿", "9191", "头条", "");
		ContributionManageActivity manage = Robolectric.buildActivity(ContributionManageActivity.class).setup().get();
		idle();
		ListView lv = (ListView) manage.findViewById(R.id.lv_cm);
		String[] titles = { "初稿", "流转中", "已审核", "驳回" };
		assertEquals(4, lv.getCount());
		for (int i = 0; i < 4; i++) {
			assertEquals(titles[i], text(lv.getChildAt(i), R.id.item_cm_title));
		}
		assertEquals("(1)", text(lv.getChildAt(0), R.id.item_cm_count));
		assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.item_cm_count).getVisibility());
		assertEquals(View.GONE, lv.getChildAt(1).findViewById(R.id.item_cm_count).getVisibility());

		// Only the first row opens a screen, the drafts list with type Save. The other three only
		// toast and start nothing, which the null next intent confirms.
		click(lv, 0);
		Intent list = shadowOf(manage).getNextStartedActivity();
		assertEquals(ContributionChildListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("Save", list.getStringExtra("ContributionType"));
		for (int i = 1; i < 4; i++) {
			ShadowToast.reset();
			click(lv, i);
			assertEquals("该功能需定制化实现", ShadowToast.getTextOfLatestToast());
			assertEquals(null, shadowOf(manage).getNextStartedActivity());
		}
		Button add = (Button) manage.findViewById(R.id.contribute_go);
		assertEquals("新增", add.getText().toString());
		add.performClick();
		assertEquals(ContributeActivity.class.getName(),
				shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void writingADraftSavesFieldsCatalogAndPicturesAndRaisesTheCountOnReturn() {
		ActivityController<ContributionManageActivity> manage = Robolectric.buildActivity(ContributionManageActivity.class).setup();
		idle();
		assertEquals(View.GONE, draftCountView(manage.get()).getVisibility());
		// Pausing and stopping the manage screen lets it be restarted later, which is when the
		// count is checked again.
		manage.pause().stop();
		// Two picked paths give three grid cells, the last being the add cell that shows
		// PhotoAlbumActivity.bimap. The logo view becomes visible because a picture exists.
		Bimp.selectedPaths.add("/sdcard/DCIM/a.jpg");
		Bimp.selectedPaths.add("/sdcard/DCIM/b.jpg");
		ContributeActivity editor = Robolectric.buildActivity(ContributeActivity.class).setup().get();
		idle();
		AbsListView pics = (AbsListView) editor.findViewById(R.id.grid_layout_contribute_pics);
		assertEquals(3, pics.getCount());
		ImageView addCell = (ImageView) pics.getChildAt(2).findViewById(R.id.item_grida_image);
		assertSame(PhotoAlbumActivity.bimap, ((BitmapDrawable) addCell.getDrawable()).getBitmap());
		assertEquals(View.VISIBLE, editor.findViewById(R.id.iv_layout_contribute_logofile).getVisibility());
		click(pics, 2);
		assertEquals(PhotoAlbumActivity.class.getName(),
				shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

		Spinner catalog = (Spinner) editor.findViewById(R.id.spinner_layout_contribute_catalog);
		assertEquals(5, catalog.getCount());
		// Selects the second of five catalog entries. The saved draft is then looked up under
		// 11249, with 体育 stored in Prop4 as the catalog name.
		catalog.setSelection(1);
		type(editor, R.id.et_layout_contribute_title, "新闻标题");
		type(editor, R.id.et_layout_contribute_summary, "摘要一句");
		type(editor, R.id.et_layout_contribute_content, "正文内容");
		// A successful save toasts, finishes the editor and empties Bimp.selectedPaths. The first
		// picked path is stored as LogoFile.
		editor.findViewById(R.id.btn_contribute_save).performClick();
		assertEquals("已保存到初稿", ShadowToast.getTextOfLatestToast());
		assertTrue(editor.isFinishing());
		assertTrue(Bimp.selectedPaths.isEmpty());

		DataRow saved = ContributeBL.getSaveContributeID("11249").get(0);
		assertEquals("新闻标题", saved.getString("Title"));
		assertEquals("/sdcard/DCIM/a.jpg", saved.getString("LogoFile"));
		assertEquals("体育", saved.getString("Prop4"));
		// Bringing the manage screen back to the front must re-read the drafts, so the count
		// changes from hidden to "(1)".
		manage.restart().start().resume();
		idle();
		assertEquals("(1)", ((TextView) draftCountView(manage.get())).getText().toString());
	}

	@Test
	public void editorRefusesAnEmptyTitleAndLeavingItDropsThePictures() {
		Bimp.selectedPaths.add("/sdcard/DCIM/a.jpg");
		ContributeActivity editor = Robolectric.buildActivity(ContributeActivity.class).setup().get();
		type(editor, R.id.et_layout_contribute_title, "  ");
		type(editor, R.id.et_layout_contribute_content, "正文");
		// A title of only spaces counts as empty: nothing is saved, the editor stays open and the
		// picked picture is kept. Only leaving with back clears it.
		editor.findViewById(R.id.btn_contribute_save).performClick();
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
		assertEquals(1, Bimp.selectedPaths.size());
		assertEquals(0, ContributeBL.getSaveContribute().getRowCount());
		editor.onBackPressed();
		assertTrue(Bimp.selectedPaths.isEmpty());
	}

	@Test
	public void draftsListShowsTheUsersDraftsNewestFirstAndATapShowsTheDraft() throws Exception {
		// A draft saved under another user name must not appear in this user's list.
		AppContext.userName = "someone";
		saveDraft("别人的稿", "9191", "头条", "");
		AppContext.userName = "writer";
		saveDraft("第一篇", "9191", "头条", "/p/1.jpg;/p/2.jpg");
		saveDraft("第二篇", "9191", "头条", "");
		// Backdating 第一篇's AddTime puts it behind 第二篇, so the newest-first order is checked
		// without depending on how fast the two saves ran.
		new QueryBuilder("update zcarticle set AddTime=? where Title=?", "2014-06-01 08:00:00", "第一篇").executeNoQuery();
		ContributionChildListActivity drafts = Robolectric.buildActivity(ContributionChildListActivity.class,
				new Intent().putExtra("ContributionType", "Save")).setup().get();
		idle();
		assertEquals("初稿", text(drafts.getWindow().getDecorView(), R.id.textView_main_header));
		ListView lv = (ListView) drafts.findViewById(R.id.lv_contributelist);
		// Header and footer rows are left out of the count, and child indexes are shifted by the
		// header count.
		int head = lv.getHeaderViewsCount();
		assertEquals(2, lv.getCount() - head - lv.getFooterViewsCount());
		assertEquals("第二篇", text(lv.getChildAt(head), R.id.item_topnews_title));
		assertEquals("第一篇", text(lv.getChildAt(head + 1), R.id.item_topnews_title));
		assertEquals("摘要第一篇", text(lv.getChildAt(head + 1), R.id.item_topnews_content));

		// The intent the list starts is replayed into the detail screen. That screen prefixes each
		// field with its label and shows the logo and both semicolon-separated pictures.
		click(lv, head + 1);
		Intent show = shadowOf(drafts).getNextStartedActivity();
		Activity draft = Robolectric.buildActivity(InitialContirbutionDisActivity.class, show).setup().get();
		View root = draft.getWindow().getDecorView();
		assertEquals("标题：第一篇", text(root, R.id.initialTitle));
		assertEquals("摘要：摘要第一篇", text(root, R.id.initialSummary));
		assertEquals("内容：正文第一篇", text(root, R.id.initialContent));
		assertEquals("栏目：头条", text(root, R.id.initialLanmu));
		assertTrue(text(root, R.id.initialTime).matches("时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertNotNull(((ImageView) root.findViewById(R.id.initialLoginImg)).getDrawable());
		assertEquals(2, ((AbsListView) root.findViewById(R.id.initialGridview)).getCount());
	}

	@Test
	public void withoutDraftsTheListGivesWayToItsHint() {
		ContributionChildListActivity drafts = Robolectric.buildActivity(ContributionChildListActivity.class,
				new Intent().putExtra("ContributionType", "Save")).setup().get();
		assertEquals(View.GONE, drafts.findViewById(R.id.lv_contributelist).getVisibility());
		// isShown also requires every ancestor to be visible, so the hint is really on screen.
		assertTrue(drafts.findViewById(R.id.rl_contributelist_zd).isShown());
	}

	@Test
	public void draftWithoutPicturesHasOnlyTheAddCellAndShowsAnEmptyGrid() {
		ContributeActivity editor = Robolectric.buildActivity(ContributeActivity.class).setup().get();
		assertEquals(1, ((AbsListView) editor.findViewById(R.id.grid_layout_contribute_pics)).getCount());
		assertEquals(View.GONE, editor.findViewById(R.id.iv_layout_contribute_logofile).getVisibility());
		type(editor, R.id.et_layout_contribute_title, "无图");
		// Saving with only a title and no catalog chosen is expected to store the draft under 9191
		// with an empty picture list in Prop3.
		editor.findViewById(R.id.btn_contribute_save).performClick();

		DataRow saved = ContributeBL.getSaveContributeID("9191").get(0);
		assertEquals("", saved.getString("Prop3"));
		// The detail screen here gets only a CatalogID extra and still shows the draft's title; an
		// empty Prop3 yields no grid cells.
		Intent show = new Intent().putExtra("CatalogID", "9191");
		Activity draft = Robolectric.buildActivity(InitialContirbutionDisActivity.class, show).setup().get();
		assertEquals("标题：无图", text(draft.getWindow().getDecorView(), R.id.initialTitle));
		assertEquals(0, ((AbsListView) draft.findViewById(R.id.initialGridview)).getCount());
	}

	@Test
	public void albumListsFoldersAndThePickerAddsTickedPicturesUpToNine() {
		addPicture("1", "cam", "Camera");
		addPicture("2", "cam", "Camera");
		addPicture("3", "cam", "Camera");
		addPicture("4", "shot", "Screenshots");
		// Seven earlier picks leave room for two more under the nine-picture cap.
		for (int i = 0; i < 7; i++) {
			Bimp.selectedPaths.add("/old/" + i + ".jpg");
		}
		// The refresh makes the album see the four pictures just inserted, grouped into two
		// folders: Camera with three and Screenshots with one.
		refreshedAlbum();
		PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class).setup().get();
		idle();
		AbsListView folders = (AbsListView) album.findViewById(R.id.grid_image_bucket_gridview);
		assertEquals(2, folders.getCount());
		assertEquals("Camera", text(folders.getChildAt(0), R.id.name));
		assertEquals("(3)", text(folders.getChildAt(0), R.id.count));
		assertEquals("Screenshots", text(folders.getChildAt(1), R.id.name));
		assertEquals("(1)", text(folders.getChildAt(1), R.id.count));

		click(folders, 0);
		Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;
		PicChooseActivity back = Robolectric.buildActivity(PicChooseActivity.class, pick).setup().get();
		// Leaving the picker by its back button or by the back key both return result code 1, on
		// which the album stays open.
		back.findViewById(R.id.ib_image_grid_back).performClick();
		assertEquals(1, shadowOf(back).getResultCode());
		shadowOf(album).receiveResult(pick, 1, null);
		assertFalse(album.isFinishing());
		PicChooseActivity key = Robolectric.buildActivity(PicChooseActivity.class, pick).setup().get();
		key.onBackPressed();
		shadowOf(album).receiveResult(pick, shadowOf(key).getResultCode(), null);
		assertFalse(album.isFinishing());

		PicChooseActivity picker = Robolectric.buildActivity(PicChooseActivity.class, pick).setup().get();
		idle();
		AbsListView grid = (AbsListView) picker.findViewById(R.id.gv_image_grid);
		assertEquals(3, grid.getCount());
		Button done = (Button) picker.findViewById(R.id.btn_image_grid_complete);
		// Ticks pictures 1 and then 0. A third tick would make ten, so it is refused with a toast
		// and the count stays at two.
		tap(grid, 1);
		tap(grid, 0);
		assertEquals("完成(2)", done.getText().toString());
		tap(grid, 2);
		assertEquals("最多选择9张图片", ShadowToast.getTextOfLatestToast());
		assertEquals("完成(2)", done.getText().toString());
		done.performClick();
		// Completion appends the ticks in tap order after the seven old paths, so index 7 is
		// picture 2 and index 8 is picture 1. The album finishes once it receives the picker's
		// result.
		assertEquals(9, Bimp.selectedPaths.size());
		assertEquals("/dcim/Camera/2.jpg", Bimp.selectedPaths.get(7));
		assertEquals("/dcim/Camera/1.jpg", Bimp.selectedPaths.get(8));
		assertTrue(picker.isFinishing());
		shadowOf(album).receiveResult(pick, shadowOf(picker).getResultCode(), null);
		assertTrue(album.isFinishing());
	}

	@Test
	public void untickingFreesRoomAndOnlyTickedPicturesAreAdded() {
		addPicture("1", "cam", "Camera");
		addPicture("2", "cam", "Camera");
		// Eight old paths leave room for one. Ticking a second picture is refused, unticking frees
		// the slot, and only the picture ticked at completion is added.
		for (int i = 0; i < 8; i++) {
			Bimp.selectedPaths.add("/old/" + i + ".jpg");
		}
		// The picker is handed the first folder's image list directly, skipping the album screen.
		Intent pick = new Intent().putExtra(PicChooseActivity.EXTRA_IMAGE_LIST,
				(ArrayList<?>) refreshedAlbum().getImagesBucketList(false).get(0).imageList);
		PicChooseActivity picker = Robolectric.buildActivity(PicChooseActivity.class, pick).setup().get();
		idle();
		AbsListView grid = (AbsListView) picker.findViewById(R.id.gv_image_grid);
		Button done = (Button) picker.findViewById(R.id.btn_image_grid_complete);
		tap(grid, 0);
		tap(grid, 1);
		assertEquals("最多选择9张图片", ShadowToast.getTextOfLatestToast());
		tap(grid, 0);
		assertEquals("完成(0)", done.getText().toString());
		tap(grid, 1);
		assertEquals("完成(1)", done.getText().toString());
		done.performClick();
		assertEquals(9, Bimp.selectedPaths.size());
		assertEquals("/dcim/Camera/2.jpg", Bimp.selectedPaths.get(8));
	}

	private static void addPicture(String id, String bucketId, String bucket) {
		// The DATA path is built as /dcim/<bucket>/<id>.jpg; for id 2 in Camera that gives
		// /dcim/Camera/2.jpg, the value the picker tests expect in selectedPaths.
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media._ID, id);
		v.put(MediaStore.Images.Media.BUCKET_ID, bucketId);
		v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
		v.put(MediaStore.Images.Media.DATA, "/dcim/" + bucket + "/" + id + ".jpg");
		RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
	}

	/** The album is built once per process: this test's pictures show after a refresh. */
	private static AlbumHelper refreshedAlbum() {
		AlbumHelper.getHelper().init(RuntimeEnvironment.getApplication());
		// Passing true rebuilds the folder list from FakeMedia's current rows, per the refresh
		// described above.
		AlbumHelper.getHelper().getImagesBucketList(true);
		return AlbumHelper.getHelper();
	}

	private static void saveDraft(String title, String catalogId, String catalog, String pics) {
		// Summary and body are derived from the title: 第一篇 gives 摘要第一篇 and 正文第一篇. The logo is the
		// first entry of the semicolon list, so "/p/1.jpg;/p/2.jpg" gives "/p/1.jpg" and an empty
		// list gives "".
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("Title", title);
		hm.put("Summary", "摘要" + title);
		hm.put("CatalogID", catalogId);
		hm.put("Logofile", pics.split(";")[0]);
		hm.put("Prop2", "正文" + title);
		hm.put("Prop3", pics);
		hm.put("Prop4", catalog);
		ContributeBL.saveContribute(hm);
	}

	private static View draftCountView(Activity manage) {
		// Reads the count view from the first visible child, which is the 初稿 row only while the
		// list is scrolled to the top.
		return ((ListView) manage.findViewById(R.id.lv_cm)).getChildAt(0).findViewById(R.id.item_cm_count);
	}

	private static void idle() {
		// Runs every task queued on the main looper, so work posted by a click or a load has
		// finished before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(AbsListView lv, int pos) {
		// Converts the adapter position to a child index by subtracting the first visible
		// position, and passes the item id as a real click would.
		lv.performItemClick(lv.getChildAt(pos - lv.getFirstVisiblePosition()), pos, lv.getItemIdAtPosition(pos));
		idle();
	}

	private static void tap(AbsListView grid, int pos) {
		// The position is used directly as a child index, so it only holds while the grid is
		// scrolled to the top.
		grid.getChildAt(pos).findViewById(R.id.image).performClick();
		idle();
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static String text(View parent, int id) {
		// The lookup is under the given parent, so it serves list rows as well as an activity's
		// decor view.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
