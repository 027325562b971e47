/*
 * Robolectric tests that drive the game bridge with Game.call and read its answers back with
 * Game.told. They cover device facts, clipboard text in both directions and the intents started
 * for other apps and settings screens. Each test begins on the game screen opened by
 * GameScreenCase; shadows supply network state, installed packages and the record of started
 * activities.
 */
package com.bralatia.lianlian.iqiyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.bralatia.lianlian.iqiyi.host.Game;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

public class DeviceTest extends GameScreenCase {

    /**
     * Idling the main looper runs work the call posted to the UI thread, such as clipboard access,
     * before the answer is read.
     */
    private String told(String name, String message, String answer) {
        Game.call(main, name, message);
        shadowOf(main.getMainLooper()).idle();
        return Game.told(answer);
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(main.getPackageManager()).installPackage(info);
    }

    private Intent started() {
        // Each call takes the oldest recorded intent out of the queue, so successive calls return
        // the intents in start order, or null when none is left.
        return shadowOf(main.getApplication()).getNextStartedActivity();
    }

    @Test
    public void deviceFactsAreHandedToTheGame() {
        assertEquals("1.0.0|iqiyi", told("getChannelData", "", "onGetChannelData"));
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        assertEquals("true", told("networkCheck", "", "onNetworkCheck"));
        // A connected mobile network must still answer "false", so networkCheck reports Wi-Fi, not
        // just any connection.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true));
        assertEquals("false", told("networkCheck", "", "onNetworkCheck"));
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
        assertEquals("android-id-1", told("getDeviceIDFA", "", "AndroidDeviceIDFA"));
        // Before the package is installed the check answers "false"; after install_ an empty
        // message answers "true".
        assertEquals("false", told("checkIsWeChatExist", "", "isWeChatAppExist"));
        install("com.tencent.mm");
        assertEquals("true", told("checkIsWeChatExist", "", "isWeChatAppExist"));
        // A non-empty message names the package to check, and this one is not installed.
        assertEquals("false", told("checkIsWeChatExist", "com.other.app", "isWeChatAppExist"));
    }

    @Test
    public void clipboardTextGoesBothWays() {
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // An empty clipboard must give "" rather than a missing answer.
        assertEquals("", told("getPasteString", "", "onGetPasteString"));
        Game.call(main, "copyToClipboard", "邀请码 42");
        // The copy is posted to the UI thread, so the looper must idle before the clipboard is
        // read.
        shadowOf(main.getMainLooper()).idle();
        assertEquals("邀请码 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("邀请码 42", told("getPasteString", "", "onGetPasteString"));
    }

    @Test
    public void otherAppsAndScreensAreOpened() {
        Game.call(main, "openWeiBo", "123");
        // Without the app installed, the profile opens as a web address ending in the given id.
        assertEquals("https://weibo.com/u/123", started().getDataString());
        install("com.sina.weibo");
        Game.call(main, "openWeiBo", "123");
        Intent weibo = started();
        // Once installed, the app's profile activity opens directly with the id in the "uid"
        // extra.
        assertEquals("com.sina.weibo.page.ProfileInfoActivity", weibo.getComponent().getClassName());
        assertEquals("123", weibo.getStringExtra("uid"));
        Game.call(main, "jumpToAppOrWeb", "myapp://open/1");
        Intent jump = started();
        assertEquals(Intent.ACTION_VIEW, jump.getAction());
        assertEquals("myapp://open/1", jump.getDataString());
        Game.call(main, "openNotifySetting", "");
        Intent settings = started();
        // This action and extra are the branch chosen for API 26 and later.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(main.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        Game.call(main, "joinQQGroup", "KEY1");
        // The key appears URL-encoded in the data, "k=KEY1" becoming "k%3DKEY1".
        assertTrue(started().getDataString().endsWith("k%3DKEY1"));
        // With activity checks on, starting an intent that no activity handles throws, so this
        // second join must fail and report "false".
        shadowOf(main.getApplication()).checkActivities(true);
        Game.call(main, "joinQQGroup", "KEY1");
        assertEquals("false", Game.told("onJionQQGroupFail"));
    }
}
