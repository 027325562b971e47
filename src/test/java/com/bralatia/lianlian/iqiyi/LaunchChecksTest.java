/*
 * Robolectric tests of where the launch screen stops early. Without an active network it shows a
 * connect dialog and asks for no permissions. Refused permissions bring a dialog whose positive
 * button asks again. A page whose files cannot be fetched from any address brings the
 * connection-failure dialog, starts no next screen and lets no thread die from an uncaught
 * exception.
 */
package com.bralatia.lianlian.iqiyi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bralatia.lianlian.iqiyi.host.Game;
import com.bralatia.lianlian.iqiyi.host.SiteServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Each case leaves the launch screen stopped on a dialog; a download error stays for the process.
@RunWith(RobolectricTestRunner.class)
public class LaunchChecksTest {
    private static String message() {
        // Reads only the newest dialog, so each check must follow the action that shows its
        // dialog.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void noNetworkOrRefusedPermissionsStopOnADialog() throws Exception {
        // A null active network is the offline case.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LaunchActivity offline = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals("请连接互联网！", message());
        // Offline, the launch screen must stop before any permission request.
        assertNull(shadowOf(offline).getLastRequestedPermission());

        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The order matters: the request must list storage first, then phone state.
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        assertArrayEquals(asked, shadowOf(launch).getLastRequestedPermission().requestedPermissions);
        launch.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("继续运行需您授权，是否继续？", message());
        Game.device();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing the positive button must repeat the same request.
        assertArrayEquals(asked, shadowOf(launch).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void aFileThatFailsOnEveryAddressShowsTheConnectionDialog() throws Exception {
        SiteServer site = new SiteServer();
        // The page links a stylesheet the site does not serve and gives an empty address1, so no
        // address can deliver every named file.
        site.routes.put("/android/index.html", "<link href=\"styles/missing.css\"><div id=\"client\" address1=\"\"></div><script src=\"index-0.js\"></script>");
        List<Throwable> crashed = new CopyOnWriteArrayList<>();
        // Collects exceptions that end any thread, including background downloads, so the test can
        // require none.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashed.add(e));
        try {
            // Points downloads and device activation at the local site server.
            Path.FORMAL_PATH = site.base;
            Path.TEST_ACTIVE_URL = site.root;
            Game.device();
            Robolectric.buildActivity(LaunchActivity.class).setup();
            Game.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals("连接失败，请检查网络是否通畅！", message());
            // The sleep and the idle give late background work a chance to start a next screen
            // before asserting that none was started.
            Thread.sleep(500);
            shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idle();
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertEquals(Collections.emptyList(), crashed);
        } finally {
            site.stop();
        }
    }
}
