/*
 * Stores and reads per-user book records through a content-provider table, covering shelf entries,
 * recommended books, synced reading progress and online bookmarks. Every query, insert, update and
 * delete goes to the single URI that the constructor sets. Server data enters through syncBooks,
 * which uses getBookById to pick between syncByAdd and syncByUpdate. getSyncBooks returns visible
 * type-2 and type-3 rows whose syncStatus is not 1. updateSyncStatus writes the server's answer
 * back, and the list methods and getBookList build the shelf views, newest create_time first.
 */
package logic.dao.external;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.brarovan.httpsdk.constant.ActionConstant;
import com.brarovan.httpsdk.util.Util;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import logic.bean.ReadBook;
import logic.bean.RecommendBook;
import logic.dao.base.Dao;
import logic.hzdracom.reader.bean.BookInfoBean;
import logic.hzdracom.reader.data.DefaultConsts;
import logic.hzdracom.reader.data.OnlineBookMark;
import logic.util.BroadcastUtil;

public class BookMarks_Dao extends Dao {
	
	/**
	 * Static but assigned in the constructor, so every instance shares it, and it stays null until
	 * the first BookMarks_Dao is built.
	 */
	public static Uri uri_bookmarks_list;
	
	/**
	 * Shared by the static bookmark factories to turn a millisecond timestamp into showTime text.
	 */
	public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	
	public BookMarks_Dao(Context context) {
		super(context);
		uri_bookmarks_list = Uri.parse("content://com.norsavik.android.sfreader10000916.PROVIDER_READER/surfingreader.bookmarks");
	}
	
