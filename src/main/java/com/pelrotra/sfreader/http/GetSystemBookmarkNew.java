/*
 * Builds a paged request for a user's system bookmarks and parses the XML reply into ContentInfo
 * records. fillInParams and fillInHeaders supply start/count and the action and user headers. The
 * parse callbacks then work together: each ContentInfo start opens a fresh record, character data
 * fills its fields by the current tag, and each ContentInfo end checks the record and appends it
 * to mResponse.list. mCurrentContent and mBigLogo carry state between these callbacks. A
 * ContentInfo can then be turned into a Bookmark or into the older data ContentInfo.
 */
package com.pelrotra.sfreader.http;

import android.text.TextUtils;

import com.quavivex.android.sfreader.data.Bookmark;
import com.quavivex.android.sfreader.util.ChangeLanguageUtil;
import com.pelrotra.sfreader.http.common.BasicInfo;
import com.pelrotra.sfreader.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;

public abstract class GetSystemBookmarkNew extends BasicInfo{
    /**
     * These are the placeholder ids for a missing bookmark or chapter, and validateFields restores
     * them after they have been emptied.
     */
    public static final String DEFAULT_CHAPTER_ID = "-1";
    public static final String INVALID_BOOKMARK_ID = "-1";
    private static final String TAG_CONTENT_INFO="ContentInfo";
    private static final String TAG_CONTENT_ID="contentID";
    private static final String TAG_BOOKMARK_ID="bookmarkID";
    private static final String TAG_CHAPTER_ID="chapterID";
    private static final String TAG_CONTENT_TYPE="contentType";
    private static final String TAG_POSITION="position";
    private static final String TAG_ADD_BOOKMARK_TIME="addBookmarkTime";
    private static final String TAG_BIG_LOGO="bigLogo";
    private static final String TAG_CONTENT_NAME="contentName";
    private static final String TAG_CHAPTER_NAME="chapterName";
    private static final String TAG_AUTHOR_NAME="authorName";
    private static final String TAG_CURRENT_READ_CHAPTER="whichap";
    private static final String TAG_UPDATE_TIME="updateTime";
    private static final String TAG_SMALL_LOGO="smallLogo";
    private static final String TAG_SERIES_ID = "seriesId";
    private static final String TAG_SERIES_NAME = "seriesName";


    private static final String START = "start";
    private static final String COUNT = "count";
    /**
     * These are sent unchanged as the start and count parameters, with no range check here.
     */
    private int mStart, mCount;
    public String mUserId;
    /**
     * onEndElement fills this and nothing here clears it, so parsing a second reply into the same
     * instance appends to the list.
     */
    public GetSystemBookmarkNewRsp mResponse = new GetSystemBookmarkNewRsp();

    public GetSystemBookmarkNew(int startPage, int pageLength, String userId) {
        mStart = startPage;
        mCount = pageLength;
        mUserId = userId;
    }

    @Override
    public void fillInParams(HashMap<String, String> params) {
        params.put(START, String.valueOf(mStart));
        params.put(COUNT, String.valueOf(mCount));
    }

    @Override
    public void fillInHeaders(HashMap<String, String> headers) {
        headers.put("Action", "getSystemBookmarkNew");
        // mUserId is also copied into every record that is accepted at the end of its ContentInfo
        // element.
        headers.put("user-id", mUserId);
    }

