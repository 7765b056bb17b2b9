/*
 * Wraps a CellLayout so that shelf items become cells. It fills the layout from a list of
 * ShelfManager.ShelfItemInfo, remembers the current folder id, and carries out inserts, removals,
 * swaps and replacements by calling CellLayout. A removal first swaps the target cell to the last
 * index and then drops the last cell, and moving an item into a folder builds on that removal.
 * getView inflates an item view when none is passed in and tags it with the cell's tag.
 */
package com.norsavik.android.sfreader.ui.shelf;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.norsavik.android.sfreader.R;
import com.pelrotra.sfreader.shelf.ShelfManager;

import java.util.List;

public class BookCellAdapter {

    private static final boolean SHOW_LOG = false;
    private static final String TAG = "BookCellAdapter";

    private Context mContext;
    private CellLayout mCellLayout;
    private LayoutInflater mInflater;

    private String mFolderId;

    public BookCellAdapter(CellLayout cellLayout) {
        mContext = cellLayout.getContext();
        mCellLayout = cellLayout;
        mInflater = LayoutInflater.from(mContext);
    }

    public void addCell(int pos, Object tag) {
        addCellInternal(pos, tag);
        mCellLayout.requestLayout();
    }

    /**
     * Any position outside 0..count-1, including the -1 that initShelf passes, appends at the end;
     * with 5 cells, pos 7 or -1 becomes 5.
     */
    public void addCellInternal(int pos, Object tag) {
        int count = mCellLayout.getCellCount();
        if (pos < 0 || pos >= count) {
            pos = count;
        }
        mCellLayout.addCell(new CellLayout.ViewHolder(tag), pos);
    }

    public void removeAllCells() {
        mCellLayout.reset();
    }

    private boolean removeCellInternal(int cell) {
        return mCellLayout.removeCell(cell);
    }

    public boolean rearrangeCell(int cellFrom, int cellTo, boolean anim) {
        return mCellLayout.swapCell(cellFrom, cellTo, anim);
    }

    /**
     * A passed-in view is reused as is; either way its tag is replaced by the tag of the cell at
     * this position, which is how the view is bound to its data.
     */
    public View getView(View convertView, int position) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.shelf_item_view_layout, null);
        }

        CellLayout.ViewHolder vh = (CellLayout.ViewHolder) getItem(position);
        convertView.setTag(vh.tag);

        return convertView;
    }

    private Object getItem(int position) {
        return mCellLayout.getCell(position);
    }

    public int getCount() {
        return mCellLayout.getCellCount();
    }

    /**
     * A null list keeps the existing cells, but the folder id is still updated; an empty folder id
     * is stored as null so it compares equal to the root in hasFolderId.
     */
    public void initShelf(List<ShelfManager.ShelfItemInfo> items, String folderId) {
        if (items != null) {
            removeAllCells();
            for (ShelfManager.ShelfItemInfo item : items) {
                addCellInternal(-1, item);
            }
        }

        if (TextUtils.isEmpty(folderId)) {
            folderId = null;
        }

        mFolderId = folderId;
        mCellLayout.setFolderId(folderId);
        mCellLayout.requestLayout();
    }

    /**
     * Both sides are normalized so that an empty string and null count as the same folder; this
     * also rewrites an empty mFolderId to null.
     */
    public boolean hasFolderId(String folderId) {
        if (TextUtils.isEmpty(folderId)) {
            folderId = null;
        }
        if (TextUtils.isEmpty(mFolderId)) {
            mFolderId = null;
        }
        return TextUtils.equals(folderId, mFolderId);
    }


    public String getFolderId() {
        return mFolderId;
    }

    /**
     * Once the source cell is gone, every later index drops by one, so a target after the source
     * is decremented. For example, from 2 and to 5 replaces the cell now at index 4 with the
     * folder. Returns false and changes nothing further if the removal fails.
     */
    public boolean moveToFolder(int from, int to, ShelfManager.ShelfItemInfo folder, boolean anim) {
        boolean ret = false;
        boolean removed = removeCell(from, anim);
        if (removed) {
            if (from < to) {
                to--;
            }
            removeCellInternal(to);
            addCell(to, folder);
            ret = true;
        }
        return ret;
    }

    public void renameFolder(int to, ShelfManager.ShelfItemInfo folder) {
        removeCellInternal(to);
        addCell(to, folder);
    }


    /**
     * The cell is first swapped to the last index, so the removal always takes the last cell. The
     * result is CellLayout's answer for that removal.
     */
    public boolean removeCell(int cell, boolean anim) {
        int count = mCellLayout.getCellCount();
        int lastCell = count - 1;
        rearrangeCell(cell, lastCell, anim);
        return removeCellInternal(lastCell);
    }


    public void updateItemUI(int pos, Object tag) {
        mCellLayout.updateCellWithTag(pos, tag);
    }

    public void updateAllItemUI() {
        mCellLayout.updateAllCell();
    }

    public int findItemPos(String id) {
        return mCellLayout.getCellPos(id);
    }
}
