// Stand-in for the Egret launcher's loader: only the bundle id the app hands it.
package org.egret.launcher.egret_android_launcher;

public class NativeLoader {
    public static String bundle_id;
}
