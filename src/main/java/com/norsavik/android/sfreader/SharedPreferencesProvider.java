/*
 * Gives other components access to one SharedPreferences file, "info_prefs", through one content
 * URI per value type: int, string, long and float. Callers pass the key as selection and, in
 * selectionArgs[0], the default value for query or the new value for update, both as text. Queries
 * return a DataCursor holding one value in a single FIELD_VALUE column. Insert, delete and getType
 * do nothing.
 */
package com.norsavik.android.sfreader;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.net.Uri;

/**
 * 暂且只能存简单数据，其他数据请自行扩展 <br>
 * 请对照{@link android.database.AbstractCursor}
 */
public class SharedPreferencesProvider extends ContentProvider {
	private static final String AUTHORITY = "com.norsavik.android.sfreader10000916.SharedPreferencesProvider";
	private static final String PREFS_MODULE_INFO = "info_prefs";

	public static final int CODE_INT = 0;
	public static final int CODE_STRING = 1;
	public static final int CODE_LONG = 2;
	public static final int CODE_FLOAT = 3;

	public static final String FIELD_VALUE = "FIELD_VALUE";

	/**
	 * Indexed by the CODE_ constants, so code n maps to PATH[n]; the constructor and getUri rely
	 * on this order.
	 */
	private static final String[] PATH = new String[] { "SharedPreferences_int", "SharedPreferences_string", "SharedPreferences_long", "SharedPreferences_float" };

	/**
	 * Per instance and filled in the constructor, before onCreate runs.
	 */
	private UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private SharedPreferences mPrefs;

	public SharedPreferencesProvider() {
		sURIMatcher.addURI(AUTHORITY, PATH[CODE_INT], CODE_INT);
		sURIMatcher.addURI(AUTHORITY, PATH[CODE_STRING], CODE_STRING);
		sURIMatcher.addURI(AUTHORITY, PATH[CODE_LONG], CODE_LONG);
		sURIMatcher.addURI(AUTHORITY, PATH[CODE_FLOAT], CODE_FLOAT);
	}

	@Override
	public boolean onCreate() {
		mPrefs = getContext().getSharedPreferences(PREFS_MODULE_INFO, Context.MODE_PRIVATE);
		return true;
	}

