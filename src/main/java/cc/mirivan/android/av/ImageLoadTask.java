/*
 * A task posted with LOADED or FAILED. LOADED shows the owner's WebView full screen, with a close
 * button and at full size. FAILED tells the adapter that the request failed.
 */
package cc.mirivan.android.av;

import android.view.ViewGroup.LayoutParams;

/**
 * Runs on the handler once the ad's page or image has loaded (state 2) or failed to (state 1).
 */
final class ImageLoadTask implements Runnable {
	static final int FAILED = 1;
	static final int LOADED = 2;

	private final ShowFullScreenDialog dialog;
	private final int state;

	ImageLoadTask(ShowFullScreenDialog dialog, int state) {
		this.dialog = dialog;
		this.state = state;
	}

	@Override
	public void run() {
		// Once WebViewRemover has cleared the WebView, or there is no adapter, a late task does
		// nothing.
		if (dialog.webView == null || dialog.adapter == null) {
			return;
		}
		if (state == LOADED) {
			dialog.showFullAdDialog(dialog.webView, true, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
		} else {
			dialog.adapter.notifyResult(false, null);
		}
	}
}
