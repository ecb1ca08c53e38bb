/*
 * A RelativeLayout that hosts ad views and decides when ad loading may run. Construction stores
 * weak references to itself and the activity, schedules an InitRunnable and checks the manifest
 * for two services. Once isReadyLoadAd reports loaded config info, changeAdViewState starts the
 * core through StartAdRunnable while window focus, window visibility, own visibility and loaded
 * info all hold, and stops it otherwise. pushSubView swaps the shown ad view, plays the configured
 * transition and adds a close button when the config allows it. Touch interception turns a tap on
 * that button into a close.
 */
package cc.mirivan.android.av;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;

import cc.mirivan.android.anim.FlipAnimation;
import cc.mirivan.android.adp.AdapterFactory;
import cc.mirivan.android.controller.AndroidCore;
import cc.mirivan.android.controller.adsmogoconfigsource.AndroidConfigCenter;
import cc.mirivan.android.controller.listener.AndroidListener;
import cc.mirivan.android.controller.service.CountService;
import cc.mirivan.android.controller.service.UpdateService;
import cc.mirivan.android.interstitial.AndroidConfigInterface;
import cc.mirivan.android.model.obj.Extra;
import cc.mirivan.android.util.AdCache;
import cc.mirivan.android.util.AndroidUtil;
import cc.mirivan.android.util.CacheCleaner;
import cc.mirivan.android.util.L;
import cc.mirivan.android.util.RepeatCheck;
import cc.mirivan.android.util.TaskScheduler;

import java.lang.ref.WeakReference;
import java.util.Random;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

