/*
 * Holds one parameterised statement and runs it on a fresh connection per call. executeNoQuery
 * compiles and binds a statement. executeString and executeDataTable run a raw query whose cursor
 * factory does the binding. executeInt parses executeString's text. Every path closes the cursor
 * and the database in finally, whether or not the statement succeeds, so an instance holds no open
 * resources between calls and can be executed again.
 */
package com.fenvoza.framework.data;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.fenvoza.cms.app.Constant;

/**
 * One SQL statement on the app's database file (Constant.APP_DB_PATH + Constant.DBNAME), its ?
 * marks bound to the given values in order (null binds NULL). Each execute opens the file, runs
 * the statement and closes the file; a failure is logged and gives 0, null or an empty table.
 */
public class QueryBuilder {

	private String sql;
	private Object[] params;

	public QueryBuilder(String sql, Object... params) {
		this.sql = sql;
		// Only a null array means no values. new QueryBuilder(sql, (Object) null) passes a
		// one-element array and binds NULL to the first ? mark.
		this.params = params == null ? new Object[0] : params;
	}

	private static SQLiteDatabase open() {
		// The flags lack CREATE_IF_NECESSARY. A missing file therefore makes openDatabase throw
		// SQLiteException, an SQLException that each execute catches, and no empty file is left
		// behind.
		return SQLiteDatabase.openDatabase(Constant.APP_DB_PATH + Constant.DBNAME, null,
				SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	private void bind(SQLiteProgram program) {
		for (int i = 0; i < params.length; i++) {
			Object value = params[i];
			if (value == null) {
				// SQLite numbers its ? marks from 1, so params[0] binds the first one.
				program.bindNull(i + 1);
			} else if (value instanceof Integer || value instanceof Long) {
				program.bindLong(i + 1, ((Number) value).longValue());
			} else if (value instanceof Float || value instanceof Double) {
				program.bindDouble(i + 1, ((Number) value).doubleValue());
			} else {
				// Every other type, such as Boolean or Short, binds as its toString text.
				program.bindString(i + 1, value.toString());
			}
		}
	}

	/** Runs an insert, update, delete or other statement; gives the number of rows changed. */
	public int executeNoQuery() {
		SQLiteDatabase db = null;
		try {
			db = open();
			SQLiteStatement statement = db.compileStatement(sql);
			bind(statement);
			// Counts the rows the statement changed. A single-row insert gives 1.
			int count = statement.executeUpdateDelete();
			statement.close();
			return count;
		} catch (SQLException e) {
			Log.e("QueryBuilder", sql, e);
			return 0;
		} finally {
			close(db, null);
		}
	}

	/** The first column of the first row, 0 when there is none. */
	public int executeInt() {
		String value = executeString();
		try {
			// No row, SQL NULL and text that isn't a whole number (for example "1.5") all give 0.
			return value == null ? 0 : Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The first column of the first row, null when there is none. */
	public String executeString() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = open();
			cursor = query(db);
			// moveToFirst is false for an empty result. getString gives null for an SQL NULL cell.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} catch (SQLException e) {
			Log.e("QueryBuilder", sql, e);
			return null;
		} finally {
			close(db, cursor);
		}
	}

	/** Every row the query gives, its columns named as the query names them. */
	public DataTable executeDataTable() {
		DataTable dt = new DataTable();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = open();
			cursor = query(db);
			// Every cell is read as text, so an integer 12 comes back as "12". Column names keep
			// the query's spelling, but DataRow lowercases them.
			String[] columns = cursor.getColumnNames();
			while (cursor.moveToNext()) {
				DataRow row = new DataRow();
				for (int i = 0; i < columns.length; i++) {
					row.set(columns[i], cursor.getString(i));
				}
				dt.insertRow(row);
			}
		} catch (SQLException e) {
			Log.e("QueryBuilder", sql, e);
		} finally {
			close(db, cursor);
		}
		return dt;
	}

	private Cursor query(SQLiteDatabase db) {
		// No selection args are passed. The factory binds params just before the cursor is built,
		// which lets numbers and NULL keep their SQLite types rather than all binding as strings.
		return db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable,
					SQLiteQuery query) {
				bind(query);
				return new SQLiteCursor(driver, editTable, query);
			}
		}, sql, null, null);
	}

	private static void close(SQLiteDatabase db, Cursor cursor) {
		// The cursor is closed before its database, and either may be null when open or the query
		// failed.
		if (cursor != null) {
			cursor.close();
		}
		if (db != null) {
			db.close();
		}
	}
}
