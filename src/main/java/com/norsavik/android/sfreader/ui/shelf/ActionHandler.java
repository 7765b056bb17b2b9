/*
 * Defines integer action codes and a single callback, onAction, through which a shelf component
 * receives an action type with an untyped payload.
 */
package com.norsavik.android.sfreader.ui.shelf;

public interface ActionHandler {

    int SHOW_ADD_OPTIONS = 1;
    int OPEN_FOLDER = 2;
    int OPEN_BOOK = 3;
    int OPEN_DOWNLOAD_UI = 4;
    int OPEN_PACKAGE = 5;
    int REMOVE_RECENT = 6;
    int REMOVE_BOOK = 7;
    int OPEN_SERIES = 8;
    int ENTER_EDIT_MODE = 9;
    int OPEN_NEW_USER_FREE_ZONE = 10;


    void onAction(int type, Object data);
}
