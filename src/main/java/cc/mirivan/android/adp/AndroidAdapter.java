/*
 * Base class for per-network ad adapters. Each instance holds a Ration, listener objects for
 * splash, interstitial, ready and content events, and weak references to the banner, interstitial
 * and splash cores. The constructor registers every instance in the static mogoAdapterList, which
 * keeps it reachable until clearCache removes it, and may overwrite the shared TIMEOUT_TIME.
 * Subclasses supply finish, click and handle, while the other hooks default to no-ops. The timer
 * methods schedule an AdapterTimeOutTask after a delay, with at most one pending Timer per
 * adapter.
 */
package cc.mirivan.android.adp;

import cc.mirivan.android.controller.AndroidCore;
import cc.mirivan.android.controller.count.AdsCount;
import cc.mirivan.android.controller.listener.AndroidCoreListener;
import cc.mirivan.android.interstitial.AndroidConfigInterface;
import cc.mirivan.android.interstitial.AndroidInterstitialCloseedListener;
import cc.mirivan.android.interstitial.AndroidInterstitialCore;
import cc.mirivan.android.interstitial.AndroidReadyCoreListener;
import cc.mirivan.android.model.obj.Ration;
import cc.mirivan.android.splash.AndroidSplashCore;
import cc.mirivan.android.splash.AndroidSplashListener;
import cc.mirivan.android.util.L;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;

/**
 * 
 * @ClassName: AndroidAdapter
 * @Description: 该类为所有渠道的抽象父类
 */
public abstract class AndroidAdapter {
	

	/**adwalker **/
	public final static int NETWORK_TYPE_ADWALKER = 114;
	/**jumptap **/
	public final static int NETWORK_TYPE_JUMPTAP = 2;

	/**
	 * Network codes are sparse ints, not ordered by name or by position in this list.
	 */
	public final static int NETWORK_TYPE_VIDEOEGG = 3;

	/**admogo**/
	public final static int NETWORK_TYPE_MOGO = 27;

	public final static int NETWORK_TYPE_MDOTM = 12;

	/**domob**/
	public final static int NETWORK_TYPE_DOMOB = 29;

	/** admob**/
	public final static int NETWORK_TYPE_ADMOB = 1;

	/** google ad**/
	public final static int NETWORK_TYPE_ADSENSE = 14;
	public final static int NETWORK_TYPE_DOUBLECLICK = 15;
	public final static int NETWORK_TYPE_GENERIC = 16;

	/**miidi**/
	public final static int NETWORK_TYPE_Midi = 63;	
	
	public final static int NETWORK_TYPE_PINGCOO = 80;	
	
	
	/** AD China **/
	public final static int NETWORK_TYPE_ADCHINA = 21;
	/** ADTouch **/
	public final static int NETWORK_TYPE_ADTOUCH = 28;
	/**
	 * NETWORK_TYPE_ADMOGO (10) and NETWORK_TYPE_MOGO (27) are separate codes, not aliases.
	 */
	public final static int NETWORK_TYPE_ADMOGO = 10;
	/** admore **/
	public final static int NETWORK_TYPE_ADMORE = 39;
	public final static int NETWORK_TYPE_APPMEDIA = 36;
	public final static int NETWORK_TYPE_ADFONIC = 70;
	public final static int NETWORK_TYPE_MOMARK = 69;
	public final static int NETWORK_TYPE_IZP = 40;
	public final static int NETWORK_TYPE_SMART = 26;
	public final static int NETWORK_TYPE_YJF = 77;
	public final static int NETWORK_TYPE_MOBISAGE = 31;
	public final static int NETWORK_TYPE_EVENT = 17;
	public final static int NETWORK_TYPE_INMOBI = 18;

	/** wiyun **/
	public final static int NETWORK_TYPE_WIYUN = 22;

	/** 有米 **/
	public final static int NETWORK_TYPE_YOUMI = 24;

