/*
 * Checks that a video message opens the video player on the right video. The test opens the
 * messages screen from the main screen's fifth tab, clicks the fourth message and builds
 * VideoPlayActivity from the intent that was sent. It then checks the VideoView's URI and state,
 * the title and detail text, and that three quick taps on the mask pause the video and then play
 * it again.
 */
package com.norsavik.android.sfreader.play;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import com.norsavik.android.sfreader.AppTestBase;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.account.message.ZQUserMessageActivity;
import com.norsavik.android.sfreader.ui.ZQMainActivity;
import com.norsavik.android.sfreader.videoplayer.VideoPlayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

/** Job 55: a video message opens the video player, which plays the video of its id. */
public class VideoTest extends AppTestBase {

    @Test
    public void aVideoMessagePlaysTheVideoOfItsId() throws Exception {
        // Tab index 4 is the account tab, which has the messages entry.
        ZQMainActivity main = openTab(4);
        tap(main.findViewById(R.id.zqAccountUserMessage));
        ZQUserMessageActivity messages = startNext(main, ZQUserMessageActivity.class);
        ListView list = (ListView) messages.findViewById(R.id.zqUserMessageList);
        // The seed holds 8 messages; waiting for all of them means the list has loaded from the
        // server.
        waitUntil("the message list", () -> list.getCount() == 8);
        // Newest first: the fourth is the seed's video message (video 1).
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(messages).getNextStartedActivity();
        // The message's id goes to the player as the message_id extra.
        assertEquals("1", open.getStringExtra("message_id"));
        final VideoPlayActivity video = Robolectric.buildActivity(VideoPlayActivity.class, open).setup().get();

        waitUntil("the video", () -> video.findViewById(R.id.screen) != null);
        ShadowVideoView screen = shadowOf((VideoView) video.findViewById(R.id.screen));
        assertEquals("http://127.0.0.1:" + server.getPort() + "/zqswserver/file/video/1.mp4", screen.getVideoURIString());
        // The shadow VideoView is already in START, so the video plays on opening.
        assertEquals(ShadowVideoView.START, screen.getCurrentVideoState());
        assertEquals("读书节开幕式", PlayerTest.text(video, R.id.title));
        assertEquals("第五届读书节开幕式现场。", PlayerTest.text(video, R.id.detail_content));

        // A second tap within the double-tap time (of the real clock) pauses, a third plays again.
        Thread.sleep(400);
        View player = video.findViewById(R.id.video_mask);
        for (int i = 0; i < 3; i++) {
            PlayerTest.gesture(player::onTouchEvent, 100, 100, 100, 100);
            // Tap 0 leaves START, tap 1 comes within the window and gives PAUSE, tap 2 gives START
            // again.
            assertEquals(i == 1 ? ShadowVideoView.PAUSE : ShadowVideoView.START, screen.getCurrentVideoState());
        }
    }
}
