/*
 * Reports one click for a ration on a background thread. The interstitial is held weakly, so if it
 * has been collected before the task runs, the click goes unreported.
 */
package cc.mirivan.android.interstitial;

import cc.mirivan.android.controller.count.ClickCounter;
import cc.mirivan.android.model.obj.Ration;

import java.lang.ref.WeakReference;

final class ClickReportTask implements Runnable {
	private WeakReference<AndroidConfigInterface> interstitialRef;
	private Ration ration;

	public ClickReportTask(AndroidInterstitial interstitial, Ration ration) {
		interstitialRef = new WeakReference<AndroidConfigInterface>(interstitial);
		this.ration = ration;
	}

	@Override
	public final void run() {
		AndroidConfigInterface aci = interstitialRef.get();
		if (aci != null) {
			ClickCounter.reportClick(aci, ration);
		}
	}
}
