/*
 * Opens the reader_bookmark.db SQLite file. When the file is first created, it builds the bookmark
 * table (using BookmarkProvider's schema) and the book_digests table. Every helper built from this
 * class opens that same file.
 */
package com.quavivex.android.sfreader.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norsavik.android.sfreader.BookmarkProvider;

/**
 * 阅读器本地库：书签表（BookmarkProvider 的表结构）和书摘表
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "reader_bookmark.db";

	private static final int DB_VERSION = 1;

	public static final String TABLE_DIGESTS = "book_digests";

	private static final String CREATE_TABLE_DIGESTS = "create table " + TABLE_DIGESTS
			+ " (_id integer primary key autoincrement, user_id VARCHAR(50), content_id VARCHAR(50), chapter_id VARCHAR(50), "
			+ "chapter_name VARCHAR(100), start_pos INTEGER, end_pos INTEGER, content TEXT, msg TEXT, bg_color INTEGER, "
			+ "date INTEGER, note_id VARCHAR(50), note_detail_id VARCHAR(50));";

	public DBHelper(Context context) {
		// Uses the application context so that a long-lived helper holds on to no Activity.
		super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(BookmarkProvider.CREATE_TABLE_BOOKMARK);
		// onCreate runs only when the database file is first created; databases that already exist
		// keep their tables as they are.
		db.execSQL(CREATE_TABLE_DIGESTS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
