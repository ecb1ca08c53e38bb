/*
 * On cancel, reads the dialog's androidAdapter at that moment rather than at construction, so an
 * adapter set later is still told; with none set, the cancel is ignored.
 */
package cc.mirivan.android.av;

import android.content.DialogInterface;

/**
 * Tells the adapter given by setAndroidAdapter that its ad was closed.
 */
final class AdapterCancelListener implements DialogInterface.OnCancelListener {
	private final ShowFullScreenDialog dialog;

	AdapterCancelListener(ShowFullScreenDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onCancel(DialogInterface di) {
		if (dialog.androidAdapter != null) {
			dialog.androidAdapter.sendMogoCloseed();
		}
	}
}
