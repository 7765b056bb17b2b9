/*
 * Stores search words in a single SQLite table with the time each was last used, keeping a bounded
 * history whose row count is tracked in per-user shared preferences rather than counted in the
 * table. All public methods share one lazily opened static database handle; uninit closes it and
 * the next public call reopens it. Adding a word refreshes the time of an existing row, or inserts
 * a new row. Once the tracked count has reached 30, each new insert also removes the row with the
 * oldest time, so the table stops growing.
 */
package com.norsavik.android.sfreader.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norsavik.android.sfreader.utils.SESharedPerferencesUtil;
import com.brarovan.httpsdk.constant.ActionConstant;

import java.util.ArrayList;

public class ZQSearchHistoryDb
{

	/**
	 * 建表语句
	 */
	private static final String ZQSEARCH_DATABASE_CREATE = "create table if not exists searchhistory ( _id integer primary key autoincrement, word text not null, stime long not null ); ";
	public static final String ZQSEARCH_DATABASE_NAME = "searchhistory.db";
	public static final String ZQSEARCH_DATABASE_TABLE = "searchhistory";
	private static final int ZQSEARCH_DATABASE_VERSION = 1;

	/**
	 * 数据库id
	 */
	public static final String SEARCH_ID = "_id";

	/**
	 * 查询词
	 */
	public static final String SEARCH_WORD = "word";

	/**
	 * 保存的时间
	 */
	public static final String SEARCH_TIME = "stime";

	/**
	 * 对上限为30条记录
	 */
	private static int MAX_HISTORY = 30;

	/**
	 * 数据表字段
	 */
	private static String[] searchColumns = { SEARCH_ID, SEARCH_WORD, SEARCH_TIME };

	/**
	 * Shared by every method; the private helpers assume a public method has already opened it
	 * through ensureDataBaseOpen.
	 */
	private static SQLiteDatabase mTheDb = null;

	private static DatabaseHelper mTheDbHelper = null;

	private static void ensureDataBaseOpen(Context context)
	{
		// Opens only when no handle exists, so the helper keeps the context from the first call
		// after start or after uninit.
		if (mTheDb == null) {
			mTheDbHelper = new DatabaseHelper(context);
			mTheDb = mTheDbHelper.getWritableDatabase();
		}
	}

	private static class DatabaseHelper extends SQLiteOpenHelper
	{

		public DatabaseHelper(Context context)
		{
			super(context, ZQSEARCH_DATABASE_NAME, null, ZQSEARCH_DATABASE_VERSION);
		}

		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL(ZQSEARCH_DATABASE_CREATE);
		}

		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{}
	}

	public static void uninit()
	{
		if (mTheDb != null) {
			mTheDb.close();
			mTheDbHelper.close();
		}
		mTheDb = null;
	}

	public static void addHistroy(Context context, String word)
	{
		ensureDataBaseOpen(context);
		SESharedPerferencesUtil mPrefUtil = SESharedPerferencesUtil.getInstance(context, ActionConstant.user_id);

		// Words longer than 64 characters are cut, e.g. a 70-character query is stored as its
		// first 64.
		if (word.length() > 64) {
			word = word.substring(0, 64);
		}

		// 先做update
		long lrows = updateByWord(word);
		// Zero rows means the word is new; -1 from a failed update also falls through to an
		// insert.
		if (lrows <= 0) {
			// 没有就insert
			int curCout = mPrefUtil.getSearchHistoryCount();
			if (curCout < 30) {
				insertRow(word);
				mPrefUtil.setSearchHistoryCount(curCout + 1);
			}
			else {
				// At the limit the stored count is left unchanged because the insert is paired
				// with deleting the oldest row.
				insertRow(word);
				deleteOldData();
			}
		}
	}

	// 更新数据
	private static long updateByWord(String word)
	{
		long result = -1;
		String where = SEARCH_WORD + " = ? ";
		String[] whereValue = { "" + word };

		ContentValues args = new ContentValues();
		args.put(SEARCH_TIME, System.currentTimeMillis());

		try {
			result = mTheDb.update(ZQSEARCH_DATABASE_TABLE, args, where, whereValue);
		}
		catch (Exception e) {
		}

		return result;
	}

	// 插入数据库数据
	private static void insertRow(String word)
	{
		ContentValues args = new ContentValues();
		args.put(SEARCH_WORD, word);
		args.put(SEARCH_TIME, System.currentTimeMillis());
		try {
			mTheDb.insert(ZQSEARCH_DATABASE_TABLE, null, args);
		}
		catch (Exception e) {
		}

		return;
	}

	// 删除最早更新的一条记录
	private static void deleteOldData()
	{
		int id = getDeleteId();
		String where = SEARCH_ID + " = ? ";
		String[] delValue = { "" + id };
		try {
			mTheDb.delete(ZQSEARCH_DATABASE_TABLE, where, delValue);
		}
		catch (Exception e) {
		}
	}

	private static int getDeleteId()
	{
		// Stays -1 when the table is empty or the query fails, and a delete by that id then
		// matches no autoincrement row.
		int delId = -1;
		Cursor cursor = null;

		// 按查询词的最后修改时间升序排，取第一个结果，那就是最早的
		String orderBy = SEARCH_TIME + " ASC ";
		try {
			// Limit 1 with ascending time returns only the least recently used row.
			cursor = mTheDb.query(ZQSEARCH_DATABASE_TABLE, searchColumns, null, null, null, null, orderBy, "1");
		}
		catch (Exception e) {
		}

		if (cursor != null) {
			while (cursor.moveToNext()) {
				int idIndex = cursor.getColumnIndex(SEARCH_ID);
				delId = cursor.getInt(idIndex);
			}

			cursor.close();
		}

		return delId;
	}

	public static ArrayList<String> getAllHistroy(Context context)
	{
		ensureDataBaseOpen(context);
		Cursor cursor = null;
		// 按查询词的最后修改时间降序排，最多取MAX_HISTORY个结果
		String orderBy = SEARCH_TIME + " DESC ";
		ArrayList<String> resultArray = new ArrayList<String>();
		try {
			cursor = mTheDb.query(ZQSEARCH_DATABASE_TABLE, searchColumns, null, null, null, null, orderBy, "" + MAX_HISTORY);
		}
		catch (Exception e) {
		}

		if (cursor != null) {
			while (cursor.moveToNext()) {
				int wordIndex = cursor.getColumnIndex(SEARCH_WORD);
				String word = cursor.getString(wordIndex);
				resultArray.add(word);
			}

			cursor.close();
		}

		return resultArray;

	}

	public static void cleanAllHistory(Context context)
	{
		ensureDataBaseOpen(context);
		try {
			mTheDb.delete(ZQSEARCH_DATABASE_TABLE, null, null);
		}
		catch (Exception e) {

		}
		// The preference count is reset along with the table so the next add starts counting from
		// zero again.
		SESharedPerferencesUtil.getInstance(context, ActionConstant.user_id).setSearchHistoryCount(0);
	}

}
