/*
 * Polls the layout's animating flag every 50 ms, for at most 40 polls. It then posts
 * onSubViewReady to the handler, so the core reads its state on the handler's thread.
 */
package cc.mirivan.android.av;

import android.view.ViewGroup;

/**
 * Waits for the layout's transition to end (2 s at most), then tells the core that the new view
 * is on screen.
 */
final class SubViewReadyThread extends Thread {
	private final AndroidLayout layout;
	private final ViewGroup current;

	SubViewReadyThread(AndroidLayout layout, ViewGroup current) {
		this.layout = layout;
		this.current = current;
	}

	@Override
	public void run() {
		long waited = 0;
		// An interrupt also ends the wait early, and the view is still reported as ready.
		while (layout.animating && waited < 2000) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
			waited += 50;
		}
		layout.handler.post(new Runnable() {
			@Override
			public void run() {
				if (layout.core != null) {
					layout.core.onSubViewReady(current);
				}
			}
		});
	}
}