public class AndroidLayout extends RelativeLayout implements
		AndroidConfigInterface {
	/**
	 * Inputs to changeAdViewState; window visibility and loaded info start false, so nothing can
	 * start before the window is shown and isReadyLoadAd has run.
	 */
	private boolean windowVisibilityFlag = false;
	private boolean windowFocusFlag = true;
	private boolean adViewVisibilityFlag = true;
	private boolean infoFinishedFlag = false;
	AndroidCore core;
	public final Handler handler = new Handler();
	public final TaskScheduler scheduler = new TaskScheduler();
	Button closeButton = null;
	RelativeLayout.LayoutParams closeButtonParams = null;
	/**
	 * Static, so the first-load task runs once for all layouts in the process, not once per
	 * layout.
	 */
	private static boolean firstLoad = true;
	public WeakReference activityReference;
	public WeakReference adsMogoLayoutReference;
	public WeakReference superViewReference;
	public AndroidConfigCenter configCenter;
	RelativeLayout closeLayout = null;
	private RelativeLayout.LayoutParams layoutParams = null;
	Timer timer;
	BitmapDrawable closeDrawable;
	/**
	 * Static switch read only in initLayout: while it is false each new layout is created hidden,
	 * and changing it does not touch existing layouts.
	 */
	private static boolean allADEnable = true;
	private boolean adEnable = true;
	public boolean downloadIsShowDialog = false;
	private boolean closeButtonEnabled = true;

	ViewGroup subView = null;
	/* 是否处于动画效果中 */
	boolean animating = false;
	AndroidListener androidListener;

	public AndroidLayout(Activity activity, String keyString) {
		super(activity);
		init(activity, keyString, 2, false);
	}

	public AndroidLayout(Activity activity, String keyString, int refreshRate,
			int scheduledW, boolean openAnimation) {
		super(activity);
		// This constructor fixes the ad type to 16 and passes on the caller's refresh settings;
		// the other two use type 2 through init.
		initLayout(activity, keyString, 16, false, refreshRate, scheduledW,
				openAnimation);
	}

	public AndroidLayout(Context context, AttributeSet set) {
		super(context, set);

		String keyString = null;
		// The appid attribute may be a string resource or a literal; a resource id of 0 means no
		// resource was given, so the raw value is read instead. A missing key is only logged and
		// initialization goes on.
		int keyId = set.getAttributeResourceValue(
				"http://www.adsmogo.com", "appid", 0);
		if (keyId == 0) {
			keyString = set.getAttributeValue("http://www.adsmogo.com",
					"appid");
		} else {
			keyString = getResources().getString(keyId);
		}
		if (TextUtils.isEmpty(keyString)) {
			L.e("AdsMOGO SDK", "You forget input appId for xml type!!");
		}
		try {
			// Inflation needs an Activity context; any other context ends in a ClassCastException
			// that is logged, leaving the layout without an InitRunnable.
			init((Activity) context, keyString,
					2, false);
		} catch (ClassCastException e) {
			L.e("AdsMOGO SDK", "Use inflater Must be in Activity", e);
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "init error", e);
		}
	}

	private Animation createTransitionAnimation(ViewGroup view,
			int transition, boolean incoming) {
		return new AdapterFactory().createAnimation(transition, view,
				(Activity) activityReference.get(), incoming);
	}

	private void init(Activity activity, String keyString, int adType,
			boolean updateTest) {
		// Whatever its adType and updateTest arguments, init always passes type 2, no refresh rate
		// or scheduled width, and animation on.
		initLayout(activity, keyString, 2, false, 0, 0, true);
	}

	private void initLayout(final Activity activity, final String keyString,
			final int adType, boolean updateTest, int refreshRate,
			int scheduledW, boolean openAnimation) {
		if (allADEnable) {
			this.setVisibility(View.VISIBLE);
		} else
			this.setVisibility(View.GONE);
		L.d_developer("AdsMOGO SDK", "Welcome to use Mogo SDK 1.4.5"
				+ "\n" + "Your appId is " + keyString
				+ "\n" + " adtype is " + adType);
		L.d("AdsMOGO SDK", "Internal version number :319");
		// Both the layout and super-view references point at this layout; pushSubView and the
		// touch handler read them back.
		this.adsMogoLayoutReference = new WeakReference(this);
		this.superViewReference = new WeakReference(this);
		this.activityReference = new WeakReference(activity);
		// Setup runs as a task on this layout's scheduler with no delay, not inside the
		// constructor.
		scheduler.schedule(new InitRunnable(this,
				this, activity, keyString, adType, updateTest, refreshRate,
				scheduledW, openAnimation), 0, TimeUnit.SECONDS);
		Intent updateIntent = new Intent(activity, UpdateService.class);
		Intent countIntent = new Intent(activity, CountService.class);
		ResolveInfo updateService = activity.getPackageManager()
				.resolveService(updateIntent, 0);
		ResolveInfo countService = activity.getPackageManager()
				.resolveService(countIntent, 0);
		// cpaServiceFlag becomes "1" when either UpdateService or CountService is not declared for
		// the package, and "0" only when both resolve.
		if (updateService == null || countService == null) {
			AndroidUtil.cpaServiceFlag = "1";
			L.e("AdsMOGO SDK", "cpaService  is not configured");
		} else {
			AndroidUtil.cpaServiceFlag = "0";
			L.e("AdsMOGO SDK", "cpaService  is  configured");
		}
	}

	static void scheduleSwitchTask(AndroidLayout layout, ViewGroup group) {
		// Any pending switch is cancelled first, so only the newest ViewSwitchTask runs, once, 820
		// ms later on a fresh Timer thread.
		layout.cancelRefreshTimer();
		layout.timer = new Timer();
		layout.timer.schedule(new ViewSwitchTask(layout, group), 820L);
	}

	/* 结束动画状态 */
	static void stopAnimating(AndroidLayout layout) {
		layout.animating = false;
	}

	static void loadInstalledApps(AndroidLayout layout) {
		Context context = (Context) layout.activityReference.get();
		if (context != null) {
			RepeatCheck.getInstalledApps(context);
		}
	}

	/**
	 * Static cleanup of caches shared by all layouts: the config cache when it is non-empty, then
	 * AdCache and CacheCleaner.
	 */
	public static void clear() {
		L.d_developer("AdsMOGO SDK", "cache Is Cleaning");
		if ((AndroidConfigCenter.configCache != null)
				&& (!AndroidConfigCenter.configCache.isEmpty())) {
			AndroidConfigCenter.configCache.clear();
		}
		AdCache.clear();
		CacheCleaner.clean();
	}

	/**
	 * 广告显示状态的改变，由 onWindowFocusChanged、onWindowVisibilityChanged、setVisibility 和 isReadyLoadAd 触发
	 */
	final void changeAdViewState() {
		L.d("AdsMOGO SDK", "AndroidLayout changeAdviewState");
		L.d(
				"AdsMOGO SDK",
				"windowFocusChangedFlag>"
						+ windowFocusFlag
						+ "<windowVisibilityFlag>"
						+ windowVisibilityFlag
						+ "<adViewVisibilityFlag>"
						+ adViewVisibilityFlag
						+ "<getInfoFinishFlag>"
						+ infoFinishedFlag
						+ "<adsMogoCore>"
						+ core);
		if (core != null) {
			L.d("AdsMOGO SDK", "AndroidLayout isStop " + core.isStop);
		}

		if (windowFocusFlag // 控制广告条在可见范围内才进行刷新
				&& windowVisibilityFlag // adsmogoLayout是否可见
				&& adViewVisibilityFlag // adsmogoLayout的visible
				&& infoFinishedFlag) {
			// Starting is posted to the main handler only when no core exists or the current one
			// is stopped, so repeated state changes do not restart a running core.
			if (core == null || core.isStop) {
				handler.post(new StartAdRunnable(this));
			}
		} else {
			if (core != null) {
				core.stop();
			}
		}
	}

	final void cancelRefreshTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public static boolean isAllADEnable() {
		return allADEnable;
	}

	public static void setAllADEnable(boolean allADEnable) {
		AndroidLayout.allADEnable = allADEnable;
	}

	public final void refreshBanner() {
		L.d("AdsMOGO SDK", "banner thirtyMinutesRefresh");
		scheduler.schedule(new RefreshRunnable(this),
				0, TimeUnit.SECONDS);
	}

	public final void pushSubView(ViewGroup last, final ViewGroup current,
			int subviewW, int subviewH) {
		boolean include = false;
		RelativeLayout superView = (RelativeLayout) superViewReference.get();
		if (superView == null) {
			return;
		}
		// Walks the children from the end so removals do not shift indices still to be visited. It
		// keeps current and, when given, last, and removes every other child, including an old
		// close layout.
		for (int i = superView.getChildCount() - 1; i >= 0; i--) {
			View child = superView.getChildAt(i);
			if (current == child) {
				include = true;
				continue;
			}

			if (last != null) {
				if (last != child) {
					superView.removeView(child);
				}
			} else {
				superView.removeView(child);
			}
		}

		// If current is not yet a child, it is detached from any other parent and inserted at
		// index 0, centered, so it sits below the close layout added later.
		if (!include) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					subviewW, subviewH);

			lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			try {
				ViewParent viewParent = current.getParent();
				if (viewParent != null) {
					((ViewGroup) viewParent).removeView(current);
				}
				superView.addView(current, 0, lp);
			} catch (Exception err) {
				L.e("AdsMOGO SDK", "adsmogolayout pushSubView err: "
						+ err);
			}
		}

		AndroidLayout adsLayout = (AndroidLayout) superView;
		int transition = adsLayout.configCenter.adsMogoConfigDataList
				.getCurConfigData().getExtra().transition;
		// Transition 8 means random: abs(nextInt()) % 9 + 1 yields 1 to 9 in practice, and values
		// above 7 are shifted up, so a draw of 8 becomes 9 and 9 becomes 10; 8 itself never
		// results.
		if (transition == 8) {
			transition = Math.abs(new Random().nextInt())
					% 9 + 1;
			if (transition > 7) {
				transition++;
			}
		}

		// Type 0 removes last at once with no animation. Types 1, 2, 9 and 10 flip the whole
		// layout, passing last to FlipEndListener, and keep animating true until stopAnimating.
		// Other types animate last out and current in separately.
		if (transition == 0) {
			removeView(last);
		} else if (transition == 9
				|| transition == 10 || transition == 1 || transition == 2) {
			Animation inAnimation = adsLayout.createTransitionAnimation(
					superView, transition, true);
			superView.clearAnimation();
			((FlipAnimation) inAnimation).setListener(new FlipEndListener(this, last));

			inAnimation.setAnimationListener(new TransitionAnimationListener(this, null));

			inAnimation.setFillAfter(true);
			animating = true;

			superView.startAnimation(inAnimation);
		} else {
			if (last != null) {
				Animation outAnimation = adsLayout.createTransitionAnimation(
						last, transition, false);
				subView.clearAnimation();
				last.startAnimation(outAnimation);
			}
			if (current != null) {
				Animation inAnimation = adsLayout.createTransitionAnimation(
						current, transition, true);
				inAnimation
						.setAnimationListener(new TransitionAnimationListener(this,
								last));
				current.clearAnimation();
				current.startAnimation(inAnimation);
			}
		}

		L.d("AdsMOGO SDK", "Added subview");

		// 如果广告管理后台允许广告关闭，则显示广告关闭按钮
		Extra extra = this.configCenter.adsMogoConfigDataList
				.getCurConfigData().getExtra();
		if ((extra.closeAdOn == 1 && this.configCenter.getAdType() == 2) // banner广告关闭回调
				|| (extra.closeAdOn == 1 && this.configCenter.getAdType() == 16)) // 全屏广告关闭回调
		{
			try {
				Activity activity = (Activity) activityReference.get();
				if (activity != null && closeDrawable != null && current != null
						&& superView != null) {
					// Sizes of 100 by 20 or less count as unknown, and the passed size is replaced
					// first by the laid-out size, then by the measured size. Example: a 320 by 50
					// request keeps its size, while 0 by 0 falls through to the view's own
					// dimensions.
					if (subviewW <= 100 || subviewH <= 20) {
						subviewW = current.getWidth();
						subviewH = current.getHeight();
						if (subviewW <= 100 || subviewH <= 20) {
							subviewW = current.getMeasuredWidth();
							subviewH = current.getMeasuredHeight();
						}
					}
					boolean sizeUnknown = false;
					// If the size is still unknown, current gets id 10001 so the full-width close
					// layout can align its right edge with the ad view; otherwise the close layout
					// matches the ad's size and is centered.
					if (subviewW <= 100 || subviewH <= 20) {
						sizeUnknown = true;
						current.setId(10001);

						layoutParams = new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
						layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 10001);
					} else {
						layoutParams = new RelativeLayout.LayoutParams(
								subviewW, subviewH);
						layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					}
					// The button is taken out of the previous close layout before a new one is
					// built, since a view can have only one parent.
					if (closeLayout != null) {
						if (closeButton != null) {
							closeLayout.removeView(closeButton);
						}
					}
					// 视图切换需要把关闭按钮换个位置，这里让其每次都是最新的
					if (sizeUnknown) {
						closeLayout = new CloseButtonLayout(this, activity,
								current, activity, superView);
					} else {
						closeLayout = new RelativeLayout(activity);

						// Button params are built once, sized to the close bitmap and
						// right-aligned. Banners are also vertically centered with a 10 px right
						// margin, while type 16 sits at the top right. Later calls reuse these
						// params whatever the ad type.
						if (closeButtonParams == null) {
							if (this.configCenter.getAdType() == 2) {
								Bitmap bitmap = closeDrawable.getBitmap();
								closeButtonParams = new RelativeLayout.LayoutParams(
										bitmap.getWidth(), bitmap.getHeight());
								closeButtonParams.addRule(
										RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
								closeButtonParams.addRule(
										RelativeLayout.CENTER_VERTICAL);
								closeButtonParams.setMargins(0, 0, 10, 0);
							} else if (this.configCenter.getAdType() == 16) {
								Bitmap bitmap = closeDrawable.getBitmap();
								closeButtonParams = new RelativeLayout.LayoutParams(
										bitmap.getWidth(), bitmap.getHeight());
								closeButtonParams.addRule(
										RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
								closeButtonParams.setMargins(0, 0, 0, 0);
							}
						}
						if (closeButton == null) {
							closeButton = new Button(activity);
							closeButton.setBackgroundDrawable(closeDrawable);
						} else {
							ViewParent viewParent = closeButton.getParent();
							if (viewParent != null) {
								((RelativeLayout) viewParent).removeAllViews();
							}
						}
						closeLayout.addView(closeButton, closeButtonParams);
					}

					superView.addView(closeLayout, layoutParams);
					setCloseButtonVisibility(VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Remembered as subView; the next swap clears its animation in the separate-animation
		// branch.
		subView = current;

		if (core != null && current != null) {
			new SubViewReadyThread(this, current).start();
		}

	}

	@Override
	public void addMogoView(ViewGroup mogov,
			RelativeLayout.LayoutParams lp) {
		this.addView(mogov, 0, lp);
	}

	/* 获取自动轮换类型 */
	public final int getTransitionResult() {
		int result = this.configCenter.adsMogoConfigDataList
				.getCurConfigData().getExtra().transitionResult;
		// Mode 3 picks 0 or 1 at random and mode 2 maps to 1; any other value is returned
		// unchanged.
		if (result == 3) {
			result = Math.abs(new Random().nextInt())
					% 2;
		} else if (result == 2) {
			result = 1;
		}
		return result;
	}

	public final void closeMogoDialog() {
		if (this.androidListener != null) {
			androidListener.onCloseMogoDialog();
		}
	}

	/* 清理所有的线程 */
	public void clearThread() {
		L.d("AdsMOGO SDK", "Thread Is Cleaning");
		// The scheduler is cleared and shut down, the switch timer cancelled and the core
		// destroyed; with core null, a later changeAdViewState that finds all four flags true
		// posts StartAdRunnable again.
		if (this.scheduler != null) {
			this.scheduler.clear();
			this.scheduler.shutdown();
		}
		cancelRefreshTimer();
		if (this.core != null) {
			this.core.destroy();
			this.core = null;
		}
	}

	public final AndroidListener getAndroidListener() {
		return androidListener;
	}

	@Override
	public WeakReference getActivityReference() {
		return this.activityReference;
	}

	@Override
	public AndroidConfigCenter getAndroidConfigCenter() {
		return this.configCenter;
	}

	@Override
	public boolean getDownloadIsShowDialog() {
		return this.downloadIsShowDialog;
	}

	@Override
	public Handler getHandler() {
		return this.handler;
	}

	@Override
	public TaskScheduler getScheduler() {
		return this.scheduler;
	}

	/**
	 * 只用来判断该banner是否被手动关闭了
	 */
	public boolean isADEnable() {
		return adEnable;
	}

	@Override
	public boolean isGetinfoRefresh() {
		// True only while this layout and its activity are still reachable and the activity is not
		// finishing; any exception counts as false.
		try {
			return adsMogoLayoutReference != null
					&& adsMogoLayoutReference.get() != null
					&& activityReference != null
					&& activityReference.get() != null
					&& !((Activity) activityReference.get()).isFinishing();
		} catch (Exception e) {

		}
		return false;
	}

	@Override
	public void isReadyLoadAd() {
		L.d_developer("AdsMOGO SDK", "getInfo finish");
		// The shared first-load flag is cleared before scheduling, so only the first layout to
		// finish loading info runs FirstLoadRunnable.
		if (AndroidLayout.firstLoad) {
			AndroidLayout.firstLoad = false;
			scheduler.schedule(new FirstLoadRunnable(this, this),
					0, TimeUnit.SECONDS);
		}
		this.infoFinishedFlag = true;
		this.changeAdViewState();
	}

	@Override
	public void isSplashNotGetInfo() {
		return;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// On a press, the close button's on-screen rectangle is converted to coordinates
			// relative to this layout and compared with the touch. Example: a button at top 110,
			// left 400 with the layout at top 100, left 0 gives a hit area starting at y 10, x
			// 400.
			if (adsMogoLayoutReference != null) {
				Extra extra = null;
				AndroidLayout adsMogoLayout = null;
				try {
					adsMogoLayout = (AndroidLayout) adsMogoLayoutReference
							.get();
					if (adsMogoLayout != null) {
						extra = adsMogoLayout.configCenter.adsMogoConfigDataList
								.getCurConfigData().getExtra();
					}
				} catch (Exception e) {

				}
				if (extra != null && adsMogoLayout != null) {
					if (extra.closeAdOn == 1
							&& this.closeButtonEnabled && closeButton != null) {
						Rect closeButtonRect = new Rect();
						closeButton.getGlobalVisibleRect(closeButtonRect);
						Rect layoutRect = new Rect();
						adsMogoLayout.getGlobalVisibleRect(layoutRect);
						float topY = closeButtonRect.top - layoutRect.top;
						float bottomY = closeButtonRect.bottom - layoutRect.top;
						float leftX = closeButtonRect.left - layoutRect.left;
						float rightX = closeButtonRect.right - layoutRect.left;
						float touchX = event.getX();
						float touchY = event.getY();
						if (touchY >= topY && touchY <= bottomY
								&& touchX >= leftX && touchX <= rightX) {
							// A listener that returns true handles the close itself; otherwise the
							// layout is hidden, which through setVisibility stops any core. A hit
							// on the button skips onLayoutTouched.
							boolean deliversCloseAction = androidListener != null && androidListener
									.onCloseAd();
							if (!deliversCloseAction) {
								adsMogoLayout.setVisibility(View.GONE);
							}
							return super.onInterceptTouchEvent(event);
						}
					}
				}
			}
			if (this.core != null && !this.core.isStop) {
				this.core.onLayoutTouched();
			}
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		this.windowFocusFlag = hasWindowFocus;
		this.changeAdViewState();
	}

	/**
	 * 当容器被显示或隐藏的时候会回调的方法
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// adsMogolayout窗口可见时，会收到VISBLE;adsmogolayout窗口不可见时，会收到VISBLE以外的值

		this.windowVisibilityFlag = visibility == VISIBLE;
		this.changeAdViewState();
	}

	/**
	 * Routed through setVisibility, so disabling also stops the core, and enabling can restart it
	 * when the other flags hold.
	 */
	public void setADEnable(boolean adEnable) {
		this.adEnable = adEnable;
		if (adEnable) {
			this.setVisibility(View.VISIBLE);
		} else {
			this.setVisibility(View.GONE);
		}
	}

	public void setAndroidListener(AndroidListener androidListener) {
		this.androidListener = androidListener;
		if (this.core != null && this.core.getAndroidListener() == null){
			this.core.setAndroidListener(androidListener);
		}
	}

	@Override
	public void setCloseButtonVisibility(int visibility) {
		// Does nothing before a close button exists; hiding the button also disables the hit test
		// in onInterceptTouchEvent.
		if (closeButton != null) {
			closeButton.setVisibility(visibility);
			if (visibility == VISIBLE) {
				closeButtonEnabled = true;
			} else {
				closeButtonEnabled = false;
			}
		}
	}

	@Override
	public void setVisibility(int visibility) {
		L.d("AdsMOGO SDK", "adsmogoLayout setVisibility" + visibility);
		// Any running animation is cleared, and the flag is updated and the ad state re-evaluated
		// before the view itself changes visibility.
		this.clearAnimation();
		this.adViewVisibilityFlag = visibility == VISIBLE;
		this.changeAdViewState();
		super.setVisibility(visibility);
	}
}
