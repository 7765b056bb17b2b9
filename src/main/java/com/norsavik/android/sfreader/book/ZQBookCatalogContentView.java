/*
 * Shows a book's table of contents and opens the reader at a chosen entry. handleInitData, run on
 * event 14, comes first: it reads the ZQBookInfo from the Intent extras, sets the toolbar and book
 * title, and parses the book's toc.ncx on a worker thread. That thread fills mDirectoryList with
 * labels and mCatalogList with navigation points, then sends message 0x1013 so that
 * updateCatalogList runs on mH's thread, hides the progress bar and binds the adapter. A tapped
 * row's position picks the matching TOCItem, and its id and the book type decide how
 * BaseReaderActivity.openReader is called.
 */
package com.norsavik.android.sfreader.book;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.main.ZQBinder;
import com.norsavik.android.sfreader.main.ZQUtils;
import com.norsavik.android.sfreader.pool.ZQThreadDispatcher;
import com.quavivex.android.sfreader.ui.BaseReaderActivity;
import com.brarovan.httpsdk.bean.ZQBookInfo;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import logic.hzdracom.reader.bean.TOCItem;
import logic.util.FileUtil;
import logic.xml.parser.NCXHandler;

public class ZQBookCatalogContentView extends FrameLayout {
	
	Context mContext;
	ZQBookInfo mBookInfo;
	/**
	 * Row labels shown by the adapter; mCatalogList holds the matching entries, index for index,
	 * that a tap opens.
	 */
	ArrayList<String> mDirectoryList = new ArrayList<String>();
	ArrayList<TOCItem> mCatalogList = new ArrayList<TOCItem>();
	/**
	 * Bound to the thread that constructs the view, so updateCatalogList touches views there
	 * rather than on the parser thread.
	 */
	protected Handler mH = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			if (0x1013 == what) {
				updateCatalogList();
			}
		};
	};
	
	private ZQBookCatalogContentView(Context context) {
		super(context);
		mContext = context;
		buildLayoutTree(context);
	}
	
	public static ZQBookCatalogContentView newZQBookCatalogContentView(Context context) {
		return new ZQBookCatalogContentView(context);
	}

	private void buildLayoutTree(Context context) {
		View aLeaf = View.inflate(context, R.layout.zq_book_catalog_layout, null);
		addView(aLeaf, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, 
				FrameLayout.LayoutParams.MATCH_PARENT));
	}
	
	public void handleEvent(int nEvent, ZQBinder.BinderData aData) {
		if (14 == nEvent) {
			handleInitData(aData);
		}
	}

	protected void handleInitData(ZQBinder.BinderData aData) {
		Context context = mContext;
		Intent intent = (Intent) aData.getObject();

		// The Intent must carry a serialized ZQBookInfo under "zq_bookinfo"; later steps read its
		// name, bookId and type.
		mBookInfo = (ZQBookInfo) intent.getExtras().getSerializable("zq_bookinfo");

		ZQUtils.buildToolBar((AppCompatActivity) context, context.getString(R.string.btn_text_catalog));
		TextView bookName = (TextView) findViewById(R.id.zqBookCatalogBookName);
		bookName.setText(mBookInfo.name);
		ZQThreadDispatcher.dispatch(new Runnable() {
			@Override
			public void run() {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				// The path is built by plain concatenation, so the folder string from
				// FileUtil.OnlinePath has to end with a separator for "toc.ncx" to land inside it.
				String sdcardPath = FileUtil.OnlinePath(mContext, mBookInfo.bookId);
				String fileName = sdcardPath + "toc.ncx";
				try {
					SAXParser sp = spf.newSAXParser();
					File file = new File(fileName);
					FileInputStream fis = new FileInputStream(file);
					NCXHandler handler = new NCXHandler();
					try {
						sp.parse(fis, handler);
					} finally {
						fis.close();
					}
					// The lists are replaced only after a full parse; on any exception the earlier
					// lists, empty at first, stay in place.
					mDirectoryList = handler.getNavLabels();
					mCatalogList = handler.getNavPointList();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent on success and failure alike, so the spinner goes away either way; after a
				// failure the earlier lists are what gets shown.
				mH.sendEmptyMessage(0x1013);
			}
		});
	}

	protected void updateCatalogList() {
		View progressBar = findViewById(R.id.zqBookCatalogProgressBar);
		progressBar.setVisibility(View.GONE);
		ListView catalogList = (ListView) findViewById(R.id.zqBookCatalogListView);
		catalogList.setAdapter(new ZQBookCatalogListAdapter());
		catalogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				handleOpenCatalog(position);
			}
		});
		catalogList.setVisibility(View.VISIBLE);
	}

	protected void handleOpenCatalog(int position) {
		Context context = mContext;
		ZQBookInfo book = this.mBookInfo;
		// The row position indexes mCatalogList directly, so the label list and the
		// navigation-point list must have the same order and length.
		String chapterId = this.mCatalogList.get(position).getId();
		// reader mode depends on the book type
		if (book.type.equalsIgnoreCase("5")) {
			BaseReaderActivity.openReader(context, book.bookId, book.name, "2", chapterId, true, book);
		} else if (book.type.equalsIgnoreCase("3")) {
			BaseReaderActivity.openReader(context, book.bookId, book.name, "3", chapterId, true, book);
		} else if (book.type.equalsIgnoreCase("4")) {
			BaseReaderActivity.openReader(context, book.bookId, book.name, "6", chapterId, true, book);
		} else {
			// Type "5" maps to mode "2", "3" to "3" and "4" to "6"; any other type gets mode "1".
			BaseReaderActivity.openReader(context, book.bookId, book.name, "1", chapterId, true, book);
		}
	}
	

	protected class ZQBookCatalogListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDirectoryList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDirectoryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				convertView = View.inflate(mContext, R.layout.zq_book_catalog_list_item, null);
			}

			TextView tvText = (TextView) convertView.findViewById(R.id.zqBookCatalogListItemText);

			String catalog = (String) getItem(position);
            // NCX labels can carry line breaks, e.g. "  Chapter 1\r\n" becomes "Chapter 1"; inner
            // breaks are removed without inserting a space.
            catalog = catalog.trim().replace("\r", "").replace("\n", "");
            tvText.setText(catalog);
            return convertView;
		}
		
	}
	
}
