/**
 * Stand-in for the MobiSage SDK: a banner showing the word "MobiSage". Setting a non-null listener
 * starts the load, answered on the main looper: onMobiSageBannerShow when the manager has a key,
 * onMobiSageBannerError when it has none. A click on the view reports onMobiSageBannerClick.
 */
package com.mobisage.android;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MobiSageAdBanner {

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private TextView mAdView;

	private MobiSageAdBannerListener mListener;

	private int mRefreshInterval;

	public MobiSageAdBanner(Activity activity) {
		float density = activity.getResources().getDisplayMetrics().density;
		mAdView = new TextView(activity);
		mAdView.setText("MobiSage");
		mAdView.setTextColor(Color.BLACK);
		mAdView.setTextSize(18);
		mAdView.setGravity(Gravity.CENTER);
		mAdView.setBackgroundColor(Color.rgb(0xFF, 0xB3, 0x00));
		mAdView.setLayoutParams(new ViewGroup.LayoutParams((int) (320 * density + 0.5f),
				(int) (50 * density + 0.5f)));
		mAdView.setMinimumWidth((int) (320 * density + 0.5f));
		mAdView.setMinimumHeight((int) (50 * density + 0.5f));
		mAdView.setClickable(true);
		mAdView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onMobiSageBannerClick(MobiSageAdBanner.this);
				}
			}
		});
	}

	/** Kept only; the stand-in never refreshes. */
	public void setAdRefreshInterval(int seconds) {
		mRefreshInterval = seconds;
	}

	public void setMobiSageAdBannerListener(MobiSageAdBannerListener listener) {
		mListener = listener;
		if (listener == null) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener == null) {
					return;
				}
				if (MobiSageManager.getInstance().hasKey()) {
					mListener.onMobiSageBannerShow(MobiSageAdBanner.this);
				} else {
					mListener.onMobiSageBannerError(MobiSageAdBanner.this);
				}
			}
		});
	}

	public View getAdView() {
		return mAdView;
	}

	public void destroyAdView() {
		mHandler.removeCallbacksAndMessages(null);
		mListener = null;
		if (mAdView != null && mAdView.getParent() instanceof ViewGroup) {
			((ViewGroup) mAdView.getParent()).removeView(mAdView);
		}
	}
}
