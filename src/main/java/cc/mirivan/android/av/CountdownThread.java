/*
 * A background thread that posts the countdown text to the dialog's handler once a second, then
 * posts the automatic close when the count reaches zero.
 */
package cc.mirivan.android.av;

/**
 * Counts the close delay down on the countdown text, then closes the ad by itself.
 */
final class CountdownThread extends Thread {
	private final ShowFullScreenDialog dialog;

	CountdownThread(ShowFullScreenDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		// Counts whole seconds only: a closeDelay of 3500 shows 3, 2, 1; under 1000 ms the close
		// is posted at once.
		for (int seconds = dialog.closeDelay / 1000; seconds > 0; seconds--) {
			final String text = "广告将在" + seconds + "秒以后关闭";
			dialog.handler.post(new Runnable() {
				@Override
				public void run() {
					if (dialog.countdownText != null) {
						dialog.countdownText.setText(text);
					}
				}
			});
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// An interrupt stops the countdown without closing the ad.
				return;
			}
			// Checked after each sleep, so a dialog the user closed ends the thread with no
			// automatic close.
			if (!dialog.getDialogIsOpened()) {
				return;
			}
		}
		dialog.handler.post(new Runnable() {
			@Override
			public void run() {
				// Checked again on the handler, since the user may close the dialog between the
				// thread's last check and this task.
				if (!dialog.getDialogIsOpened()) {
					return;
				}
				if (dialog.adapter != null) {
					dialog.adapter.sendMogoAutomaticCloseed();
				}
				dialog.closeDialog();
			}
		});
	}
}
