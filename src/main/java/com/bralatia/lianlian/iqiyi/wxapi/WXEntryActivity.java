/*
 * Receives WeChat SDK results for login and sharing, and turns a login into a user profile for the
 * game. onCreate hands the incoming intent to the SDK, which calls onResp. A successful login
 * whose state is "wechat_sdk_user_info" stores its code in the static Code and starts
 * getAccess_token on a new thread. That thread exchanges the code for a token and openid, encrypts
 * the token reply, then calls getNameAndIcon to fetch the profile and pass a JSON summary to
 * MainActivity.userLogin. Failures are reported to the registered MainActivity through
 * ExternalCall.
 */
package com.bralatia.lianlian.iqiyi.wxapi;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.bralatia.lianlian.iqiyi.EncryptUtil;
import com.bralatia.lianlian.iqiyi.MainActivity;
import com.bralatia.lianlian.iqiyi.Util;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    private static final String WECHAT_APPSECRET = "YOUR_WECHAT_APPSECRET";
    private static final String WECHAT_APPID = "YOUR_WECHAT_APPID";
    public static String APP_ID = "";
    /**
     * Set through Initialize; onCreate's catch and onResp call it without a null check, so
     * Initialize must run before WeChat returns to this activity.
     */
    private static MainActivity hostActivity;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Log.i("GAMELOG", "WXEntryActivity onCreate");
        // An empty APP_ID is only logged; creation continues with it.
        if(TextUtils.isEmpty(APP_ID)){
            Log.w("GAMELOG", "WXEntryActivity APP_ID IS NULL");
        }

        api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        try {
            // Parses the intent and calls onReq or onResp on this activity; any exception ends in
            // "onLoginFailed".
            api.handleIntent(getIntent(), this);
        }
        catch (Exception e){
            e.printStackTrace();
            hostActivity.ExternalCall("onLoginFailed","");
        }
    }

    public static void Initialize(MainActivity activity){
        hostActivity = activity;
    }

    public void onReq(BaseReq baseReq){

    }

    public  void  onResp(BaseResp baseResp){
        Log.d("SDKPlatfrom",baseResp.toString());
        // Login results arrive as SendAuth.Resp; any other response type is treated as a share
        // result.
        if (baseResp instanceof SendAuth.Resp) {
            try {
                SendAuth.Resp newResp = (SendAuth.Resp) baseResp;
                Log.d("SDKPlatfrom", "Code" + newResp.state + newResp.errCode);
                if(baseResp.errCode!=0){
                    hostActivity.ExternalCall("WXSdkFail","");
                }
                else if (newResp.state.equals("wechat_sdk_user_info")) {
                    // Code is static so the Runnable can still read it on its own thread after
                    // this activity finishes.
                    Code = newResp.code;
                    //获取用户信息
                    new Thread(getAccess_token).start();
                }
            }
            catch (Exception e){
                e.printStackTrace();
                hostActivity.ExternalCall("onLoginFailed","");
            }
        }else {
            try {
                Log.d("SDKPlatfrom", baseResp.errCode+"这是其他的");
                // An errCode of 0 reports "shareComplete", and any other value reports
                // "WXSdkFail".
                if(baseResp.errCode!=0){
                    hostActivity.ExternalCall("WXSdkFail","");
                }
                if(baseResp.errCode==0){
                    hostActivity.ExternalCall("shareComplete","");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs on every path, even right after the token thread starts; that thread keeps running
        // and reaches MainActivity through the static hostActivity.
        finish();
    }

    private static String Code = "";
    /**
     * Runs off the main thread because its network calls block; every ExternalCall and userLogin
     * made from here or from getNameAndIcon happens on this worker thread.
     */
    private Runnable getAccess_token = new Runnable() {
        @Override
        public void run() {
            Log.d("SDKPlatfrom", "reques COde" + Code);

            String urlStr = "https://api.weixin.qq.com/sns/oauth2/access_token?" +
                    "appid=" + WECHAT_APPID + "&secret=" + WECHAT_APPSECRET +
                    "&code=" + Code + "&grant_type=authorization_code";

            URL url = null;
            try {
                url = new URL(urlStr);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                // Connecting and reading each wait at most 5000 ms before an IOException ends in
                // "onLoginFailed"; an HTTP error status does the same, because getInputStream
                // throws for it.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                InputStream is = connection.getInputStream();

                BufferedReader in = new BufferedReader(new InputStreamReader(is));
                String line = null;
                StringBuilder response = new StringBuilder();
                try {
                    while ((line = in.readLine()) != null) {
                        response.append(line);
                    }
                } finally {
                    // Closes the reader and the connection even when reading fails, while the
                    // exception still reaches the outer catch.
                    in.close();
                    connection.disconnect();
                }

                try {
                    // A reply without access_token or openid, such as an error body, makes
                    // getString throw JSONException, which reports "onLoginFailed".
                    JSONObject json = new JSONObject(response.toString());
                    String token = json.getString("access_token");
                    String openID = json.getString("openid");
                    // A new 16-character key per login encrypts the whole token reply with
                    // EncryptUtil.aesEncrypt, and the key itself goes through EncryptUtil.encrypt,
                    // so both pieces reach the login payload; whitespace is stripped from the
                    // ciphertext string.
                    String secretkey=EncryptUtil.getRandomString(16);
                    String tokenInfo="";
                    String tokenKey="";
                    try {
                        tokenInfo=EncryptUtil.aesEncrypt(json.toString(),secretkey).replaceAll("\\s","");
                        tokenKey=EncryptUtil.encrypt(secretkey);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                        // If either encryption step throws, both values are sent empty and the
                        // login continues instead of failing.
                        tokenInfo="";
                        tokenKey="";
                    }
                    getNameAndIcon(token, openID, tokenInfo, tokenKey);
                } catch (JSONException e) {
                    Log.d("SDKPlatfrom", "JsonCOdeErr");
                    hostActivity.ExternalCall("onLoginFailed","");
                }
                Log.d("SDKPlatfrom", "获取token");

            } catch (MalformedURLException e) {
                e.printStackTrace();
                hostActivity.ExternalCall("onLoginFailed","");
            } catch (ProtocolException e) {
                e.printStackTrace();
                hostActivity.ExternalCall("onLoginFailed","");
            } catch (IOException e) {
                e.printStackTrace();
                hostActivity.ExternalCall("onLoginFailed","");
            }
        }
    };

    // 此处获取用户信息
    private void getNameAndIcon(String token, String openID, String tokenInfo, String tokenKey){
        // Runs on the getAccess_token thread with the token and openid from that reply; the
        // response is read the same way, and each failure maps to "onLoginFailed".
        Log.d("SDKPlatfrom","reques COde"+Code);

        String urlStr="https://api.weixin.qq.com/sns/userinfo?" +
                "access_token="+token+"&openid="+openID;
        URL url = null;
        try {
            url = new URL(urlStr);
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            InputStream is =connection.getInputStream();

            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            String line = null;
            StringBuilder response = new StringBuilder();
            try {
                while ((line = in.readLine()) != null) {
                    response.append(line);
                }
            } finally {
                in.close();
                connection.disconnect();
            }


            try {
                JSONObject json = new JSONObject(response.toString());
                // nickname, sex, province, city, headimgurl and unionid must all be present, or
                // JSONException sends "onLoginFailed"; unionid becomes the game's uid.
                String name=json.getString("nickname");
                String sex=json.getString("sex");
                String province=json.getString("province");
                String city=json.getString("city");
                String headerImg = json.getString("headimgurl");
                String uid = json.getString("unionid");
                Log.d("SDKPlatfrom", "nickname"+json.getString("nickname"));
                Log.d("微信登录",response.toString());
                // Builds the login payload from the profile, device fields from Build and Util,
                // the encrypted token pieces and the JPush registration id; token and expire are
                // sent empty.
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("uid", uid);
                jsonObject.addProperty("uname", name);
                jsonObject.addProperty("pt_id", 6);
                jsonObject.addProperty("icon", headerImg);
                jsonObject.addProperty("brand", Build.BRAND);
                jsonObject.addProperty("model", Build.MODEL);
                jsonObject.addProperty("version", Build.VERSION.RELEASE);
                jsonObject.addProperty("device_id", Util.getIMEI(hostActivity));
                jsonObject.addProperty("devid", Util.getMac(hostActivity));
                jsonObject.addProperty("sex",sex);
                jsonObject.addProperty("province",province);
                jsonObject.addProperty("city",city);
                jsonObject.addProperty("year","");
                jsonObject.addProperty("type", "wx");
                jsonObject.addProperty("tokenInfo",tokenInfo);
                jsonObject.addProperty("tokenKey",tokenKey);
                jsonObject.addProperty("token","");
                jsonObject.addProperty("expire","");
                jsonObject.addProperty("notiToken",JPushInterface.getRegistrationID(hostActivity));
                hostActivity.userLogin(jsonObject.toString());
            } catch (JSONException e) {
                Log.d("SDKPlatfrom", "JsonCOdeErr");
                hostActivity.ExternalCall("onLoginFailed","");
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            hostActivity.ExternalCall("onLoginFailed","");
        } catch (ProtocolException e) {
            e.printStackTrace();
            hostActivity.ExternalCall("onLoginFailed","");
        } catch (IOException e) {
            e.printStackTrace();
            hostActivity.ExternalCall("onLoginFailed","");
        }
    }

}
