/*
 * Declares a public class that has no body, fields or methods.
 */
package com.norsavik.android.sfreader.account.message;

public class ZQUserMessageSystemView {

}
