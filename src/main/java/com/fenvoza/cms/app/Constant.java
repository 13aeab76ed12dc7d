/*
 * Gathers the app's fixed settings: server endpoints, request URL prefixes, storage paths, channel
 * flags, list states and Handler message codes. Most request URLs are built by string
 * concatenation and end with an open parameter such as pageindex=, id= or contentid=, so callers
 * append the value to get a complete request. The storage paths start from the external storage
 * root, which is read once when this class is first loaded.
 */
package com.fenvoza.cms.app;

import android.os.Environment;

/**
 * @Description: setting constant parmas
 */

public class Constant {
	public static final String APP_PACKAGE = "com.fenvoza.cms.app";
	public static final String KEY = "KEY_PLACEHOLDER";
	public static final int SITID = 14;

	public static final String DBNAME = "app.db";
	public static final int DB_VERSION = 2;
	public static final String SITE_URL = "http://demo.cms.example/app";
	public static final String SITE_URL_MEDIA = "http://172.16.189.1";
	/**
	 * The prefix ends with a question mark, and the constants below append their path segments
	 * directly after it.
	 */
	public static final String APP_BACKEN_URL = SITE_URL
			+ "/api/json?";
	public static final String APP_BACKEN_URL_MEDIA = SITE_URL_MEDIA
			+ "/api/json?";

	public static final String COMMAND_URL = SITE_URL
			+ "/api/json?" + "/mobile?";
	public static final String COMMAND_BASIC_URL = SITE_URL
			+ "/api/json?"
			+ "/api/dataservice/getdata?";
	public static final String COMMAND_ADD_COMMENT = SITE_URL
			+ "/api/json?"
			+ "/app/comment/commit?";
	public static final String COMMAND_ICON_URL = SITE_URL
			+ "/preview/News/";

	/**
	 * The columns list fixes which fields come back for one article: id, title, body text, catalog
	 * id and publish date.
	 */
	public static final String COMMAND_ARTICLE_BODY = COMMAND_BASIC_URL
			+ "password=PASSWORD_PLACEHOLDER&datatype=article&columns=ID,Title,BodyText,CatalogID,PublishDate";
	public static final String COMMAND_ARTICLE_LIST = COMMAND_BASIC_URL
			+ "password=PASSWORD_PLACEHOLDER&datatype=article"
			+ "&columns=ID,Title,Summary,LogoFile,PublishDate,OrderFlag";
	public static final String COMMAND_PLINFO = COMMAND_BASIC_URL
			+ "password=PASSWORD_PLACEHOLDER&datatype=comment&type=commentinfo&pagesize=12&page=true"
			+ "&columns=ID,Content,UserName,AddTime,LogoFile";
	/**
	 * Ends in contentid=, so the caller appends a content id to ask for that item's comment total.
	 */
	public static final String COMMAND_PLTOTAL = COMMAND_BASIC_URL
			+ "password=PASSWORD_PLACEHOLDER&datatype=comment&type=commenttotal&contentid=";
	public static final String COMMAND_IMAGEGROUP_LIST = COMMAND_BASIC_URL
			+ "password=PASSWORD_PLACEHOLDER&datatype=imagegroup"
			+ "&columns=ID,Title,PublishDate,OrderFlag,Images,Path,FileName,Info,Author";

	public static final String ACTIVIATE_PATH = "activiate_PATH";
	public static final String DOWNLOAD_TYPE = "download_type";
	public static final String REPLACE_FLAG = "replace_flag";
	public static final String DOWNLOAD_USE2G = "download_use2g";

	// 请求不同频道列表的 URL头

	public static final String TOPLINE_URL = APP_BACKEN_URL
			+ "/api/dataservice/getdata?"
			+ "password=PASSWORD_PLACEHOLDER&datatype=article&columns=ID,Title,Summary,LogoFile,PublishDate,OrderFlag"
			+ "&pagesize=12" + "&catalogid=" + Constant.CATALOG_TOPLINE
			+ "&pageindex=";
	/**
	 * The channel list URLs differ only in catalogid. pagesize=12 matches EACH_NUM, and the caller
	 * appends the page index, so SCIENCE_URL + "2" requests that page of twelve science items.
	 */
	public static final String SCIENCE_URL = APP_BACKEN_URL
			+ "/api/dataservice/getdata?"
			+ "password=PASSWORD_PLACEHOLDER&datatype=article&columns=ID,Title,Summary,LogoFile,PublishDate,OrderFlag"
			+ "&pagesize=12" + "&catalogid=" + Constant.CATALOG_SCIENCE
			+ "&pageindex=";
	public static final String ENTERTAINMENT_URL = APP_BACKEN_URL
			+ "/api/dataservice/getdata?"
			+ "password=PASSWORD_PLACEHOLDER&datatype=article&columns=ID,Title,Summary,LogoFile,PublishDate,OrderFlag"
			+ "&pagesize=12" + "&catalogid=" + Constant.CATALOG_ENTERA
			+ "&pageindex=";
	public static final String SPORT_URL = APP_BACKEN_URL
			+ "/api/dataservice/getdata?"
			+ "password=PASSWORD_PLACEHOLDER&datatype=article&columns=ID,Title,Summary,LogoFile,PublishDate,OrderFlag"
			+ "&pagesize=12" + "&catalogid=" + Constant.CATALOG_SPORT
			+ "&pageindex=";
	public static final String ECONOMICS_URL = APP_BACKEN_URL
			+ "/api/dataservice/getdata?"
			+ "password=PASSWORD_PLACEHOLDER&datatype=article&columns=ID,Title,Summary,LogoFile,PublishDate,OrderFlag"
			+ "&pagesize=12" + "&catalogid=" + Constant.CATALOG_ECONOMIC
			+ "&pageindex=";
	/**
	 * Unlike the article channels, this requests image groups with loaddetail=true and asks for
	 * image columns such as Images, Path and FileName.
	 */
	public static final String PICTURE_GROUP_URL = APP_BACKEN_URL
			+ "/api/dataservice/getdata?"
			+ "password=PASSWORD_PLACEHOLDER&datatype=imagegroup&columns=ID,Title,PublishDate,OrderFlag,Images,Path,FileName,Info,Author"
			+ "&pagesize=12" + "&catalogid=" + Constant.CATALOG_PIC_GROUP
			+ "&loaddetail=true&pageindex=";

