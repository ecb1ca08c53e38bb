/*
 * A TimerTask that fires on the timer's thread and posts the switched-out view's removal to the
 * layout's handler. The view tree is therefore changed only on the handler's thread.
 */
package cc.mirivan.android.av;

import android.view.ViewGroup;

import java.util.TimerTask;

/**
 * Removes the view that was switched out, on the handler, once its transition is over.
 */
final class ViewSwitchTask extends TimerTask {
	private final AndroidLayout layout;
	private final ViewGroup group;

	ViewSwitchTask(AndroidLayout layout, ViewGroup group) {
		this.layout = layout;
		this.group = group;
	}

	@Override
	public void run() {
		layout.handler.post(new Runnable() {
			@Override
			public void run() {
				// the same view may have been pushed again in the meantime
				if (group != null && group != layout.subView
						&& layout.indexOfChild(group) >= 0) {
					// This removal fires AndroidCore's hierarchy listener, which then releases the
					// adapter that belonged to this view.
					layout.removeView(group);
				}
			}
		});
	}
}
