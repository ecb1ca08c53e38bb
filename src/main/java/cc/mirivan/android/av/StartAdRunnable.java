/*
 * Makes the layout's core on first run and gives it the layout's listener. It starts the core only
 * if the core is stopped, so posting this again while the core runs has no effect.
 */
package cc.mirivan.android.av;

import cc.mirivan.android.controller.AndroidCore;

/**
 * Runs on the handler: creates the layout's core when there is none and starts it when stopped.
 */
final class StartAdRunnable implements Runnable {
	private final AndroidLayout layout;

	StartAdRunnable(AndroidLayout layout) {
		this.layout = layout;
	}

	@Override
	public void run() {
		if (layout.core == null) {
			AndroidCore core = new AndroidCore(layout);
			core.setAndroidListener(layout.getAndroidListener());
			layout.core = core;
		}
		// A new core starts with isStop set to true, so it is always started here.
		if (layout.core.isStop) {
			layout.core.start();
		}
	}
}
