/*
 * Builds and shows an ad dialog, either full-screen or as a centered window. For web ads,
 * showMogoFullAdDialog builds HTML from adConfig and posts a LoadHtmlTask. loadHtml then creates
 * the WebView and its JavaScript bridge, whose image callbacks report back to the adapter. The
 * five-argument showFullAdDialog records its arguments and the orientation, and showScaledAd
 * computes a size from the screen. The six-argument overload then builds the layout into the
 * reused dialog. With an adapter the dialog only reports ready and waits for showInterstitalAd;
 * without one it shows at once. closeDialog cancels it and posts WebView removal to the
 * main-looper handler.
 */
package cc.mirivan.android.av;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.mirivan.android.adp.AndroidAdapter;
import cc.mirivan.android.adp.thirdparty.PublicCustomAdapter;
import cc.mirivan.android.interstitial.AndroidConfigInterface;
import cc.mirivan.android.model.obj.PublicCustom;
import cc.mirivan.android.util.L;
import cc.mirivan.android.util.AndroidScreenCalc;
import cc.mirivan.android.util.AndroidUtilTool;

import java.io.InputStream;

/**
 * class name: ShowFullScreenDialog <BR>
 * class description: 包含用于展示全屏广告的Dialog等方法<BR>
 */
public class ShowFullScreenDialog {
	Activity activity = null;
	private Dialog dialog = null;
	/**
	 * True with the one-argument constructor. It selects cover scaling in showScaledAd and the
	 * negative-padding crop instead of the 27px window padding.
	 */
	private boolean fullScreen = false;
	private boolean adLoadFinished = false;
	/**
	 * Cleared by the first closeDialog call on an existing dialog.
	 */
	boolean firstOpen = true;
	/**
	 * webView控件
	 */
	WebView webView = null;

	/**
	 * 广告容错因子
	 */
	int retryCount = 0;
	/**
	 * Adapter
	 */
	PublicCustomAdapter adapter = null;
	/**
	 * 广告配置
	 */
	PublicCustom adConfig = null;
	/**
	 * 图片加载容错
	 */
	int loadCount = 0;
	/**
	 * 关闭按钮drawable
	 */
	private BitmapDrawable closeDrawable = null;
	/**
	 * Arguments of the last five-argument showFullAdDialog call, plus the orientation read at that
	 * time.
	 */
	View savedView = null;
	boolean savedCloseable = false;
	boolean savedOpaque = false;
	boolean horizontal = false;
	int viewWidth = 0;
	int viewHeight = 0;
	/**
	 * root view container
	 */
	private RelativeLayout rootLayout = null;
	/**
	 * content view container
	 */
	private RelativeLayout contentLayout = null;
	/**
	 * 订阅屏幕旋转
	 */
	OrientationEventListener orientationListener = null;
	int orientation = OrientationEventListener.ORIENTATION_UNKNOWN;
	/**
	 * AndroidAdapter
	 */
	AndroidAdapter androidAdapter = null;
	/**
	 * handler
	 */
	Handler handler = null;
	/**
	 * 关闭倒计时
	 */
	int closeDelay = 0;
	/**
	 * 关闭策略
	 */
	private int closeMode = 0;
	/**
	 * 倒计时显示
	 */
	TextView countdownText = null;

	/**
	 * Always full-screen, with closeDelay and closeMode left at 0. The handler is bound to the
	 * activity's main looper, so work posted to it runs on the UI thread.
	 */
	public ShowFullScreenDialog(Activity activity) {
		this.activity = activity;
		fullScreen = true;
		handler = new Handler(activity.getMainLooper());
	}

	public ShowFullScreenDialog(Activity activity, boolean fullScreen,
			int closeDelay, int closeMode) {
		this.activity = activity;
		this.fullScreen = fullScreen;
		this.closeDelay = closeDelay;
		this.closeMode = closeMode;
		handler = new Handler(activity.getMainLooper());
	}

	public ShowFullScreenDialog(Activity activity, PublicCustomAdapter adapter,
			PublicCustom adConfig, boolean fullScreen, int closeDelay,
			int closeMode) {
		this.activity = activity;
		this.fullScreen = fullScreen;
		this.adConfig = adConfig;
		this.adapter = adapter;
		this.closeDelay = closeDelay;
		this.closeMode = closeMode;
		handler = new Handler(activity.getMainLooper());
	}

