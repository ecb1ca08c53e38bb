/*
 * WebView client for ShowFullScreenDialog's ad page. Page events become ImageLoadTask results
 * posted to the dialog's handler, and every navigation becomes a link opened through the house-ad
 * adapter.
 */
package cc.mirivan.android.av;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.mirivan.android.adp.AndroidAdapter;

/**
 * An html ad (type 6) is ready when its page has loaded; an image ad when its image has
 * (JavaScriptInterface). A link opens the ad's click link, or for html ads the link itself.
 */
final class FullAdWebViewClient extends WebViewClient {
	private final ShowFullScreenDialog dialog;

	FullAdWebViewClient(ShowFullScreenDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (dialog.adConfig != null && dialog.adConfig.type == AndroidAdapter.CUSTOM_TYPE_HTML) {
			dialog.handler.post(new ImageLoadTask(dialog, ImageLoadTask.LOADED));
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Any load error posts FAILED, for HTML and image ads alike.
		dialog.handler.post(new ImageLoadTask(dialog, ImageLoadTask.FAILED));
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Without an adapter or ad config the navigation is simply swallowed, since true is still
		// returned.
		if (dialog.adapter != null && dialog.adConfig != null) {
			// HTML ads open the clicked URL without counting a click here; image ads count the
			// click, then open adConfig.link.
			if (dialog.adConfig.type == AndroidAdapter.CUSTOM_TYPE_HTML) {
				dialog.adapter.openLink(url);
			} else {
				dialog.adapter.onAdClick();
				dialog.adapter.openLink(dialog.adConfig.link);
			}
		}
		return true;
	}
}
