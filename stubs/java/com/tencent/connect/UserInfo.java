// Stand-in for the QQ SDK's user info call: GET SERVER + "user/get_user_info" off the UI thread.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

public class UserInfo {
    /** QQ's open API server; a setting, so that tests can point it at this machine. */
    public static String SERVER = "https://graph.qq.com/";

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                try {
                    String url = SERVER + "user/get_user_info?access_token=" + URLEncoder.encode(token.getAccessToken(), "UTF-8")
                            + "&oauth_consumer_key=" + URLEncoder.encode(token.getAppId(), "UTF-8")
                            + "&openid=" + URLEncoder.encode(token.getOpenId(), "UTF-8");
                    InputStream in = new URL(url).openStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    body = out.toString("UTF-8");
                    JSONObject json = new JSONObject(body);
                    int ret = json.optInt("ret", -1);
                    if (ret == 0) {
                        listener.onComplete(json);
                    } else {
                        listener.onError(new UiError(ret, json.optString("msg"), body));
                    }
                } catch (Exception e) {
                    listener.onError(new UiError(-1, e.toString(), body));
                }
            }
        }).start();
    }
}
