/*
 * Stand-in for iFlytek MSC's SynthesizerListener (vendor jar served by no registry). Called on the
 * main thread by the stand-in SpeechSynthesizer.
 */
package com.iflytek.cloud;

import android.os.Bundle;

public interface SynthesizerListener {

    void onSpeakBegin();

    void onBufferProgress(int progress, int beginPos, int endPos, String info);

    void onSpeakPaused();

    void onSpeakResumed();

    /** progress in percent of the text; beginPos/endPos: the sentence being spoken. */
    void onSpeakProgress(int progress, int beginPos, int endPos);

    /** error is null when the whole text was spoken. */
    void onCompleted(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