	// 请求不同频道图片 ID 的 URL头
	public final static String PICTURE_BODY_URL = COMMAND_BASIC_URL
			+ "password=PASSWORD_PLACEHOLDER&datatype=imagegroup"
			+ "&columns=ID,Title,PublishDate,OrderFlag,Images,Path,FileName,Info,Author"
			+ "&loaddetail=true&id=";
	/**
	 * Ends in id=; appending an article id fetches that single article with its body text.
	 */
	public final static String ARTICLE_URL = COMMAND_BASIC_URL
			+ "password=PASSWORD_PLACEHOLDER&datatype=article"
			+ "&columns=ID,Title,BodyText,CatalogID,PublishDate&loaddetail=true&id=";

	/**
	 * These strings identify the current channel; AppContext.fragmentFlag starts as
	 * FLAG_NEWS_TOPLINE.
	 */
	public static final String FLAG_NEWS_TOPLINE = "TopLineNews";
	public static final String FLAG_NEWS_PICTURE = "PictureNews";
	public static final String FLAG_NEWS_SPORT = "SportNews";
	public static final String FLAG_NEWS_ECONOMIC = "EconomicsNews";
	public static final String FLAG_NEWS_SCIENCE = "ScienceNews";
	public static final String FLAG_NEWS_ENTERTAINMENT = "EntertainmentNews";

	// 应用程序数据存放根目录
	public final static String APP_DATA_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/fenvoza";
	// 数据库目录
	public final static String APP_DB_PATH = APP_DATA_PATH + "/db/";
	// 应用程序缓存目录
	public final static String APP_IMAGECACHE_PATH = APP_DATA_PATH
			+ "/imagecache/";
	// 应用程序下载文件存放路径
	public final static String APP_IMAGEDOWNLOAD_PATH = APP_DATA_PATH
			+ "/fenvoza_down_pic/";
	// 应用程序投稿内容附图路径
	public final static String APP_CONTRIBUTE_PICS_PATH = APP_DATA_PATH
			+ "/formats/pics/";
	// 应用程序投稿相关logo
	public final static String APP_CONTRIBUTE_LOGO_PATH = APP_DATA_PATH
			+ "/formats/logo/";
	// 应用程序个人中心logo
	public final static String APP_CONTRIBUTE_PHOTO_PATH = APP_DATA_PATH
			+ "/formats/photo/";
	// 底边的菜单栏中间界面listview加载更多的标识符
	public static final int LISTVIEW_DATA_MORE = 1;
	/**
	 * The footer load states use the values 1 to 4, each distinct, so a single int can hold the
	 * current state.
	 */
	public static final int LISTVIEW_DATA_LOADING = 2;
	public static final int LISTVIEW_DATA_FULL = 3;
	public static final int LISTVIEW_DATA_EMPTY = 4;

	public static final int PICTURE_BROWSER_CLICKED = 1;

	// 首页
	public static final int EACH_NUM = 12;// 每页取12条
	/**
	 * Message codes 1 to 8 are all distinct, so one Handler can tell them apart in a switch.
	 */
	public static final int MSG_NEWS_LOADED = 1;// 首条轮播新闻
	public static final int MSG_NEWS_LIST_LOADED_OK = 2;// 首页列表新闻
	public static final int MSG_NEWS_LIST_LOADED_FAIL = 3;
	public static final int MSG_NEWS_LIST_LOADING = 4;
	public static final int MSG_NEWS_LIST_REPEAT = 5;
	public static final int MSG_NEWS_LIST_LOADED_NETWOEK_ERROR = 8;
	public static final int MSG_RIGHT_REF_SIZE = 6;
	public static final int MSG_RIGHT_HAVE_NEW_VERSION = 7;

	/**
	 * Screen positions: center is 0, left is 1, right is 2.
	 */
	public static final int MAIN_SCREEN_POSITION_LEFT = 1;
	public static final int MAIN_SCREEN_POSITION_CENTER = 0;
	public static final int MAIN_SCREEN_POSITION_RIGHT = 2;
	// 上拉加载更多状态
	public static final int LISTVIEW_LOAD_FULL = 1001;
	/**
	 * These two states start at 1001, so they do not collide with the small list-state and message
	 * values above.
	 */
	public static final int LISTVIEW_LOAD_MORE = 1002;
	/**
	 * The channel URLs above embed these catalog ids as catalogid. They are referenced earlier in
	 * the class, which compiles because they are constant values.
	 */
	public static final int CATALOG_SPORT = 11249;
	public static final int CATALOG_PIC_GROUP = 9205;
	public static final int CATALOG_TOPLINE = 9191;
	public static final int CATALOG_SCIENCE = 9213;
	public static final int CATALOG_ENTERA = 9230;
	public static final int CATALOG_ECONOMIC = 9283;

}
