/*
 * Runs off the main thread: builds the banner request from the ration's key and the adapter's user
 * agent, fetches it, and posts the HTML to the config interface's handler so showHtmlAd runs on
 * that thread. An answer that is empty or only whitespace, a missing handler, or any exception
 * ends the request through finishRequest(false, null).
 */
package cc.mirivan.android.adp.thirdparty;

import android.os.Handler;

import cc.mirivan.android.util.AndroidHttp;
import cc.mirivan.android.util.L;


/**
 * Requests the Adfonic banner on the scheduler. A non-empty HTML answer is shown on the handler;
 * anything else fails the request.
 */
final class AdfonicStartTask implements Runnable {

	private final AXdXfXoXnXiXcAdapter adapter;

	AdfonicStartTask(AXdXfXoXnXiXcAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		try {
			// userAgent is url-encoded by the adapter already
			String url = "http://api.adfonic.example/ad/"
					+ AXdXCXhXiXnXaApiAdapter.urlEncode(adapter.getRation().key) + "?ua="
					+ adapter.userAgent + "&w=320&h=50";
			// Blocking network call, so this task must run on the scheduler and not on the
			// handler's thread.
			final String html = AndroidHttp.get(url);
			if (html == null || html.trim().length() == 0) {
				L.e("AdsMOGO SDK", "adfonic return is null");
				adapter.finishRequest(false, null);
				return;
			}
			Handler handler = adapter.configInterface == null ? null
					: adapter.configInterface.getHandler();
			if (handler == null) {
				adapter.finishRequest(false, null);
				return;
			}
			// No finishRequest follows a successful post, so this task's part ends once showHtmlAd
			// is queued.
			handler.post(new Runnable() {
				@Override
				public void run() {
					adapter.showHtmlAd(html);
				}
			});
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "adfonic request err:" + e);
			adapter.finishRequest(false, null);
		}
	}
}
