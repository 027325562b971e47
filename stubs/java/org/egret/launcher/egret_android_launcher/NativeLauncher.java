// Stand-in for the Egret game engine's launcher. It does not run the engine: it puts an EgretWebView
// into the layout, lets the game's page call the registered interfaces by name through the
// JavaScript object "egretNative", hands the app's messages to the page, and reports progress.
package org.egret.launcher.egret_android_launcher;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import org.egret.launcher.egretwebview.EgretWebView;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class NativeLauncher {
    public static final String TAG = "EgretNative";
    public int closeLoadingViewAutomatically;
    public int clearGameCache;
    public int logLevel;
    public String preloadPath;

    private final Activity activity;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private EgretWebView m;

    public NativeLauncher(Activity activity) {
        this.activity = activity;
    }

    public void initViews(FrameLayout layout) {
        m = new EgretWebView(activity);
        m.getSettings().setJavaScriptEnabled(true);
        m.addJavascriptInterface(this, "egretNative");
        layout.addView(m, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    /** Called by the game's page: egretNative.call(name, message). */
    @JavascriptInterface
    public void call(String name, String message) {
        INativePlayer.INativeInterface nativeInterface = interfaces.get(name);
        if (nativeInterface != null) {
            nativeInterface.callback(message);
        }
    }

    public void callExternalInterface(final String name, final String message) {
        if (logLevel > 0) {
            Log.i(TAG, name + "|" + message);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m != null) {
                    m.evaluateJavascript("window.egretExternal && egretExternal(" + JSONObject.quote(name) + "," + JSONObject.quote(message) + ")", null);
                }
            }
        });
    }

    /**
     * The token is ignored and nothing is downloaded or started; the real launcher fetches and
     * prepares the runtime and game before its progress reaches these stages.
     */
    public void loadRuntime(String token) {
        report("loadingRuntime");
        report("loadingGame");
    }

    /**
     * Only reports gameStarted; no engine runs, and showFPS is ignored.
     */
    public void startRuntime(boolean showFPS) {
        report("gameStarted");
    }

    public void setWebViewBackgroundTransparent(boolean transparent) {
        if (transparent && m != null) {
            m.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void report(String type) {
        if (logLevel > 0) {
            Log.i(TAG, "progress|" + type);
        }
        if (activity instanceof NativeActivity && ((NativeActivity) activity).progressCallback != null) {
            ((NativeActivity) activity).progressCallback.onCallback(type, 0);
        }
    }
}