	/**
	 * 校准广告大小方法
	 * 
	 * @param view
	 * @param closeable
	 * @param opaque
	 */
	final void showScaledAd(final View view, boolean opaque,
			boolean closeable, int width, int height) {
		// Treated below as screen width in whs[0] and height in whs[1]; fewer than two values ends
		// in a failed result.
		int[] whs = AndroidScreenCalc.getWidthAndHeight(activity);
		if (whs != null && whs.length >= 2) {
			if (fullScreen) {
				// 全屏Dialog
				double scale1 = (whs[0] / (float) 640);
				double scale2 = (whs[1] / (float) 1136);
				double realScale = (scale1 >= scale2) ? scale1 : scale2;
				int realWidth = (int) (640 * realScale);
				int realHeight = (int) (1136 * realScale);
				int horizontalOverflow = realWidth - whs[0];
				int verticalOverflow = realHeight - whs[1];
				int horizontalOffset = 0;
				int verticalOffset = 0;
				// In landscape, width and height and the two offsets are passed swapped. The HTML
				// type always gets the raw screen size with no offset and uses webView rather than
				// view.
				if (horizontal) {
					if (horizontalOverflow > verticalOverflow) {
						horizontalOffset = horizontalOverflow / 2;
					} else if (verticalOverflow > horizontalOverflow) {
						verticalOffset = verticalOverflow / 2;
					}
					if (adConfig != null && adConfig.type == AndroidAdapter.CUSTOM_TYPE_HTML) {
						showFullAdDialog(webView, true, whs[1], whs[0], 0, 0);
					} else {
						showFullAdDialog(view, true, realHeight, realWidth,
								verticalOffset, horizontalOffset);
					}
				} else {
					if (horizontalOverflow > verticalOverflow) {
						horizontalOffset = horizontalOverflow / 2;
					} else if (verticalOverflow > horizontalOverflow) {
						verticalOffset = verticalOverflow / 2;
					}
					if (adConfig != null && adConfig.type == AndroidAdapter.CUSTOM_TYPE_HTML) {
						showFullAdDialog(webView, true, whs[0], whs[1], 0, 0);
					} else {
						showFullAdDialog(view, true, realWidth, realHeight,
								horizontalOffset, verticalOffset);
					}
				}
			} else {
				// Windowed mode fits instead: it takes the smaller ratio times 0.9, then scales by
				// 0.9 again, so the limiting side gets about 81% of the screen. Portrait 1080x1920
				// with a transparent ad gives scale 2.025 and a 874x1275 view.
				if (!opaque) {
					// 透明广告尺寸
					if (horizontal) {
						// Transparent ads ignore the caller's size and use a fixed 480x700 design,
						// output as 700x480 in landscape; they are always closeable.
						double scale1 = (whs[0] / (float) 400) * 0.9f;
						double scale2 = (whs[1] / (float) 780) * 0.9f;
						double scale = (scale1 <= scale2) ? scale1 : scale2;
						showFullAdDialog(
								webView,
								true,
								(int) (700 * scale * 0.9f),
								(int) (480 * scale * 0.9f));
					} else {
						double scale1 = (whs[0] / (float) 480) * 0.9f;
						double scale2 = (whs[1] / (float) 700) * 0.9f;
						double scale = (scale1 <= scale2) ? scale1 : scale2;
						showFullAdDialog(webView, true, (int) (480 * scale
								* 0.9f),
								(int) (700 * scale
										* 0.9f));
					}
				} else {
					// 非透明广告
					if (horizontal) {
						// Opaque ads scale the caller's width and height and honour the caller's
						// closeable flag.
						double scale1 = (whs[1] / (float) height) * 0.9f;
						double scale2 = (whs[0] / (float) width) * 0.9f;
						double scale = (scale1 <= scale2) ? scale1 : scale2;
						showFullAdDialog(view, closeable,
								(int) (height * scale * 0.9f),
								(int) (width * scale * 0.9f));
					} else {
						double scale1 = (whs[0] / (float) width) * 0.9f;
						double scale2 = (whs[1] / (float) height) * 0.9f;
						double scale = (scale1 <= scale2) ? scale1 : scale2;
						showFullAdDialog(view, closeable,
								(int) (width * scale * 0.9f),
								(int) (height * scale * 0.9f));
					}
				}
			}
		} else {
			// 此处错误
			if (adapter != null) {
				adapter.notifyResult(false, null);
			}
		}
	}

