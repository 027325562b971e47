// Part of the start host (Robolectric plays Android): follows the activities the app starts, plays the
// game through the engine stand-in's JavaScript object and reads what the game was told.
package com.bralatia.lianlian.iqiyi.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bralatia.lianlian.iqiyi.LaunchActivity;
import com.bralatia.lianlian.iqiyi.MainActivity;
import com.bralatia.lianlian.iqiyi.Path;
import com.bralatia.lianlian.iqiyi.R;

import org.egret.launcher.egret_android_launcher.NativeLauncher;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

public class Game {
    public static final long TIMEOUT = 20000;

    /** Permissions granted and the splash video known to the media player, as on a device. */
    public static Application device() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        return app;
    }

    /** LaunchActivity updates the resources from the site, then the game screen opens. */
    public static MainActivity openGame(SiteServer site) throws Exception {
        Path.FORMAL_PATH = site.base;
        Path.TEST_ACTIVE_URL = site.root;
        device();
        Robolectric.buildActivity(LaunchActivity.class).setup();
        return follow(MainActivity.class);
    }

    /** Runs the main looper until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Waits for the app to start an activity of this class, and starts it as Android would. */
    public static <T extends Activity> T follow(Class<T> type) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                started[0] = intent;
            }
            return started[0] != null;
        });
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    public static WebView engineView(MainActivity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(R.id.rootLayout)).getChildAt(0);
    }

    /** The game's page calls a registered interface by name. */
    public static void call(MainActivity activity, String name, String message) {
        ((NativeLauncher) shadowOf(engineView(activity)).getJavascriptInterface("egretNative")).call(name, message);
    }

    /** The last message the game was told under this name, or null. */
    public static String told(String name) {
        String message = null;
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(NativeLauncher.TAG);
        for (ShadowLog.LogItem item : logs) {
            if (item.msg.startsWith(name + "|")) {
                message = item.msg.substring(name.length() + 1);
            }
        }
        return message;
    }

    public static String waitTold(String name) throws Exception {
        waitFor(() -> told(name) != null);
        return told(name);
    }
}
