/*
 * Declares the drag service CellLayout relies on: startDrag moves a view with its source and
 * DragInfo; isDragging prevents overlapping drags.
 */
package com.norsavik.android.sfreader.ui.shelf;

import android.view.View;

public interface DragController {

	static class DragInfo {
		public int index;
		public Object info;
	};

	static interface DragListener {
		public void onDragStart(View v, DragSource source, Object dragInfo);

		public void onDragEnd();
	};

	public void startDrag(View v, DragSource source, DragInfo dragInfo);

	public boolean isDragging();
}
