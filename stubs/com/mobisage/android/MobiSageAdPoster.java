/**
 * Stand-in for the MobiSage SDK: a poster (interstitial). Setting a non-null listener starts the
 * load, answered on the main looper: onMobiSagePosterPreShow with a key, onMobiSagePosterError
 * without. show() opens a plain dialog with the word "MobiSage" and a close button; a click on the
 * ad reports onMobiSagePosterClick, closing the dialog onMobiSagePosterClose.
 */
package com.mobisage.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MobiSageAdPoster {

	private final Activity mActivity;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private MobiSageAdPosterListener mListener;

	public MobiSageAdPoster(Activity activity) {
		mActivity = activity;
	}

	public void setMobiSageAdPosterListener(MobiSageAdPosterListener listener) {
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
					mListener.onMobiSagePosterPreShow();
				} else {
					mListener.onMobiSagePosterError();
				}
			}
		});
	}

	public void show() {
		final Dialog dialog = new Dialog(mActivity);
		LinearLayout root = new LinearLayout(mActivity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.rgb(0x6A, 0x1B, 0x9A));

		TextView word = new TextView(mActivity);
		word.setText("MobiSage");
		word.setTextColor(Color.WHITE);
		word.setTextSize(32);
		word.setGravity(Gravity.CENTER);
		word.setClickable(true);
		word.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onMobiSagePosterClick();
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
					mListener.onMobiSagePosterClose();
				}
			}
		});
		dialog.show();
	}
}
