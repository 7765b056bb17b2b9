/*
 * Callback through which a tapped row reports its position, view and label.
 */
package com.pelrotra.sfreader.soundreader;

import android.view.View;
import android.widget.TextView;

public interface IconChooseListener {
	void chooseIcon(int position,View v,TextView t);

}
