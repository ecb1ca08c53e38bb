/*
 * Base for the Robolectric tests. A custom runner and a WebView shadow shape the sandbox, and
 * startServer starts StandInServer once per class. clearState resets the server, the config and ad
 * caches, the captured log, the latest WebView and the cpa flag before each test, so no test sees
 * another's leftovers. waitFor and logged let a test pump the main looper until an asynchronous
 * result shows in the log.
 */
package cc.mirivan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.mirivan.android.controller.adsmogoconfigsource.AndroidConfigCenter;
import cc.mirivan.android.util.AdCache;
import cc.mirivan.android.util.AndroidUtil;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;

/**
 * Runs a test in Robolectric with the stand-in server up; the host's WebViews report their pages
 * as loaded, as a browser would.
 */
@RunWith(AdsTestBase.Runner.class)
@Config(shadows = AdsTestBase.LoadingWebView.class)
public abstract class AdsTestBase {

	/** Keeps the stand-in server's classes out of the sandbox, so one server serves every test. */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// The standin package is loaded by the normal class loader rather than Robolectric's
			// instrumenting one, so its static state is shared across every test's sandbox instead
			// of being copied into each.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("standin").build();
		}
	}

	@Implements(WebView.class)
	public static class LoadingWebView extends ShadowWebView {
		/** The WebView that was given a client last. */
		public static WebView latest;

		@RealObject
		private WebView realWebView;

		@Implementation
		@Override
		protected void setWebViewClient(WebViewClient client) {
			super.setWebViewClient(client);
			// No page really loads under Robolectric, so the page-loaded client callbacks are
			// fired as soon as a client is set. latest is assigned afterwards and ends up pointing
			// at the newest WebView.
			performSuccessfulPageLoadClientCallbacks();
			latest = realWebView;
		}
	}

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Before
	public void clearState() {
		StandInServer.reset();
		AndroidConfigCenter.configCache.clear();
		AdCache.clear();
		ShadowLog.clear();
		LoadingWebView.latest = null;
		// Every test starts with the flag at "1", so a test that sets it to "0" does not affect
		// the next one.
		AndroidUtil.cpaServiceFlag = "1";
	}

	/**
	 * Runs the main looper, its clock moving with real time, until the condition holds.
	 */
	public static void waitFor(String what, BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				// fail throws, which ends the loop.
				fail("timed out waiting for " + what);
			}
			// Moving the looper's clock 20 ms and then sleeping 20 ms keeps the scheduler's time
			// roughly in step with background threads, which run in real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Whether the log holds a line of the tag that contains the text. */
	public static boolean logged(String tag, String text) {
		// Only the item's msg is searched, so text that appears only in a logged Throwable is not
		// found.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	public static int received(String path) {
		return StandInServer.received(path).size();
	}
}