	/** owbo **/
	public final static int NETWORK_TYPE_OWBO = 23;

	/** zhidian **/
	public final static int NETWORK_TYPE_ZHIDIAN = 47;

	/** 4thscreen **/
	public final static int NETWORK_TYPE_4THSCREEN = 13;

	public final static int NETWORK_TYPE_LIVERAIL = 5;
	/**
	 * @Fields 自定义广告平台相关枚举字段 ，自定义广告配置返回的广告类型
	 * @CUSTOM_TYPE_BANNER 代表自定义广告类型是 自定义广告为banner广告 1：banner广告
	 * @CUSTOM_TYPE_ICON 2：icon广告
	 * @CUSTOM_TYPE_FULL 3：全屏广告类型
	 * @CUSTOM_TYPE_HTML 6:html类型
	 */
	public static final int CUSTOM_TYPE_BANNER = 1;
	/**
	 * Custom ad type codes skip 4 and 5: the values in use are 1, 2, 3, 6 and 7.
	 */
	public static final int CUSTOM_TYPE_ICON = 2;
	public static final int CUSTOM_TYPE_FULL = 3;
    public static final int CUSTOM_TYPE_HTML = 6;
    //自定义广告 增加新的类型 gif 
    public static final int CUSTOM_TYPE_GIF = 7;
	
	/**
	 * @Fields 盟狗广告，
	 * @MOGO_TYPE_BANNER 代表盟狗广告类型是 盟狗广告为banner广告 1：banner广告
	 * @MOGO_TYPE_ICON 代表盟狗广告类型是 盟狗广告为icon广告 2：icon广告
	 */
	public static final int MOGO_TYPE_BANNER = 1;
	/**
	 * MOGO_TYPE_BANNER and MOGO_TYPE_ICON reuse the values of CUSTOM_TYPE_BANNER and
	 * CUSTOM_TYPE_ICON, so a bare 1 or 2 only has meaning together with the set it came from.
	 */
	public static final int MOGO_TYPE_ICON = 2;

	public final static int NETWORK_TYPE_LMMOB = 46;

	// leadBolt
	public final static int NETWORK_TYPE_LEADBOLT = 89;

	
	public final static int NETWORK_TYPE_WINSMEDIA = 52;
	public final static int NETWORK_TYPE_MOBWIN = 53;
	public final static int NETWORK_TYPE_ALIMAMA = 55;
	public final static int NETWORK_TYPE_RECOMMENDAD = 54;
	public final static int NETWORK_TYPE_WEIQIAN = 56;

	/**
	 * The S2S code 20000 lies far above every other network code here.
	 */
	public final static int NETWORK_TYPE_S2S = 20000;
	public final static int NETWORK_TYPE_ADSAME = 108;
	//北京移动
	public final static int NETWORK_TYPE_BEIJINGMOBILE = 115;
	public final static int NETWORK_TYPE_ADER = 57;
	public final static int NETWORK_TYPE_ADUU = 60;
	public final static int NETWORK_TYPE_WWWUMENG = 62;
	public final static int NETWORK_TYPE_GUANGDIANTONG = 107;
	
	public final static int NETWORK_TYPE_ALLYES = 59;
	
	public final static int NETWORK_TYPE_QUATTRO = 8;
	
	public final static int NETWORK_TYPE_GREYSTRIP = 7;
	
	public final static int NETWORK_TYPE_IISENSE = 106;
	
	public final static int NETWORK_TYPE_MOBCLIX = 11;
	
	public final static int NETWORK_TYPE_PREMIUMAD = 48;
	
	public final static int NETWORK_TYPE_MILLENNIAL = 6;
	
	public final static int NETWORK_TYPE_AIRAD = 32;
	
	public final static int NETWORK_TYPE_ZESTADZ = 20;
	
	public final static int NETWORK_TYPE_ADWO = 33;
	
	public final static int NETWORK_TYPE_VPON = 30;
	
