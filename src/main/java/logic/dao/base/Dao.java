/*
 * Thin base for data-access classes that wrap a Context's ContentResolver for the reader's content
 * provider. It defines one content URI string per table, all built from a shared authority prefix,
 * and forwards insert, query, update, delete and batch calls straight to the resolver. Subclasses
 * build ContentProviderOperation lists with getBuilder and submit them through applyBatch, which
 * targets the same authority as the table URIs.
 */
package logic.dao.base;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import java.util.ArrayList;

public class Dao {

    /** uri前缀 */
    private static final String content = "content://com.norsavik.android.sfreader10000916.PROVIDER_READER/surfingreader.";
    /** 阅读记录表 */
    public static final String downloads_table = content + "downloads";
    /** 书架表 */
    public static final String bookMarks_table = content + "bookmarks";
    /** 离线下载列表表 */
    public static final String downLoadBooks_table = content + "downdload_book";

    public static final String dlList_table = content + "downdload_list";
    /** 消息表 */
    public static final String message_table = content + "message";

    public static final String readtime_table = content + "readtime";

    /** 保存drmticketdata **/
    public final static String drm_table = content + "drm_data";

    public static final String soundread_table = content + "soundread";

    public static final String music_break_resume_table = content + "music_break_resume";

    /** 精华点 */
    public static final String view_point_table = content + "viewpoint";

    /** 用户信息表 */
    public static final String user_table = content + "user";

    /** 组装 ContentProviderOperation的枚构类型 */
    public enum OpeartionType {
        INSERT, UPDATE, DELETE
    };

    /**
     * The resolver is taken once in the constructor and reused for every call.
     */
    protected Context context;
    protected ContentResolver contentResolver;

    public Dao(Context context) {
        this.context = context;
        this.contentResolver = context.getContentResolver();
    }

    public Uri insert(Uri uri, ContentValues values) {
        return contentResolver.insert(uri, values);
    }

    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return contentResolver.query(uri, projection, selection, selectionArgs,
                sortOrder);
    }

    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return contentResolver.update(uri, values, selection, selectionArgs);
    }

    public int delete(Uri uri, String where, String[] selectionArgs) {
        return contentResolver.delete(uri, where, selectionArgs);
    }

    /**
     * @param ops
     * @return 返回值大小和传入的ops操作匹配,可以得到该操作执行完成后的uri返回 uri的字段名为_id
     * @throws RemoteException
     * @throws OperationApplicationException
     */
    public ContentProviderResult[] applyBatch(
            ArrayList<ContentProviderOperation> ops) throws RemoteException,
            OperationApplicationException {
        // Operations run in list order and the result array lines up with ops by index; a failing
        // operation raises OperationApplicationException to the caller.
        return contentResolver.applyBatch(
                "com.norsavik.android.sfreader10000916.PROVIDER_READER", ops);
    }

    /**
     * 构建ContentProviderOperation.Builder
     * 
     * @param uri
     * @param type
     *            OpeartionType enum操作类型
     * @return ContentProviderOperation.Builder 不会为null
     */

    public ContentProviderOperation.Builder getBuilder(Uri uri,
            OpeartionType type) {
        ContentProviderOperation.Builder builder = null;
        // All three enum values are handled, so the builder is non-null for any non-null type; a
        // null type throws NullPointerException at the switch.
        switch (type) {
        case INSERT:
            builder = ContentProviderOperation.newInsert(uri);
            break;
        case UPDATE:
            builder = ContentProviderOperation.newUpdate(uri);
            break;
        case DELETE:
            builder = ContentProviderOperation.newDelete(uri);
            break;
        }
        return builder;
    }

    /**
     * Only prints the stack trace; the error is not rethrown.
     */
    public void Exception(Throwable tx) {
        tx.printStackTrace();
    }

    public void CloseCursor(Cursor cursor) {
        // The null check lets callers close a cursor from a query that returned null.
        if (cursor != null) {
            cursor.close();
        }
    }

}
