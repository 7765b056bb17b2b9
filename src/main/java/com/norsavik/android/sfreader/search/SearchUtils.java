/*
 * Provides two sideways slide animations for a pair of views and a small search history kept as
 * one delimited string in the private "search" SharedPreferences file. Writing moves a term to the
 * front, keeps at most SEARCH_COUNT entries and stores the joined string; reading splits that
 * string back into a list. The animation helpers report start, end and cancel, with both views, to
 * a listener that may be null.
 */
package com.norsavik.android.sfreader.search;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchUtils {

    public static int ANIMATION_DURATION_SHORT = 150;
    public static int ANIMATION_DURATION_MEDIUM = 400;
    public static int ANIMATION_DURATION_LONG = 800;

    /**
     * Moves view1 from its layout left to x 0 and view2 to x equal to view1's width, both together
     * over 150 ms with deceleration. Example: view1 at left 40 and 200 wide ends at x 0, and view2
     * ends at x 200.
     */
    public static void translateXAndDisappear(final View view1, final View view2, final AnimationListener listener) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view1, "X", view1.getLeft(), 0);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view2, "X", view2.getLeft(), view1.getWidth());
        animatorSet.setDuration(ANIMATION_DURATION_SHORT);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(animator1).with(animator2);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onAnimationStart(view1, view2);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd(view1, view2);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (listener != null) {
                    listener.onAnimationCancel(view1, view2);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }


        });
        animatorSet.start();
    }

    /**
     * Each view moves from its current x back to its layout left, so calling this after
     * translateXAndDisappear puts both views back where layout placed them.
     */
    public static void translateXAndShow(final View view1, final View view2, final AnimationListener listener) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view1, "X", view1.getX(), view1.getLeft());
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view2, "X", view2.getX(), view2.getLeft());
        animatorSet.setDuration(ANIMATION_DURATION_SHORT);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(animator1).with(animator2);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onAnimationStart(view1, view2);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd(view1, view2);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (listener != null) {
                    listener.onAnimationCancel(view1, view2);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * Receives both views as varargs in the order view1, view2; these helpers do not read the
     * boolean results.
     */
    public interface AnimationListener {

        boolean onAnimationStart(final View... view);

        boolean onAnimationEnd(final View... view);

        boolean onAnimationCancel(final View... view);

    }

    public static final String SEARCH_KEY = "SEARCH_HISTORY";
    /**
     * split takes a regular expression, so ^ and $ are escaped here; SEARCH_SPLIT2 is the same
     * delimiter written as plain text for joining.
     */
    public static final String SEARCH_SPLIT = ",\\^\\$";
    public static final String SEARCH_SPLIT2 = ",^$";
    public static final int SEARCH_COUNT = 5;

    public static List<String> getSearchHistory(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("search", Context.MODE_PRIVATE);
        List<String> history;
        String value = sharedPreferences.getString(SEARCH_KEY, null);
        if (!TextUtils.isEmpty(value)) {
            // An empty or missing value gives an empty list; otherwise the stored order, newest
            // first, is kept.
            String[] arrs = value.split(SEARCH_SPLIT);
            history = new ArrayList<String>(Arrays.asList(arrs));
        } else {
            history = new ArrayList<>();
        }
        return history;
    }

    public static void setSearchHistory(Context context, String search) {
        List<String> searchHistory = getSearchHistory(context);
        StringBuilder value = new StringBuilder();
        for (String str : searchHistory) {
            // Removes the first equal entry and breaks at once, because going on with the for-each
            // after a removal would throw ConcurrentModificationException.
            if (str.equals(search)) {
                searchHistory.remove(str);
                break;
            }
        }
        searchHistory.add(0, search);
        // Appends the delimiter after each entry and stops after the last entry or after index 4.
        // Example: [b, a, c] is stored as b,^$a,^$c, and a sixth entry is left out.
        for (int i = 0; i < searchHistory.size(); i++) {
            value.append(searchHistory.get(i));
            if (i != searchHistory.size() - 1 && i != SEARCH_COUNT - 1) {
                value.append(SEARCH_SPLIT2);
            } else {
                break;
            }
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("search", Context.MODE_PRIVATE);
        // apply saves in the background; a read right after it already sees the new value.
        sharedPreferences.edit().putString(SEARCH_KEY, value.toString()).apply();
    }

    public static void clearSearchHistory(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("search", Context.MODE_PRIVATE);
        // clear removes every key in the "search" file, not only SEARCH_KEY.
        sharedPreferences.edit().clear().apply();
    }

}
