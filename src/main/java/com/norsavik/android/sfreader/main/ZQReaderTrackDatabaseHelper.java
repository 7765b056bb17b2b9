/*
 * Opens the SQLite database file zq_reader_track_db at schema version 1. On first open it creates
 * one table of the same name holding bookmark, book, chapter, user, sync and timing columns. The
 * table is created inside a transaction, and a failure is logged and rolled back.
 */
package com.norsavik.android.sfreader.main;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ZQReaderTrackDatabaseHelper extends SQLiteOpenHelper
{

	private static final String DB_NAME = "zq_reader_track_db";

	public ZQReaderTrackDatabaseHelper(Context context)
	{
		super(context, DB_NAME, null , 1);
	}

	/**
	 * Lets callers choose the file name, factory and version, though onCreate still names the
	 * table after DB_NAME.
	 */
	public ZQReaderTrackDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version)
	{
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		try
		{			
        	StringBuilder builder=new StringBuilder();
        	
        	// IF NOT EXISTS keeps the statement harmless if the table is already present.
        	builder.append("CREATE TABLE IF NOT EXISTS "+DB_NAME+"(");
        	
        	builder.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
        	builder.append("bookmark_id INTEGER,");
        	builder.append("name VARCHAR(50),");
        	builder.append("type INTEGER,");
        	builder.append("path TEXT,");
        	builder.append("content_info_id VARCHAR(50),");
        	builder.append("content_info_name VARCHAR(50),");
        	builder.append("content_info_type VARCHAR(50),");
        	builder.append("author VARCHAR(50),");
        	builder.append("chapter_id INTEGER,");
        	builder.append("chapter_name VARCHAR(50),");
        	builder.append("bookmark_id_server VARCHAR(50),");
        	builder.append("user_id VARCHAR(50),");
        	builder.append("create_time VARCHAR(50),");
        	builder.append("status INTEGER,");
        	builder.append("logo_url VARCHAR(50),");
        	builder.append("end_paragraph INTEGER,");
        	builder.append("visible INTEGER DEFAULT 0,");
        	builder.append("style_id INTEGER DEFAULT 0,");
        	builder.append("isOnline INTEGER DEFAULT 1,");
        	builder.append("syncStatus INTEGER DEFAULT 0,");
        	builder.append("server_id BIGINT DEFAULT 0,");
        	builder.append("server_chapterid BIGINT DEFAULT 0,");	
        	builder.append("startTime BIGINT DEFAULT 0,");	
        	// The last column has no trailing comma because the closing parenthesis follows.
        	builder.append("endTime BIGINT DEFAULT 0");	
        	
        	builder.append(");");
        	
        	db.beginTransaction();
        	db.execSQL(builder.toString());
        	db.setTransactionSuccessful();
        	
		} 
		catch (Exception e) {
			Log.e("Error creating tables", e.getMessage());
		} finally {
			// Runs on both paths. Without setTransactionSuccessful, as after an exception, the
			// transaction is rolled back.
			db.endTransaction();
		}
	}

	/**
	 * Empty, so a higher version number leaves an existing table unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

}
