/*
 * Stand-in for iFlytek MSC's InitListener (the vendor's Msc.jar and native libraries are served by
 * no registry). Part of a plain speech stand-in that synthesises no audio.
 */
package com.iflytek.cloud;

public interface InitListener {

    /** code 0 means the synthesizer is ready. */
    void onInit(int code);
}
