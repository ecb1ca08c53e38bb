/*
 * Handles a dialog button by asking UpdateService to download the URL, with extras taken from the
 * host's ad info. If starting the service throws, it falls back to an ACTION_VIEW intent for the
 * URL, and then calls onClickHandled.
 */
package cc.mirivan.android.adp.thirdparty;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import cc.mirivan.android.controller.service.UpdateService;
import cc.mirivan.android.util.L;

final class DownloadClickListener implements DialogInterface.OnClickListener {

	private String url;
	
	private AdSlot owner;

	DownloadClickListener(AdSlot owner, String url) {

		this.owner = owner;

		this.url = url;

	}

	/**
	 * The which argument is ignored, so every button using this listener behaves the same.
	 */
	public final void onClick(DialogInterface dialog, int which) {

		try {

			// Nothing runs, not even onClickHandled, unless uuids has an entry and adInfo is set.
			// Only uuids[0] is sent.
			if (owner.host.uuids != null && owner.host.uuids.length > 0 
					&& owner.host.adInfo != null  ) {
				try {
					// 点击下载按钮
					Intent intent = new Intent(owner.host.context, UpdateService.class);
					intent.putExtra("mogo_title", "APK");
					intent.putExtra("mogo_link", url);
					intent.putExtra("isAduu", true);
					intent.putExtra("uuid", owner.host.uuids[0]);
					intent.putExtra("reqid", owner.host.adInfo.getReqid());
					intent.putExtra("adid", owner.host.adInfo.getAdid());
					owner.host.context.startService(intent);
				} catch (Exception e) {
					// If this fallback startActivity also throws, the outer catch logs it and
					// onClickHandled is skipped.
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					owner.host.context.startActivity(intent);
				}
				

				owner.host.onClickHandled();

			}

		} catch (Exception e) {
			L.e("AdsMOGO SDK", "adsmogo not UpdateService");
		}

	}

}
