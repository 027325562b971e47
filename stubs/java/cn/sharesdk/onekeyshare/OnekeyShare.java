// Stand-in for ShareSDK's one-key share: a dialog lists the platforms not hidden; picking one shares
// through it and reports to the callback, dismissing the dialog reports onCancel.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OnekeyShare {
    /**
     * Only these five names are offered, unlike the real one-key share, which lists the platforms
     * set up for the app.
     */
    private static final String[] PLATFORMS = {QQ.NAME, QZone.NAME, Wechat.NAME, WechatMoments.NAME, SinaWeibo.NAME};
    private final Set<String> hidden = new HashSet<>();
    private final Platform.ShareParams params = new Platform.ShareParams();
    private PlatformActionListener callback;

    public void addHiddenPlatform(String name) {
        hidden.add(name);
    }

    public void setTitle(String title) {
        params.setTitle(title);
    }

    public void setTitleUrl(String titleUrl) {
        params.setTitleUrl(titleUrl);
    }

    public void setText(String text) {
        params.setText(text);
    }

    public void setUrl(String url) {
        params.setUrl(url);
    }

    public void setImageUrl(String imageUrl) {
        params.setImageUrl(imageUrl);
    }

    public void setImagePath(String imagePath) {
        params.setImagePath(imagePath);
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        final List<String> shown = new ArrayList<>();
        for (String name : PLATFORMS) {
            if (!hidden.contains(name)) {
                shown.add(name);
            }
        }
        // A plain text list stands in for the real share panel of platform icons.
        new AlertDialog.Builder(context)
                .setTitle("分享到")
                .setItems(shown.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Platform platform = ShareSDK.getPlatform(shown.get(which));
                        platform.setPlatformActionListener(callback);
                        platform.share(params);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (callback != null) {
                            callback.onCancel(null, Platform.ACTION_SHARE);
                        }
                    }
                })
                .show();
    }
}