	/**
	 * 创建WebView并加载广告html
	 */
	void loadHtml(String html) {
		// Only the first call builds a WebView. Later calls are ignored while webView is set, and
		// nothing happens without adConfig and adapter.
		if (activity != null && adConfig != null && adapter != null
				&& webView == null) {
			webView = new WebView(activity);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			// 不使用缓存
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView.getSettings().setDefaultTextEncodingName("UTF-8");
			webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			webView.setWebViewClient(new FullAdWebViewClient(this));
			// The name must match window.javaScriptInterface in the HTML built by
			// showMogoFullAdDialog, or the image callbacks never arrive.
			webView.addJavascriptInterface(new JavaScriptInterface(this),
					"javaScriptInterface");
			webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
			// Touch handling is attached only for the HTML ad type.
			if (adConfig.type == AndroidAdapter.CUSTOM_TYPE_HTML) {
				webView.setOnTouchListener(new WebViewTouchListener(this));
			}
		}
	}

	/**
	 * 开启屏幕旋转监听
	 */
	void enableOrientationListener() {
		// Created lazily once and reused; each call re-enables it.
		if (orientationListener == null) {
			orientationListener = new ScreenOrientationListener(this, activity);
		}
		orientationListener.enable();
	}

	/**
	 * 关闭Dialog方法
	 */
	public void closeDialog() {
		// Nothing happens without a dialog, including WebView removal. A dialog that was built but
		// never shown is kept for reuse.
		if (dialog != null) {
			if (firstOpen) {
				firstOpen = false;
			}
			if (getDialogIsOpened()) {
				dialog.cancel();
				dialog = null;
			}
			if (webView != null) {
				handler.post(new WebViewRemover(this));
			}
		}
	}

	/**
	 * 判断Dialog是否显示方法
	 * 
	 * @return boolean
	 */
	public boolean getDialogIsOpened() {
		// Both a missing dialog and a hidden one count as closed.
		return dialog != null && dialog.isShowing();
	}

	/**
	 * 设置AndroidAdapter方法
	 * 
	 */
	public void setAndroidAdapter(AndroidAdapter androidAdapter) {
		this.androidAdapter = androidAdapter;
	}

	/**
	 * set full ad is load finish
	 * 
	 * @param adLoadFinished
	 */
	public void setFullAdIsLoadFinish(boolean adLoadFinished) {
		this.adLoadFinished = adLoadFinished;
	}

	/**
	 * 显示全屏广告Dialog方法
	 * 
	 * @param view
	 *            ,
	 * @param closeable
	 *            显示全屏广告Dialog
	 */
	public void showFullAdDialog(View view, boolean closeable) {
		// Wrap-content size with no offsets.
		showFullAdDialog(view, closeable, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 0, 0);
	}

	/**
	 * 显示全屏广告Dialog方法
	 * 
	 */
	public void showFullAdDialog(View view, boolean closeable, int width,
			int height) {
		showFullAdDialog(view, closeable, width, height, 0, 0);
	}

