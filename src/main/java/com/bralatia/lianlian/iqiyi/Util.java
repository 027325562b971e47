/*
 * Static helpers the game host calls for device facts, network state, picture saving, the
 * clipboard and app switching. Most take a Context directly. copyToClipboard instead posts through
 * the MainActivity stored by init, so init must run first. getPasteString posts through the
 * activity it is given and answers via ExternalCall("onGetPasteString"). Both picture inputs, a
 * URL or Base64 text, end in savePicture, which writes a timestamped .jpg under Pictures/ll and
 * asks the media scanner to index it.
 */
package com.bralatia.lianlian.iqiyi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

/**
 * 设备、网络、图片、剪贴板等工具方法
 */
public class Util {
    /**
     * Supplies only the UI thread for copyToClipboard; the clipboard service still comes from the
     * Context passed there.
     */
    private static MainActivity hostActive;

    public static void init(MainActivity mainActivity) {
        hostActive = mainActivity;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network, as in airplane mode, gives false.
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A connected mobile network gives false; only a connected Wi-Fi network gives true.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    //设备号，读不到时用ANDROID_ID
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        String id = null;
        try {
            // A thrown exception, such as SecurityException without phone-state permission, is
            // logged and then handled like a null id.
            id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            Log.d("Util", "getDeviceId: " + e);
        }
        if (id == null || id.equals("")) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Never returns null, so callers can concatenate the result directly.
        return id == null ? "" : id;
    }

    @SuppressLint("HardwareIds")
    public static String getMac(Context context) {
        try {
            String mac = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
            // A null address or any exception on the way gives "".
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel for positive input: 10dp at density 2.75 is 27.5
        // + 0.5 = 28.0, so 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String bitmaptoString(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Always JPEG whatever the source; quality runs from 0 to 100, and DEFAULT Base64 adds
        // line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    //下载网络图片并保存到相册
    public static void url2bitmap(Context context, String url) {
        try {
            // Blocking network read on the calling thread; on Android's main thread this throws
            // NetworkOnMainThreadException, which is not an IOException.
            InputStream in = new URL(url).openStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            byte[] bytes = out.toByteArray();
            // Decoding only checks that the bytes are an image; the original bytes are saved
            // unchanged, whatever their format.
            if (BitmapFactory.decodeByteArray(bytes, 0, bytes.length) == null) {
                throw new IOException("not an image: " + url);
            }
            savePicture(context, bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //保存游戏传来的base64图片到相册
    public static void saveFile2Storage(Context context, String base64) {
        try {
            // Bad Base64 throws IllegalArgumentException, caught below with everything else.
            savePicture(context, Base64.decode(base64, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void savePicture(Context context, byte[] bytes) throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ll");
        if (!dir.exists()) {
            // The result of mkdirs is not checked; if the folder is still missing,
            // FileOutputStream throws and the IOException reaches the caller.
            dir.mkdirs();
        }
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        OutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        // The scan broadcast makes the gallery list the new file without waiting for a full media
        // rescan.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(file));
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * Answers as text, "true" when any package with this name is installed and "false" on
     * NameNotFoundException.
     */
    public static String isInstallWX(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return "true";
        } catch (PackageManager.NameNotFoundException e) {
            return "false";
        }
    }

    //打开应用通知设置
    public static void openNotifySetting(Context context) {
        Intent intent;
        // The per-app notification settings screen exists from API 26; older versions open the app
        // details page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        }
        // Needed because the context may not be an Activity, and starting an activity from one
        // needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void getPasteString(final MainActivity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipData clip = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
                // No clip or an empty clip gives "", and coerceToText turns non-text items such as
                // Uris into text.
                CharSequence text = clip == null || clip.getItemCount() == 0 ? null : clip.getItemAt(0).coerceToText(activity);
                activity.ExternalCall("onGetPasteString", text == null ? "" : text.toString());
            }
        });
    }

    //剪贴板只能在主线程使用
    public static void copyToClipboard(final Context context, final String text) {
        // Posted, so the clipboard may still hold the old text when this method returns.
        hostActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("text", text));
            }
        });
    }

    public static boolean isApplicationBroughtToBackground(Context context) {
        List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())) {
                    // Only IMPORTANCE_FOREGROUND counts as in front; a visible but not foreground
                    // process counts as background.
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // Also reached when the list is null or the package's process is missing, which both count
        // as background.
        return true;
    }

    //把应用切到前台
    public static void notifyAppToFront(Context context, Activity activity) {
        Intent intent = new Intent(context, activity.getClass());
        // REORDER_TO_FRONT moves an existing instance of the activity to the top instead of
        // stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
