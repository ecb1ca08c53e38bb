/*
 * Launches XxmActivity with the launcher intent under different app ids and waits for the
 * interstitial dialog each configuration produces. Each test then closes it, clicks it or lets it
 * time out, and checks that GameActivity is started and the activity finishes. Dialogs are reached
 * through ShadowDialog.getLatestDialog and their views through the recursive find.
 * Constanct.mogoID is static, so restoreAppId undoes each test's id.
 */
package cc.mirivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import cc.mirivan.android.av.JavaScriptInterface;

import com.rocking.games.thiefrun.GameActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * XxmActivity: the interstitial ad, then the jump into the game.
 */
public class XxmActivityTest extends AdsTestBase {
	/**
	 * Captured before any test changes it, so the original id can be put back after each test.
	 */
	private final String appId = Constanct.mogoID;

	@After
	public void restoreAppId() {
		Constanct.mogoID = appId;
	}

	private XxmActivity launch(String appId) {
		Constanct.mogoID = appId;
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("cc.mirivan");
		ActivityController<XxmActivity> controller = Robolectric.buildActivity(XxmActivity.class, intent);
		return controller.setup().get();
	}

	private static void assertJumped(XxmActivity activity) {
		// getNextStartedActivity removes the intent it returns, so a later call shows whether a
		// second start followed.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull("GameActivity started", next);
		assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	/**
	 * Depth-first search that returns the root itself when it matches. The first match in child
	 * order wins, and null means none was found.
	 */
	private static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void houseAdIsShownAndItsCloseButtonJumpsToTheGame() {
		XxmActivity activity = launch("house_app");
		waitFor("the house ad shown", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing(), 10000);
		// At least two /request reports must have reached the server before the close is tried.
		waitFor("request reports", () -> received("/request") >= 2, 5000);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertFalse(activity.isFinishing());
		// The first ImageButton in the dialog's tree is taken to be its close button.
		find(dialog.getWindow().getDecorView(), ImageButton.class).performClick();
		waitFor("the jump", activity::isFinishing, 5000);
		assertFalse(dialog.isShowing());
		assertJumped(activity);
	}

	@Test
	public void aClickThenACloseStartTheGameOnce() {
		XxmActivity activity = launch("house_app");
		waitFor("the house ad shown", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing(), 10000);
		View content = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		WebView ad = find(content, WebView.class);
		// A touch at (5,5) on the ad's WebView acts as a click. The close that follows must not
		// start the game a second time.
		ad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		find(content, ImageButton.class).performClick();
		// Runs all posted work, so any start caused by the click or by the close has happened
		// before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertJumped(activity);
		assertNull("the game is started once", shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void imageAdIsShownOnceItsImageLoadsThenCountsDownAndClosesItself() {
		XxmActivity activity = launch("image_app");
		// latest is only set when the ad's WebView gets a client, which happens before anything is
		// shown.
		waitFor("the image ad's page", () -> LoadingWebView.latest != null, 10000);
		assertNull("nothing shown before the image loads", ShadowDialog.getLatestDialog());
		// the page's onload script, as the browser runs it
		((JavaScriptInterface) shadowOf(LoadingWebView.latest).getJavascriptInterface("javaScriptInterface"))
				.adsmogoImageOnload();
		// The dialog should appear only after the onload call above.
		waitFor("the image ad shown", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing(), 5000);
		// The countdown label is expected to reach its 2-second text, and the activity must finish
		// within six seconds after that.
		waitFor("the countdown text", () -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				TextView.class).getText().toString().equals("广告将在2秒以后关闭"), 5000);
		waitFor("the jump after the countdown", activity::isFinishing, 6000);
		assertJumped(activity);
	}

	@Test
	public void adMobAdClickJumpsToTheGame() {
		XxmActivity activity = launch("admob_app");
		waitFor("the AdMob stand-in shown", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing(), 10000);
		ViewGroup ad = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content))
				.getChildAt(0);
		// The click goes to the first child of the ad view, which is itself the first child of the
		// dialog's content frame.
		ad.getChildAt(0).performClick();
		waitFor("the jump", activity::isFinishing, 5000);
		assertJumped(activity);
		waitFor("the click report", () -> received("/click") == 1, 5000);
	}

	@Test
	public void mobiSageAdCloseJumpsToTheGame() {
		XxmActivity activity = launch("sage_app");
		waitFor("the MobiSage stand-in shown", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing(), 10000);
		// Dismissing the dialog directly plays the user closing it.
		ShadowDialog.getLatestDialog().dismiss();
		waitFor("the jump", activity::isFinishing, 5000);
		assertJumped(activity);
	}

	@Test
	public void withoutNetworkItJumpsAtOnce() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		XxmActivity activity = launch("house_app");
		// With no active network the jump has already happened inside setup, before any looper
		// pumping, and no /config request was sent.
		assertJumped(activity);
		assertEquals(0, received("/config"));
	}

	@Test
	public void itJumpsAtTheThirdFailedRound() {
		XxmActivity activity = launch("fail_app");
		// 45 seconds leaves room for three full rounds. The logs then hold the interstitial
		// failure line and the missing adapter for type 20, which AdapterFactoryTest also finds
		// absent.
		waitFor("three failed rounds", activity::isFinishing, 45000);
		assertJumped(activity);
		assertTrue(logged("AdsMogo", "=====onInterstitialFailed====="));
		assertTrue(logged("AdsMOGO SDK", "no adapter for type:20"));
	}
}
