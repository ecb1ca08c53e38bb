/*
 * An activity with two modes chosen from its intent. If adapterKey names a PublicCustomAdapter in
 * InterstitialManager, it plays that adapter's videoLink in a VideoView, hands the view to the
 * adapter for pause and resume, reports completion through InterstitialVideoListener and turns a
 * tap into a click plus openLink. Otherwise a url extra is loaded in a WebView, and with neither
 * extra the activity finishes at once.
 */
package cc.mirivan.android.av;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.VideoView;

import cc.mirivan.android.adp.AndroidAdapter;
import cc.mirivan.android.adp.thirdparty.PublicCustomAdapter;
import cc.mirivan.android.interstitial.InterstitialManager;

/**
 * Shows an ad's page ("url" extra) or plays the video of the adapter that InterstitialManager
 * holds under the "adapterKey" extra.
 */
public class AndroidWebView extends Activity {
	String adapterKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapterKey = getIntent().getStringExtra("adapterKey");
		String url = getIntent().getStringExtra("url");
		// A key whose adapter is gone, or belongs to another adapter type, falls through to the
		// url case.
		AndroidAdapter adapter = adapterKey == null ? null : InterstitialManager.getAdapters().get(adapterKey);
		if (adapter instanceof PublicCustomAdapter) {
			final PublicCustomAdapter customAdapter = (PublicCustomAdapter) adapter;
			VideoView videoView = new VideoView(this);
			videoView.setOnCompletionListener(new InterstitialVideoListener(this));
			videoView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Only the finger-up counts, so one tap is one click. Returning true consumes
					// every touch, so VideoView's own touch handling does not run.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						customAdapter.onAdClick();
						customAdapter.openLink(customAdapter.getCustom().link);
					}
					return true;
				}
			});
			customAdapter.setVideoView(videoView);
			setContentView(videoView);
			videoView.setVideoURI(Uri.parse(customAdapter.getCustom().videoLink));
			videoView.start();
		} else if (url != null) {
			WebView webView = new WebView(this);
			webView.getSettings().setJavaScriptEnabled(true);
			// A plain WebViewClient keeps followed links inside this WebView instead of passing
			// them to another app.
			webView.setWebViewClient(new WebViewClient());
			setContentView(webView);
			webView.loadUrl(url);
		} else {
			finish();
		}
	}
}