	public final static int NETWORK_TYPE_JUDIAN = 67;
	
	public final static int NETWORK_TYPE_API = 66;
	
	public final static int NETWORK_TYPE_ADARRIVE = 99;
	
	public final static int NETWORK_TYPE_SMAATO = 35;
	
	 public final static int NETWORK_TYPE_LSENSE = 34;
	 
	 public final static int NETWORK_TYPE_HAOBAI = 95;
	
	 public final static int NETWORK_TYPE_MEDIALETS = 4;
	 
		// 国盟
	 public final static int NETWORK_TYPE_GUOMENG = 75;
	 public final static int NETWORK_TYPE_CHARBOOST = 74;
	 
	 public final static int NETWORK_TYPE_FRACTAL = 50;

	 //vungle
	 public static final int NETWORK_TYPE_VUNGLE = 92;
	 //mobfox
	 public static final int NETWORK_TYPE_MOBFOX = 90;
	 public static final int NETWORK_TYPE_MOJIVA = 91;
	 
	 //otomod
	 public static final int NETWORK_TYPE_OTOMOD = 104;
	 public static final int NETWORK_TYPE_MIX = 88;
	 
	 /** 自定义广告平台，第一家 **/
	 public static final int NETWORK_TYPE_CUSTOM_EVENT_PLATFORM_1 = 81;
	 /** 自定义广告平台，第二家 **/
	 public static final int NETWORK_TYPE_CUSTOM_EVENT_PLATFORM_2 = 82;
	 /** 自定义广告平台，第三家 **/
	 public static final int NETWORK_TYPE_CUSTOM_EVENT_PLATFORM_3 = 83;
	 
	 public final static int NETWORK_TYPE_CUSTOM = 9;

	public final static int NETWORK_TYPE_PUNCHBOX = 79;
	
	public final static int NETWORK_TYPE_BAIDU = 44;
	
	public final static int NETWORK_TYPE_EXCHANGE = 45;

	/**全局超时时间**/
	public static int TIMEOUT_TIME = 15000;
	/**
	 * The units are milliseconds because startTimer passes these values to Timer.schedule as
	 * delays.
	 */
	private static int fullTimeOut = 15000;
    /**
     * Default delay for startTimer() when the ration sets no timeOut.
     */
    private static int defaultTimeOut = 8000;
    /**
     * Used by startSplashTimer with no ration override, so a splash timeout is always 3000 ms.
     */
    private static int splashTimeOut = 3000;
	
	/**
	 * Static raw list shared by every adapter; it holds a strong reference to each one from
	 * construction until clearCache, so none can be collected before that.
	 */
	public static ArrayList mogoAdapterList = new ArrayList();
	
	/**
	 * At most one pending timer per adapter: startTimer cancels the previous one before creating
	 * the next, and shoutdownTimer sets it to null.
	 */
	private Timer timer;

    /**
     * @Fields ration adsmogo Ad Info object
     */
    private Ration ration = null;

    /**
     * @Fields readyed  adsmogo Ad ready true is ready to show Ad,just like fullscreen、Video、html
     */
    private boolean readyed = false;

	
	/**
	 * 统计点击数次数
	 */
	protected AdsCount RIBAdcount;
	
	/**s2s**/
    private boolean s2s = false;
    
    /** 各个渠道是否支持 刷新 */
    private boolean supportLoad = true;
    
	
	/**
	 * ration must not be null, since its timeOut is read here. A nonzero timeOut overwrites the
	 * static TIMEOUT_TIME for all adapters: if one adapter brings 5000 and a later one brings 0,
	 * TIMEOUT_TIME stays 5000.
	 */
	public AndroidAdapter(AndroidConfigInterface aci, Ration ration) {
	    // Only a weak reference to the config is kept, so holding an adapter does not keep the
	    // config object alive.
	    adsMogoConfigInterfaceReference = new WeakReference<AndroidConfigInterface>(aci);
		this.ration = ration;
		if(mogoAdapterList!=null)
			mogoAdapterList.add(this);
		if(ration.timeOut!=0)
			TIMEOUT_TIME = ration.timeOut;
	}
	
	
	/**
     * @Fields adsMogoSplashListener SDK闪屏listener,传递闪屏各个阶段给开发者
     */
	protected AndroidSplashListener adsMogoSplashListener;
	
