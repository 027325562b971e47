/*
 * Reacts to a tap on a game or alarm notification by bringing the app to the front. When the tap
 * carried a "data" extra and a MainActivity is registered, it also passes that data on as
 * "receivePlotNotify".
 */
package com.bralatia.lianlian.iqiyi.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bralatia.lianlian.iqiyi.LaunchActivity;
import com.bralatia.lianlian.iqiyi.MainActivity;
import com.bralatia.lianlian.iqiyi.Util;

public class GameReceiver extends BroadcastReceiver {

    private static MainActivity hostActive;
    public static void setMainActivity(MainActivity mainActivity){
        hostActive = mainActivity;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("GameReceiver", "回到前台" + intent.getStringExtra("data"));
        String data=intent.getStringExtra("data");
        try {
            Util.notifyAppToFront(context, hostActive);

        }
        catch (Exception e){
            // If bringing the registered MainActivity forward throws, LaunchActivity is tried
            // next, and without it the package's launch intent is started; FLAG_ACTIVITY_NEW_TASK
            // is needed because a receiver's Context is not an Activity.
            if (LaunchActivity.hostActive != null) {
                Util.notifyAppToFront(context, LaunchActivity.hostActive);
            } else {
                //进程重启后没有界面时打开应用
                context.startActivity(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }

        }
        if (data != null && hostActive != null) {
            Log.d("GameReceiver", data);
            hostActive.ExternalCall("receivePlotNotify", data);
        }
    }

}
