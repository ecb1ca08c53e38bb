/*
 * Each ACTION_DOWN reports a click to the adapter. Every new touch counts again, because nothing
 * here limits the count.
 */
package cc.mirivan.android.av;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on an html ad counts as a click; the WebView still handles the touch.
 */
final class WebViewTouchListener implements View.OnTouchListener {
	private final ShowFullScreenDialog dialog;

	WebViewTouchListener(ShowFullScreenDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && dialog.adapter != null) {
			dialog.adapter.onAdClick();
		}
		// Returning false leaves the event to the WebView.
		return false;
	}
}