	/**
	 * 获取最大的书签服务器ID
	 * @return
	 */
	public long getMaxServerId(long userId) {
		// The second argument fills the syncStatus placeholder, so rows with syncStatus 2 are left
		// out of the maximum, as are rows whose visible is not 0.
		String[] args = {String.valueOf(userId), String.valueOf(2)};
		// id keeps 0 when the cursor is null or reading it throws.
		long id = 0;
		String[] projection = { "MAX(server_id)"};
		String selection = "user_id = ? and visible =0 AND syncStatus <> + ?";
		Cursor cursor = query(uri_bookmarks_list, projection, selection, args, null);
		try {
			if (null != cursor) {
				// MAX yields a single row, so the first row holds the answer in column 0.
				cursor.moveToFirst();
					id = cursor.getLong(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CloseCursor(cursor);
		}

		return id;
	}

	/**
	 * 同步服务端书籍和本地数据库
	 * @param userId
	 * @param data
	 */
    public void syncBooks(long userId, List<ReadBook> data) {
        // A null or empty list does nothing. For each book, the local row's type decides what gets
        // written: local type 3 keeps status 3 with isOnline 0, and any other match gets status 2
        // with isOnline 1.
        if (data != null && !data.isEmpty()) {
            for (ReadBook readBook : data) {
                String bookId = String.valueOf(readBook.bookId);
                // A book only counts as known locally if a visible row has the same user and
                // content id.
                BookInfoBean temp = getBookById(bookId, userId);
                if (temp != null) {
                    // These defaults cover matched rows whose local type is neither 3 nor 5.
                    readBook.status = 2;
                    readBook.isOnline = 1;
                    
                    if (temp.getStatus() == 5) {
                        readBook.status = 2;
                        readBook.isOnline = 1;
					}else if (temp.getStatus() == 3) {
						// For example, a local row of type 3 sends status 3 and isOnline 0 to
						// syncByUpdate, which writes them to type and isOnline.
						readBook.status = 3;
						readBook.isOnline = 0;
					}else if (readBook.isOnline == 0 && temp.getStatus() == 2) {
						readBook.status = 2; 
						readBook.isOnline = 1;
					}
                    // syncByUpdate always writes syncStatus 1, so this row drops out of
                    // getSyncBooks until a later write sets another value.
                    syncByUpdate(userId, readBook);
                } else {
                    readBook.status = 2;
                    readBook.isOnline = 1;
                    // New server rows start with syncStatus 1, so getSyncBooks does not send them
                    // straight back.
                    readBook.syncStatus = 1;
                    syncByAdd(userId, readBook);
                }
            }
        }
    }
    
    /** 
     * 更新本地的音频数据
     * @param userId 用户ID
     * @param book 书籍信息
     * @param author 作者
     */
    public void updateAudio(long userId, ReadBook book, String author) {
        String bookId = String.valueOf(book.bookId);
        // An existing visible row only has its progress, status and sync fields overwritten, and
        // its name, cover and author stay as they are. A missing row is inserted whole, with the
        // author passed in by the caller.
        BookInfoBean temp = getBookById(bookId, userId);
        if (temp != null) {
            String whereCause = "visible = ? AND ";
            whereCause += "user_id = ? AND ";

            //内容id相同才更新
            whereCause += "content_info_id = ? ";

            String[] args = { "0", String.valueOf(userId),
                    String.valueOf(book.bookId) };

            ContentValues values = new ContentValues();
            values.put("type", book.status);
            values.put("create_time", book.createTime);
            // On the update path isOnline is always 1, whatever book.isOnline holds. The insert
            // path copies book.isOnline.
            values.put("isOnline", 1);         
            values.put("syncStatus", book.syncStatus);
            values.put("startTime", book.startTime);
            values.put("endTime", book.endTime);
            values.put("server_chapterid", book.chapterId);
            values.put("chapter_name", book.chapterName);

            update(uri_bookmarks_list, values, whereCause, args);
        } else {
            ContentValues values = new ContentValues();
            values.put("content_info_id", book.bookId);
            values.put("content_info_name", book.name);
            values.put("author", author);
            values.put("isOnline", book.isOnline);
            values.put("logo_url", book.logoUrl);
            values.put("content_info_type", book.bookType2);
            values.put("user_id", userId);
            values.put("create_time", book.createTime);
            values.put("type", book.status);
            values.put("syncStatus", book.syncStatus);
            values.put("server_chapterid", book.chapterId);
            values.put("chapter_name", book.chapterName);
            values.put("startTime", book.startTime);
            values.put("endTime", book.endTime);
            insert(uri_bookmarks_list, values);
        }
        // Broadcasts code 3 on both the update and the insert path.
        BroadcastUtil.booksDataChange(context,
                3, book.bookId);
    }
    
    /**
     * 新增推荐书籍
     * @param userId
     * @param data
     */
    public void addRecommendBook(long userId,List<RecommendBook> data) {
        // data must be non-null. Books that already have a visible row for this user are skipped,
        // so existing entries are never turned into type 5.
        for (RecommendBook book : data) {
            BookInfoBean target = getBookById(String.valueOf(book.bookId), userId);
            if (target == null) {
                ContentValues values = new ContentValues();
                values.put("content_info_id", book.bookId);
                values.put("content_info_name", book.name);
                values.put("author", book.author);
                values.put("server_id", book.id);
                values.put("isOnline", 1);
                values.put("logo_url", book.logoUrl);
                values.put("content_info_type", book.bookType2);
                values.put("user_id", userId);
                // Type 5 marks recommendations. getRecommendBooks and deleteRecommendBooks select
                // by it, and the shelf lists leave it out.
                values.put("type", 5);
                // Stored as decimal text of the current millisecond time.
                values.put("create_time", System.currentTimeMillis() + "");
                insert(uri_bookmarks_list, values);
            }
        }
    }
    
    /**
     * 插入新书签
     * 
     * @param userId 用户ID
     * @param book 书籍信息
     */
    public void syncByAdd(long userId,ReadBook book) {
        ContentValues values = new ContentValues();
        values.put("content_info_id", book.bookId);
        values.put("content_info_name", book.name);
        // Chapter name and author are only written when non-empty, so an empty value leaves the
        // column at its default.
        if (Util.isNotEmpty(book.chapterName)) {
            values.put("chapter_name", book.chapterName);
        }
        if (Util.isNotEmpty(book.author)) {
            values.put("author", book.author);
        }
        values.put("server_chapterid", book.chapterId);
        values.put("server_id", book.id);
        values.put("isOnline", book.isOnline);
        values.put("logo_url", book.logoUrl);
        values.put("content_info_type", book.bookType2);
        values.put("user_id", userId);
        values.put("create_time", book.createTime);
        values.put("type", book.status);
        // style_id 2 is the value that getShelfBookList and checkWhetherThisBookIsOnShelf look
        // for.
        values.put("style_id", 2);
        values.put("syncStatus", book.syncStatus);
        insert(uri_bookmarks_list, values);
    }

    /**
     * Overwrites the matched row with the server's state and always marks it syncStatus 1. A row
     * whose visible is not 0 is left alone.
     */
    public void syncByUpdate(long userId,ReadBook book) {
        String whereCause = "visible = ? AND ";
        whereCause += "user_id = ? AND ";

        //内容id相同才更新
        whereCause += "content_info_id = ? ";

        String[] args = { "0", String.valueOf(userId),
                String.valueOf(book.bookId) };

        ContentValues values = new ContentValues();
        values.put("type", book.status);
        values.put("create_time", String.valueOf(book.createTime));
        // A chapterId of 0 or less keeps the stored chapter. Cover and author likewise only
        // replace stored values when non-empty.
        if (book.chapterId>0) {
            values.put("server_chapterid", book.chapterId);
        }
        values.put("server_id", book.id);
        values.put("isOnline", book.isOnline);
        values.put("syncStatus", 1);
        values.put("style_id", 2);

        if (Util.isNotEmpty(book.logoUrl)) {
            values.put("logo_url", book.logoUrl);
        }
        if (Util.isNotEmpty(book.author)) {
            values.put("author", book.author);
        }

        update(uri_bookmarks_list, values, whereCause, args);
    }

    
    /**
     * Records local reading progress for a visible row and sets syncStatus 0. If the row's type is
     * 2 or 3, that makes it eligible for getSyncBooks.
     */
    public void updateLocalUserExperience(long userId, String bookId, long createTime, long startTime, long endTime, String chapterId, String chapterName) {
        String whereCause = "visible = ? AND ";
        whereCause += "user_id = ? AND ";

        //内容id相同才更新
        whereCause += "content_info_id = ? ";

        // bookId is used as given, unlike the other methods, which convert a numeric id with
        // String.valueOf.
        String[] args = { "0", String.valueOf(userId), bookId };

        ContentValues values = new ContentValues();
        values.put("create_time", createTime);
        values.put("server_chapterid", chapterId);
        values.put("startTime", startTime);
        values.put("endTime", endTime);
        if (Util.isNotEmpty(chapterName)) {
        	values.put("chapter_name", chapterName);
        }
        values.put("syncStatus", 0);
        // update returns the number of rows changed. When no visible row matched, nothing is
        // broadcast.
        int updateTotal = update(uri_bookmarks_list, values, whereCause, args);

        if (updateTotal > 0) {
            BroadcastUtil.booksDataChange(context, 3, bookId);
        }
    }

    /**
     * Marks a visible row with a new status and time, then resets syncStatus to 0 so getSyncBooks
     * picks it up.
     */
    public void update(long userId,ReadBook book) {
        String whereCause = "visible = ? AND ";
        whereCause += "user_id = ? AND ";

        //内容id相同才更新
        whereCause += "content_info_id = ? ";

        String[] args = { "0", String.valueOf(userId),
                String.valueOf(book.bookId) };

        ContentValues values = new ContentValues();
        values.put("type", book.status); 
        values.put("create_time", book.createTime );
        if (book.chapterId > 0) {
            values.put("server_chapterid", book.chapterId);
        }
        // For example, status 3 stores isOnline 0, and status 2 or 5 stores isOnline 1.
        values.put("isOnline", book.status == 3 ? 0 : 1 );
        values.put("syncStatus", 0);

        update(uri_bookmarks_list, values, whereCause, args);
    }
    
    /**
     * Returns null when no visible row matches. Otherwise it returns a bean that carries only the
     * first matching row's type, as status, and its content id.
     */
    public BookInfoBean getBookById(String bookId,long userId) {
        
        String whereCause = "visible = ? AND ";
        whereCause += "user_id = ? AND ";
        
        //内容ID相同才认为相同的书籍
        whereCause += "content_info_id = ? ";
        
        String[] args = {"0",String.valueOf(userId),bookId};
        
        Cursor cursor = query(uri_bookmarks_list, null, whereCause, args, null);
        BookInfoBean target = null;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            target = new BookInfoBean();
            target.setStatus(cursor.getInt(cursor.getColumnIndex("type")));
            target.setId(cursor.getString(cursor.getColumnIndex("content_info_id")));
        }
        
        CloseCursor(cursor);
        return target;
    }
    
    /**
     * 同步方法用 查询出需要同步的数据
     * @return
     */
    public List<ReadBook> getSyncBooks(long userId) {
        // Selects this user's visible rows of type 2 or 3 that are not marked syncStatus 1. The
        // list comes back null rather than empty when nothing matches, so callers must check for
        // null.
        String whereCause = "visible = ? AND syncStatus <> ? and user_id = ? and type in (?,?)";
        String[] args = {"0",String.valueOf(1),String.valueOf(userId),"2","3"};
        Cursor cursor = query(uri_bookmarks_list, null, whereCause, args, null);
        List<ReadBook> books = null;
        if (cursor != null && cursor.getCount() > 0) {
            books = new ArrayList<ReadBook>();
            while (cursor.moveToNext()) {
                // Builds each ReadBook from the row's columns plus the global
                // ActionConstant.phone_number and DefaultConsts.enterprise_num values.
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
                        ActionConstant.phone_number, 
                        DefaultConsts.enterprise_num, 
                        cursor.getInt(cursor.getColumnIndex("type")), 
                        cursor.getInt(cursor.getColumnIndex("syncStatus")), 
                        cursor.getLong(cursor.getColumnIndex("startTime")), 
                        cursor.getLong(cursor.getColumnIndex("endTime")),
                        cursor.getInt(cursor.getColumnIndex("style_id"))
                );
                books.add(readBook);
            }
        }
        
        CloseCursor(cursor);
        return books;
    }
    