    @Override
    protected void onCharacters(char[] ch, int start, int length) throws NumberFormatException {
        super.onCharacters(ch, start, length);

        // Text is taken only while a record is open, keyed by the inherited mCurrentTag. Only the
        // two logo fields join repeated character chunks, and every other field keeps the last
        // chunk it receives.
        if (mCurrentContent != null) {
            String value = String.copyValueOf(ch, start, length);

            if (TAG_ADD_BOOKMARK_TIME.equalsIgnoreCase(mCurrentTag)) {
                mCurrentContent.addBookmarkTime = value;
                // A blank add time is replaced with the current formatted date.
                if (TextUtils.isEmpty(mCurrentContent.addBookmarkTime)) {
                    mCurrentContent.addBookmarkTime = Utils.getNowFormattedDateString();
                }
            } else if (TAG_AUTHOR_NAME.equalsIgnoreCase(mCurrentTag)) {
                mCurrentContent.authorName = value;
            } else if (TAG_BIG_LOGO.equalsIgnoreCase(mCurrentTag)) {
                // The big logo is held outside the record and is used only as a fallback for
                // logoUrl when the record ends.
                if (!TextUtils.isEmpty(mBigLogo)) {
                    mBigLogo += value;
                } else {
                    mBigLogo = value;
                }
            } else if (TAG_BOOKMARK_ID.equalsIgnoreCase(mCurrentTag)) {
                mCurrentContent.bookmarkID = value;
            } else if (TAG_CHAPTER_ID.equalsIgnoreCase(mCurrentTag)) {
                mCurrentContent.chapterID = value;
            } else if (TAG_CHAPTER_NAME.equalsIgnoreCase(mCurrentTag)) {
                mCurrentContent.chapterName = value;
            } else if (TAG_CONTENT_ID.equalsIgnoreCase(mCurrentTag)) {
                mCurrentContent.contentID = value;
            } else if (TAG_CONTENT_NAME.equalsIgnoreCase(mCurrentTag)) {
                mCurrentContent.contentName = value;
            } else if (TAG_CONTENT_TYPE.equalsIgnoreCase(mCurrentTag)) {
                mCurrentContent.contentType = value;
            } else if (TAG_POSITION.equalsIgnoreCase(mCurrentTag)) {
                mCurrentContent.position = getIntIgnoreException(value);
            } else if (TAG_SMALL_LOGO.equalsIgnoreCase(mCurrentTag)) {
                if (!TextUtils.isEmpty(mCurrentContent.logoUrl)) {
                    mCurrentContent.logoUrl += value;
                } else {
                    mCurrentContent.logoUrl = value;
                }
            } else if (TAG_CURRENT_READ_CHAPTER.equalsIgnoreCase(mCurrentTag)) {
                // server sends a zero-based chapter index
                try {
                    // Converts the index to one-based, so "0" becomes "1" and "4" becomes "5".
                    // Negative or non-numeric text, including padded text that Integer.valueOf
                    // rejects, gives "-1".
                    int currentChapterNum = Integer.valueOf(value);
                    if (currentChapterNum < 0) {
                        mCurrentContent.currentChapter = "-1";
                    } else {
                        mCurrentContent.currentChapter = String.valueOf(currentChapterNum + 1);
                    }
                } catch (NumberFormatException e) {
                    mCurrentContent.currentChapter = "-1";
                }
            } else if (TAG_UPDATE_TIME.equalsIgnoreCase(mCurrentTag)) {
                mCurrentContent.updateTime = value;
            } else if (TAG_SERIES_ID.equalsIgnoreCase(mCurrentTag)) {
                mCurrentContent.seriesId = value;
                // The literal text null, in any case, counts as no series.
                if ("null".equalsIgnoreCase(mCurrentContent.seriesId)) {
                    mCurrentContent.seriesId = null;
                }
            } else if (TAG_SERIES_NAME.equalsIgnoreCase(mCurrentTag)) {
                mCurrentContent.seriesName = value;
            }
        }
    }

    private String mBigLogo;
    private ContentInfo mCurrentContent;
    @Override
    protected void onStartElement(String uri, String localName, String name,
            Attributes attributes) throws NumberFormatException {
        super.onStartElement(uri, localName, name, attributes);

        // Each ContentInfo start replaces the record and clears the big logo, so values do not
        // carry from one record to the next.
        if (TAG_CONTENT_INFO.equalsIgnoreCase(mCurrentTag)) {
            mCurrentContent = new ContentInfo();
            mBigLogo = null;
        }
    }

    @Override
    protected void onEndElement(String uri, String localName, String name)
            throws NumberFormatException {
        super.onEndElement(uri, localName, name);

        // This checks localName, not mCurrentTag. Records that fail isValid are dropped silently.
        // The small logo takes precedence, and the big logo fills logoUrl only when no small logo
        // arrived.
        if (TAG_CONTENT_INFO.equalsIgnoreCase(localName) && mCurrentContent != null && mCurrentContent.isValid()) {
            mCurrentContent.userId = mUserId;
            if (TextUtils.isEmpty(mCurrentContent.logoUrl)) {
                mCurrentContent.logoUrl = mBigLogo;
            }
            mResponse.list.add(mCurrentContent);
        }
    }

    public static class GetSystemBookmarkNewRsp {
        /**
         * Entries are kept in document order, one per accepted ContentInfo element.
         */
        public List<ContentInfo> list = new ArrayList<ContentInfo>();
    }

    public static class ContentInfo {
        public String contentID;
        public String bookmarkID = INVALID_BOOKMARK_ID;
        public String chapterID = DEFAULT_CHAPTER_ID;
        public int position;
        public String addBookmarkTime;
        public String contentType;
        public String contentName;
        public String logoUrl;
        public String chapterName;
        public String authorName;
        public String currentChapter = "-1";
        public String updateTime;
        public String userId;
		public String seriesId;
		public String seriesName;

		// 以下是非相关消息的字段，不作为判断相等的依据
		public int bookType;
		public int bookStatus;
		public long lastTime;

        /**
         * All four fields must be non-empty. bookmarkID and chapterID start at -1, so a record
         * passes once contentID and contentType have been parsed, unless an empty value overwrote
         * an id.
         */
        public boolean isValid() {
            return !TextUtils.isEmpty(bookmarkID) && !TextUtils.isEmpty(chapterID)
                    && !TextUtils.isEmpty(contentID) && !TextUtils.isEmpty(contentType);
        }

