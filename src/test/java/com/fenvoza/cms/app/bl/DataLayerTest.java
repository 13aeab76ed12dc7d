/*
 * Exercises the BL classes and QueryBuilder against the real local database file, rebuilt before
 * every test so no test sees another's rows. Tables come from JSON built by small helpers, in the
 * shape server answers take. AppContext.userName stands for the signed-in user, which several BL
 * calls read instead of taking it as an argument. Each test writes through one BL method and reads
 * back through another. A change to either side's SQL or column names therefore shows up here.
 */
package com.fenvoza.cms.app.bl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.fenvoza.android.utilty.FileManager;
import com.fenvoza.cms.app.AppContext;
import com.fenvoza.cms.app.Constant;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.DataTableUtil;
import com.fenvoza.framework.data.QueryBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * The local database as the BL classes use it: a fresh copy from res/raw/app before each test.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	private static final String DB = Constant.APP_DB_PATH + Constant.DBNAME;

	@Before
	public void freshDatabase() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The folder is made first, then the old file is deleted. initDB therefore always copies
		// the bundled database anew, and every test then runs as alice.
		FileManager.initDir();
		new File(DB).delete();
		FileManager.initDB(RuntimeEnvironment.getApplication());
		AppContext.userName = "alice";
	}

	/** A page of list rows as the server gives it. */
	private static DataTable page(String... idAndTitle) throws Exception {
		// Builds {"Rows":[...]} with unquoted numeric IDs. The row at index i (stepping by 2) gets
		// Summary "s"+i, OrderFlag 100-i, and a PublishDate whose seconds are ID mod 60. For
		// example, page("3","C","2","B") gives ID 3 with s0, seconds 03 and flag 100, then ID 2
		// with s2, seconds 02 and flag 98.
		StringBuilder sb = new StringBuilder("{\"Rows\":[");
		for (int i = 0; i < idAndTitle.length; i += 2) {
			sb.append(i == 0 ? "" : ",").append("{\"ID\":").append(idAndTitle[i]).append(",\"Title\":\"")
					.append(idAndTitle[i + 1]).append("\",\"Summary\":\"s").append(i)
					.append("\",\"LogoFile\":\"a.jpg\",\"PublishDate\":\"2015-03-01 10:00:")
					.append(String.format("%02d", Integer.parseInt(idAndTitle[i]) % 60)).append("\",\"OrderFlag\":").append(100 - i).append("}");
		}
		return DataTableUtil.string2DataTable(sb.append("]}").toString());
	}

	private static String titles(DataTable dt) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < dt.getRowCount(); i++) {
			// Reads "title" in lowercase, which works because DataRow folds column names.
			sb.append(i == 0 ? "" : ",").append(dt.getString(i, "title"));
		}
		return sb.toString();
	}

	/**
	 * A one-row member table shaped like the server's member answer.
	 */
	private static DataRow member(String userID, String email) throws Exception {
		return DataTableUtil.string2DataTable("{\"Rows\":[{\"UserID\":\"" + userID + "\",\"RealName\":\"R\",\"Email\":\""
				+ email + "\",\"LogoFile\":\"u/1.png\"}]}").get(0);
	}

	@Test
	public void membersAreKeptOncePerNameAndTheNewestComesLast() throws Exception {
		MemberBL.insertMember(member("7", "a@x.cn"), "alice", "pw1");
		// Waits more than a second between inserts so their recorded times differ and the newest
		// member is clear.
		Thread.sleep(1100);
		MemberBL.insertMember(member("8", "b@x.cn"), "bob", "pw2");
		// The column is named in mixed case here and lowercase below; both read the same value.
		assertEquals("bob", MemberBL.getLastMember().getString(0, "UserName"));

		Thread.sleep(1100);
		// Saving alice again replaces her row rather than adding one, so it carries the new ID,
		// email and password.
		MemberBL.insertMember(member("17", "new@x.cn"), "alice", "pw3");
		DataTable last = MemberBL.getLastMember();
		assertEquals(1, last.getRowCount());
		assertEquals("alice", last.getString(0, "username"));
		assertEquals("pw3", last.getString(0, "Password"));
		assertEquals("17", MemberBL.getID("alice"));
		assertEquals("new@x.cn", MemberBL.getEmail("alice"));
		// Two rows remain, one each for alice and bob, despite three inserts.
		assertEquals(2, new QueryBuilder("select count(*) from zcmember").executeInt());

		// An unknown user gives the default ID "99999" and an empty email, not null.
		assertEquals("99999", MemberBL.getID("nobody"));
		assertEquals("", MemberBL.getEmail("nobody"));
	}

	@Test
	public void favouritesAreListedPerUserAndTypeAndKeptOnce() throws Exception {
		MemberBL.insertMember(member("7", "a@x.cn"), "alice", "pw");
		newsBL.insertNews(page("101", "Art one", "102", "Art two"), "TopLine");
		// The nested Images table is stored as its JSON text in one column, because DataTableUtil
		// stringifies nested objects.
		DataTable pics = DataTableUtil.string2DataTable("{\"Rows\":[{\"ID\":\"301\",\"Title\":\"Pics\","
				+ "\"Images\":{\"Rows\":[{\"Path\":\"p/\",\"FileName\":\"1.jpg\"},{\"Path\":\"p/\",\"FileName\":\"2.jpg\"}]}}]}");
		newsBL.insertNews(pics, "JSZT");

		// The duplicate on the next line must not add a second favourite.
		FavouriteBL.insertFavourite("Article", "102", "");
		FavouriteBL.insertFavourite("Article", "102", "");
		FavouriteBL.insertFavourite("Picture", "301", "");
		// A PL favourite points at article 101 and carries "A" as its extra value.
		FavouriteBL.insertFavourite("PL", "101", "A");
		// insertFavourite takes no user argument, so switching userName files the next favourite
		// under bob.
		AppContext.userName = "bob";
		FavouriteBL.insertFavourite("Article", "101", "");

		// Favourites match on ID, user and type together: the same ID under another type or user
		// is not a favourite.
		assertTrue(FavouriteBL.isFavourite("102", "alice", "Article"));
		assertFalse(FavouriteBL.isFavourite("102", "alice", "Picture"));
		assertFalse(FavouriteBL.isFavourite("102", "bob", "Article"));

		// The favourite list joins the stored news, so titles come from the article rows inserted
		// above.
		DataTable articles = FavouriteBL.getFavouriteByTypeArticle("alice");
		assertEquals("Art two", titles(articles));
		assertEquals("102", articles.getString(0, "ID"));
		DataTable pictures = FavouriteBL.getFavouriteByTypePicture("alice");
		assertEquals("Pics", titles(pictures));
		DataTable threads = FavouriteBL.getFavouriteByTypePL("alice");
		assertEquals(1, threads.getRowCount());
		// The PL row's FavoritesID and prop1 feed getTitleByID, which resolves "A" to the article
		// titled "Art one".
		assertEquals("Art one", newsBL.getTitleByID(threads.getString(0, "FavoritesID"), threads.getString(0, "prop1")));

		// Deletion is per user; bob's favourite of article 101 must survive it.
		FavouriteBL.delFavourite("Article", "102", "alice");
		assertFalse(FavouriteBL.isFavourite("102", "alice", "Article"));
		assertEquals(0, FavouriteBL.getFavouriteByTypeArticle("alice").getRowCount());
		assertEquals("Art one", titles(FavouriteBL.getFavouriteByTypeArticle("bob")));
	}

	@Test
	public void localCommentsAreListedNewestFirstAndDeletedPerUser() throws Exception {
		MemberBL.insertMember(member("7", "a@x.cn"), "alice", "pw");
		CommentBL.setPLToLocal("alice", "7", "101", "first", "Article");
		// The pause puts the second comment at a later time, so it must come first.
		Thread.sleep(1100);
		CommentBL.setPLToLocal("alice", "7", "301", "second", "Picture");
		// bob's comment on the same article 101 tests that listing and deleting stay per user.
		CommentBL.setPLToLocal("bob", "99999", "101", "bob's", "Article");

		DataTable mine = CommentBL.getAllPL("alice");
		assertEquals(2, mine.getRowCount());
		// Column names such as "relaID" read in any case.
		assertEquals("second", mine.getString(0, "content"));
		assertEquals("301", mine.getString(0, "relaID"));
		assertEquals("Picture", mine.getString(0, "type"));
		assertEquals("first", mine.getString(1, "content"));

		// Removes alice's comment on 101 only. bob's comment on 101 and alice's on 301 remain.
		CommentBL.deletePL("alice", "101");
		assertEquals("second", CommentBL.getAllPL("alice").getString(0, "content"));
		assertEquals(1, CommentBL.getAllPL("alice").getRowCount());
		assertEquals("bob's", CommentBL.getAllPL("bob").getString(0, "content"));
	}

	@Test
	public void draftsAreListedPerUserAndCatalogAndDeleted() {
		// Keys follow the server's draft fields; Prop4 holds non-ASCII text to check it survives
		// storage.
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("Title", "My draft");
		hm.put("Summary", "sum");
		hm.put("CatalogID", "9191");
		hm.put("Logofile", "/sdcard/l.jpg");
		hm.put("Prop2", "body");
		hm.put("Prop3", "pics");
		hm.put("Prop4", "头条");
		// saveContribute reads the user from AppContext, so the three saves give alice two drafts,
		// one per catalog, and bob one.
		ContributeBL.saveContribute(hm);
		hm.put("CatalogID", "11249");
		ContributeBL.saveContribute(hm);
		AppContext.userName = "bob";
		ContributeBL.saveContribute(hm);
		AppContext.userName = "alice";

		// Only alice's two drafts count, not bob's.
		assertEquals(2, ContributeBL.getSaveContribute().getRowCount());
		DataTable byCatalog = ContributeBL.getSaveContributeID("9191");
		assertEquals(1, byCatalog.getRowCount());
		DataRow dr = byCatalog.get(0);
		assertEquals("My draft", dr.getString("title"));
		assertEquals("body", dr.getString("Prop2"));
		assertEquals("头条", dr.getString("Prop4"));
		// The column saved as "Logofile" reads back under that spelling through DataRow's case
		// folding.
		assertEquals("/sdcard/l.jpg", dr.getString("Logofile"));
		// Drafts are no news: no list shows them.
		assertEquals(0, newsBL.getLocalNews("TopLine").getRowCount());

		// Deletion goes by the draft's own ID, read back from the stored row.
		ContributeBL.delSaveContribute(dr.getString("ID"));
		assertEquals(0, ContributeBL.getSaveContributeID("9191").getRowCount());
		assertEquals(1, ContributeBL.getSaveContribute().getRowCount());
	}

	@Test
	public void articleBodyIsKeptOnceAndItsContentUpdated() throws Exception {
		// ID and CatalogID are JSON numbers and come back as text. The body holds an image URL for
		// the insert to rewrite.
		DataRow dr = DataTableUtil.string2DataTable("{\"Rows\":[{\"ID\":55,\"Title\":\"T\",\"BodyText\":"
				+ "\"<img src='http://news.cms.example/a.jpg'>\",\"CatalogID\":9191,\"PublishDate\":\"2015-03-01\"}]}").get(0);
		ArticleBodyBL.insertArticleBody(dr);
		DataTable dt = ArticleBodyBL.getLocalArticle("55");
		assertEquals("T", dt.getString(0, "title"));
		// The image address is rewritten to the app's preview path for news files, keeping the
		// file name.
		assertEquals("<img src='http://203.0.113.78:8080/zcmsapp/preview/News/a.jpg'>", dt.getString(0, "content"));

		DataRow changed = DataTableUtil.string2DataTable("{\"Rows\":[{\"ID\":55,\"Title\":\"T\",\"BodyText\":\"new\"}]}").get(0);
		// A second body for the same ID updates the stored content instead of adding a row.
		ArticleBodyBL.insertArticleBody(changed);
		dt = ArticleBodyBL.getLocalArticle("55");
		assertEquals(1, dt.getRowCount());
		assertEquals("new", dt.getString(0, "content"));
		// An ID never stored gives an empty table, not null.
		assertEquals(0, ArticleBodyBL.getLocalArticle("56").getRowCount());
	}

	@Test
	public void newsPagesAreKeptPerTypeInOrderAndReadMarksAreShared() throws Exception {
		// Rows are given newest first. Each type is kept apart, and JSZT rows are the picture
		// groups.
		newsBL.insertNews(page("3", "C", "2", "B", "1", "A"), "TopLine");
		newsBL.insertNews(page("9", "Ball"), "Sport");
		newsBL.insertNews(page("301", "Pics"), "JSZT");

		DataTable top = newsBL.getLocalNews("TopLine");
		assertEquals("C,B,A", titles(top));
		assertEquals("3", top.getString(0, "id"));
		assertEquals("s0", top.getString(0, "Summary"));
		assertEquals("a.jpg", top.getString(0, "LogoFile"));
		// The seconds come from ID 3 mod 60, as page builds them.
		assertEquals("2015-03-01 10:00:03", top.getString(0, "publishdate"));
		assertEquals("Pics", titles(PictureNewsBL.getLocalPictureNews("JSZT")));

		// The next fetch brings a newer row and the same rows again: each is kept once, newest first.
		newsBL.insertNews(page("4", "D", "3", "C2", "2", "B"), "TopLine");
		assertEquals("D,C2,B,A", titles(newsBL.getLocalNews("TopLine")));

		// Deleting one type leaves the Sport list as it was.
		newsBL.deleteLocalNews("TopLine");
		assertEquals(0, newsBL.getLocalNews("TopLine").getRowCount());
		assertEquals("Ball", titles(newsBL.getLocalNews("Sport")));

		// An article never marked gives null status, not an empty text.
		assertNull(newsBL.getNewStatus("9"));
		newsBL.setNewStatusReaded("9");
		// Picture and article read marks share one store, so marking picture 301 makes newsBL
		// report it as read too.
		PictureNewsBL.setPicNewStatusReaded("301");
		assertEquals("readed", newsBL.getNewStatus("9"));
		assertEquals("readed", newsBL.getNewStatus("301"));
		assertEquals("readed", PictureNewsBL.getPicNewStatus("301"));
		assertNull(PictureNewsBL.getPicNewStatus("302"));
	}

	@Test
	public void simpleInfoAndTitlesFindArticlesAndPictureGroups() throws Exception {
		newsBL.insertNews(page("9", "Ball"), "Sport");
		newsBL.insertNews(page("301", "Pics"), "JSZT");

		// Simple info carries the stored ID, title and publish time, with seconds 09 from ID 9.
		DataRow article = newsBL.getNewsSimpleInfo("9");
		assertEquals("9", article.getString("ID"));
		assertEquals("Ball", article.getString("Title"));
		assertEquals("2015-03-01 10:00:09", article.getString("PublishDate"));
		assertNull(newsBL.getNewsSimpleInfo("10"));
		assertEquals("Pics", PictureNewsBL.getPicSimpleInfo("301").getString("Title"));
		// Picture lookup only finds rows stored under JSZT, so article 9 gives null.
		assertNull(PictureNewsBL.getPicSimpleInfo("9"));

		// getTitleByID accepts both the short code and the full type name. An article ID asked for
		// as a Picture gives null.
		assertEquals("Ball", newsBL.getTitleByID("9", "A"));
		assertEquals("Ball", newsBL.getTitleByID("9", "Article"));
		assertEquals("Pics", newsBL.getTitleByID("301", "P"));
		assertEquals("Pics", newsBL.getTitleByID("301", "Picture"));
		assertNull(newsBL.getTitleByID("9", "Picture"));
	}

	@Test
	public void initDBCopiesAMissingFileAndUpdatesAnOldOneOnce() throws Exception {
		// The freshly copied database is at version 2.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DB, null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(2, db.getVersion());
		db.close();

		new File(DB).delete();
		// Rebuilds the file by hand as a version-1 database holding only the member table and one
		// row.
		db = SQLiteDatabase.openOrCreateDatabase(DB, null);
		db.execSQL("create table zcmember (UserName varchar(100) primary key, ID varchar(50), Password varchar(100),"
				+ " RealName varchar(100), Email varchar(100), LogoFile varchar(500), AddTime varchar(50))");
		db.execSQL("insert into zcmember (UserName, ID) values ('old', '5')");
		db.setVersion(1);
		db.close();

		// initDB must upgrade this file in place: the old member row survives and the news tables
		// become usable.
		FileManager.initDB(RuntimeEnvironment.getApplication());
		assertEquals("5", MemberBL.getID("old"));
		newsBL.insertNews(page("1", "A"), "TopLine");
		assertEquals("A", titles(newsBL.getLocalNews("TopLine")));
		db = SQLiteDatabase.openDatabase(DB, null, SQLiteDatabase.OPEN_READWRITE);
		assertEquals(2, db.getVersion());
		// Dropping the comment table at version 2 shows whether initDB runs the upgrade a second
		// time.
		db.execSQL("drop table zccomment");
		db.close();

		// At version 2 the update does not run again.
		FileManager.initDB(RuntimeEnvironment.getApplication());
		CommentBL.setPLToLocal("old", "5", "1", "text", "Article");
		// The comment insert fails inside QueryBuilder without throwing, so no row is listed. This
		// proves the table was not recreated.
		assertEquals(0, CommentBL.getAllPL("old").getRowCount());

		// A copy cut short (storage full) leaves no file, so the next start copies again.
		new File(DB).delete();
		final Resources res = RuntimeEnvironment.getApplication().getResources();
		// Resources whose raw streams fail on the second read, so the copy writes part of the file
		// and then hits an IOException.
		final Resources full = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
			@Override
			public InputStream openRawResource(int id) {
				return new FilterInputStream(res.openRawResource(id)) {
					// Lets exactly one read through before every later read throws.
					private boolean once;

					@Override
					public int read(byte[] b) throws IOException {
						if (once) {
							throw new IOException("No space left on device");
						}
						once = true;
						return super.read(b);
					}
				};
			}
		};
		FileManager.initDB(new ContextWrapper(RuntimeEnvironment.getApplication()) {
			// Returns itself so code that goes through getApplicationContext still reaches the
			// failing Resources.
			@Override
			public Context getApplicationContext() {
				return this;
			}

			@Override
			public Resources getResources() {
				return full;
			}
		});
		// The part-written file is removed, so the next start does not treat it as a valid
		// database.
		assertFalse(new File(DB).exists());
		FileManager.initDB(RuntimeEnvironment.getApplication());
		// The normal copy then succeeds and brings an empty member table.
		assertEquals(0, MemberBL.getLastMember().getRowCount());
	}

	@Test
	public void queriesBindNullAndGiveEmptyAnswersForNoRowsOrNoDatabase() {
		// (Object) null binds NULL, and "UserName = NULL" matches no row. This gives 0 and null.
		assertEquals(0, new QueryBuilder("select ID from zcmember where UserName=?", (Object) null).executeInt());
		assertNull(new QueryBuilder("select ID from zcmember where UserName=?", (Object) null).executeString());
		// 12 binds as an integer and null as NULL, so the "Email is null" query below finds the
		// row.
		assertEquals(1, new QueryBuilder("insert into zcmember (UserName, ID, Email) values (?,?,?)", "n", 12, null)
				.executeNoQuery());
		assertEquals(12, new QueryBuilder("select ID from zcmember where UserName=? and Email is null", "n").executeInt());

		new File(DB).delete();
		// With the file gone, the BL calls get QueryBuilder's empty answers: an empty table and
		// the default ID.
		assertEquals(0, MemberBL.getLastMember().getRowCount());
		assertEquals("99999", MemberBL.getID("n"));
		// Opening without the create flag leaves no new file behind.
		assertFalse(new File(DB).exists());
	}
}
