/*
 * When the video completes, the result is reported on a new thread through DelayedResultRunnable.
 * The host screen then closes at once, without waiting for that thread.
 */
package cc.mirivan.android.av;

import android.media.MediaPlayer;

/**
 * AndroidWebView's video listener: when the video ends, the adapter is told (DelayedResultRunnable)
 * and the screen closes.
 */
final class InterstitialVideoListener implements MediaPlayer.OnCompletionListener {
	final AndroidWebView host;

	InterstitialVideoListener(AndroidWebView host) {
		this.host = host;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		new Thread(new DelayedResultRunnable(this)).start();
		host.finish();
	}
}
