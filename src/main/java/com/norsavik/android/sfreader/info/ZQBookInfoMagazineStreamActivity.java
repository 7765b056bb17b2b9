/*
 * Declares an empty class with no fields or methods.
 */
package com.norsavik.android.sfreader.info;

public class ZQBookInfoMagazineStreamActivity {
}
