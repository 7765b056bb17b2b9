/*
 * Stand-in for iFlytek MSC's SpeechSynthesizer (the vendor's Msc.jar and native engine are served by
 * no registry, and the app has no licence for the cloud). A plain speech stand-in: it produces no
 * audio, but walks through the text sentence by sentence at the pace set by the "speed" parameter
 * and reports begin, progress, pause/resume and completion to the listener on the main thread, so
 * the caller's reading flow runs.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

    /** Returned by startSpeaking for empty text or a destroyed synthesizer. */
    public static final int ERROR_NOT_STARTED = 1;

    private static final String SENTENCE_ENDS = "。！？；!?;\n";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<String, String>();
    private boolean destroyed;

    private Session session;

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            synthesizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return synthesizer;
    }

    /** key "params" with a null value clears every parameter. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    /** Returns 0 when speaking started; any earlier text is stopped without a callback. */
    public int startSpeaking(String text, SynthesizerListener listener) {
        stopSpeaking();
        if (destroyed || text == null || text.length() == 0 || listener == null) {
            return ERROR_NOT_STARTED;
        }
        session = new Session(text, listener, millisPerChar());
        session.begin();
        return 0;
    }

    public boolean isSpeaking() {
        return session != null;
    }

    public void pauseSpeaking() {
        if (session != null) {
            session.pause();
        }
    }

    public void resumeSpeaking() {
        if (session != null) {
            session.resume();
        }
    }

    public void stopSpeaking() {
        if (session != null) {
            handler.removeCallbacks(session);
            session = null;
        }
    }

    public boolean destroy() {
        stopSpeaking();
        destroyed = true;
        return true;
    }

    /** "speed" 0..100 (default 50): 200 ms a character at 50, twice as fast at 100. */
    private long millisPerChar() {
        int speed = 50;
        try {
            speed = Integer.parseInt(params.containsKey("speed") ? params.get("speed") : "50");
        } catch (NumberFormatException e) {
            // keeps the default
        }
        speed = Math.max(10, Math.min(100, speed));
        return 200L * 50 / speed;
    }

    /** One text being spoken; each run() finishes the current sentence and starts the next. */
    private final class Session implements Runnable {
        final String text;
        final SynthesizerListener listener;
        final long perChar;
        int begin;
        int end;
        boolean paused;
        long dueAt;
        long remaining;

        Session(String text, SynthesizerListener listener, long perChar) {
            this.text = text;
            this.listener = listener;
            this.perChar = perChar;
        }

        void begin() {
            Bundle bundle = new Bundle();
            bundle.putString("session_id", "local-" + SystemClock.uptimeMillis());
            listener.onEvent(20001, 0, 0, bundle);
            listener.onSpeakBegin();
            listener.onBufferProgress(100, 0, text.length(), null);
            next();
        }

        private void next() {
            begin = end;
            end = begin;
            while (end < text.length() && SENTENCE_ENDS.indexOf(text.charAt(end)) < 0) {
                end++;
            }
            end = Math.min(text.length(), end + 1);
            listener.onSpeakProgress(begin * 100 / text.length(), begin, end);
            remaining = (end - begin) * perChar;
            schedule();
        }

        private void schedule() {
            dueAt = SystemClock.uptimeMillis() + remaining;
            handler.postDelayed(this, remaining);
        }

        void pause() {
            if (!paused) {
                paused = true;
                handler.removeCallbacks(this);
                remaining = Math.max(0, dueAt - SystemClock.uptimeMillis());
                listener.onSpeakPaused();
            }
        }

        void resume() {
            if (paused) {
                paused = false;
                listener.onSpeakResumed();
                schedule();
            }
        }

        @Override
        public void run() {
            if (session != this) {
                return;
            }
            if (end < text.length()) {
                next();
            } else {
                session = null;
                listener.onSpeakProgress(100, begin, end);
                listener.onCompleted(null);
            }
        }
    }
}
