/*
 * Declares the audiobook resume table: a saved playback position for a user, book and chapter,
 * keyed by an autoincrement _ID.
 */
package logic.table;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * 有声书断点续听表，见 Music_Break_Resume_Dao（resume_pos 是第 4 列）。
 */
public class Music_Break_Resume_Table extends BaseTable {
    public static final String table = "music_break_resume";
    private static final String[] path = {"surfingreader.music_break_resume"};

    @Override
    protected String[] configPath() {
        return path;
    }

    @Override
    protected String configTableName() {
        return table;
    }

    @Override
    public boolean createTable(SQLiteDatabase db, Context context) {
        // Columns come in the order _ID, user_id, book_id, chapter_id, resume_pos, so a cursor
        // over all columns finds resume_pos at index 4, and reordering these lines would move it.
        // Nothing makes user, book and chapter unique together, so one chapter can have several
        // rows.
        return execCreate(db, "CREATE TABLE IF NOT EXISTS " + table + "("
                + MusicBreakResumeColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + MusicBreakResumeColumns.USER_ID + " TEXT,"
                + MusicBreakResumeColumns.BOOK_ID + " TEXT,"
                + MusicBreakResumeColumns.CHAPTER_ID + " TEXT,"
                + MusicBreakResumeColumns.RESUME_POS + " INTEGER);");
    }

    /**
     * Column names used by createTable; _ID comes from BaseColumns.
     */
    public final class MusicBreakResumeColumns implements BaseColumns {
        public static final String USER_ID = "user_id"; //用户
        public static final String BOOK_ID = "book_id"; //书ID
        public static final String CHAPTER_ID = "chapter_id"; //章节ID
        public static final String RESUME_POS = "resume_pos"; //续听位置
    }
}
