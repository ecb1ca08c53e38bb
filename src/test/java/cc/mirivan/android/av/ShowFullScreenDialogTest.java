/*
 * Shows a plain view in ShowFullScreenDialog and searches the latest Robolectric dialog's tree for
 * the close button and countdown text. Whether they appear depends on the constructor and
 * showFullAdDialog arguments. find walks the decor view depth first, and shownContent asserts that
 * the dialog is showing before handing it over. The last test hooks a counting adapter into the
 * dialog to see that a cancel reaches it, but only after the main looper runs.
 */
package cc.mirivan.android.av;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cc.mirivan.AdsTestBase;
import cc.mirivan.android.adp.AndroidAdapter;
import cc.mirivan.android.model.obj.Ration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * ShowFullScreenDialog used by a host with a view of its own.
 */
public class ShowFullScreenDialogTest extends AdsTestBase {
	private Activity activity;
	private View ad;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ad = new View(activity);
	}

	/** The first view of the class in the tree, or null. */
	private static <T extends View> T find(View view, Class<T> type) {
		// Depth first, parent before children, so the first match in that order is returned; a
		// class not in the tree yields null.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View shownContent() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog.getWindow().getDecorView();
	}

	@Test
	public void dialogHoldsTheViewAndItsCloseButtonClosesIt() {
		ShowFullScreenDialog full = new ShowFullScreenDialog(activity);
		assertFalse(full.getDialogIsOpened());
		full.showFullAdDialog(ad, true);
		assertTrue(full.getDialogIsOpened());
		View content = shownContent();
		// The ad's root is the dialog's decor view, so the ad was placed inside the dialog's
		// window.
		assertSame(content, ad.getRootView());
		assertNull("no countdown without a close delay", find(content, TextView.class));

		// The close button is the first ImageButton in the tree. Clicking it dismisses the dialog
		// and clears the opened flag.
		find(content, ImageButton.class).performClick();
		assertFalse(full.getDialogIsOpened());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void opaqueViewIsShownFullScreenWithoutAnAdConfig() {
		new ShowFullScreenDialog(activity).showFullAdDialog(ad, false, 320, 480, true);
		assertSame(shownContent(), ad.getRootView());
	}

	@Test
	public void withoutCloseableThereIsNoCloseButton() {
		new ShowFullScreenDialog(activity).showFullAdDialog(ad, false);
		assertSame(shownContent(), ad.getRootView());
		assertNull(find(shownContent(), ImageButton.class));
	}

	@Test
	public void closeDelayShowsTheCountdownText() {
		// A 3000 ms close delay appears as 3 in the countdown text.
		new ShowFullScreenDialog(activity, false, 3000, 0).showFullAdDialog(ad, false);
		assertEquals("广告将在3秒以后关闭", find(shownContent(), TextView.class).getText().toString());
	}

	/**
	 * Static because the dialog holds the adapter and the test has no other handle on the count.
	 * The test that uses it resets it at its start.
	 */
	static int closes;

	/** A host's adapter that counts the closes it is told of. */
	static class CountingAdapter extends AndroidAdapter {
		/**
		 * A null first argument and an empty Ration are enough for this use.
		 */
		CountingAdapter() { super(null, new Ration()); }
		public void sendMogoCloseed() { closes++; }
		public void finish() { }
		public Ration click() { return null; }
		public void handle() { }
	}

	@Test
	public void cancellingTheDialogTellsTheAdapter() {
		closes = 0;
		CountingAdapter adapter = new CountingAdapter();
		ShowFullScreenDialog full = new ShowFullScreenDialog(activity);
		full.setAndroidAdapter(adapter);
		full.showFullAdDialog(ad, true);
		ShadowDialog.getLatestDialog().cancel();
		// The cancel is posted to the main looper, so nothing is counted until the looper idles.
		assertEquals("the cancel is posted", 0, closes);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, closes);
		assertFalse(full.getDialogIsOpened());
		adapter.clearCache();
	}
}
