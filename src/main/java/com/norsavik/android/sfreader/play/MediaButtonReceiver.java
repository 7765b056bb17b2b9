package com.norsavik.android.sfreader.play;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import logic.hzdracom.reader.data.SharedStatic;

/**
 * Headset and media keys while the audio player runs. PlayService calls ini() when it takes the
 * media buttons and unini() when it lets them go; keys arriving in between are turned into
 * player commands (play/pause, next, previous, pause, stop).
 */
public class MediaButtonReceiver extends BroadcastReceiver {

	private static Context sContext;

	public static void ini(Context context) {
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static void unini() {
		sContext = null;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Context ctx = sContext;
		if (ctx == null || intent == null || !Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			return;
		}
		KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0) {
			return;
		}
		PlayManager manager = PlayManager.getInstance(ctx);
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			case KeyEvent.KEYCODE_MEDIA_PLAY:
				if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY && PlayManager.isPlaying()) {
					break;
				}
				manager.sendPlayPauseCommand();
				break;
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				if (PlayManager.isPlaying()) {
					manager.sendPauseCommand();
				}
				break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				// The shared position moves with the chapter, as the lock screen's buttons move it.
				if (SharedStatic.currPosition < SharedStatic.currSize - 1) {
					SharedStatic.currPosition++;
				}
				manager.sendNextCommand();
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				if (SharedStatic.currPosition > 0) {
					SharedStatic.currPosition--;
				}
				manager.sendPrevCommand();
				break;
			case KeyEvent.KEYCODE_MEDIA_STOP:
				manager.sendStopCommand();
				break;
			default:
				return;
		}
		if (isOrderedBroadcast()) {
			abortBroadcast();
		}
	}
}