	/**
	 * 显示全屏广告Dialog --> 此方法才是真正展示Dialog的方法 - 默认背景为透明
	 * 
	 * @param view
	 *            ,
	 * @param closeable
	 *            ,
	 * @param width
	 *            ,
	 * @param height
	 *            ,
	 * @param paddingX
	 *            ,
	 * @param paddingY
	 * 
	 *            显示全屏广告Dialog
	 */
	public void showFullAdDialog(View view, boolean closeable, int width,
			int height, int paddingX, int paddingY) {
		// A null view returns silently, without notifying the adapter.
		if (view == null) {
			return;
		}
		// The dialog is created once with a translucent full-screen theme and reused. Each call
		// replaces its content view.
		if (dialog == null) {
			dialog = new FullScreenDialog(this, activity,
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		}
		// An empty or missing root is recreated; otherwise its children are removed so the tree
		// can be rebuilt.
		if (rootLayout == null || rootLayout.getChildCount() == 0) {
			// 外层容器
			rootLayout = new RelativeLayout(activity);
		} else {
			rootLayout.removeAllViews();
		}

		// The old container is emptied before being replaced so the same view can be re-added,
		// since Android rejects adding a view that already has a parent.
		if (contentLayout != null && contentLayout.getChildCount() != 0) {
			contentLayout.removeAllViews();
			contentLayout = null;
		}
		// 内层容器
		contentLayout = new RelativeLayout(activity);
		// Negative padding pulls the view out by the overflow offsets from showScaledAd, cropping
		// it evenly on both sides. With the 136 example, 136px is hidden at the top and at the
		// bottom.
		if (fullScreen) {
			contentLayout
					.setPadding(-paddingX, -paddingY, -paddingX, -paddingY);
		}
		RelativeLayout.LayoutParams viewLayoutParams = new RelativeLayout.LayoutParams(
				width, height);
		contentLayout.addView(view, viewLayoutParams);

		FrameLayout contentContainer = new FrameLayout(activity);

		FrameLayout innerContentContainer = new FrameLayout(activity);
		if (!fullScreen) {
			int margin = 27;
			innerContentContainer.setPadding(margin, margin, margin, margin);
		}
		innerContentContainer.setBackgroundColor(Color.TRANSPARENT);
		FrameLayout.LayoutParams innerLayoutParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		innerLayoutParams.gravity = Gravity.CENTER;
		innerContentContainer.addView(contentLayout, innerLayoutParams);
		contentContainer.addView(innerContentContainer, innerLayoutParams);

		// The countdown view exists only in windowed mode with closeMode 1. It is sized 12px
		// larger than the ad and centered over it.
		if (!fullScreen && closeMode == 1) {
			AdCountdownView countdownView = new AdCountdownView(this, activity,
					width, height);
			FrameLayout.LayoutParams countdownLayoutParams = new FrameLayout.LayoutParams(
					width + 12, height + 12);
			countdownLayoutParams.gravity = Gravity.CENTER;
			innerContentContainer.addView(countdownView,
					countdownLayoutParams);
		}

		// 倒计时
		if (closeDelay != 0) {
			countdownText = new TextView(activity);
			countdownText.setBackgroundColor(Color.argb(100, 128, 155, 173));
			countdownText.setTextColor(Color.WHITE);
			String text = "广告将在" + closeDelay / 1000 + "秒以后关闭";
			countdownText.setText(text);
			FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			textParams.gravity = Gravity.LEFT | Gravity.TOP;
			if (!fullScreen) {
				textParams.setMargins(40, 38, 0, 0);
			} else {
				textParams.setMargins(15, 35, 0, 0);
			}
			contentContainer.addView(countdownText, textParams);
		}

		// close button
		if (closeable) {
			// The 60x60 button goes top-right. Its image is loaded once, from the classpath or
			// else the app assets, and cached in closeDrawable. If loading throws, the button is
			// still added and clickable, but without its image.
			ImageButton closeButton = new ImageButton(activity);
			FrameLayout.LayoutParams closeLayoutParams = new FrameLayout.LayoutParams(60,
					60);
			try {
				if (closeDrawable == null) {
					InputStream in = getClass().getResourceAsStream(
							"/cc/mirivan/android/assets/adsmogo_fullad_close.png");
					if (in == null) {
						in = AndroidUtilTool.openAsset(activity, "adsmogo_fullad_close.png");
					}
					closeDrawable = new BitmapDrawable(in);
					in.close();
				}
				closeLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
				closeButton.setBackgroundDrawable(closeDrawable);
			} catch (Exception e) {
				e.printStackTrace();
			}
			closeButton.setOnClickListener(new CloseClickListener(this));
			if (fullScreen) {
				closeLayoutParams.setMargins(0, 20, 20, 0);
			}
			contentContainer.addView(closeButton, closeLayoutParams);
		}

		// Two layers center the content: a wrap-content container is centered inside a
		// match-parent layout that fills the root.
		RelativeLayout centeringLayout = new RelativeLayout(activity);
		RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		contentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		centeringLayout.addView(contentContainer, contentLayoutParams);
		RelativeLayout.LayoutParams centeringLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		centeringLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		rootLayout.addView(centeringLayout, centeringLayoutParams);
		dialog.setContentView(rootLayout);

		dialog.setOnKeyListener(new DialogKeyListener(this));

		// With an adapter, the dialog is not shown here; it stays hidden until showInterstitalAd.
		// Ready is reported only once.
		if (adapter != null) {
			dialog.setOnCancelListener(new DialogCancelListener(this));
			if (!adapter.isReadyed()) {
				adapter.notifyReady();
			}
		} else {
			if (androidAdapter != null) {
				dialog.setOnCancelListener(new AdapterCancelListener(this));
			}
			// Without an adapter, the dialog shows at once unless the activity is finishing.
			if (activity != null && !activity.isFinishing()) {
				dialog.show();
			}
		}
	}

	/**
	 * 显示FullScreenDialog
	 * 
	 * @param view
	 * @param closeable
	 * @param width
	 * @param height
	 * @param opaque
	 */
	public void showFullAdDialog(View view, boolean closeable, int width,
			int height, boolean opaque) {
		savedView = view;
		savedCloseable = closeable;
		viewWidth = width;
		viewHeight = height;
		savedOpaque = opaque;
		// The orientation is read on every call, so each request is scaled for the current screen.
		horizontal = AndroidScreenCalc.getScreenIsHorizontal(activity);
		showScaledAd(view, opaque, closeable, width, height);
	}

	/**
	 * Interstital ads show method
	 */
	public void showInterstitalAd() {
		// Once setFullAdIsLoadFinish(true) is set, the dialog is never shown from here. The
		// countdown thread starts only when this call actually shows the dialog.
		if (activity == null || activity.isFinishing() || adLoadFinished) {
			return;
		}
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
			if (closeDelay != 0) {
				startThread();
			}
		}
	}

