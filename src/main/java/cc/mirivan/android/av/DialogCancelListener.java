/*
 * Reports a cancel to dialog.adapter as a user close (sendMogoCloseed, not the automatic one); the
 * adapter is read at cancel time.
 */
package cc.mirivan.android.av;

import android.content.DialogInterface;

/**
 * Tells the house-ad adapter that its ad was closed.
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {
	private final ShowFullScreenDialog dialog;

	DialogCancelListener(ShowFullScreenDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onCancel(DialogInterface di) {
		if (dialog.adapter != null) {
			dialog.adapter.sendMogoCloseed();
		}
	}
}
