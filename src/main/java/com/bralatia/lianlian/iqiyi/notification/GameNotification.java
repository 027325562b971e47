/*
 * Posts a notification built from a "title+content;data" string, and a tap on it broadcasts to
 * GameReceiver with the data part as the "data" extra. The MainActivity passed to the constructor
 * is kept statically and used as the Context, so an instance must be created before send is
 * called.
 */
package com.bralatia.lianlian.iqiyi.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.bralatia.lianlian.iqiyi.MainActivity;
import com.bralatia.lianlian.iqiyi.R;

public class GameNotification {
    private static MainActivity hostActivity;
    private static int requestCode;

    public GameNotification(MainActivity mainActivity){
        hostActivity = mainActivity;
    }

    public void send(String notifyStr) {
        Log.d("GameNotification", "send game notification" + notifyStr);
        // Example: "Hi+Come back;plot7" gives title "Hi", content "Come back" and data "plot7"; if
        // the first part has no "+", or the string has no ";", ArrayIndexOutOfBoundsException is
        // thrown.
        String title=notifyStr.split(";")[0].split("\\+")[0];
        String content=notifyStr.split(";")[0].split("\\+")[1];
        String data=notifyStr.split(";")[1];
        Intent notificationintent = new Intent(hostActivity, GameReceiver.class);
        notificationintent.putExtra("data",data);
        // GameReceiver handles taps on the notification
        PendingIntent pintents = PendingIntent.getBroadcast(hostActivity, requestCode, notificationintent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationManager notificationManager = (NotificationManager) hostActivity.getSystemService( Context.NOTIFICATION_SERVICE );
        Notification.Builder notifBuilder = new Notification.Builder(hostActivity);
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
            notificationManager.createNotificationChannel(mChannel);
            notifBuilder.setChannelId("001");
        }
        // With the fixed id 10, each send replaces the notification already shown.
        notificationManager.notify(10, notifBuilder.build()); // 通过通知管理器发送通知
        requestCode++;
    }


}