	/**
	 * web html显示方法
	 */
	public void showMogoFullAdDialog() {
		horizontal = AndroidScreenCalc.getScreenIsHorizontal(activity);
		String html = null;
		if (adConfig != null) {
			// Types 1 and 7 wrap an image in generated HTML, picking imageLink1 in landscape and
			// imageLink otherwise. The HTML type uses adText as given. Any other type leaves html
			// null, which reports failure.
			switch (adConfig.type) {
			case 1:
			case 7:
				String imageLink = horizontal ? adConfig.imageLink1 : adConfig.imageLink;
				if (imageLink != null) {
					// Encoding keeps quotes in the link from breaking out of the src attribute.
					imageLink = TextUtils.htmlEncode(imageLink);
				}
				html = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' />"
						+ "<style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>";
				// The img tag's onload and onError call back through the bridge registered in
				// loadHtml.
				html += String
						.format("<a href='http://www.adsmogo.com'><img onError=\"window.javaScriptInterface.adsmogoImageOnError();\" onload=\"window.javaScriptInterface.adsmogoImageOnload();\" width='%s' height='%s' src='%s'></img></a>",
								"100%", "100%", imageLink);
				break;
			case AndroidAdapter.CUSTOM_TYPE_HTML:
				html = adConfig.adText;
				break;
			default:
				break;
			}
		}
		// Without an adapter nothing is loaded or reported. If the config reference is cleared or
		// has no handler, nothing is posted and no result is reported.
		if (adapter != null) {
			if (TextUtils.isEmpty(html)) {
				L.e("AdsMOGO SDK", "html is null");
				adapter.notifyResult(false, null);
			} else {
				try {
					if (adapter != null) {
						final AndroidConfigInterface configInterface = adapter.adsMogoConfigInterfaceReference
								.get();
						if (configInterface != null) {
							final Handler handler = configInterface
									.getHandler();
							if (handler != null) {
								handler.post(new LoadHtmlTask(this, html));
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 启动线程方法
	 */
	public void startThread() {
		// Each call starts a new thread.
		new CountdownThread(this).start();
	}
}
