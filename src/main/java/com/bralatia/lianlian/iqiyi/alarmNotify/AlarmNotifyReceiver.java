/*
 * Handles an alarm fired by AlarmNotifyManager. It reads the JSON in the "data" extra, and when
 * the game screen is not in front it shows a notification and plays a sound file. It then removes
 * the id from the manager's maps and reports "onAlarmClockRing" with the id to the MainActivity
 * registered through setMainActivity.
 */
package com.bralatia.lianlian.iqiyi.alarmNotify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.bralatia.lianlian.iqiyi.MainActivity;
import com.bralatia.lianlian.iqiyi.R;
import com.bralatia.lianlian.iqiyi.Util;
import com.bralatia.lianlian.iqiyi.notification.GameReceiver;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;

public class AlarmNotifyReceiver extends BroadcastReceiver {
    private static MainActivity hostActive;
    /**
     * Request code for the notification's tap PendingIntent, raised once per received alarm.
     */
    private static int requestCode =2000;

    public static void setMainActivity(MainActivity mainActivity){
        hostActive = mainActivity;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String data=intent.getStringExtra("data");

        JsonObject jsonObject= new JsonParser().parse(data).getAsJsonObject();
        String id=jsonObject.get("id").getAsString();
        String title=jsonObject.get("title").getAsString();
        String content=jsonObject.get("content").getAsString();
        String sound=jsonObject.get("sound").getAsString();
        String[] sounds=sound.split("://");
        String soundname=sounds[1];
        File soundFile=new File(context.getApplicationContext().getExternalFilesDir("LL").getAbsolutePath()+"/"+soundname);
        // Notifies only when Util.isApplicationBroughtToBackground returns true, when no
        // MainActivity is registered, or when the registered one has activityIsPause set.
        if(Util.isApplicationBroughtToBackground(context.getApplicationContext())||hostActive==null||hostActive.activityIsPause){
            // This intent carries no "data" extra, so tapping the notification only brings the app
            // forward in GameReceiver.
            Intent notificationintent = new Intent(context, GameReceiver.class);
            // GameReceiver handles taps on the notification
            PendingIntent pintents = PendingIntent.getBroadcast(context, requestCode, notificationintent, PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
            Notification.Builder notifBuilder = new Notification.Builder(context);
            notifBuilder.setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(pintents)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setTicker(title)
                    .setDefaults(Notification.DEFAULT_ALL);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //android 8.0 之后声音要在setChannelId里面设置
                NotificationChannel mChannel = new NotificationChannel("001", "lianlian", NotificationManager.IMPORTANCE_HIGH);
                // Sound is left off the channel, and off the builder before 8.0, because the file
                // below is played through Ringtone instead.
                mChannel.setSound(null, null);
                notificationManager.createNotificationChannel(mChannel);
                notifBuilder.setChannelId("001");
            }
            else {
                notifBuilder.setSound(null);
            }

            // With the fixed id 10, a new alarm notification replaces the one already shown,
            // including one posted by GameNotification.
            notificationManager.notify(10, notifBuilder.build()); // 通过通知管理器发送通知

            if(soundFile.exists()){
                Uri notification = Uri.fromFile(soundFile);
                Ringtone r = RingtoneManager.getRingtone(context, notification);
                r.play();
            }

        }
        requestCode++;
        // Runs whether or not a notification was shown, so a registered MainActivity hears about
        // every fired alarm.
        AlarmNotifyManager.removeTaskMap(id);
        if(hostActive!=null){
            hostActive.ExternalCall("onAlarmClockRing",id);
        }
    }
}
