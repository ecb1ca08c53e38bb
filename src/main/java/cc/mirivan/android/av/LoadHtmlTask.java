/*
 * Wraps a call to the dialog's loadHtml with a fixed html string, so the load can run later on a
 * handler.
 */
package cc.mirivan.android.av;

final class LoadHtmlTask implements Runnable {
	private final ShowFullScreenDialog dialog;
	private final String html;

	LoadHtmlTask(ShowFullScreenDialog dialog, String html) {
		this.dialog = dialog;
		this.html = html;
	}

	@Override
	public void run() {
		dialog.loadHtml(html);
	}
}
