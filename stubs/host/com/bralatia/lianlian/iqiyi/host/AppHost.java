// The start: Robolectric hosts the app as Android would. It serves the stand-in resource site on
// 127.0.0.1, points Path at it, grants the permissions, launches SplashActivity, follows the
// activities it starts to the game screen, and prints each screen, the files fetched and what the
// game bridge was told. Run: mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
package com.bralatia.lianlian.iqiyi.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bralatia.lianlian.iqiyi.LaunchActivity;
import com.bralatia.lianlian.iqiyi.MainActivity;
import com.bralatia.lianlian.iqiyi.Path;
import com.bralatia.lianlian.iqiyi.R;
import com.bralatia.lianlian.iqiyi.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
    @Test
    public void start() throws Exception {
        SiteServer site = new SiteServer();
        Path.FORMAL_PATH = site.base;
        Path.TEST_ACTIVE_URL = site.root;
        Game.device();
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            System.out.println("screen: " + splash.getClass().getSimpleName());
            LaunchActivity launch = Game.follow(LaunchActivity.class);
            System.out.println("screen: " + launch.getClass().getSimpleName());
            MainActivity main = Game.follow(MainActivity.class);
            System.out.println("screen: " + main.getClass().getSimpleName() + " (resources from " + Path.FORMAL_PATH + ")");
            SurfaceView surface = (SurfaceView) main.findViewById(R.id.surface);
            // Robolectric's fake surface holder never creates a surface, unlike Android, so each
            // callback registered on it is told by hand that the surface exists.
            for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(surface.getHolder());
            }
            // On a device the game's page makes these calls through JavaScript; here they go
            // straight to the registered egretNative object.
            Game.call(main, "gameStart", "");
            Game.call(main, "getChannelData", "");
            Game.call(main, "login", "EPHONE");
            Game.waitTold("onLoginSuccess");
            for (String request : site.requests) {
                System.out.println("site asked: " + request);
            }
            print(main.getExternalFilesDir("LL"), main.getExternalFilesDir("LL").getPath().length());
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EgretNative")) {
                System.out.println("game told: " + item.msg);
            }
        } finally {
            site.stop();
        }
    }

    private static void print(File file, int prefix) {
        File[] children = file.listFiles();
        if (children == null) {
            System.out.println("fetched: LL" + file.getPath().substring(prefix));
            return;
        }
        for (File child : children) {
            print(child, prefix);
        }
    }
}
