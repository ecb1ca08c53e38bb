/*
 * Runnable that calls loadAd with the ration's key on whatever thread runs it, and ignores any
 * result.
 */
package cc.mirivan.android.adp.thirdparty;

import cc.mirivan.android.model.obj.Ration;

final class RationReportTask implements Runnable {
	
	private AXdXwXoApiAdapter adapter;
	
	private Ration ration;
	
	public RationReportTask(AXdXwXoApiAdapter adapter, Ration ration) {
		this.adapter = adapter;
		this.ration = ration;
	}

	public void run() {
		adapter.loadAd(ration.key);
	}
}
