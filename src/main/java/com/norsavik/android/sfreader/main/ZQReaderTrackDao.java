/*
 * Stores and reads per-user reading progress (start and end times, chapter, creation time) for
 * books in a SQLite table built by ZQReaderTrackDatabaseHelper. One shared instance holds the
 * helper, so openConnection must run before the data methods and closeConnection releases it. Each
 * query is keyed on ActionConstant.user_id, so rows of different users stay apart. Successful
 * writes announce the change through BroadcastUtil.
 */
package com.norsavik.android.sfreader.main;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.util.Util;

import java.util.ArrayList;

import logic.bean.ReadBook;
import logic.hzdracom.reader.data.DefaultConsts;
import logic.util.BroadcastUtil;

public class ZQReaderTrackDao
{
	Context mContext = null;
	ZQReaderTrackDatabaseHelper mDbHelper = null;
	
	private ZQReaderTrackDao(Context ctx)
	{
		mContext = ctx;
	}
	
	public void openConnection()
	{
		// Repeated calls reuse the existing helper, and after closeConnection a new one is built.
		if (mDbHelper == null) {
			mDbHelper = new ZQReaderTrackDatabaseHelper(mContext);
		}
	}
	
	public void closeConnection()
	{
		if (mDbHelper != null) {
			mDbHelper.close();
			mDbHelper = null;
		}
	}
	
	static ZQReaderTrackDao mThisInstance = null;
	/**
	 * Synchronized so that concurrent first calls build a single instance. The Context of the
	 * first call is kept, and later ones are ignored.
	 */
	public static synchronized ZQReaderTrackDao getInstance(Context ctx)
	{
		if (mThisInstance == null) {
			mThisInstance = new ZQReaderTrackDao(ctx);
		}
		return mThisInstance;
	}
	
	/**
	 * Same text as the helper's DB_NAME, which the helper also uses as the table name, so the two
	 * must match.
	 */
	static final String TABLE_READER_TRACK = "zq_reader_track_db";
	
	/**
	 * Upserts one row. An existing user/book row gets the new times and chapter; otherwise a row
	 * is inserted with content_info_id and user_id added. Any exception, including the one raised
	 * when openConnection was not called, is printed, and nothing is broadcast.
	 */
	public void insertOrUpdateReaderRecord(String content_info_id, long create_time, long startTime, long endTime, String chapter_id, String chapter_name)
	{
		try 
		{
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put("create_time", create_time);
			values.put("server_chapterid", chapter_id);
			values.put("startTime", startTime);
			values.put("endTime", endTime);
			// When the name is skipped, an update leaves the stored chapter_name as it was, and an
			// insert leaves the column null.
			if (Util.isNotEmpty(chapter_name)) {
				values.put("chapter_name", chapter_name);
			}
			
			if (checkWhetherThisBookExists(content_info_id)) 
			{
				String whereClause = "user_id = ? AND ";//user_id AND
				whereClause += "content_info_id = ? ";//content_info_id

				String[] whereArgs = { String.valueOf(ActionConstant.user_id), content_info_id };
				
				db.update(TABLE_READER_TRACK, values, whereClause, whereArgs);
				
			} 
			else 
			{
				values.put("content_info_id", content_info_id); //content_info_id
				// Concatenation gives the same text as String.valueOf in the where clauses, so
				// later lookups match this row.
				values.put("user_id", ""+ActionConstant.user_id); //user id
				db.insert(TABLE_READER_TRACK, null, values);
			}
			
			BroadcastUtil.booksDataChange(mContext,4,content_info_id);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns false on any exception, so a failed lookup makes the caller insert rather than
	 * update.
	 */
	protected boolean checkWhetherThisBookExists(String content_info_id)
	{
		Cursor cursor = null;
		try {
			boolean exists = false;
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			String whereClause = "";
			whereClause += "user_id = ? AND ";//user_id AND
			whereClause += "content_info_id = ? ";//content_info_id

			String[] whereArgs = { String.valueOf(ActionConstant.user_id), content_info_id };
			cursor = db.query(TABLE_READER_TRACK, null, whereClause,  whereArgs, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				exists = true;
			}

			return exists;

		} catch (Exception e) {

		} finally {

			if (cursor != null) {
				cursor.close();
			}

		}

		return false;
	}
	
	public void deleteReaderRecordIfNeeded(String content_info_id)
	{
		try {
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			String whereClause = "user_id = ? AND ";//user_id AND
			whereClause += "content_info_id = ? ";//content_info_id

			String[] whereArgs = { String.valueOf(ActionConstant.user_id), content_info_id };
			db.delete(TABLE_READER_TRACK, whereClause, whereArgs);
		} catch (Exception e) {

		}
	}
	
	/**
	 * Builds one ReadBook per row of the current user, taking the phone and enterprise numbers
	 * from static fields rather than the row. An exception midway returns the books read so far,
	 * and no match gives an empty list.
	 */
	public ArrayList<ReadBook> getSystemSyncBooks()
	{
		Cursor cursor = null;
		ArrayList<ReadBook> readBooks = new ArrayList<ReadBook>();
		try {

			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			String whereClause = "user_id = ?";
			String[] whereArgs = { String.valueOf(ActionConstant.user_id) };
			cursor = db.query(TABLE_READER_TRACK, null, whereClause, whereArgs, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) 
				{
					ReadBook readBook = new ReadBook(
							cursor.getLong(cursor.getColumnIndex("server_id")),
							cursor.getString(cursor.getColumnIndex("content_info_id")),
							cursor.getInt(cursor.getColumnIndex("isOnline")),
							cursor.getString(cursor.getColumnIndex("content_info_name")),
							cursor.getInt(cursor.getColumnIndex("content_info_type")),
							cursor.getString(cursor.getColumnIndex("logo_url")),
							cursor.getLong(cursor.getColumnIndex("server_chapterid")),
							cursor.getString(cursor.getColumnIndex("chapter_name")),
							cursor.getLong(cursor.getColumnIndex("create_time")),
							ActionConstant.phone_number,DefaultConsts.enterprise_num,
							cursor.getInt(cursor.getColumnIndex("type")),
							cursor.getInt(cursor.getColumnIndex("syncStatus")),
							cursor.getLong(cursor.getColumnIndex("startTime")),
							cursor.getLong(cursor.getColumnIndex("endTime")),
							cursor.getInt(cursor.getColumnIndex("style_id")));
					
					readBooks.add(readBook);
				}
			}
		} catch (Exception e) {

		} finally {

			if (cursor != null) {
				cursor.close();
			}
		}
		
		return readBooks;
	}
	
}
