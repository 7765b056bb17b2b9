/*
 * Callback that receives the ReadBook whose row was clicked.
 */
package com.norsavik.android.sfreader.ui.profile;

import logic.bean.ReadBook;

public interface OnOpenBookListener {
  void openBook(ReadBook readBook);
}
