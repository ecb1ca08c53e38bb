/**
 * Stand-in for the MobiSage SDK: a splash. Setting a non-null listener starts the load on the main
 * looper: with a key it adds a full-size view showing the word "MobiSage" to the container, reports
 * onMobiSageSplashShow and, 3000 ms later, removes the view and reports onMobiSageSplashClose;
 * without a key it reports onMobiSageSplashError. Setting null detaches the listener.
 */
package com.mobisage.android;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class MobiSageAdSplash {

	private static final long SHOW_TIME_MS = 3000;

	private final Activity mActivity;

	private final ViewGroup mContainer;

	private final byte mOrientation;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private MobiSageAdSplashListener mListener;

	private TextView mSplashView;

	private boolean mLoadStarted;

	private final Runnable mLoad = new Runnable() {
		@Override
		public void run() {
			if (mListener == null) {
				return;
			}
			if (!MobiSageManager.getInstance().hasKey() || mContainer == null) {
				mListener.onMobiSageSplashError();
				return;
			}
			mSplashView = new TextView(mActivity);
			mSplashView.setText("MobiSage");
			mSplashView.setTextColor(Color.WHITE);
			mSplashView.setTextSize(36);
			mSplashView.setGravity(Gravity.CENTER);
			mSplashView.setBackgroundColor(Color.rgb(0x00, 0x69, 0x5C));
			mContainer.addView(mSplashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			mListener.onMobiSageSplashShow();
			mHandler.postDelayed(mClose, SHOW_TIME_MS);
		}
	};

	private final Runnable mClose = new Runnable() {
		@Override
		public void run() {
			removeSplashView();
			if (mListener != null) {
				mListener.onMobiSageSplashClose();
			}
		}
	};

	public MobiSageAdSplash(Activity activity, ViewGroup container, byte orientation) {
		mActivity = activity;
		mContainer = container;
		mOrientation = orientation;
	}

	public void setMobiSageAdSplashListener(MobiSageAdSplashListener listener) {
		mListener = listener;
		if (listener != null && !mLoadStarted) {
			mLoadStarted = true;
			mHandler.post(mLoad);
		}
	}

	public void destroyAdView() {
		mHandler.removeCallbacks(mLoad);
		mHandler.removeCallbacks(mClose);
		removeSplashView();
	}

	private void removeSplashView() {
		if (mSplashView != null && mSplashView.getParent() instanceof ViewGroup) {
			((ViewGroup) mSplashView.getParent()).removeView(mSplashView);
		}
		mSplashView = null;
	}
}