    /**
     * Removes the user's visible rows for that content id outright. Hidden rows with the same id
     * stay.
     */
    public void deleteBook(long userId,String bookId) {
        String where = "visible = ? and content_info_id = ? and user_id = ?";
        String[] args = {"0",String.valueOf(bookId),String.valueOf(userId)};
        delete(uri_bookmarks_list, where, args);
    }
    
    public void updateSyncStatus(long userId,ReadBook readBook) {
        String where = "visible = ? and content_info_id = ? and user_id = ?";
        String[] args = {"0",String.valueOf(readBook.bookId),String.valueOf(userId)};
        ContentValues values = new ContentValues();
        // syncStatus is written as text. A value of 1 hides the row from getSyncBooks, and a value
        // of 2 hides it from both shelf lists.
        values.put("syncStatus", String.valueOf(readBook.syncStatus));
        update(uri_bookmarks_list, values, where, args);
        // Only syncStatus 2 broadcasts, and it uses code 1 rather than the code 3 used elsewhere.
        if(readBook.syncStatus == 2) {
        	BroadcastUtil.booksDataChange(context, 1, readBook.bookId);
        }
    }
    
    /**
     * These list methods use the global ActionConstant.user_id rather than a parameter, so they
     * follow whichever user is current at call time.
     */
    public  ArrayList<BookInfoBean> getRecommendBooks() {
        String selection = "visible = ? AND ";
        selection += "user_id = ? AND ";
        selection += "type = ? ";
        
        String[] args = { "0", String.valueOf(ActionConstant.user_id), "5" };
        return getBookList(selection, args);
    }
    
