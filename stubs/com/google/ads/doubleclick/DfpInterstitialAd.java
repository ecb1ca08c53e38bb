/**
 * Stand-in for the Google AdMob SDK: a DFP interstitial. loadAd answers on the main looper (empty
 * ad unit id fails with INVALID_REQUEST); show() opens a plain dialog with the word "Ad" and a
 * close button. A click on the ad reports onLeaveApplication, closing the dialog onDismissScreen.
 */
package com.google.ads.doubleclick;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;

public class DfpInterstitialAd implements Ad {

	private final Activity mActivity;

	private final String mAdUnitId;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private AdListener mListener;

	private boolean mReady;

	public DfpInterstitialAd(Activity activity, String adUnitId) {
		mActivity = activity;
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	/**
	 * The request is ignored and no network call is made; in the SDK a load can also fail for lack
	 * of fill or network.
	 */
	public void loadAd(AdRequest request) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener == null) {
					return;
				}
				if (TextUtils.isEmpty(mAdUnitId)) {
					mReady = false;
					mListener.onFailedToReceiveAd(DfpInterstitialAd.this, AdRequest.ErrorCode.INVALID_REQUEST);
				} else {
					mReady = true;
					mListener.onReceiveAd(DfpInterstitialAd.this);
				}
			}
		});
	}

	@Override
	public boolean isReady() {
		return mReady;
	}

	/**
	 * Nothing shows unless a load succeeded, and each display needs a new load; the dialog takes
	 * the place of the full-screen activity the SDK opens for an interstitial.
	 */
	public void show() {
		if (!mReady) {
			return;
		}
		mReady = false;
		final Dialog dialog = new Dialog(mActivity);
		LinearLayout root = new LinearLayout(mActivity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32));

		TextView word = new TextView(mActivity);
		word.setText("Ad");
		word.setTextColor(Color.WHITE);
		word.setTextSize(32);
		word.setGravity(Gravity.CENTER);
		word.setClickable(true);
		word.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onLeaveApplication(DfpInterstitialAd.this);
				}
			}
		});
		root.addView(word, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		Button close = new Button(mActivity);
		close.setText("关闭");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		root.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		dialog.setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		dialog.setCancelable(true);
		// Cancelling also dismisses, so this one listener covers the button and the back key.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (mListener != null) {
					mListener.onDismissScreen(DfpInterstitialAd.this);
				}
			}
		});
		dialog.show();
		if (mListener != null) {
			mListener.onPresentScreen(this);
		}
	}
}
