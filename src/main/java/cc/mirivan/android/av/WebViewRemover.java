/*
 * Detaches the dialog's WebView from its parent and destroys it, then clears the field. Later runs
 * of this task, and ImageLoadTask, then see null and return.
 */
package cc.mirivan.android.av;

import android.view.ViewGroup;

/**
 * Takes the ad's WebView out of the closed dialog and frees it.
 */
final class WebViewRemover implements Runnable {
	private final ShowFullScreenDialog dialog;

	WebViewRemover(ShowFullScreenDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		if (dialog.webView == null) {
			return;
		}
		if (dialog.webView.getParent() != null) {
			((ViewGroup) dialog.webView.getParent()).removeView(dialog.webView);
		}
		dialog.webView.destroy();
		dialog.webView = null;
	}
}