    /**
     * Deletes every visible type-5 row of the current user, whether it came from addRecommendBook
     * or elsewhere.
     */
    public void deleteRecommendBooks() {
        String whereCause = "visible = ? AND ";
        whereCause += "user_id = ? AND ";
        whereCause += "type = ? ";

        String[] args = { "0", String.valueOf(ActionConstant.user_id), "5" };

        delete(uri_bookmarks_list, whereCause, args);
    }
    
    /**
     * Same filter as getAllBookList, plus style_id 2. Recommendations (type 5) and rows with
     * syncStatus 2 are left out.
     */
    public ArrayList<BookInfoBean> getShelfBookList() {
        String selection = "visible = ? AND ";
        selection += "user_id = ? AND ";
        selection += "type <> ? AND ";
        selection += "syncStatus <> ? AND ";
        selection += "style_id = ? ";
        
        String[] args = {"0",String.valueOf(ActionConstant.user_id),"5", String.valueOf(2), "2" };
        return getBookList(selection, args);
    }
    
    /**
     * Keeps every style_id, so it returns at least as many rows as getShelfBookList.
     */
    public ArrayList<BookInfoBean> getAllBookList() {
        String selection = "visible = ? AND ";
        selection += "user_id = ? AND ";
        selection += "type <> ? AND ";
        selection += "syncStatus <> ? ";
        
        String[] args = {"0",String.valueOf(ActionConstant.user_id),"5", String.valueOf(2)};
        return getBookList(selection, args);
    }
    
