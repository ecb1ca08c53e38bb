/*
 * Reads the host adapter's config interface for each download click to decide whether to ask
 * first, then either shows a confirmation dialog or runs DownloadClickListener's positive branch
 * directly.
 */
package cc.mirivan.android.adp.thirdparty;

import android.app.AlertDialog;
import android.content.DialogInterface;

import cc.mirivan.android.interstitial.AndroidConfigInterface;

/**
 * Starts the download of a download ad, after asking the user when the host wants a dialog.
 */
final class AdSlot {

	final AXdXwXoApiAdapter host;

	AdSlot(AXdXwXoApiAdapter host) {
		this.host = host;
	}

	void show(String url) {
		AndroidConfigInterface aci = host.adsMogoConfigInterfaceReference.get();
		// When the config interface is gone, no dialog is shown and the download starts straight
		// away.
		boolean showDialog = aci != null && aci.getDownloadIsShowDialog();
		if (showDialog) {
			// A finishing activity gets no dialog, and no download is started either.
			if (host.activity == null || host.activity.isFinishing()) {
				return;
			}
			new AlertDialog.Builder(host.activity)
					.setTitle("下载提示")
					.setMessage("是否下载该应用？")
					.setPositiveButton("下载", new DownloadClickListener(this, url))
					.setNegativeButton("取消", null)
					.show();
		} else {
			// Calls onClick with a null dialog, so DownloadClickListener must cope with that.
			new DownloadClickListener(this, url).onClick(null,
					DialogInterface.BUTTON_POSITIVE);
		}
	}
}
