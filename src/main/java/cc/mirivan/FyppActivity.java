/*
 * Shows a splash ad inside a full-screen LinearLayout that also holds an exit button. onCreate
 * builds the button and layout, attaches an AndroidSplash to that layout using Constanct.mogoID,
 * and registers a listener whose callbacks only write log lines. It then sets the layout as
 * content. Nothing here moves to another screen: Back is swallowed and the exit button ends the
 * process.
 */
package cc.mirivan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cc.mirivan.android.av.AndroidLayout;
import cc.mirivan.android.splash.AndroidSplash;
import cc.mirivan.android.splash.AndroidSplashListener;

/**
 * @ClassName: FyppActivity
 * @Description: 仅仅显示闪屏界面
 */
public class FyppActivity extends Activity {

    private Intent intent;

    public boolean isRotate = true;
    public boolean isRotatea = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tapping it calls System.exit(0), which ends the whole process instead of finishing only
        // this activity.
        Button button = new Button(FyppActivity.this);
        button.setText("退出");
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                System.exit(0);

            }
        });

        LinearLayout linearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        linearLayout.setLayoutParams(layoutParams);

        // The button is added before the splash is created, so it is already a child of the
        // container the splash receives.
        linearLayout.addView(button);
        AndroidSplash adsMogoSplash = new AndroidSplash(FyppActivity.this, Constanct.mogoID, linearLayout, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

        // Every callback only logs; none starts an activity or finishes this one.
        adsMogoSplash.setAndroidSplashListener(new AndroidSplashListener() {

            @Override
            public void onSplashError(String error) {
                Log.e("AdsMOGO SDK", "splash ad error: " + error);
            }

            @Override
            public void onSplashClose() {
                Log.e("AdsMOGO SDK", "splash ad Close");
                Log.v("AndroidUtil.ADMOGO", "=====SplashSucceed=====:");
            }

            @Override
            public void onSplashSucceed() {
                Log.e("AdsMOGO SDK", "splash ad Succeed");
            }

            @Override
            public void onSplashClickAd(String adNetName) {
                Log.e("AdsMOGO SDK", "splash ad onSplashClickAd " + adNetName);
            }

            @Override
            public void onSplashRealClickAd(String adNetName) {
                Log.e("AdsMOGO SDK", "splash ad onSplashRealClickAd " + adNetName);
            }
        });

        setContentView(linearLayout);

    }

    public void showBannerAd(boolean isRotate) {

    }

    /**
     * 返回按键优化
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back so this screen cannot be left that way; all other keys get
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy, including the recreation Android performs on a configuration
        // change.
        AndroidLayout.clear();
        super.onDestroy();
    }

}
