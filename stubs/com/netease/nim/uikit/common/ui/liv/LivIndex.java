// Stand-in for NetEase NIM UIKit (网易云信 UI 组件): joins the letter side bar to a list: a touched letter scrolls
// the list to its group and shows the letter in the hint view.
package com.netease.nim.uikit.common.ui.liv;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

public class LivIndex {
    private final ListView listView;
    private final LetterIndexView letterIndexView;
    private final TextView hint;
    private final ImageView hintBackground;
    private final Map<String, Integer> indexes;

    /** indexes: list position of each letter's group (kept up to date by the list's adapter). */
    public LivIndex(ListView listView, LetterIndexView letterIndexView, TextView hint, ImageView hintBackground, Map<String, Integer> indexes) {
        this.listView = listView;
        this.letterIndexView = letterIndexView;
        this.hint = hint;
        this.hintBackground = hintBackground;
        this.indexes = indexes;
        letterIndexView.setOnTouchingLetterChangedListener(new LetterIndexView.OnTouchingLetterChangedListener() {
            @Override
            public void onHit(String letter) {
                showHint(letter);
                Integer position = LivIndex.this.indexes.get(letter);
                if (position != null) {
                    LivIndex.this.listView.setSelection(position);
                }
            }

            @Override
            public void onCancel() {
                showHint(null);
            }
        });
    }

    private void showHint(String letter) {
        int v = letter == null ? View.GONE : View.VISIBLE;
        if (hint != null) {
            hint.setText(letter);
            hint.setVisibility(v);
        }
        if (hintBackground != null) {
            hintBackground.setVisibility(v);
        }
    }

    public void show() {
        letterIndexView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        letterIndexView.setVisibility(View.GONE);
    }
}
