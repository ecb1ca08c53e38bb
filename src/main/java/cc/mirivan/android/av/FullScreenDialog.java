/*
 * A dialog that turns the owner's orientation listener on in onStart and off in onStop. Rotation
 * events reach the owner only while the dialog is on screen.
 */
package cc.mirivan.android.av;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog of ShowFullScreenDialog; it follows the screen's rotation while it is shown.
 */
final class FullScreenDialog extends Dialog {
	private final ShowFullScreenDialog owner;

	FullScreenDialog(ShowFullScreenDialog owner, Context context, int theme) {
		super(context, theme);
		this.owner = owner;
	}

	@Override
	protected void onStart() {
		super.onStart();
		owner.enableOrientationListener();
	}

	@Override
	protected void onStop() {
		// Null when the owner never made a listener, and then there is nothing to disable.
		if (owner.orientationListener != null) {
			owner.orientationListener.disable();
		}
		super.onStop();
	}
}
