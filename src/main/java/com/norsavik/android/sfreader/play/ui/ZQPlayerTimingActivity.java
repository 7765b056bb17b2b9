package com.norsavik.android.sfreader.play.ui;

/**
 * State of the sleep-timer screen of the audio player, handed over through static setters before
 * the timer opens: the book's episode count, the chosen time limit (PlayerActivity.TAG_TIME_*,
 * milliseconds, 0 = none) and the chosen episode count (PlayerActivity.TAG_SET_*, 0 = none).
 * PlayerActivity shows the timer itself as a popup; this class only keeps the values.
 */
public class ZQPlayerTimingActivity {

    static int sCount;
    static int sTimeTag;
    static int sSetTag;

    public static void setCount(int count) {
        sCount = count;
    }

    public static void setTimeTag(int timeTag) {
        sTimeTag = timeTag;
    }

    public static void setSetTag(int setTag) {
        sSetTag = setTag;
    }
}
