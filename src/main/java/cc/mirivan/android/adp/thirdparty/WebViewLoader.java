/*
 * Builds the ad WebView for the adapter, so it must run on the UI thread. With no activity it does
 * nothing and sends no result. Missing ad info or an empty ad URL reports failure. Otherwise it
 * loads the URL with JavaScript on and installs the client and touch listener.
 */
package cc.mirivan.android.adp.thirdparty;

import android.text.TextUtils;
import android.webkit.WebView;

import cc.mirivan.android.util.L;

final class WebViewLoader implements Runnable{

	final AXdXwXoApiAdapter adapter;

	WebViewLoader(AXdXwXoApiAdapter adapter) {
		this.adapter = adapter;
	}

	public final void run() {
		if(adapter.activity != null){
			if (adapter.adInfo == null) {
				L.e("AdsMOGO SDK","axdxwxo fail : axdxwxo is null");
				adapter.sendResult(false,null);
			} else {
				String adurl = adapter.adInfo.getAdurl();

				if (TextUtils.isEmpty(adurl)) {
					L.e("AdsMOGO SDK","axdxwxo fail : Adurl is null");
					adapter.sendResult(false,null);
				} else {
					adapter.webView = new WebView(adapter.activity);
					adapter.webView.setWebViewClient(new AdWebViewClient(adapter));
					adapter.webView.getSettings().setJavaScriptEnabled(true);

					adapter.webView.loadUrl(adurl);

					adapter.webView.getSettings().setDefaultTextEncodingName("UTF-8");
					adapter.webView.setHorizontalScrollBarEnabled(false);
					adapter.webView.setVerticalScrollBarEnabled(false);

					adapter.webView.setOnTouchListener(new WebViewTouchListener(this));

				}
			}
		}
	}

}
