// Stand-in for the ShareSDK share service: gives a platform by name, which shares through Android's share sheet.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static Platform getPlatform(String name) {
        return new Platform(name);
    }

    /** The application, as the real SDK finds it without being handed a context. */
    static Context context() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }
}