    /**
     * 得到书籍列表
     * @param selection
     * @param args
     * @return
     */
    private ArrayList<BookInfoBean> getBookList(String selection,String[] args) {
        
        // Never returns null. A failed query or read yields an empty or partly filled list, and
        // the exception is only printed.
        Cursor cursor = null;
        ArrayList<BookInfoBean> bookInfoBeans = new ArrayList<BookInfoBean>();
        
        try {
            // create_time desc puts the most recently touched rows first.
            cursor = query(uri_bookmarks_list,null , selection, args, "create_time desc");
            if (cursor != null && cursor.getCount() > 0) {
                int INDEX_ID = cursor.getColumnIndex("content_info_id");
                int INDEX_NAME = cursor.getColumnIndex("content_info_name");
                int INDEX_CONTENT_TYPE = cursor.getColumnIndex("content_info_type");
                int INDEX_AUTHOR = cursor.getColumnIndex("author");
                int INDEX_TYPE = cursor.getColumnIndex("type");
                int INDEX_COVER = cursor.getColumnIndex("logo_url");
                int INDEX_LAST_TIME = cursor.getColumnIndex("create_time");

                while (cursor.moveToNext()) {
                    BookInfoBean bean = new BookInfoBean();
                    bean.setId(cursor.getString(INDEX_ID));
                    bean.setName(cursor.getString(INDEX_NAME));
                    bean.setAuthor(cursor.getString(INDEX_AUTHOR));
                    // The same content_info_type column is read twice, once as an int for type and
                    // once as text for contentType.
                    bean.setType(cursor.getInt(INDEX_CONTENT_TYPE));
                    bean.setContentType(cursor.getString(INDEX_CONTENT_TYPE));
                    bean.setLogoUrl(cursor.getString(INDEX_COVER));
                    bean.setLastTime(cursor.getLong(INDEX_LAST_TIME));
                    bean.setStatus(cursor.getInt(INDEX_TYPE));
                    bean.setServer_chapterid(cursor.getLong(cursor.getColumnIndex("server_chapterid")));
                    bookInfoBeans.add(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseCursor(cursor);
        }
        return bookInfoBeans;
    }

    /**
     * 检查内容是否在书架
     * @param bookId
     * @return
     */
    public boolean checkWhetherThisBookIsOnShelf(String bookId) {
        
        boolean result = false;
        Cursor cursor = null;
        
        try {
            // Matches any user and any visible value, so a hidden row or another user's row also
            // counts as on the shelf.
            String selection = "content_info_id = ? AND style_id = ?";
            cursor = query(uri_bookmarks_list, new String[] {"content_info_id"}, selection, 
                    new String[] {bookId, "2"}, null);
            
            if (cursor != null && cursor.getCount() > 0) {
                
                result = true;
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            
            CloseCursor(cursor);
        }
        
        return result;
    }
    
    /**
     * 添加一本加密书
     * @param bookmark
     * @return
     */
    public boolean addOneLockBookInfo_(BookInfoBean bookmark) {
        // Turns any exception thrown by addOneLockBookInfo into false. A book skipped as a
        // duplicate still returns true.
        boolean bRet = false;
        try {
            addOneLockBookInfo(bookmark);
            bRet = true;
        } catch (Exception e) {
            bRet = false;
        }

        return bRet;
    }
    
    public void addOneLockBookInfo(BookInfoBean bookmark) {
        // Duplicates are detected by book name for the current user, not by content id, and hidden
        // rows count too.
        if (!file_exist(bookmark.getName())) {           
            ContentValues values = null;
            values = new ContentValues();
            String Name = bookmark.getName();

            values.put("content_info_id", bookmark.getId());
            values.put("content_info_name", Name);
            values.put("type", bookmark.getType());
            values.put("author", bookmark.getAuthor());                    
            values.put("user_id", ActionConstant.user_id);
          
			values.put("style_id", 2);

            // Stores a negated timestamp. Under getBookList's create_time desc order, this row
            // sorts after rows with positive numeric times.
            values.put("create_time", -System.currentTimeMillis());

            insert(uri_bookmarks_list, values);
        }
    }
    
    /**
     * 查询同名书籍是否存在
     * @param name 书名
     * @return
     */
    private boolean file_exist(String name) {
        // Any failure, including a null cursor throwing on getCount, is reported as false, which
        // lets addOneLockBookInfo go ahead and insert.
        boolean bRet = false;
        String Path = name;
        String Sql = "content_info_name = ? AND user_id = ?";
        String[] args = { Path, String.valueOf(ActionConstant.user_id) };
        Cursor cursor = null;
        try {
            cursor = query(uri_bookmarks_list, new String[] { "path" },Sql, args, null);
            if (cursor.getCount() > 0) {
                bRet = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            bRet = false;
        } finally {
            CloseCursor(cursor);
        }
        return bRet;
    }
    
    /**
     * 删除所有的数据
     */
    public int deleteAllBooks() {
    	return delete(uri_bookmarks_list, null, null);
    }
    
    /** 
     * 根据ID删除图书信息
     */
    public int removeBookById(String id) {
    	
    	// The delete below takes only the where clause, so the row is removed outright for every
    	// user, whatever its visible value.
    	ContentValues values = new ContentValues();
    	
    	values.put("visible", "-1");
		String where = "content_info_id = ?";
		String[] selectionArgs = { id };
		
		return delete(uri_bookmarks_list, where, selectionArgs);
    }

    /**
     * Maps a bookmark onto table columns, storing position as word_index and tagging the row with
     * the global current user. chapterName and showTime are not stored.
     */
    private static ContentValues getBookmarkContentValues(OnlineBookMark bookmark) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("bookmark_id_server", bookmark.bookmarkID);
        contentValues.put("name", bookmark.bookmarkName);
        contentValues.put("type", bookmark.bookmarkType);
        
        // 书籍相关信息
        contentValues.put("content_info_id", bookmark.contentID);
        contentValues.put("content_info_name", bookmark.contentName);
        contentValues.put("content_info_type", bookmark.contentType);
        contentValues.put("author", bookmark.author);
        
        // 书签信息
        contentValues.put("chapter_id", bookmark.chapterID);
        contentValues.put("word_index", bookmark.position);
        
        // 用户ID
        contentValues.put("user_id", ActionConstant.user_id);
        contentValues.put("create_time", bookmark.addBookmarkTime);
        contentValues.put("logo_url", bookmark.logoUrl);
        contentValues.put("style_id", bookmark.styleId);
        
        return contentValues;
    }

    /**
     * 保存一个在线书签<br>
     *
     * @param bookmark 书签对象
     * @return 返回保存成功与否
     */
    public boolean saveOnlineBook(OnlineBookMark bookmark) {
        // Inserts without checking for an existing row. Callers can use hasOnlineBook first to
        // avoid a duplicate, since this method always returns true.
        ContentValues localContentValues = getBookmarkContentValues(bookmark);
        insert(uri_bookmarks_list, localContentValues);
        BroadcastUtil.booksDataChange(context, 3, bookmark.contentID);
        
        return true;
    }

    /**
     * Matches by content id alone, so rows of every user with that id get the new type and style,
     * and visible is set back to 0.
     */
    public boolean updateBookStatus(OnlineBookMark bookmark) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("type", bookmark.bookmarkType);
        contentValues.put("visible", "0");
        contentValues.put("style_id", bookmark.styleId);
        String where = "content_info_id = ?";
        String[] selectionArgs = {bookmark.contentID};

        update(uri_bookmarks_list, contentValues, where, selectionArgs);
        
        BroadcastUtil.booksDataChange(context, 3, bookmark.contentID);
        return true;
    }
    
    /**
     * Counts rows for the current user whatever their visible value. A query failure, including a
     * null cursor, falls through to false.
     */
    public boolean hasOnlineBook(OnlineBookMark bookmark){
    	    	
        Cursor cursor = null;
        try {
            String selection = "";
            selection += "content_info_id = ? AND ";
            selection += "user_id = ?";
            String[] selectionArgs = {bookmark.contentID, String.valueOf(ActionConstant.user_id)};
            cursor = query(uri_bookmarks_list, null, selection, selectionArgs, null);
            if (cursor.getCount() > 0) {
               return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseCursor(cursor);
        }
    	return false;
    }
    
    /**
     * 根据参数生成书签对象
     * @param bookmarkID 书签ID
     * @param bookmarkName 书签名称
     * @param addBookmarkTime 添加时间
     * @param contentID 内容ID
     * @param chapterID 章节ID
     * @param chapterName 章节名称
     * @param position 当前书签位置
     * @param contentType 内容类型
     * @param contentName 内容名称
     * @param author 作者
     * @param status 状态
     * @return
     */
    public static OnlineBookMark newBookmark(String bookmarkID,String bookmarkName,
    		String addBookmarkTime,String contentID,String chapterID,String chapterName,
    		int position, int bookmarkType, String contentType,String contentName,
    		String author, int status, String logoUrl) {
        
        OnlineBookMark localBookmark = new OnlineBookMark();
        localBookmark.bookmarkID = bookmarkID;
        localBookmark.bookmarkName = bookmarkName;
        localBookmark.addBookmarkTime = addBookmarkTime;
        localBookmark.contentID = contentID;        
        localBookmark.chapterID = chapterID;
        localBookmark.chapterName = chapterName;
        localBookmark.position = position;
        localBookmark.bookmarkType = bookmarkType;
        localBookmark.contentType = contentType;
        localBookmark.contentName = contentName;
        localBookmark.author = author;
        localBookmark.logoUrl = logoUrl;
        
        try {
            // addBookmarkTime must be a decimal millisecond count. For example, "0" formats as the
            // epoch in the default time zone, and non-numeric text leaves showTime unset.
            long time = Long.valueOf(localBookmark.addBookmarkTime);
            localBookmark.showTime = sdf.format(new Date(time));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        
        return localBookmark;
    }
    
    /**
     * 生成本地系统书签
     * @param contentID
     * @param chapterID
     * @param chapterName
     * @param position
     * @param contentType
     * @param contentName
     * @param author
     * @return
     */
    public static OnlineBookMark newLocalSystemBookmark(String contentID,
    		String chapterID, String chapterName, int position,
    		String contentType, String contentName, String author, String logoUrl) {
        
        // System bookmarks use bookmark id "-1" and the current time. The local variant fixes
        // bookmarkType to 2.
        return newBookmark("-1", "system bookmark", String.valueOf(System.currentTimeMillis()), 
        		contentID, chapterID, chapterName, position, 2, contentType, contentName, author, 2, logoUrl);
    }

    /**
     * 生成网络系统书签
     * @param contentID 书籍ID
     * @param bookmarkType
     * @param contentType
     * @param contentName 书籍名称
     * @param author
     * @return
     */
    public static OnlineBookMark NewNetSystemBookmark(String contentID, int bookmarkType,
            String contentType, String contentName, String author, String logoUrl) {
        // The network variant has no chapter, position 0, and a bookmarkType chosen by the caller.
        return newBookmark("-1", "system bookmark", String.valueOf(System.currentTimeMillis()), 
        		contentID, "", "", 0, bookmarkType, contentType, contentName, author, 1, logoUrl);
    }
	
}
