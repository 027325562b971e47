/*
 * Shows a full-screen white splash through the QuickSdk splash base class, dimming system bars and
 * handling display notches in onCreate. When the base class signals the end of the splash, it
 * records the app's package name for the Egret loader, starts LaunchActivity and finishes itself.
 */
package com.bralatia.lianlian.iqiyi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.quicksdk.QuickSdkSplashActivity;

import notchtools.geek.com.notchtools.NotchTools;

import org.egret.launcher.egret_android_launcher.NativeLoader;

public class SplashActivity extends QuickSdkSplashActivity {

    /**
     * From KITKAT on, sticky immersive mode hides both bars and lets a swipe reveal them briefly;
     * older versions instead hide them and fall back to low-profile dimming.
     */
    @SuppressLint("ObsoleteSdkInt")
    public void setHideVirtualKey(Window window)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        else // lower api
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();

        WindowManager.LayoutParams params = window.getAttributes();
        // Low profile is set through the window attributes after super.onCreate so that it applies
        // to this splash window before the notch tool adjusts it.
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        window.setAttributes(params);
        NotchTools.getFullScreenTools().fullScreenUseStatus(this);
    }
    @Override
    public void onSplashStop()
    {
        // The bundle id must be set before LaunchActivity starts, since the loader there reads it.
        NativeLoader.bundle_id = this.getApplication().getPackageName();
        Intent intent = new Intent(this, LaunchActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back from the launcher does not
        // return here.
        finish();
    }

    @Override
    public int getBackgroundColor()
    {
        return Color.WHITE;
    }
}