	public static Uri getUri(int code) {
		return Uri.parse(String.format("content://%s/%s", AUTHORITY, PATH[code]));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor result = null;
		SharedPreferences.Editor editor2;
		switch (sURIMatcher.match(uri)) {
		case CODE_INT:
			// The default comes from selectionArgs[0]; missing or non-numeric args throw.
			int prifl = Integer.parseInt(selectionArgs[0]);
			int value;
			try {
				value = mPrefs.getInt(selection, prifl);
			} catch (ClassCastException err) {
				err.printStackTrace();
				boolean flag = mPrefs.getBoolean(selection, prifl != 0?false:true);
				editor2 = mPrefs.edit();
				editor2.remove(selection);
				editor2.putInt(selection, flag?0:-1);
				editor2.commit();
				value = flag?0:-1;
			}
			// DataCursor widens the Integer to Long, so callers can read it with getLong or
			// getInt.
			result = new DataCursor(Integer.valueOf(value), DataCursor.TYPE_LONG);
			break;
		case CODE_STRING:
			// The stored string wins; otherwise selectionArgs[0] is the default, and if both are
			// null the result is null rather than an empty cursor.
			String defValue = mPrefs.getString(selection, null);
			if (defValue == null) {
				defValue = (selectionArgs != null && selectionArgs.length > 0) ? selectionArgs[0] : null;
			}
			if (defValue != null) {
				result = new DataCursor(defValue, DataCursor.TYPE_STRING);
			}
			break;
		case CODE_LONG:
			// The long and float cases need a parseable selectionArgs[0] even when the key exists.
			result = new DataCursor(Long.valueOf(mPrefs.getLong(selection, Long.parseLong(selectionArgs[0]))), DataCursor.TYPE_LONG);
			break;
		case CODE_FLOAT:
			// The Float is widened to Double and tagged TYPE_DOUBLE, so getFloat narrows it back.
			result = new DataCursor(Float.valueOf(mPrefs.getFloat(selection, Float.parseFloat(selectionArgs[0]))), DataCursor.TYPE_DOUBLE);
			break;
		// An unmatched URI yields a null cursor.
		default:
			break;
		}
		return result;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Returns 1 when the commit succeeds, otherwise 0, including for unmatched URIs.
		int result = 0;
		SharedPreferences.Editor editor;
		switch (sURIMatcher.match(uri)) {
		case CODE_INT:
			int value = Integer.parseInt(selectionArgs[0]);
			editor = mPrefs.edit();
			try {
				editor.putInt(selection, value);
				if (editor.commit()) {
					result = 1;
				}
			} catch (ClassCastException err) {
				err.printStackTrace();
				editor.remove(selection);
				editor.putInt(selection, value);
				if (editor.commit()) {
					result = 1;
				}
			}
			break;
		case CODE_STRING:
			editor = mPrefs.edit();
			// With no args null is stored, which SharedPreferences treats as removing the key.
			editor.putString(selection, (selectionArgs != null && selectionArgs.length > 0) ? selectionArgs[0] : null);
			if (editor.commit()) {
				result = 1;
			}
			break;
		case CODE_LONG:
			editor = mPrefs.edit();
			editor.putLong(selection, Long.parseLong(selectionArgs[0]));
			if (editor.commit()) {
				result = 1;
			}
			break;
		case CODE_FLOAT:
			editor = mPrefs.edit();
			editor.putFloat(selection, Float.parseFloat(selectionArgs[0]));
			if (editor.commit()) {
				result = 1;
			}
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Holds a single row with one column; the constructor normalizes numbers, so getLong and
	 * getDouble can cast directly, and a getter that does not match the stored type throws
	 * ClassCastException.
	 */
	public static class DataCursor extends AbstractCursor {
		/**
		 * mData为{@link Long}、{@link Double}或者{@link String}
		 */
		private Object mData;
		/**
		 * Chooses which window put method fillWindow uses and which class isNull expects.
		 */
		private int mType;

		public static final int TYPE_LONG = 0;
		public static final int TYPE_DOUBLE = 1;
		public static final int TYPE_STRING = 2;

		public DataCursor(Object data, int type) {
			mData = data;
			mType = type;
			// Integer and Short become Long and Float becomes Double; e.g. Integer 5 becomes 5L,
			// so getInt returns 5.
			if (data instanceof Integer) {
				mData = Long.valueOf(((Integer) data).longValue());
			} else if (data instanceof Short){
				mData = Long.valueOf(((Short) data).longValue());
			} else if (data instanceof Float) {
				mData = Double.valueOf(((Float) data).doubleValue());
			}
		}

		@Override
		public final short getShort(int column) {
			return (short) getLong(column);
		}

		@Override
		public final int getInt(int column) {
			return (int) getLong(column);
		}

		@Override
		public final float getFloat(int column) {
			return (float) getDouble(column);
		}

		@Override
		public int getCount() {
			// Null data gives an empty cursor; any other value gives one row.
			return mData == null ? 0 : 1;
		}

		@Override
		public String[] getColumnNames() {
			return new String[] { FIELD_VALUE };
		}

		@Override
		public String getString(int column) {
			return (String) mData;
		}

		@Override
		public long getLong(int column) {
			return (Long) mData;
		}

		@Override
		public double getDouble(int column) {
			return (Double) mData;
		}

		@Override
		public boolean isNull(int column) {
			// Also reports null when the stored object does not match mType, e.g. a String under
			// TYPE_LONG.
			return mData == null || (mType == TYPE_LONG && !(mData instanceof Long)) || (mType == TYPE_DOUBLE && !(mData instanceof Double))
					|| (mType == TYPE_STRING && !(mData instanceof String));
		}

		@SuppressWarnings("deprecation")
		@Override
		public void fillWindow(int position, CursorWindow window) {
			if (position < 0 || position > getCount()) {
				return;
			}
			// Holds a reference on the window for the copy; the finally block releases it.
			window.acquireReference();
			try {
				int oldpos = mPos;
				mPos = position - 1;
				window.clear();
				window.setStartPosition(position);
				int columnNum = getColumnCount();
				window.setNumColumns(columnNum);
				while (moveToNext() && window.allocRow()) {
					for (int i = 0; i < columnNum; i++) {
						switch (mType) {
						case TYPE_LONG:
							if (isNull(i) || !window.putLong(getLong(i), mPos, i)) {
								if (window.putNull(mPos, i)) {
									// continue moves on to the next column, because it applies to
									// the for loop around the switch.
									continue;
								} else {
									window.freeLastRow();
									break;
								}
							}
							break;
						case TYPE_DOUBLE:
							if (isNull(i) || !window.putDouble(getDouble(i), mPos, i)) {
								if (window.putNull(mPos, i)) {
									continue;
								} else {
									window.freeLastRow();
									break;
								}
							}
							break;
						case TYPE_STRING:
							if (isNull(i) || !window.putString(getString(i), mPos, i)) {
								if (window.putNull(mPos, i)) {
									continue;
								} else {
									window.freeLastRow();
									break;
								}
							}
							break;
						default:
							break;
						}
					}
				}
				mPos = oldpos;
			} catch (IllegalStateException e) {
			} finally {
				window.releaseReference();
			}
		}

	}
}
