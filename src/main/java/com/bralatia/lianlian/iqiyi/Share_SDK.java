/*
 * Connects share requests from the host to ShareSDK in three ways: a fixed webpage share to the
 * WeChat friends platform, a direct image share to QQ or QZone, and the one-key share dialog. The
 * last two take one semicolon-separated string whose fields are read by position. An inline Base64
 * image is written to a timestamped JPEG under the public Pictures directory, and that path is
 * handed to ShareSDK. Each path registers a listener that reports completion as "shareComplete",
 * and both error and cancel as "shareError".
 */
package com.bralatia.lianlian.iqiyi;

import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Bridges share requests from the host to ShareSDK. Every outcome goes back through
 * hostActive.ExternalCall as "shareComplete" or "shareError", so Initialize must run before any
 * share method, or the callbacks hit a null host.
 */
public class Share_SDK {
    protected MainActivity hostActive = null;

    public void Initialize(MainActivity mainActivity) {
        hostActive = mainActivity;
    }

    /**
     * Shares a fixed text, title, link and remote image as a webpage card, with no input from the
     * host.
     */
    public  void ShareWeChat()
    {
        Platform wechat =ShareSDK.getPlatform(Wechat.NAME);
        Platform.ShareParams shareParams=new Platform.ShareParams();
        shareParams.setText("ShareSDK for Android不仅集成简单、支持如QQ好友、微信、新浪微博、腾讯微博等所有社交平台，而且还有强大的统计分析管理后台，实时了解用户、信息流、回流率、传播效应等数据，详情见官网 http://mob.com\u00a0@Mob移动开发者服务平台");
        shareParams.setTitle("Hi");
        shareParams.setUrl("http://www.mob.com");
        shareParams.setImageUrl("https://t3.ftcdn.net/jpg/02/01/25/00/240_F_201250053_xMFe9Hax6w01gOiinRLEPX0Wt1zGCzYz.jpg");
        shareParams.setShareType(Platform.SHARE_WEBPAGE);
            // The listener must be set before share() is called so that the result can reach the
            // host.
            wechat.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    Log.d("shareResult","complete");
                    hostActive.ExternalCall("shareComplete", "");
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    Log.d("shareResult","error");
                    hostActive.ExternalCall("shareError", "");
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    // A cancel is reported the same way as an error, so the host sees only two
                    // outcomes.
                    Log.d("shareResult","cancel");
                    hostActive.ExternalCall("shareError", "");
                }
            });
            wechat.share(shareParams);
    }
    /**
     * Field 0 picks the platform, field 2 is the text flag, field 3 is the Base64 image, and
     * fields 4 to 6 hold the title, title URL and text. For example, "4;x;1;<b64>;T;U;X" shares to
     * QZone with title T, link U and text X.
     */
    public void shareQQ(String shareData) {

        Log.d("shareImageResult",shareData);
        String[]  shareFields = shareData.split(";");
        String platform = shareFields[0];
        String setShareDataFlag = shareFields[2];
        String shareImgContent = shareFields[3];
        String platformName = "";
        // "3" selects QQ and "4" selects QZone; any other value also falls back to QQ.
        if (platform.equals("3")) {
            platformName = QQ.NAME;
        } else if (platform.equals("4")) {
            platformName = QZone.NAME;
        }else{
            platformName=QQ.NAME;
        }
        Log.d("plat",platformName);
        Platform shareTarget = ShareSDK.getPlatform(platformName);
        Platform.ShareParams shareParams = new Platform.ShareParams();

        // Fields 4 to 6 are only read when the flag is "1", so shorter strings are accepted when
        // the flag is anything else.
        if (setShareDataFlag.equals("1"))
        {
            shareParams.setTitle(shareFields[4]);
            shareParams.setTitleUrl(shareFields[5]);
            shareParams.setText(shareFields[6]);
        }
    //获取解码的byte

        byte[] imgByte;
        imgByte = Base64.decode(shareImgContent, Base64.DEFAULT);

        try {
            // The folder is created on demand, and it is shared with share().
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/ll/";
            File file = new File(path);
            if (!file.exists())
            {
                file.mkdirs();
            }
            // The file name is the current epoch milliseconds, so two saves in the same
            // millisecond would target the same file.
            String fileName = path +System.currentTimeMillis()+".jpg";

            File fileimg = new File(fileName);
            if (!fileimg.exists()) {
                fileimg.createNewFile();
            }
            OutputStream out = new FileOutputStream(fileName);
            try {
                out.write(imgByte);
                out.flush();
            } finally {
                out.close();
            }

            Log.d("保存","图片已保存到本地"+fileName);
            shareParams.setImagePath(fileName);

            // Without caller text, fixed placeholder title, link and text are filled in after the
            // image is saved.
            if (!setShareDataFlag.equals("1")) {
                shareParams.setTitle("testTitle");
                shareParams.setTitleUrl("http://www.baidu.com");
                shareParams.setText("testTXT");
            }
            shareTarget.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    hostActive.ExternalCall("shareComplete", "");
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    hostActive.ExternalCall("shareError", "");
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    hostActive.ExternalCall("shareError", "");
                }
            });
            shareParams.setShareType(Platform.SHARE_IMAGE);
            shareTarget.share(shareParams);
        }catch (Exception e)
        {
            e.printStackTrace();
            hostActive.ExternalCall("shareError", "");
        }
    }
    public void share(String shareData) {
        String[]  shareFields = shareData.split(";");
        String shareUrlFlag = shareFields[0];
        String shareImgUrlFlag = shareFields[1];
        String shareImgContent = shareFields[2];
        OnekeyShare oks = new OnekeyShare();
        // Platforms flagged "1" are hidden from the share dialog
        if (shareFields.length > 6) {
            if (shareFields[6].equals("1"))
                oks.addHiddenPlatform(QQ.NAME);
            if (shareFields[7].equals("1"))
                oks.addHiddenPlatform(QZone.NAME);
            if (shareFields[8].equals("1"))
                oks.addHiddenPlatform(Wechat.NAME);
            if (shareFields[9].equals("1"))
                oks.addHiddenPlatform(WechatMoments.NAME);
            if (shareFields[10].equals("1"))
                oks.addHiddenPlatform(SinaWeibo.NAME);
        }


        if (shareUrlFlag.equals("1")) {

            oks.setTitle(shareFields[3]);
            oks.setTitleUrl(shareFields[4]);
            oks.setText(shareFields[5]);
            // Field 4 serves as both the title link and the page URL.
            oks.setUrl(shareFields[4]);
        }
        if (shareImgUrlFlag.equals("1")) {
            oks.setImageUrl(shareImgContent);
        } else {

            //获取解码的byte

            byte[] imgByte;
            imgByte = Base64.decode(shareImgContent, Base64.DEFAULT);

            // The decoded bytes go to a new file in the same Pictures/ll folder that shareQQ uses.
            try {
                String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/ll/";
                File file = new File(path);
                if (!file.exists())
                {
                    file.mkdirs();
                }
                String filePath = path +System.currentTimeMillis()+".jpg";
                File fileimg = new File(filePath);
                if (!fileimg.exists()) {
                    fileimg.createNewFile();
                }
                OutputStream out = new FileOutputStream(filePath);
                try {
                    out.write(imgByte);
                    out.flush();
                } finally {
                    out.close();
                }
                oks.setImagePath(filePath);
            } catch (Exception e) {
                e.printStackTrace();
                hostActive.ExternalCall("shareError", "");
                // Returning here keeps the dialog from opening without its image, after
                // "shareError" has already been sent.
                return;
            }
        }
        // The callback is attached before show() so that results from whichever platform the user
        // picks reach the host.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                hostActive.ExternalCall("shareComplete", "");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                hostActive.ExternalCall("shareError", "");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                hostActive.ExternalCall("shareError", "");
            }
        });
// 启动分享GUI
        oks.show(hostActive);
    }
}
