/*
 * Background thread that requests the first count URLs one by one and skips null or empty entries.
 * count must not exceed urls.length.
 */
package cc.mirivan.android.adp.thirdparty;

import android.text.TextUtils;

final class PreloadThread extends Thread {

	private String[] urls;

	private int count;

	private AXdXwXoApiAdapter adapter;

	PreloadThread(AXdXwXoApiAdapter adapter, int count, String[] urls) {

		super();

		this.adapter = adapter;

		this.count = count;

		this.urls = urls;

	}

	public final void run() {

		for (int i = 0; i < count; i++) {

			if (!TextUtils.isEmpty(urls[i]))

				AXdXwXoApiAdapter.requestUrl(urls[i]);

		}
	}
}
