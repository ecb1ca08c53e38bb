/*
 * Routes the back key through closeDialog instead of the dialog's default cancel.
 */
package cc.mirivan.android.av;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * The back key closes the ad.
 */
final class DialogKeyListener implements DialogInterface.OnKeyListener {
	private final ShowFullScreenDialog dialog;

	DialogKeyListener(ShowFullScreenDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean onKey(DialogInterface di, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		// The key-down is consumed too, so back acts once, on release; other keys return false and
		// keep their default handling.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			dialog.closeDialog();
		}
		return true;
	}
}
