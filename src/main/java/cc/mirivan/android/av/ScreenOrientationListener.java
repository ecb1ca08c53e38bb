/*
 * Receives the device's rotation events and stores the latest angle on the dialog. When the
 * screen's portrait or landscape state no longer matches the dialog's horizontal flag, it shows
 * the saved view again. The saved close setting, width, height and opacity are reused.
 */
package cc.mirivan.android.av;

import android.app.Activity;
import android.view.OrientationEventListener;

import cc.mirivan.android.util.AndroidScreenCalc;

/**
 * Lays the ad out again when the screen turns between portrait and landscape.
 */
final class ScreenOrientationListener extends OrientationEventListener {
	private final ShowFullScreenDialog dialog;
	private final Activity activity;

	ScreenOrientationListener(ShowFullScreenDialog dialog, Activity activity) {
		super(activity);
		this.dialog = dialog;
		this.activity = activity;
	}

	@Override
	public void onOrientationChanged(int orientation) {
		// OrientationEventListener reports ORIENTATION_UNKNOWN when the device lies close to flat.
		// In that case the last known angle is kept.
		if (orientation == ORIENTATION_UNKNOWN) {
			return;
		}
		dialog.orientation = orientation;
		if (dialog.savedView != null && AndroidScreenCalc.getScreenIsHorizontal(activity) != dialog.horizontal) {
			dialog.showFullAdDialog(dialog.savedView, dialog.savedCloseable, dialog.viewWidth, dialog.viewHeight,
					dialog.savedOpaque);
		}
	}
}
