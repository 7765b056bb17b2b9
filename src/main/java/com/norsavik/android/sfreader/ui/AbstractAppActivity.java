/*
 * Abstract AppCompatActivity subclass that adds no members of its own.
 */
package com.norsavik.android.sfreader.ui;

import android.support.v7.app.AppCompatActivity;

public abstract class AbstractAppActivity extends AppCompatActivity {
}
