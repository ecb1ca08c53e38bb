/*
 * Handles a tap on the close button: adapter.onClickCloseButton is asked first, and only when it
 * returns false, or no adapter is set, is closeDialog called.
 */
package cc.mirivan.android.av;

import android.view.View;

/**
 * The close button closes the ad, unless the adapter's listener takes the close on itself.
 */
final class CloseClickListener implements View.OnClickListener {
	private final ShowFullScreenDialog dialog;

	CloseClickListener(ShowFullScreenDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (dialog.adapter != null && dialog.adapter.onClickCloseButton()) {
			return;
		}
		dialog.closeDialog();
	}
}
