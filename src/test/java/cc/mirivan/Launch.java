/*
 * Launches XxmActivity and FyppActivity under Robolectric and prints the log and a text picture of
 * the screen to stdout, for watching a start by eye; nothing is asserted. settle pumps the main
 * looper in real time and describes the screen again after each step. It stops once the
 * description has stayed the same for five seconds, or after a minute. describe walks the decor
 * view depth-first, then adds any showing dialog and the next started activity.
 */
package cc.mirivan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's starts, run in Robolectric against the stand-in server (see README): each activity is
 * launched as the launcher would, and the log goes to stdout until the screen settles. Not one of
 * the tests: run it by name.
 */
public class Launch extends AdsTestBase {

	@Before
	public void logToStdout() {
		// Set before each test so Robolectric echoes every log line as it is written.
		ShadowLog.stream = System.out;
	}

	@Test
	public void xxmActivity() {
		// The package's launcher intent, so the activity starts with the same action and category
		// as from the home screen.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("cc.mirivan");
		XxmActivity activity = Robolectric.buildActivity(XxmActivity.class, intent).setup().get();
		settle(activity);
	}

	@Test
	public void fyppActivity() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FyppActivity.class);
		FyppActivity activity = Robolectric.buildActivity(FyppActivity.class, intent).setup().get();
		settle(activity);
	}

	/**
	 * Runs the main looper with real time until the screen (the activity's and any dialog's views)
	 * has not changed for five seconds, or a minute has passed.
	 */
	private static void settle(Activity activity) {
		String last = "";
		long stableSince = System.currentTimeMillis();
		long end = stableSince + 60000;
		// Both limits are checked after every 50 ms step. For example, a screen that last changed
		// at 12 s ends the loop at about 17 s, while one that keeps changing ends it at 60 s.
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - stableSince < 5000) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt ends settling early, without printing the settled line.
				return;
			}
			String screen = describe(activity);
			if (!screen.equals(last)) {
				last = screen;
				stableSince = System.currentTimeMillis();
			}
		}
		System.out.println("[launch] settled: " + last);
	}

	private static String describe(Activity activity) {
		StringBuilder screen = new StringBuilder(activity.getClass().getSimpleName())
				.append(activity.isFinishing() ? " (finishing)" : "").append(": ");
		describe(activity.getWindow().getDecorView(), screen);
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			screen.append(" | dialog: ");
			describe(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen);
		}
		// peek leaves the intent in place, so every later describe call still shows the same
		// started activity. An explicit intent shows its class and an implicit one shows its
		// action.
		Intent next = shadowOf(activity).peekNextStartedActivity();
		if (next != null) {
			screen.append(" | started: ").append(next.getComponent() == null ? next.getAction()
					: next.getComponent().getClassName());
		}
		return screen.toString();
	}

	private static void describe(View view, StringBuilder out) {
		// A view that is not visible is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof android.widget.TextView) {
			out.append('[').append(view.getClass().getSimpleName()).append(' ')
					.append(((android.widget.TextView) view).getText()).append("] ");
		} else if (!(view instanceof android.view.ViewGroup) || view instanceof android.webkit.WebView) {
			out.append('[').append(view.getClass().getSimpleName()).append("] ");
		}
		if (view instanceof android.view.ViewGroup && !(view instanceof android.webkit.WebView)) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), out);
			}
		}
	}
}
