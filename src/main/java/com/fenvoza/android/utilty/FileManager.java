/*
 * Prepares the app's files on disk: it creates the database and image download directories, seeds
 * the database and a picture from bundled resources on first run, and upgrades an existing
 * database by running a bundled SQL script. Both seeding paths go through copyToFile, which
 * streams a resource into a file. Database and picture work happen only when CommonUtil reports an
 * SD card, and failures are logged rather than thrown.
 */
package com.fenvoza.android.utilty;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenvoza.cms.app.Constant;
import com.fenvoza.cms.app.R;
import com.fenvoza.cms.app.utilty.CommonUtil;
import com.fenvoza.framework.utility.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileManager {

	public static String getSaveFilePath() {
		if (CommonUtil.hasSDCard()) {
			return Constant.APP_IMAGECACHE_PATH;
		} else {
			return Constant.APP_IMAGECACHE_PATH;
		}
	}

	public static void initDir() {
		File dir = new File(Constant.APP_DB_PATH);
		if (!dir.exists()) {
			// mkdirs also creates missing parent directories; its result is not checked.
			dir.mkdirs();
		}
	}
	public static void initDownPicDir() {
		File dir = new File(Constant.APP_IMAGEDOWNLOAD_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}
	public static void initDB(Context context) {
		// 判断sdcard是否存在
		if (CommonUtil.hasSDCard()) {
			// 我的数据库存储路径
			String databaseFilename = Constant.APP_DB_PATH + "app.db";
			try {
				// 如果数据库文件不存在  就从资源中复制
				if ((new File(databaseFilename)).exists() == false) {
					// A freshly copied database is not upgraded in this call; the next call opens
					// it and runs the update script if its stored version is below
					// Constant.DB_VERSION.
					copyToFile(context.getApplicationContext()
							.getResources().openRawResource(R.raw.app), databaseFilename);
				} else {// 如果存在  就升级数据库
					SQLiteDatabase db = SQLiteDatabase.openDatabase(
							databaseFilename, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
					int version = db.getVersion();
					try {
						// Example: stored version 3 with DB_VERSION 5 runs the whole update script
						// once and sets version 5, so later starts skip the script.
						if (version < Constant.DB_VERSION) {
							String insertSql = FileUtil.readText(context
									.getApplicationContext().getResources()
									.openRawResource(R.raw.update), "utf-8");
							// The script is split at every semicolon, and the pieces run in file
							// order.
							String[] insterSqlArray = insertSql.split(";");
							for (int i = 0; i < insterSqlArray.length; i++) {
								db.execSQL(insterSqlArray[i]);
							}
							db.setVersion(Constant.DB_VERSION);
							version = db.getVersion();
							Log.i("splash", "db version:" + version);
						}
					} finally {
						// Closed in finally so a failing statement still releases the database
						// before the outer catch logs it.
						db.close();
					}
				}
			} catch (Exception e) {
				Log.i(null, e.getMessage());
				e.printStackTrace();
			}

		}

	}

	/**
	 * Copies is into filename and closes both. A copy cut short deletes its partial file, so the
	 * next start copies it again.
	 */
	private static void copyToFile(InputStream is, String filename) throws IOException {
		FileOutputStream fos = new FileOutputStream(filename);
		try {
			byte[] buffer = new byte[1024];
			int count = 0;
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
			fos.close();
		} catch (IOException e) {
			// 复制未完成：删去不完整的文件，下次启动重新复制
			fos.close();
			new File(filename).delete();
			throw e;
		} finally {
			is.close();
		}
	}

	public static void initPIC(Context context) {
		// 判断sdcard是否存在
		if (CommonUtil.hasSDCard()) {
			// 图片存储路径
			String pictureFilename = Constant.APP_DB_PATH + "video_index.jpg";
			try {
				// 如果图片不存在  就从assets中复制
				if ((new File(pictureFilename)).exists() == false) {
					// The picture is copied into the database directory, not the image cache path.
					copyToFile(context.getAssets().open("video_index.jpg"), pictureFilename);
				}
			} catch (Exception e) {
				Log.i(null, e.getMessage());
				e.printStackTrace();
			}

		}

	}

}
