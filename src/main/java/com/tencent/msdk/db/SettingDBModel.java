/*
 * Stores string settings as key/value rows in one SQLite table through the DbManager helper. save
 * is the write path: it rejects empty keys, asks hasKey whether the row exists, then calls insert
 * or update. get rejects empty keys and reads through query. Each method that touches the database
 * synchronizes on the helper, so save's nested calls re-enter a lock it already holds. On an
 * exception a method closes the helper, logs, and returns false, "" or 0.
 */
package com.tencent.msdk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.msdk.tools.Logger;
import com.tencent.msdk.tools.T;

import java.util.Arrays;

public class SettingDBModel extends BaseDBModel {
	public static final String TBL_NAME	= "msdk_setting";
	public static final String COL_KEY	= "key";
    //存储的数据
	public static final String COL_VALUE	= "value";

	/**
	 * The key column is the primary key, so each key has at most one row, and a stored value may
	 * be NULL.
	 */
	public static String getCreateTblSql(){
		String sql = "";
		sql += "CREATE TABLE IF NOT EXISTS [" + TBL_NAME + "] (";
		sql += "[" + COL_KEY + "] VARCHAR(256)  PRIMARY KEY NOT NULL,";
		sql += "[" + COL_VALUE + "] TEXT  NULL)";
		return sql;
	}

	/**
	 * IF EXISTS makes the statement succeed even when the table is already gone.
	 */
	public static String getDropTblSql(){
		String sql = "";
		sql += "DROP TABLE IF EXISTS " + TBL_NAME;
		return sql;
	}

	/**
	 * The helper is also the lock object for every database method here.
	 */
	private DbManager helper;

	public SettingDBModel() {
		helper = DbManager.gDefault.get();
	}

	/**
	 * 插入记录
	 *
	 * @param key
	 * @param value
	 * @return
	 */
	private boolean insert(String key, String value) {
		synchronized (this.helper) {
			try {
				ContentValues content = new ContentValues();
				content.put(COL_KEY, key);
				content.put(COL_VALUE, value);
				SQLiteDatabase db = this.helper.getWritableDatabase();
				// SQLiteDatabase.insert returns -1 when the row cannot be written, for example on
				// a key that already exists.
				if (db.insert(TBL_NAME, null, content) == -1) {
					return false;
				}
			} catch (Exception e) {
				// Closing the helper drops its open database before the failure is reported.
				this.helper.close();
				Logger.d("Insert into SettingTable error");
				e.printStackTrace();
				return false;
			}
			return true;
		}
	}

	/**
	 * 更新记录
	 *
	 * @param key
	 * @param value
	 * @return
	 */
	public boolean update(String key, String value) {
		synchronized (this.helper) {
			String selection = " `" + COL_KEY + "` = ? ";
			String[] selectionArgs = new String[] { key };

			try {
				ContentValues content = new ContentValues();
				content.put(COL_KEY, key);
				content.put(COL_VALUE, value);
				SQLiteDatabase db = this.helper.getWritableDatabase();
				// The count of changed rows is ignored, so a key with no row still returns true
				// and only an exception returns false.
				db.update(TBL_NAME, content, selection, selectionArgs);
			} catch (Exception e) {
				this.helper.close();
				Logger.d("Update of  SettingTable error");
				e.printStackTrace();
				return false;
			}
			return true;
		}
	}

	/**
	 * 查询记录
	 *
	 * @param key
	 * @return
	 */
	private String query(String key) {
		synchronized (this.helper) {
			String selection = " `" + COL_KEY + "` = ? ";
			String[] selectionArgs = new String[] { key };

			// A missing key and a failed query both give "", so callers cannot tell them apart
			// from a stored empty string.
			String value = "";
			try {
				SQLiteDatabase db = this.helper.getReadableDatabase();
				// The limit of "1" matches the primary key, which allows at most one row per key.
				Cursor cursor = db.query(TBL_NAME, null, selection, selectionArgs, null, null, null, "1");
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					int valueNo = cursor.getColumnIndex(COL_VALUE);
					// The value column allows NULL, so a row saved with a null value reads back as
					// null here, not "".
					value = cursor.getString(valueNo);
					cursor.close();
				} else {
					cursor.close();
				}
			} catch (Exception e) {
				this.helper.close();
				Logger.d("Query of  SettingTable error");
				e.printStackTrace();
				return "";
			}
			return value;
		}
	}

	/**
	 * 看看是否插入过记录
	 *
	 * @param key
	 * @return
	 */
	private boolean hasKey(String key) {
		synchronized (this.helper) {
			String selection = " `" + COL_KEY + "` = ? ";
			String[] selectionArgs = new String[] { key };

			try {
				SQLiteDatabase db = this.helper.getReadableDatabase();
				Cursor cursor = db.query(TBL_NAME, null, selection, selectionArgs, null, null, null, "1");
				// Only the row count is checked here, so a row whose value is NULL still counts as
				// present.
				if (cursor.getCount() > 0) {
					cursor.close();
					return true;
				} else {
					cursor.close();
					return false;
				}
			} catch (Exception e) {
				this.helper.close();
				Logger.d("false of SettingTable error");
				e.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * 删除记录
	 *
	 * @param key
	 * @return
	 */
	public int delete(String key) {
		synchronized (this.helper) {
			int result = 0;
			String selection = " `" + COL_KEY + "` = ? ";
			String[] selectionArgs = new String[] { key };

			try {
				SQLiteDatabase db = this.helper.getWritableDatabase();
				// The result is the number of rows removed, which is 0 or 1 because key is the
				// primary key.
				result = db.delete(TBL_NAME, selection, selectionArgs);
			} catch (Exception e) {
				this.helper.close();
				Logger.d("Delete error, Selection: " + selection + " " + Arrays.toString(selectionArgs));
				e.printStackTrace();
			}
			return result;
		}
	}

	public int deleteAll() {
		synchronized (this.helper) {
			int result = 0;
			try {
				SQLiteDatabase db = this.helper.getWritableDatabase();
				// A null where clause removes every row, and the result is the number removed.
				result = db.delete(TBL_NAME, null, null);
			} catch (Exception e) {
				this.helper.close();
				Logger.d("SettingTable deleteAll error.");
				e.printStackTrace();
			}
			return result;
		}
	}

	/**
	 * 保存设置
	 *
	 * @param key
	 * @param value
	 * @return
	 */
	public boolean save(String key, String value) {
		// Chooses insert or update by whether a row already exists, because inserting an existing
		// primary key would not replace its value; the check and the write hold the helper's lock
		// together.
		synchronized (this.helper) {
			boolean result = false;
			// Keys that T.ckIsEmpty flags are rejected before any database access.
			if (T.ckIsEmpty(key)) {
				Logger.e("Save to SettingTable error, key is empty");
				result = false;
			} else if (!this.hasKey(key)) {
				result = this.insert(key, value);
			} else {
				result = this.update(key, value);
			}
			return result;
		}
	}

	/**
	 * 获取设置
	 *
	 * @param key
	 * @return
	 */
	public String get(String key) {
		String value = "";

		// get takes no lock of its own, but query synchronizes on the helper.
		if (T.ckIsEmpty(key)) {
			Logger.e("Get from SettingTable error, key is empty");
			value = "";
		} else {
			value = this.query(key);
		}
		return value;
	}

}
