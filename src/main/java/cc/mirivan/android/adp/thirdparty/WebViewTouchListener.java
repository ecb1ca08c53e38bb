/*
 * Counts a click through onAdClick on each ACTION_DOWN. Returning false leaves the touch
 * unconsumed, so the WebView still handles it.
 */
package cc.mirivan.android.adp.thirdparty;

import android.view.MotionEvent;
import android.view.View;

final class WebViewTouchListener implements View.OnTouchListener {
	
	private WebViewLoader loader;
	
	WebViewTouchListener(WebViewLoader webViewLoader){
		loader = webViewLoader;
	}
	public final boolean onTouch(View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			loader.adapter.onAdClick();

		}

		return false;
	}

}
