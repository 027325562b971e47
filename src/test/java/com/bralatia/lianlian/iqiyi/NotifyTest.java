/*
 * Checks the notifications the game asks for through the bridge. A plot notification is posted
 * with title, text and data. Its tap goes as a broadcast to GameReceiver, which passes the data to
 * the game and brings up the game screen, or the splash screen when no screen is registered. Alarm
 * and calendar reminders are scheduled with AlarmManager, replaced by id and cancelled. On
 * ringing, AlarmNotifyReceiver tells the game and posts a notification when the screen is paused
 * or unregistered, but not while the app is in the foreground.
 */
package com.bralatia.lianlian.iqiyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bralatia.lianlian.iqiyi.alarmNotify.AlarmNotifyReceiver;
import com.bralatia.lianlian.iqiyi.host.Game;
import com.bralatia.lianlian.iqiyi.notification.GameReceiver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class NotifyTest extends GameScreenCase {
    /**
     * Shadow of the system notification manager, fetched fresh before each test.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        notifications = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void plotNotificationBringsTheGameItsData() throws Exception {
        // Messages take the form title+text;data. An empty one, one without '+', and one with ';'
        // but no '+' all post nothing.
        for (String bad : new String[]{"", "a", "no-plus;data"}) {
            Game.call(main, "plotNotify", bad);
        }
        assertEquals(0, notifications.size());
        Game.call(main, "plotNotify", "剧情+新的章节;chapter-2");
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals("剧情", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("新的章节", posted.extras.getString(Notification.EXTRA_TEXT));
        // Posted on channel 001 with the launcher icon.
        assertEquals("001", posted.getChannelId());
        assertEquals(R.drawable.ic_launcher, posted.getSmallIcon().getResId());
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(GameReceiver.class.getName(), tap.getComponent().getClassName());

        // Running the tap intent through the receiver tells the game receivePlotNotify with the
        // part after ';'. It also reorders the existing MainActivity to the front rather than
        // stacking a new one.
        new GameReceiver().onReceive(main.getApplication(), tap);
        assertEquals("chapter-2", Game.told("receivePlotNotify"));
        Intent front = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
        assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);

        // After the process was restarted no screen has registered: the tap opens the app.
        GameReceiver.setMainActivity(null);
        LaunchActivity.hostActive = null;
        new GameReceiver().onReceive(main.getApplication(), tap);
        assertEquals(SplashActivity.class.getName(), shadowOf(main.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds an alarm message with time as a string; its sound names sound/ring.mp3, which the
     * test places under the external LL folder before the ring.
     */
    private static String alarm(String id, int time) {
        return "{\"id\":\"" + id + "\",\"time\":\"" + time + "\",\"title\":\"闹钟\",\"content\":\"起床\",\"sound\":\"file://sound/ring.mp3\"}";
    }

    @Test
    public void alarmsAreSetReplacedCancelledAndRing() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        // Both kinds follow the same rules. Setting a1 twice replaces the first alarm, so three
        // sets leave 2 scheduled. Cancelling by id leaves 1, and removeAll clears the rest, so the
        // Calendar pass starts from 0.
        for (String kind : new String[]{"Alarm", "Calendar"}) {
            Game.call(main, "set" + kind + "Notify", alarm("a1", 60000));
            Game.call(main, "set" + kind + "Notify", alarm("a1", 120000));
            Game.call(main, "set" + kind + "Notify", alarm("a2", 60000));
            assertEquals(2, alarms.getScheduledAlarms().size());
            Game.call(main, "cancel" + kind + "Notify", "a1");
            assertEquals(1, alarms.getScheduledAlarms().size());
            Game.call(main, "removeAll" + kind + "Clocks", "");
            assertEquals(0, alarms.getScheduledAlarms().size());
        }

        Game.call(main, "setAlarmNotify", alarm("a3", 1000));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // The scheduled PendingIntent broadcasts to AlarmNotifyReceiver; the test fires it by
        // hand.
        Intent ring = shadowOf(scheduled.get(0).operation).getSavedIntent();
        assertEquals(AlarmNotifyReceiver.class.getName(), ring.getComponent().getClassName());
        File sound = new File(main.getExternalFilesDir("LL"), "sound/ring.mp3");
        sound.getParentFile().mkdirs();
        sound.createNewFile();
        // The shadow ActivityManager reports this package as a foreground process, so the ring
        // goes to the game as onAlarmClockRing and no notification is posted.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(main.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        new AlarmNotifyReceiver().onReceive(main.getApplication(), ring);
        assertEquals("a3", Game.told("onAlarmClockRing"));
        assertEquals(0, notifications.size());
        // Once the screen is paused, the same ring also posts a notification carrying the alarm's
        // content.
        new Instrumentation().callActivityOnPause(main);
        new AlarmNotifyReceiver().onReceive(main.getApplication(), ring);
        assertEquals("a3", Game.told("onAlarmClockRing"));
        assertEquals("起床", notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));

        // An alarm that rings after the process was restarted still notifies.
        ((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // cancelAll above empties the manager, so the count of 1 is this ring's notification
        // alone.
        AlarmNotifyReceiver.setMainActivity(null);
        new AlarmNotifyReceiver().onReceive(main.getApplication(), ring);
        assertEquals(1, notifications.size());
    }
}
