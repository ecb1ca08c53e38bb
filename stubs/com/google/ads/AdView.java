/**
 * Stand-in for the Google AdMob SDK: a banner view that shows the word "Ad". loadAd answers on the
 * main looper: an empty ad unit id fails with INVALID_REQUEST, any other id succeeds. A click on
 * the view reports onLeaveApplication.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdView extends RelativeLayout implements Ad {

	private final String mAdUnitId;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private AdListener mListener;

	private boolean mReady;

	private boolean mDestroyed;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		mAdUnitId = adUnitId;
		float density = activity.getResources().getDisplayMetrics().density;
		TextView word = new TextView(activity);
		word.setText("Ad");
		word.setTextColor(Color.WHITE);
		word.setTextSize(18);
		word.setGravity(Gravity.CENTER);
		word.setBackgroundColor(Color.rgb(0x15, 0x65, 0xC0));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) (size.getWidth() * density + 0.5f), (int) (size.getHeight() * density + 0.5f));
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(word, params);
		setClickable(true);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null && !mDestroyed) {
					mListener.onLeaveApplication(AdView.this);
				}
			}
		});
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	/**
	 * The request's targeting is never read and nothing is fetched, unlike the SDK, which sends
	 * the request to its servers and can also fail with NO_FILL or NETWORK_ERROR.
	 */
	public void loadAd(AdRequest request) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mDestroyed || mListener == null) {
					return;
				}
				if (TextUtils.isEmpty(mAdUnitId)) {
					mReady = false;
					mListener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.INVALID_REQUEST);
				} else {
					mReady = true;
					mListener.onReceiveAd(AdView.this);
				}
			}
		});
	}

	@Override
	public boolean isReady() {
		return mReady;
	}

	public void destroy() {
		mDestroyed = true;
		mReady = false;
		mListener = null;
		mHandler.removeCallbacksAndMessages(null);
	}
}
