/*
 * Fires once per flip: at the first progress value of 0.5 or more, it posts to the layout's
 * handler a task that hides last and passes it to scheduleSwitchTask.
 */
package cc.mirivan.android.av;

import android.view.View;
import android.view.ViewGroup;

import cc.mirivan.android.anim.FlipListener;

/**
 * Hides the old view once the flip has turned half way (it faces away from then on) and
 * schedules its removal.
 */
final class FlipEndListener implements FlipListener {
	private final AndroidLayout layout;
	private final ViewGroup last;
	private boolean done = false;

	FlipEndListener(AndroidLayout layout, ViewGroup last) {
		this.layout = layout;
		this.last = last;
	}

	@Override
	public void onProgress(float value) {
		// done makes later values ignored, so progress 0.5, 0.7, 1.0 acts only on 0.5.
		if (done || value < 0.5f) {
			return;
		}
		done = true;
		// done is set before this check, so a null view also ends further handling.
		if (last == null) {
			return;
		}
		layout.handler.post(new Runnable() {
			@Override
			public void run() {
				last.setVisibility(View.GONE);
				AndroidLayout.scheduleSwitchTask(layout, last);
			}
		});
	}
}
