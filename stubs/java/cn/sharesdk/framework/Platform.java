// Stand-in for a ShareSDK platform: share() hands title, text, URL and image to Android's share sheet
// (ACTION_SEND, the image file as a stream) and reports the outcome to its listener.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

public class Platform {
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        StringBuilder text = new StringBuilder();
        // The real platform sends these to the named service itself; this stub joins text and
        // links into one plain message, drops repeats and ignores shareType.
        for (String part : new String[]{params.text, params.titleUrl, params.url, params.imageUrl}) {
            if (part != null && !part.isEmpty() && text.indexOf(part) < 0) {
                text.append(text.length() > 0 ? "\n" : "").append(part);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (params.imagePath != null) {
            File image = new File(params.imagePath);
            if (!image.isFile()) {
                fail(new FileNotFoundException(params.imagePath));
                return;
            }
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
        } else if (text.length() == 0 && params.title == null) {
            fail(new IllegalArgumentException("nothing to share"));
            return;
        }
        if (params.title != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, params.title);
        }
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        Intent chooser = Intent.createChooser(send, name);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            Context context = ShareSDK.context();
            context.startActivity(chooser);
        } catch (RuntimeException e) {
            fail(e);
            return;
        }
        // onComplete comes as soon as the share sheet opens, before anything is sent; the real SDK
        // waits for the platform's outcome.
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    private void fail(Throwable throwable) {
        if (listener != null) {
            listener.onError(this, ACTION_SHARE, throwable);
        }
    }

    public static class ShareParams {
        String title;
        String titleUrl;
        String text;
        String url;
        String imageUrl;
        String imagePath;
        int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
