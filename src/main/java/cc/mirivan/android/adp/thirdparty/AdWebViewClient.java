/*
 * Reports success as soon as the ad page finishes loading, then sends show beacons on a
 * BeaconSendThread when ad info is present.
 */
package cc.mirivan.android.adp.thirdparty;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AdWebViewClient extends WebViewClient {
	final AXdXwXoApiAdapter adapter;
	AdWebViewClient(final AXdXwXoApiAdapter adapter){
		this.adapter = adapter;
	}
	public final void onPageFinished(WebView view, String url) {

		adapter.sendResult(true,view);
		// 发送showbeaconurl 请求
		if (adapter.adInfo != null) {
			
			new BeaconSendThread(this).start();

		}
		super.onPageFinished(view, url);
	}

	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true keeps the WebView from navigating to any link by itself.
		return true;
	}
}
