/*
 * Carries a shared book reference as a custom chat-message attachment, with eight string fields
 * each tied to one JSON key by the KEY_ constants. toJson writes the non-empty fields into a
 * JSONObject and hands it to CustomAttachParser.packData. The JSONObject constructor reads the
 * same keys back through load, which also builds the display sentence contentMsg from the book
 * name, the note and an excerpt. The setters and getters let callers fill an instance field by
 * field before calling toJson.
 */
package com.norsavik.android.sfreader.ui.nim.custom;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.norsavik.android.sfreader.nim.session.extension.CustomAttachParser;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * 自定义消息附件
 */
public class ZQCustomAttachment implements MsgAttachment {

  /**
   * Each KEY_ constant names the JSON field that both toJson and load use for the matching
   * property, so renaming one changes the format in both directions.
   */
  public static final String KEY_BOOK_ID = "book_id";
  public static final String KEY_BOOK_TYPE = "book_type";
  public static final String KEY_URL = "book_cover";
  public static final String KEY_NAME = "name";
  public static final String KEY_NOTE = "accessoryMsg";
  public static final String KEY_CONTENT_MSG = "contentMsg";
  public static final String KEY_CHAPTER_ID = "note_chapter_id";
  public static final String KEY_POSITION = "note_position";

  protected String bookId;
  protected String bookType;
  protected String bookCoverUrl;
  protected String name;
  protected String note;
  protected String contentMsg;
  protected String chapterID;
  protected String position;

  public ZQCustomAttachment() {
  }

  /**
   * Fills every field from the received JSON through load; contentMsg is rebuilt there, and the
   * sent contentMsg only supplies the excerpt.
   */
  public ZQCustomAttachment(JSONObject data) {
    load(data);
  }

  public String getBookId() {
    return bookId;
  }

  public void setBookId(String bookId) {
    this.bookId = bookId;
  }

  public String getBookType() {
    return bookType;
  }

  public void setBookType(String bookType) {
    this.bookType = bookType;
  }

  public String getChapterId() {
    return chapterID;
  }

  public void setChapterId(String chapterId) {
    this.chapterID = chapterId;
  }

  public String getPosition() {
    return position;
  }

  public void setPosition(String position) {
    this.position = position;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getBookCoverUrl() {
    return bookCoverUrl;
  }

  public void setBookCoverUrl(String bookCoverUrl) {
    this.bookCoverUrl = bookCoverUrl;
  }

  public String getNote() {
    return note;
  }

  public void setNote(String note) {
    this.note = note;
  }

  public String getContentMsg() {
    return contentMsg;
  }

  public void setContentMsg(String contentMsg) {
    this.contentMsg = contentMsg;
  }

  @Override
  public String toJson(boolean compressed) {
    // Null or empty fields are left out of the object, so a reader of this JSON gets null for them
    // from fastjson's getString.
    JSONObject data = new JSONObject();
    try {
      if (!TextUtils.isEmpty(bookId)) {
        data.put(KEY_BOOK_ID, bookId);
      }
      if (!TextUtils.isEmpty(bookType)) {
        data.put(KEY_BOOK_TYPE, bookType);
      }
      if (!TextUtils.isEmpty(bookCoverUrl)) {
        data.put(KEY_URL, bookCoverUrl);
      }
      if (!TextUtils.isEmpty(name)) {
        data.put(KEY_NAME, name);
      }
      if (!TextUtils.isEmpty(note)) {
        data.put(KEY_NOTE, note);
      }
      if (!TextUtils.isEmpty(contentMsg)) {
        data.put(KEY_CONTENT_MSG, contentMsg);
      }
      if (!TextUtils.isEmpty(chapterID)) {
        data.put(KEY_CHAPTER_ID, chapterID);
      }
      if (!TextUtils.isEmpty(position)) {
        data.put(KEY_POSITION, position);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // The built object is wrapped by CustomAttachParser.packData together with the fixed number 5,
    // and that packed string is the return value.
    return CustomAttachParser.packData(5, data);
  }

  private void load(JSONObject data) {
    // fastjson's getString returns null for an absent key, so a field missing from the message
    // stays null here.
    bookId = data.getString(KEY_BOOK_ID);
    bookType = data.getString(KEY_BOOK_TYPE);
    bookCoverUrl = data.getString(KEY_URL);
    name = data.getString(KEY_NAME);

    note = data.getString(KEY_NOTE);
    // With no note, contentMsg is only the fixed sentence around the book name: name X gives
    // 我学习了《X》，快去看看吧。
    if (note == null || note.isEmpty()) {
      contentMsg = "我学习了《" + name + "》，快去看看吧。";
    } else {
      // A note gets the fixed 我的想法： prefix, and the excerpt is cut to its first 20 characters: a
      // 30-character excerpt keeps characters 0 to 19, followed by ... inside the quote marks.
      note = "我的想法：" + note;
      String contentStr = data.getString(KEY_CONTENT_MSG);
      if (contentStr != null && contentStr.length() > 20) {
        contentStr = contentStr.substring(0, 20);
      }
      contentMsg = "我学习了《" + name + "》，文摘“" + contentStr + "...”，快去看看吧。";
    }
    // Chapter id and position are read last and play no part in contentMsg.
    chapterID = data.getString(KEY_CHAPTER_ID);
    position = data.getString(KEY_POSITION);
  }

}
