/*
 * Acts as a splash screen that tries one interstitial ad and then opens the activity named by
 * Constanct.className. onCreate checks connectivity: offline it jumps at once, and online it
 * builds the interstitial. The interstitial's listener shows the ad when ready and jumps on close,
 * click, the third failure, or a start-ready event for one fixed network name. Every path funnels
 * into gotoActivity, where isJumped lets only the first call start the target and finish this
 * screen. The content view is an empty full-screen layout, and Back is ignored.
 */
package cc.mirivan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cc.mirivan.android.adp.AndroidCustomEventPlatformEnum;
import cc.mirivan.android.av.AndroidLayout;
import cc.mirivan.android.interstitial.AndroidInterstitial;
import cc.mirivan.android.interstitial.AndroidInterstitialListener;

/**
 * @ClassName: XxmActivity
 * @Description: 闪屏界面加调用全屏广告
 */
public class XxmActivity extends Activity {
	/**
	 * Stays null on the offline path; onInterstitialReadyed checks for that before showing.
	 */
	AndroidInterstitial interstitial;//全屏广告对象
    //是否显示横屏广告 ，建议开发者将isRotate属性修改为isRotate=false (默认为true：横屏广告),
    //若修改为false当前广告默认切换为竖屏广告
    public boolean isRotate = true;
    /**
     * Handed to the SDK by onInterstitialGetView; it is never added to this activity's layout.
     */
    public Button showBt;
    private int failCount = 0;// 显示广告失败次数
    /**
     * Set only inside gotoActivity and never reset, so it holds for the life of this instance.
     */
    private boolean isJumped = false;// 是否已跳转

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Offline here means IsHaveInternet returned false, which includes any exception thrown
        // while reading the network state.
        if (IsHaveInternet(XxmActivity.this)) { 
        	initInterstitial();
        }else{
        	Log.v("AdsMogo", "=====netWorkFail=====:" + "当前无网络");
        	gotoActivity(); 
        }

        showBt = new Button(this);
        LinearLayout linearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.FILL_PARENT,
        		LinearLayout.LayoutParams.FILL_PARENT);
        // The layout gets no children, so the screen stays blank while the ad loads.
        linearLayout.setLayoutParams(layoutParams);//添加一个透明的布局
    
        setContentView(linearLayout);
    }
    
    /**
     * 初始化全屏广告
     */
    public void initInterstitial() {
    	 // isRotate is passed by value, so it must be set before this call to affect the ad's
    	 // orientation.
    	 interstitial = new AndroidInterstitial(this, Constanct.mogoID, isRotate);//SDK-1:创建全屏对象
    	 interstitial.setAndroidInterstitialListener(new AndroidInterstitialListener() {	//SDK添加全屏广告监听， 监听广告位状态
             @Override
             public int onInterstitialSucceed(String netName) {
                 Log.v("AdsMogo", "=====onInterstitialSucceed=====:" + netName);
                 return 15;
             }

             @Override
             public void onInterstitialStartReady(String netName) {
                 Log.v("AdsMogo", "=====onInterstitialStartReady=====:" + netName);
                 // The null check comes first because equals on a null netName would throw; only
                 // this exact name triggers the jump.
                 if (netName != null) {
                     if (netName.equals("补余")) {//补充 直接跳转
                    	 gotoActivity();
                     }
                 }
             }

             @Override
             public void onInterstitialRealClickAd(String netName) {
                 Log.v("AdsMogo", "=====onInterstitialRealClickAd=====:" + netName);

             }

             @Override
             public void onInterstitialReadyed(String netName) {
            	 Log.v("AdsMogo", "=====onInterstitialReadyed=====:"  + netName);
            	 // If getInterstitialAdStart() is false, the ready event is dropped and nothing is
            	 // shown here.
            	 if (interstitial != null && interstitial.getInterstitialAdStart()) {
            		
            		 interstitial.showInterstitialAD();//SDK-3 : 在广告准备好以后 显示广告。
                  }
             }

             @Override
             public View onInterstitialGetView() {
                 Log.v("AdsMogo", "=====onInterstitialGetView=====:");
                 return showBt;
             }

             @Override
             public int onInterstitialFailed() {
                 Log.v("AdsMogo", "=====onInterstitialFailed=====:");
                 // The first two failures only count up (0 to 1, then 1 to 2). The third failure
                 // jumps on. The count then stays at 2, and gotoActivity ignores every later call.
                 if (failCount == 2) {
                     gotoActivity();
                 } else {
                     failCount++;
                 }
                 return 15;
             }

             @Override
             public void onInterstitialClickAd(String netName) {
                 Log.v("AdsMogo", "=====onInterstitialClickAd=====:" + netName);
              // 当广告点击完成后需要跳转Activity
                 gotoActivity();//SDK-4 ,广告点击后、跳转新的activity界面
             }

             @Override
             public boolean onInterstitialClickCloseButtonAd() {
                 return false;
             }

             @Override
             public Class getCustomEvemtPlatformAdapterClass(AndroidCustomEventPlatformEnum admogoCustomEventPlatformEnum) {
                 // Null for every enum value, so no custom platform adapter class is supplied.
                 return null;
             }

             // Runs whether or not the ad completed, since isCompletion is ignored.
             @Override
             public void onInterstitialCloseAd(boolean isCompletion) {
                 //当广告关闭后、跳转Activity
                 gotoActivity();//SDK-5 ， 广告关闭后、跳转新的activity界面
             }
         });
    }
    
   /**
    * 跳转新的界面
    */
    private void gotoActivity() {
        // Reached from the no-network path, failure, click, close and the start-ready callback;
        // only the first call starts the target.
        if (isJumped) {
            return;
        }
        isJumped = true;
        try {
            // Class.forName resolves the target at run time; if no class has that name, the trace
            // is printed and nothing starts.
            Intent intent = new Intent(this, Class.forName(Constanct.className));
            startActivity(intent);
         
        } catch (ClassNotFoundException e) {
        	
            e.printStackTrace();
        }
        // Runs after both outcomes, so this screen closes even when the target could not be
        // started; later calls have already returned at the isJumped check.
        finish();
    }

    @Override
    protected void onDestroy() {
        AndroidLayout.clear();
        super.onDestroy();
    }

    /**
     * 返回按键优化
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes Back so the user waits for the ad flow to jump on; other keys get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * 用于获取网络状态
     */
    protected boolean IsHaveInternet(final Context context) {
        try {
            // Any exception, such as a missing network-state permission, yields false.
            ConnectivityManager manger = (ConnectivityManager) context.getSystemService(Activity.CONNECTIVITY_SERVICE);
            NetworkInfo info = manger.getActiveNetworkInfo();
            // No active network, or one that is present but not connected, counts as offline.
            return (info != null && info.isConnected());
        } catch (Exception e) {
            return false;
        }
    }

}
