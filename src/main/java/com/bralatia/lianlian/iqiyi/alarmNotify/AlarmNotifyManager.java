/*
 * Schedules one-shot wake-up alarms from JSON strings and tracks them by their "id" so they can be
 * replaced or cancelled. Each schedule method registers a broadcast to AlarmNotifyReceiver that
 * carries the whole JSON, and stores its PendingIntent in taskMap or calendarTaskMap. The cancel
 * methods look the PendingIntent up in the matching map, cancel it and drop the entry.
 * AlarmNotifyReceiver calls removeTaskMap after an alarm fires. The constructor must run before
 * anything else, because it creates the static maps that the other methods read.
 */
package com.bralatia.lianlian.iqiyi.alarmNotify;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;

public class AlarmNotifyManager {
    private AlarmManager mgr;
    private static HashMap<String, PendingIntent> taskMap;
    private static HashMap<String, PendingIntent> calendarTaskMap;
    /**
     * Shared by both schedule methods and raised after each alarm, so every PendingIntent gets its
     * own request code and does not replace an earlier one; for example, the third alarm scheduled
     * uses 1002.
     */
    private static int requestCode = 1000;

    /**
     * Replaces both static maps with empty ones, so the cancel methods and removeTaskMap no longer
     * know about alarms recorded by an earlier instance.
     */
    public  AlarmNotifyManager(Context context) {
        mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        taskMap = new HashMap<>();
        calendarTaskMap = new HashMap<>();
    }

    public void scheduleAlarms(Context context,String data) {
        JsonObject jsonObject= new JsonParser().parse(data).getAsJsonObject();
        String id=jsonObject.get("id").getAsString();
        if(taskMap.get(id)==null){
            Intent intentAlarm = new Intent(context, AlarmNotifyReceiver.class);
            intentAlarm.putExtra("data",data);

            PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, intentAlarm, 0);
            // "time" is a numeric string of milliseconds added to the time since boot, so "60000"
            // fires about one minute after this call; a non-numeric value throws
            // NumberFormatException before the alarm is set.
            int time=Integer.valueOf(jsonObject.get("time").getAsString());
            mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,  SystemClock.elapsedRealtime() + time,  sender);
            taskMap.put(id, sender);
            requestCode++;
        }
        else{
            // An alarm with this id already exists, so it is cancelled first and its map entry is
            // overwritten, which leaves only the newest time active.
            mgr.cancel(taskMap.get(id));
            Intent intentAlarm = new Intent(context, AlarmNotifyReceiver.class);
            intentAlarm.putExtra("data",data);
            PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, intentAlarm, 0);
            int time=Integer.valueOf(jsonObject.get("time").getAsString());
            mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + time, sender);
            taskMap.put(id, sender);
            requestCode++;
        }
    }
    public void cancelTask(String id){
        if(taskMap.get(id)!=null){
            mgr.cancel(taskMap.get(id));
            taskMap.remove(id);
        }
    }
    public void cancelAllTask(){
        for (PendingIntent pendingIntent : taskMap.values()) {
            mgr.cancel(pendingIntent);
        }
        taskMap.clear();
    }


    /**
     * Follows the same steps as scheduleAlarms but records into calendarTaskMap, so its ids are
     * tracked apart from taskMap while both draw from the same requestCode.
     */
    public void scheduleCalendarAlarms(Context context,String data) {
        JsonObject jsonObject= new JsonParser().parse(data).getAsJsonObject();
        String id=jsonObject.get("id").getAsString();
        if(calendarTaskMap.get(id)==null){
            Intent intentAlarm = new Intent(context, AlarmNotifyReceiver.class);
            intentAlarm.putExtra("data",data);
            PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, intentAlarm, 0);
            int time=Integer.valueOf(jsonObject.get("time").getAsString());
            mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,  SystemClock.elapsedRealtime() + time,  sender);
            calendarTaskMap.put(id, sender);
            requestCode++;
        }
        else{
            mgr.cancel(calendarTaskMap.get(id));
            Intent intentAlarm = new Intent(context, AlarmNotifyReceiver.class);
            intentAlarm.putExtra("data",data);
            PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, intentAlarm, 0);
            int time=Integer.valueOf(jsonObject.get("time").getAsString());
            mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + time, sender);
            calendarTaskMap.put(id, sender);
            requestCode++;
        }
    }
    public void cancelCalendarTask(String id){
        if(calendarTaskMap.get(id)!=null){
            mgr.cancel(calendarTaskMap.get(id));
            calendarTaskMap.remove(id);
        }
    }
    public void cancelAllCalendarTask(){
        for (PendingIntent pendingIntent : calendarTaskMap.values()) {
            mgr.cancel(pendingIntent);
        }
        calendarTaskMap.clear();
    }

    /**
     * Only forgets the entries and cancels nothing with AlarmManager, since the alarm has already
     * fired; the id is cleared from both maps because the receiver cannot tell which method
     * scheduled it.
     */
    public static void removeTaskMap(String id){
        if(taskMap.get(id)!=null){
            taskMap.remove(id);
        }
        if(calendarTaskMap.get(id)!=null){
            calendarTaskMap.remove(id);
        }
    }
}
