/*
 * Carries the ad page's image callbacks from JavaScript back to the owning dialog. An image error
 * reports a failed result to the adapter directly. A successful load posts an ImageLoadTask to the
 * config interface's handler, because JavaScript bridge calls arrive on a WebView thread rather
 * than the UI thread.
 */
package cc.mirivan.android.av;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import cc.mirivan.android.interstitial.AndroidConfigInterface;
import cc.mirivan.android.util.L;

public final class JavaScriptInterface {
	
	/**
	 * Owning dialog. Its adapter is read on every callback, so a null adapter turns both callbacks
	 * into no-ops.
	 */
	final ShowFullScreenDialog dialog;

	JavaScriptInterface(ShowFullScreenDialog dialog) {
		this.dialog = dialog;
	}
	
	@JavascriptInterface
	public final void adsmogoImageOnError() {
		L.e("AdsMOGO SDK", "image err");
		if (dialog.adapter != null) {
			dialog.adapter.notifyResult(false, null);
		}
	}
	
	/**
	 * 处理图片加载完成
	 */
	@JavascriptInterface
	public final void adsmogoImageOnload() {
		L.d("AdsMOGO SDK", "mogo FUll adsmogoImageOnload");
		if (dialog.adapter != null) {
			final AndroidConfigInterface configInterface = dialog.adapter.adsMogoConfigInterfaceReference
					.get();
			if (configInterface != null) {
				final Handler handler = configInterface.getHandler();
				if (handler != null) {
					handler.post(new ImageLoadTask(dialog, ImageLoadTask.LOADED));
				}
			}
		}
	}
}
