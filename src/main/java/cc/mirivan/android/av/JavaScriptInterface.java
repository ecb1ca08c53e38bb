package cc.mirivan.android.av;

import android.os.Handler;

import cc.mirivan.android.interstitial.AndroidConfigInterface;
import cc.mirivan.android.util.AdsLog;

public final class JavaScriptInterface {
	
	final ShowFullScreenDialog dialog;

	JavaScriptInterface(ShowFullScreenDialog dialog) {
		this.dialog = dialog;
	}
	
	public final void adsmogoImageOnError() {
		AdsLog.e("AdsMOGO SDK", "image err");
		if (dialog.adapter != null) {
			dialog.adapter.notifyResult(false, null);
		}
	}
	
	/**
	 * 处理图片加载完成
	 */
	public final void adsmogoImageOnload() {
		AdsLog.d("AdsMOGO SDK", "mogo FUll adsmogoImageOnload");
		if (dialog.adapter != null) {
			final AndroidConfigInterface configInterface = (AndroidConfigInterface) dialog.adapter.adsMogoConfigInterfaceReference
					.get();
			if (configInterface != null) {
				final Handler handler = configInterface.getHandler();
				if (handler != null) {
					handler.post(new ImageLoadTask(dialog, 2));
				}
			}
		}
	}
}