        @Override
        public boolean equals(Object o) {
            // Identical references match first. Otherwise two records match when contentID,
            // bookmarkID, chapterID, contentType, userId and position agree, and names, logos and
            // times are ignored.
            boolean equal = super.equals(o);
            if (!equal) {
                if (o instanceof ContentInfo) {
                    ContentInfo o1 = (ContentInfo) o;
                    equal = TextUtils.equals(contentID, o1.contentID)
                            && TextUtils.equals(bookmarkID, o1.bookmarkID)
                            && TextUtils.equals(chapterID, o1.chapterID)
                            && TextUtils.equals(contentType, o1.contentType)
                            && TextUtils.equals(userId, o1.userId)
                            && position == o1.position;
                }
            }

            return equal;
        }

        /**
         * Copies every field, including bookType, bookStatus and lastTime. String references are
         * shared.
         */
        public void assignWith(ContentInfo o) {
            contentID = o.contentID;
            bookmarkID = o.bookmarkID;
            chapterID = o.chapterID;
            contentType = o.contentType;
            userId = o.userId;
            position = o.position;
            addBookmarkTime = o.addBookmarkTime;
            contentName = o.contentName;
            logoUrl = o.logoUrl;
            chapterName = o.chapterName;
            authorName = o.authorName;
            currentChapter = o.currentChapter;
            updateTime = o.updateTime;
            seriesId = o.seriesId;
            seriesName = o.seriesName;

            bookType = o.bookType;
            bookStatus = o.bookStatus;
            lastTime = o.lastTime;
        }

        @Override
        public ContentInfo clone() {
            ContentInfo ret = new ContentInfo();
            ret.assignWith(this);
            return ret;
        }

        /**
         * Copies the bookmark fields and sets fixed values: bookmarkType 2, operationType "2",
         * status 1, a null name and a showTime of now. currentChapter, updateTime, userId and the
         * three extra fields are not carried over.
         */
        public Bookmark createBookmark() {
            Bookmark bookmark = new Bookmark();

            bookmark.addBookmarkTime = addBookmarkTime;
            bookmark.author = authorName;
            bookmark.bookmarkID = bookmarkID;
            bookmark.bookmarkName = null;
            bookmark.bookmarkType = 2;
            bookmark.chapterID = chapterID;
            bookmark.chapterName = chapterName;
            bookmark.contentID = contentID;
            bookmark.contentName = contentName;
            bookmark.contentType = contentType;
            bookmark.logoUrl = logoUrl;
            bookmark.operationType = "2";
            bookmark.position = position;
            bookmark.showTime = Utils.getNowFormattedDateString();
            bookmark.status = 1;
            bookmark.seriesId = seriesId;
            bookmark.seriesName = seriesName;

            return bookmark;
        }

        public com.quavivex.android.sfreader.data.ContentInfo createOldContentInfo() {
            com.quavivex.android.sfreader.data.ContentInfo contentInfo = new com.quavivex.android.sfreader.data.ContentInfo();

            // Only the two display names pass through changeLocalString. Ids, position and logo
            // are copied as they are, and seriesId and seriesName map to serialID and serialName.
            contentInfo.authorName = ChangeLanguageUtil.changeLocalString(authorName);
            contentInfo.contentName = ChangeLanguageUtil.changeLocalString(contentName);
            contentInfo.contentID = contentID;
            contentInfo.bookmarkID = bookmarkID;
            contentInfo.contentType = contentType;
            contentInfo.chapterID = chapterID;
            contentInfo.position = position;
            contentInfo.logoUrl = logoUrl;
            contentInfo.serialID = seriesId;
            contentInfo.serialName = seriesName;

            contentInfo.type = "VALUE_DOWNLOAD_TYPE_BOOK";
            return contentInfo;
        }

        /**
         * Gives an empty chapterID or bookmarkID the same -1 default as the field initialisers,
         * and stamps an empty addBookmarkTime with the current date. Non-empty values are left
         * unchanged.
         */
        public void validateFields() {
        	if (TextUtils.isEmpty(chapterID)) {
        		chapterID = DEFAULT_CHAPTER_ID;
        	}

        	if (TextUtils.isEmpty(bookmarkID)) {
        		bookmarkID = INVALID_BOOKMARK_ID;
        	}

        	if (TextUtils.isEmpty(addBookmarkTime)) {
        		addBookmarkTime = Utils.getNowFormattedDateString();
        	}
        }

        public boolean isNew() {
            boolean ret = false;
            // A record without updateTime is never new. Otherwise both Utils.compareDate checks
            // must pass: one compares now with updateTime using 72, and the other compares
            // addBookmarkTime with updateTime using 0.
            if (!TextUtils.isEmpty(updateTime)) {
                boolean inDate = Utils.compareDate(Utils.getNowFormattedDateString(), updateTime, 72);
                boolean notRead = Utils.compareDate(addBookmarkTime, updateTime, 0);
                if (inDate && notRead) {
                    ret = true;
                }
            }

            return ret;
        }
    }

}
