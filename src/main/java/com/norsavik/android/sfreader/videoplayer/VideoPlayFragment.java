/*
 * Fragment that plays one video: it takes the video from its arguments, binds a VideoPlayer
 * controller to the VideoPlayView in its layout, and ties playback and the keep-screen-on flag to
 * its own lifecycle. The controller exists only from onViewCreated on, and onPause, onResume and
 * onDestroy all use it.
 */
package com.norsavik.android.sfreader.videoplayer;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.norsavik.android.sfreader.R;
import com.brarovan.httpsdk.bean.ZQVideo;

import java.io.Serializable;

public class VideoPlayFragment extends Fragment {
    private ZQVideo videoInfo;
    private VideoPlayView videoView;
    private VideoPlayer mController;

    public static VideoPlayFragment newInstance(Serializable videoInfo) {
        Bundle b = new Bundle();
        // Stored under the same key that onCreate reads back.
        b.putSerializable("videoinfo", videoInfo);
        VideoPlayFragment videoPlayFragment = new VideoPlayFragment();
        videoPlayFragment.setArguments(b);
        return videoPlayFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            videoInfo = (ZQVideo) getArguments().getSerializable("videoinfo");

        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_play_fragment, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initVideoController(view);
    }

    private void initVideoController(View view) {
        videoView = (VideoPlayView) view.findViewById(R.id.screen);
        videoView.requestFocus();
        mController = (VideoPlayer) view.findViewById(R.id.video_mask);
        // The controller is given the view and the video before auto-hide, show and start are
        // called on it.
        mController.init(videoView, videoInfo);
        mController.setAutoHideEnabled(true);
        mController.show(false);
        mController.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mController.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing also lets the screen sleep again; onResume calls playAndRestore and keeps the
        // screen on while the fragment is in front.
        mController.pause();
        keepScreenOn(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        mController.playAndRestore();
        keepScreenOn(true);
    }

    /**
     * The flag is set on the host activity's window, so it covers the whole screen, not just this
     * fragment.
     */
    private void keepScreenOn(boolean keep) {
        if (keep) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