	/**
     * @Fields adsMogoInterstitialCloseedListener SDK全屏listener,传递全屏关闭给开发者
     */
    protected AndroidInterstitialCloseedListener adsMogoInterstitialCloseedListener;
    
    /**
     * 广告在准备好的时候进行显示的listener ex:全屏、插屏、自定义广告 js 、自定义视频广告ad on
     */
    public AndroidReadyCoreListener adsMogoReadyCoreListener;

	/**
     * 自定义监听，传递广告内容
     */
    public AndroidCoreListener adsMogoCoreListener;

    /**
     * Protected with no getter in this class, so only subclasses read it after
     * setAndroidCorePlayEndListener.
     */
    protected AndroidCoreListener adsMogoCorePlayEndListener;
	
	/**
	 * Final and set once in the constructor; get() returns null once the config object has been
	 * collected, so callers must check it.
	 */
	public final WeakReference<AndroidConfigInterface> adsMogoConfigInterfaceReference;
	
	/**
     * @Fields adsMogoCoreReference adsmogoCore
     */
    public WeakReference<AndroidCore> adsMogoCoreReference;
	
	/**
	 * @Fields adsMogoInterstitialCoreReference adsmogoCore interstitial
	 */
	protected WeakReference<AndroidInterstitialCore> adsMogoInterstitialCoreReference;
    
	/**
     * @Fields adsmogosplashCoreReference adsmogosplashCore
     */
    public WeakReference<AndroidSplashCore> adsmogosplashCoreReference;
    
	
	/**
	 * @Title: closeInterstitialAD
	 * @Description: 关闭全屏广告
	 */
	public void closeInterstitialAD(){};
	
	/**
	 * @Title: sendMogoCloseed
	 * @Description: 发送广告关闭消息
	 */
	public void sendMogoCloseed(){};
	
	/**
	 * @Title: sendMogoAutomaticCloseed
	 * @Description: 发送广告自动关闭消息
	 */
	public void sendMogoAutomaticCloseed(){};


	/**
	 * 视频广告播放监听事件
	 * 视频广告播放完毕
	 */
	public void onPageComplete(){

	}

	/**
	 * @Title: onClickCloseButton
	 * @Description: 扩平台点击关闭按钮
	 */
	public boolean onClickCloseButton(){
		// The default answer is false for adapters that do not override it.
		return false;
	}


	/**
	 * @Title: onInterstitialVideoSendCloseed
	 * @Description: 扩平台全屏广告（视频）关闭
	 */
	public void onInterstitialVideoSendCloseed(){};

	/**
	 * @Title: onInterstitialVideoSendClick
	 * @Description: 扩平台全屏广告（视频）点击
	 */
	public void onInterstitialVideoSendClick(){};
	 
	/**
	 * @Title: onInterstitialVideoSendResult
	 * @Description: 扩平台全屏广告（视频）播放结果
	 */
	public void onInterstitialVideoSendResult(boolean islt){};
	
	/**
	 * @Title: onInterstitialVideoEndSendResult
	 * @Description: 扩平台全屏广告（视频）稳定播放结果
	 */
	public void onInterstitialVideoEndSendResult(){};
	
	/**
	 * Clears readyed, so isReadyed() reports false after a show until something sets it again; an
	 * override that skips super leaves the flag as it was.
	 */
	public void showInterstitialAd(){
		setReadyed(false);
	};
	
	/**
	 * Empty by default; adapters that react to a timeout override it.
	 */
	public void requestTimeOut(){};
	
	public abstract void finish();
	
	public abstract Ration click();
	
