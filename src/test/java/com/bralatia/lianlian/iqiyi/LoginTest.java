/*
 * Drives each login route of the game bridge and checks what the game is told back. The routes are
 * saved-token auto login, phone login, QQ through an answered start-for-result request, and WeChat
 * through WXEntryActivity with its https calls redirected to the local site. Results are read from
 * the log with Game.waitTold, which returns the last message under a name. That is why
 * ShadowLog.clear() comes before a repeated login: the wait then covers only the new attempt.
 * Login tokens come back encrypted, and decryptToken opens them with the test's RSA private key.
 * The last test covers the local key-value store and its wipe on account change.
 */
package com.bralatia.lianlian.iqiyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.bralatia.lianlian.iqiyi.host.Game;
import com.bralatia.lianlian.iqiyi.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Scanner;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class LoginTest extends GameScreenCase {
    /**
     * Target that redirected https requests go to. It is static because
     * URL.setURLStreamHandlerFactory may be called only once per JVM and throws an Error the
     * second time. Later runs therefore only move this field, and the installed handler reads it
     * on each connection.
     */
    private static String wechatServer;

    /**
     * Blocks until the game is told onLoginSuccess and parses that message as a JSON object; if an
     * earlier success is still in the log, it returns at once.
     */
    private static JsonObject loginSuccess() throws Exception {
        return JsonParser.parseString(Game.waitTold("onLoginSuccess")).getAsJsonObject();
    }

    /** tokenKey is the RSA-encrypted AES key of tokenInfo: returns tokenInfo's text. */
    private static String decryptToken(JsonObject login) throws Exception {
        // The resource holds the Base64 PKCS#8 key as one token, and Scanner.next() reads only up
        // to the first whitespace, so a line break inside the key would cut it.
        String privateKey = new Scanner(LoginTest.class.getResourceAsStream("/login_rsa_private.key")).next();
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT))));
        byte[] key = rsa.doFinal(Base64.decode(login.get("tokenKey").getAsString(), Base64.DEFAULT));
        // The RSA layer must unwrap exactly 16 bytes, an AES-128 key.
        assertEquals(16, key.length);
        // ECB with PKCS5 padding must match how tokenInfo was encrypted, or doFinal throws a
        // padding error.
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return new String(aes.doFinal(Base64.decode(login.get("tokenInfo").getAsString(), Base64.DEFAULT)), "UTF-8");
    }

    @Test
    public void autoLoginUsesTheSavedTokenAndPhoneLoginTheDevice() throws Exception {
        // With nothing saved in gameData yet, auto login fails with an empty message.
        Game.call(main, "login", "Auto");
        assertEquals("", Game.waitTold("onLoginFailed"));
        // commit() writes synchronously, so the next auto login sees token, uid, expire and type;
        // the success message echoes all four plus the IMEI as device_id.
        main.getSharedPreferences("gameData", Context.MODE_PRIVATE).edit()
                .putString("token", "t1").putString("uid", "u1").putString("expire", "99").putString("type", "qq").commit();
        Game.call(main, "login", "Auto");
        JsonObject auto = loginSuccess();
        assertEquals("t1", auto.get("token").getAsString());
        assertEquals("u1", auto.get("uid").getAsString());
        assertEquals("99", auto.get("expire").getAsString());
        assertEquals("qq", auto.get("type").getAsString());
        assertEquals(Util.getIMEI(main), auto.get("device_id").getAsString());
        // Without clearing, the auto-login success still in the log would satisfy loginSuccess
        // before the phone login reports.
        ShadowLog.clear();
        Game.call(main, "login", "EPHONE");
        JsonObject phone = loginSuccess();
        // Phone login carries an empty token and the device model.
        assertEquals("", phone.get("token").getAsString());
        assertEquals(android.os.Build.MODEL, phone.get("model").getAsString());
    }

    /**
     * Starts QQ login, idles the main looper so the posted start has happened, then takes that
     * start-for-result request. The request must target the QQ app package. Each call consumes one
     * request.
     */
    private ShadowActivity.IntentForResult qqAsked() throws Exception {
        Game.call(main, "login", "QQ");
        shadowOf(main.getMainLooper()).idle();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Tencent.QQ_PACKAGE, asked.intent.getPackage());
        return asked;
    }

    @Test
    public void qqLoginSignsInThroughTheQqAppAndFetchesTheUser() throws Exception {
        // Points the QQ user-info request at the local site, whose route answers with a profile.
        UserInfo.SERVER = site.root;
        site.routes.put("/user/get_user_info", "{\"ret\":0,\"nickname\":\"小明\",\"gender\":\"男\",\"province\":\"广东\",\"city\":\"深圳\",\"figureurl_qq\":\"http://q/1.png\",\"year\":\"1990\"}");
        String reply = "{\"openid\":\"OPEN1\",\"access_token\":\"AT1\",\"expires_in\":\"7776000\"}";
        ShadowActivity.IntentForResult asked = qqAsked();
        // Plays the QQ app returning its response JSON as the activity result.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra(Tencent.EXTRA_RESPONSE, reply));
        JsonObject login = loginSuccess();
        assertEquals("OPEN1", login.get("uid").getAsString());
        assertEquals("小明", login.get("uname").getAsString());
        // The profile's gender 男 is reported as sex 1.
        assertEquals(1, login.get("sex").getAsInt());
        assertEquals("qq", login.get("type").getAsString());
        // The decrypted token is JSON carrying the QQ access token.
        assertEquals("AT1", new JSONObject(decryptToken(login)).getString("access_token"));
        // The user-info call must pass the access token first in its query and the openid last.
        assertNotNull(site.requests.stream().filter(r -> r.contains("/user/get_user_info?access_token=AT1&oauth_consumer_key=")
                && r.endsWith("&openid=OPEN1")).findFirst().orElse(null));

        ShadowLog.clear();
        // A cancelled QQ result reports onLoginFailed with an empty message.
        shadowOf(main).receiveResult(qqAsked().intent, Activity.RESULT_CANCELED, null);
        assertEquals("", Game.waitTold("onLoginFailed"));
        // Cleared again so the next onLoginFailed wait is not met by the cancel's message.
        ShadowLog.clear();
        // A non-zero ret from user info fails the whole login even though QQ answered OK.
        site.routes.put("/user/get_user_info", "{\"ret\":100030,\"msg\":\"no\"}");
        shadowOf(main).receiveResult(qqAsked().intent, Activity.RESULT_OK, new Intent().putExtra(Tencent.EXTRA_RESPONSE, reply));
        assertEquals("", Game.waitTold("onLoginFailed"));
    }

    @Test
    public void wechatLoginAndRepliesComeBackThroughWXEntryActivity() throws Exception {
        if (wechatServer == null) {
            // Non-https protocols get null, which keeps the JVM's default handler. An https URL is
            // reopened against wechatServer with its leading slash dropped: a file of
            // /sns/userinfo?openid=X becomes wechatServer + "sns/userinfo?openid=X".
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new URL(wechatServer + url.getFile().substring(1)).openConnection();
                }
            });
        }
        // Set on every run, because a handler installed by an earlier run reads it at connection
        // time.
        wechatServer = site.root;
        // The two routes answer the code-for-token exchange and the user-info request.
        site.routes.put("/sns/oauth2/access_token", "{\"access_token\":\"WAT\",\"openid\":\"WOPEN\"}");
        site.routes.put("/sns/userinfo", "{\"nickname\":\"小红\",\"sex\":\"2\",\"province\":\"北京\",\"city\":\"北京\",\"headimgurl\":\"http://w/1.png\",\"unionid\":\"UNION1\"}");
        Game.call(main, "login", "Wechat");
        shadowOf(main.getMainLooper()).idle();
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = "CODE1";
        auth.state = "wechat_sdk_user_info";
        // The SDK response is handed straight to a built WXEntryActivity's onResp instead of
        // arriving by intent.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onResp(auth);
        JsonObject login = loginSuccess();
        // WeChat's unionid, not the openid, becomes uid, with type wx.
        assertEquals("UNION1", login.get("uid").getAsString());
        assertEquals("wx", login.get("type").getAsString());
        assertEquals("WAT", new JSONObject(decryptToken(login)).getString("access_token"));
        // The token exchange must carry the code that the response delivered.
        assertNotNull(site.requests.stream().filter(r -> r.contains("/sns/oauth2/access_token?") && r.contains("&code=CODE1&")).findFirst().orElse(null));

        // errCode left at 0 counts as success and tells shareComplete at once, so told is read
        // without waiting; a user cancel tells WXSdkFail.
        SendMessageToWX.Resp share = new SendMessageToWX.Resp();
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(share);
        assertEquals("", Game.told("shareComplete"));
        share.errCode = SendMessageToWX.Resp.ErrCode.ERR_USER_CANCEL;
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(share);
        assertEquals("", Game.told("WXSdkFail"));

        ShadowLog.clear();
        // An errcode answer to the token exchange ends the login in onLoginFailed.
        site.routes.put("/sns/oauth2/access_token", "{\"errcode\":40029}");
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(auth);
        assertEquals("", Game.waitTold("onLoginFailed"));
    }

    @Test
    public void localDataIsKeptHandedBackAndClearedOnAccountChange() throws Exception {
        // saveLocalData takes key,value pairs split by ';' and adds to what is stored: after
        // "c,3", b still reads 2.
        Game.call(main, "saveLocalData", "a,1;b,2");
        Game.call(main, "saveLocalData", "c,3");
        Game.call(main, "getLocalData", "b");
        assertEquals("2", Game.told("onGetLocalData"));
        Game.call(main, "getLocalData", "c");
        assertEquals("3", Game.told("onGetLocalData"));
        // An empty value makes the key read back as an empty string.
        Game.call(main, "saveLocalData", "c,");
        Game.call(main, "getLocalData", "c");
        assertEquals("", Game.told("onGetLocalData"));
        // changeAccount takes keys split by ';'. The looper is idled before checking
        // onLogoutSuccess, and afterwards a, b and c all read empty.
        Game.call(main, "changeAccount", "c");
        Game.call(main, "changeAccount", "a;b");
        shadowOf(main.getMainLooper()).idle();
        assertEquals("", Game.told("onLogoutSuccess"));
        for (String key : new String[]{"a", "b", "c"}) {
            Game.call(main, "getLocalData", key);
            assertEquals("", Game.told("onGetLocalData"));
        }
    }
}