	public abstract void handle();
	
	
	@Override
	 protected void finalize() {
		// Reads getRation(); this runs only once the adapter is unreachable, which requires it to
		// be out of mogoAdapterList.
		L.v("AdsMOGO SDK", "AndroidAdapter finalize,type:" + this.getRation().type);

	 }
	
	public void PauseVideo(){};
	public void ResumeVideo(){};
	/**
	 * Starting a video clears readyed the same way showInterstitialAd does.
	 */
	public void startVideo(){setReadyed(false); };
 	
	 /**
	  * The only removal from mogoAdapterList in this class; an adapter that never reaches this
	  * call stays referenced by the static list.
	  */
	 public void clearCache(){
	        if(mogoAdapterList!=null)
	            mogoAdapterList.remove(this);
	    }
	 
	
	@Override
	public Object clone() {
		Object o = null;
		try {
			// Object.clone makes a shallow copy: the copy shares the Ration, listeners, weak
			// references and timer, and it is not added to mogoAdapterList because no constructor
			// runs.
			o = super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		// Null is returned when the runtime class does not implement Cloneable, which this class
		// does not declare.
		return o;
	}
	
	/**
	 * Replacing the ration changes the timeOut that later startTimer and startFullTimer calls
	 * read, but not TIMEOUT_TIME, which this class sets only in the constructor.
	 */
	public void setRation(Ration ration){
		this.ration = ration;
	}
	
	public Ration getRation(){
		return ration;
	}
	
	public void setAdCount(AdsCount count){
		this.RIBAdcount = count;
	}
	
	/**
	 * @Title: setAndroidSplashListener
	 * @Description: 第三方SDK闪屏回调
	 */
	public void setAndroidSplashListener(AndroidSplashListener listener) {
		this.adsMogoSplashListener = listener;
	}
	
	/**
	 * @Title: getAndroidSplashListener
	 * @Description: 获取闪屏回调实例
	 */
	public AndroidSplashListener getAndroidSplashListener() {
		return adsMogoSplashListener;
	}
	
	/**
     * @Title: setAndroidInterstitialCloseedListener
     * @Description: 第三方SDK全屏回调
     */
    public void setAndroidInterstitialCloseedListener(AndroidInterstitialCloseedListener listener) {
        this.adsMogoInterstitialCloseedListener = listener;
    }
    
    /**
     * @Title: getAndroidInterstitialCloseedListener
     * @Description: 获取全屏回调实例
     */
    public AndroidInterstitialCloseedListener getAndroidInterstitialCloseedListener() {
        return adsMogoInterstitialCloseedListener;
    }
    
    /**
     * @Title: setAndroidCoreListener 
     * @Description: 设置传递广告内容的回调实例
     */
    public void setAndroidCoreListener(AndroidCoreListener listener) {
    		this.adsMogoCoreListener = listener;
    }
    /**
     * 分平台传递 视频播放完毕的动作 给 AndroidCore
     */
    public void setAndroidCorePlayEndListener(AndroidCoreListener listener){
    	this.adsMogoCorePlayEndListener = listener;
    }
    
    /**
     * @Title: setAndroidReadyCoreListener 
     * @Description: 第三方SDK传递准备好事件实例
     */
    public void setAndroidReadyCoreListener(AndroidReadyCoreListener listener){
        this.adsMogoReadyCoreListener = listener;
    }
    

    /**
     * @Title: getAndroidCoreListener
     * @Description: 获取传递广告内容的回调实例
     */
    public AndroidCoreListener getAndroidCoreListener() {
        return adsMogoCoreListener;
    }

    /**
     * @Title: getAndroidReadyCoreListener
     * @Description: 获取准备好回调实例
     */
    public AndroidReadyCoreListener getAndroidReadyCoreListener() {
        return adsMogoReadyCoreListener;
    }
    
    /**
     * @Title: setAndroidSplashCore
     * @Description: 设置实例
     */
    public void setAndroidSplashCore(AndroidSplashCore adsmogosplashCore){
        // A null argument is ignored, and the earlier reference, if any, is kept.
        if(adsmogosplashCore != null){
            this.adsmogosplashCoreReference = new WeakReference<AndroidSplashCore>(adsmogosplashCore);
        }
    }
    
    
    /**
     * @Title: getAndroidSplashCore
     * @Description: 获取实例
     */
    public WeakReference<AndroidSplashCore> getAndroidSplashCore(){
        return adsmogosplashCoreReference;
    }
    
    /**
     * @Title: setAndroidCore
     * @Description: 设置实例
     */
    public void setAndroidCore(AndroidCore adsmogoCore){
        // Same null rule as setAndroidSplashCore.
        if(adsmogoCore != null){
            this.adsMogoCoreReference = new WeakReference<AndroidCore>(adsmogoCore);
        }
    }
    
    /**
     * @Title: getAndroidInterstitialCore
     * @Description: 获取实例
     */
    public WeakReference<AndroidInterstitialCore> getAndroidInterstitialCore(){
        return adsMogoInterstitialCoreReference;
    }
    
    
    /**
     * @Title: setAndroidInterstitialCore
     * @Description: 设置实例
     */
    public void setAndroidInterstitialCore(AndroidInterstitialCore adsMogoInterstitialCore){
        // Null is ignored here too.
        if(adsMogoInterstitialCore != null){
            this.adsMogoInterstitialCoreReference = new WeakReference<AndroidInterstitialCore>(adsMogoInterstitialCore);
        }
    }
    
    /**
     * @Title: getAndroidCore
     * @Description: 获取实例
     */
    public WeakReference<AndroidCore> getAndroidCore(){
        return adsMogoCoreReference;
    }
    
    
    public boolean isReadyed() {
		return readyed;
	}

	/**
	 * showInterstitialAd and startVideo are the calls in this class that reset this flag to false.
	 */
	public void setReadyed(boolean readyed) {
		this.readyed = readyed;
	}
    
	
	public boolean isS2s() {
		return s2s;
	}

	public void setS2s(boolean s2s) {
		this.s2s = s2s;
	}  
	
	/** 设置是否支持刷新*/
	public void setSupportLoad(boolean supportLoad) {
		this.supportLoad = supportLoad;
	}
    /**返回是否支持刷新*/
	public boolean isSupportLoad() {
		return supportLoad;
	}
	
	/**
	 * Cancelling drops a pending AdapterTimeOutTask that has not run yet; a second call finds
	 * timer null and only logs.
	 */
	public void shoutdownTimer(){
		L.i("AdsMOGO SDK","shoutdownTimer");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
	}
	
	/**
	 * Ignores ration.timeOut: the delay is always splashTimeOut.
	 */
	public void startSplashTimer(){
		startTimer(splashTimeOut);
	}
	
	public void startFullTimer(){
		// A ration's own timeOut overrides the 15000 ms default for this adapter only.
		startTimer(this.getRation().timeOut != 0 ? this.getRation().timeOut : fullTimeOut);
	}
	
	public void startTimer(){
		// Same override as startFullTimer, over the 8000 ms default.
		startTimer(this.getRation().timeOut != 0 ? this.getRation().timeOut : defaultTimeOut);
	}
	
	/**
	 * A negative time logs and returns, leaving any earlier timer running, and 0 schedules the
	 * task at once. Otherwise the old timer is cancelled first. So calling startTimer(8000) and
	 * then startTimer(3000) one second later fires only once, about three seconds after the second
	 * call. Each new Timer runs the task on its own background thread, not the main thread.
	 */
	public void startTimer(int time){
	    L.i("AdsMOGO SDK","startTimer time:" + time);
        if (time < 0) {
            L.e("AdsMOGO SDK","startTimer time < 0");
            return;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new AdapterTimeOutTask(this), time);
    }
	
  
}
