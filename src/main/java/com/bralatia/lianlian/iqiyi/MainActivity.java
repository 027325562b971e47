/*
 * Runs an Egret game runtime inside an Android activity and bridges it to native features.
 * onCreate builds the launcher, swaps in a custom layout and registers the named interfaces the
 * game calls. It then starts the runtime and installs a WebViewClient that serves resource
 * requests from bundled assets first, then from an on-device cache, then through a download.
 * Native results go back to the game through ExternalCall, which names a game-side callback such
 * as onLoginSuccess or onPickedResResult. Picker and QQ login results return through
 * onActivityResult, which dispatches on request code and reads fields set just before the picker
 * was launched. A looping splash video and fade animations cover startup until the game sends
 * gameStart.
 */
package com.bralatia.lianlian.iqiyi;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.bralatia.lianlian.iqiyi.alarmNotify.AlarmNotifyManager;
import com.bralatia.lianlian.iqiyi.alarmNotify.AlarmNotifyReceiver;
import com.bralatia.lianlian.iqiyi.notification.GameNotification;
import com.bralatia.lianlian.iqiyi.notification.GameReceiver;
import com.bralatia.lianlian.iqiyi.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

import org.egret.launcher.egret_android_launcher.NativeActivity;
import org.egret.launcher.egret_android_launcher.NativeCallback;
import org.egret.launcher.egret_android_launcher.NativeLauncher;
import org.egret.launcher.egretwebview.EgretWebView;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends NativeActivity, whose launcher and progressCallback fields this class assigns in
 * onCreate; inner listeners reach the activity through mainActivity or MainActivity.this.
 */
public class MainActivity extends NativeActivity {
    /**
     * Passed to launcher.loadRuntime as the last step of the launcher setup in onCreate.
     */
    private final String token = "YOUR_EGRET_APP_TOKEN";
    private final boolean showFPS = true;

    /**
     * Created anew on each QQ login request; BaseUiListener stores the openid and access token
     * from the login response on it before fetching the profile.
     */
    private Tencent mTencent;
    private static final String TENCENT_APPID = "YOUR_TENCENT_APPID";
    /**
     * Kept in a field because onActivityResult hands this same listener to
     * Tencent.onActivityResultData; it stays null until the first QQ login request.
     */
    private BaseUiListener baseUiListener;
    /**
     * Set only by the openWebView interface and nulled by closeWebView; the refresh, visibility
     * and rect-sync handlers return without effect while it is null.
     */
    private WebView webView;
    private FrameLayout rootLayout=null;
    private NativeLauncher mNativeLauncher;
    private Handler handler=new Handler();
    private Share_SDK _shareSDK=new Share_SDK();
    /**
     * Lets anonymous inner classes pass the activity to helpers without qualifying this.
     */
    private MainActivity mainActivity=this;
    /**
     * Square target size in pixels for ALBUM_OK picks; openImagePicker sets both dimensions to the
     * same value before it opens the picker.
     */
    private int imgWidth=300;
    private int imgHeight=300;
    private IWXAPI api;
    private static final String WECHAT_APPID = "YOUR_WECHAT_APPID";
    /**
     * Static, so all instances share one notifier; onCreate replaces it each time the activity is
     * created, and plotNotify sends through it.
     */
    private static GameNotification gameNotification;
    /**
     * Flipped by onPause and onResume; it is public, so it can be read from outside this class.
     */
    public boolean activityIsPause=false;
    /**
     * Reset in onCreate and set once by the gameStart interface; after that the scale animation no
     * longer restarts the loading pulse, and a splash video that finishes preparing late is
     * released instead of played.
     */
    private boolean gameStarted;//收到游戏已开始的消息
    private AndroidBug5497Workaround androidBug5497Workaround;
    /**
     * Receives the argument strings of the six alarm and calendar interfaces unparsed.
     */
    private AlarmNotifyManager alarmNotifyManager;

    private MediaPlayer splashMediaPlayer;
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        Log.d("Egret Launcher", "onCreate");
        super.onCreate(savedInstanceState);

        //防止重复打开
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            // When other activities already sit below this one in the task and the intent is the
            // launcher icon's MAIN plus LAUNCHER, this copy finishes at once, before any launcher
            // or view setup runs.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intentAction)) {
                finish();
                return;
            }
        }

        // Navigation hiding is applied here and again on resume, after sharing, on entering the
        // game main screen and whenever the navigation-bar observer reports the bar shown.
        startHideNav();

        // The fullscreen flag is set on the window before the layout is inflated in the try block
        // below.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        gameStarted=false;
        // launcher is the inherited NativeActivity field; it gets a fresh NativeLauncher, mirrored
        // in mNativeLauncher so the reflective read and the handlers use the same instance.
        launcher=null;
        launcher = new NativeLauncher(this);
        mNativeLauncher=launcher;




        Class nativeLauncherClass = mNativeLauncher.getClass();
        // Everything from the reflective field lookup to the WebViewClient setup runs in one try;
        // an exception at any step skips every later step in the block, such as setContentView and
        // loadRuntime, and only prints the stack trace.
        try {
            //通过反射取得启动器内部的EgretWebView
            Field webViewField = nativeLauncherClass.getDeclaredField("m");
            // setAccessible is needed because the field is not public; its value is read only
            // after loadRuntime, where it is cast to EgretWebView.
            webViewField.setAccessible(true);

            /* 重写布局 */
            setContentView(R.layout.activity_main);
            // activity_main replaces the default content; its rootLayout receives the game views
            // in initViews, and it also holds the splash, surface, bg, loading, splashJpg and
            // myWebView views used elsewhere in this class.
            this.rootLayout = this.findViewById(R.id.rootLayout);

            //隐藏启动画面
            findViewById(R.id.splash).setVisibility(View.GONE);

            //华为、谷歌设备
            if (Build.MANUFACTURER.equals("HUAWEI") || Build.BRAND.equals("google")) {
                //启动后隐藏虚拟按键
               startHideNav();

            }


            /*** 第一步 初始view ***/

            launcher.initViews(this.rootLayout);



            //设置界面监听
            setExternalInterfaces();


            /*** 第二步 配置参数 ***/

            launcher.closeLoadingViewAutomatically = 1;
            // These launcher settings are assigned before loadRuntime is called at the end of the
            // setup.
            launcher.clearGameCache = 0;
            launcher.logLevel = 2;

            /*** 第三步 注册进度信息 ***/
            this.progressCallback = new NativeCallback(){
                @Override
                public void onCallback(String type,int value){
                    // Only loadingGame triggers an action, starting the runtime with
                    // startRuntime(true); the other progress types are received and ignored.
                    switch (type){
                        case "loadingRuntime":
                            break;

                        case "loadingGame":
                            launcher.startRuntime(true);

                            break;
                        case "gameStarted":
                            break;
                        case "loadRuntimeFailed":

                            break;
                    }
                }
            };

            /*** 第四步 预加载路径 ***/
            launcher.preloadPath = "/sdcard/egretGame/";

            // Paired with the transparent background color set on the EgretWebView once the client
            // is installed.
            launcher.setWebViewBackgroundTransparent(true);

            /*** 最后步 激活游戏 ***/
            launcher.loadRuntime(token);

            //设置webviewclient 拦截请求

            EgretWebView egretWebView=(EgretWebView)webViewField.get(mNativeLauncher);

            // Replaces the client of the launcher's web view so each resource request passes
            // through shouldInterceptRequest; returning super's result, which is null for the base
            // WebViewClient, lets the WebView fetch the resource itself, while a
            // WebResourceResponse serves the bytes from here.
            egretWebView.setWebViewClient(new WebViewClient(){


                @Nullable
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    // The raw request URL decides both the path building and the MIME type chosen
                    // further down.
                    String Url=request.getUrl().toString();
                    Log.e("拦截请求",Url);


                        // Worker loader scripts, the index page and any URL containing qq.com
                        // bypass the asset and cache logic and load normally.
                        if(Url.contains("workerloader")){
                            return super.shouldInterceptRequest(view, request);

                        }
                       if(Url.contains("index.html")){
                           return super.shouldInterceptRequest(view, request);
                       }
                       if(Url.contains("qq.com")){
                           return super.shouldInterceptRequest(view, request);
                       }

                   // Absolute path of the app-specific external LL directory; it is the root of
                   // the resource cache and the marker that tells local paths from network ones
                   // when splitting below.
                   String localFile_keyUrl= getApplicationContext().getExternalFilesDir("LL").getAbsolutePath();

                        String fileUrl="";
                        
                        //拼接完整资源路径
                        if(!Url.contains("://")){
                            // A URL without a scheme is resolved against Path.RESOURCE_URL
                            // followed by Path.ANDROID_FORMAL.
                            fileUrl=Path.RESOURCE_URL+ Path.ANDROID_FORMAL+"/"+Url;
                        }else if(Url.contains("https://")){
                            fileUrl=Url.replace("https://",getApplicationContext().getExternalFilesDir("LL").getAbsolutePath()+"/");
                        }else{
                            fileUrl=Url;
                        }


                        //切割文件路径
                        String[] arrUrl;
                        // The path is split into segments after the LL root for local paths, or
                        // after the scheme otherwise; for <LL>/H/res/a.png the segments are "",
                        // "H", "res" and "a.png".
                        if(fileUrl.contains(localFile_keyUrl)){
                            //本地
                          arrUrl=  fileUrl.split(localFile_keyUrl)[1].split("/");
                        }else{
                            //网络资源
                          arrUrl=  fileUrl.split("://")[1].split("/");
                        }

                        //目录结构
                        String directory="";
                        // Joins every segment except the last and skips empty ones, so the example
                        // gives directory /H/res and fileName a.png; a URL with a single segment
                        // leaves the directory empty.
                        for(int i=0;i<arrUrl.length-1;i++){
                            if(arrUrl.equals("")||arrUrl[i].equals("")){continue;}
                            directory+="/"+arrUrl[i];
                        }
                        //文件名
                        String fileName=arrUrl[arrUrl.length-1];



                        // Bundled assets are tried only when fileUrl contains
                        // <LL>/RESOURCE_URI/ANDROID_FORMAL/ followed by a non-blank remainder.
                        // split drops trailing empty strings, so a URL ending exactly at that
                        // prefix yields one element; in these cases the request goes to the
                        // WebView with no cache or download step.
                        try{
                            if(fileUrl.split(localFile_keyUrl+"/"+Path.RESOURCE_URI+"/"+Path.ANDROID_FORMAL+"/").length<2){
                                return super.shouldInterceptRequest(view, request);
                            }else if(fileUrl.split(localFile_keyUrl+"/"+Path.RESOURCE_URI+"/"+Path.ANDROID_FORMAL+"/")[1].trim().equals("")){
                                return super.shouldInterceptRequest(view, request);
                            }
                            //使用项目内资源
                            InputStream io=null;
                            String path;
                            // The asset path is the part after that prefix, so
                            // <LL>/RESOURCE_URI/ANDROID_FORMAL/img/a.png gives img/a.png, opened
                            // below as web/img/a.png; a request URL without the prefix is used
                            // whole.
                            if(Url.contains(Path.RESOURCE_URI+"/"+Path.ANDROID_FORMAL+"/")){
                                path= fileUrl.split(localFile_keyUrl+"/"+Path.RESOURCE_URI+"/"+Path.ANDROID_FORMAL+"/")[1];
                            }else{
                                path= Url;
                            }
                            // Paths containing .mp4 are not served from the bundled assets; they
                            // are sent into the catch block, which looks in the cache and then
                            // downloads.
                            if(path.contains(".mp4")){
                                //视频不使用项目内资源，转去本地缓存查找
                                File cacheDir= new File(getApplicationContext().getExternalFilesDir("LL").getAbsolutePath() +directory);
                                //判断文件是否存在
                                File filemp=new File(cacheDir+"/"+fileName);
                                if(filemp.exists()){
                                    throw new IOException();
                                }else{
                                    throw new IOException();
                                }
                            }


                               // getAssets().open throws IOException when web/<path> is not
                               // bundled, which moves the request on to the cache lookup in the
                               // catch block.
                               io=  getAssets().open("web/"+path);

                                // The MIME type is chosen by substring: a URL containing png or
                                // jpg gets image/png when fileUrl contains png and image/jpg
                                // otherwise, then mp4 and mp3 are tested, and anything else is
                                // served with an empty MIME type.
                                if(Url.contains("png")||Url.contains("jpg")){
                                    return new WebResourceResponse(fileUrl.contains("png")?"image/png":"image/jpg", "UTF-8", io);
                                }else if(Url.contains("mp4")){
                                    return new WebResourceResponse("video/mp4", "UTF-8", io);
                                }else if(Url.contains("mp3")){
                                  return new WebResourceResponse("audio/mp3", "", io);
                                }
                                return new WebResourceResponse("", "UTF-8", io);

                        }catch (IOException e){
                            //未找到本地文件
                            //从本地缓存拿到文件
                            File file= new File(getApplicationContext().getExternalFilesDir("LL").getAbsolutePath() +directory);
                            //判断文件是否存在
                            File filem=new File(file+"/"+fileName);
                            // A cached copy is served only if it exists and its canonical path
                            // lies inside the LL directory; if opening it throws
                            // FileNotFoundException, control falls through to the download step.
                            if(filem.exists()&&isInsideFolder(getApplicationContext().getExternalFilesDir("LL"),filem)){
                                try {
                                    FileInputStream io=new FileInputStream(filem);
                                    if(Url.contains("png")||Url.contains("jpg")){
                                        return new WebResourceResponse(fileUrl.contains("png")?"image/png":"image/jpg", "UTF-8", io);
                                    }else if(Url.contains("mp4")){
                                        return new WebResourceResponse("video/mp4", "UTF-8", io);
                                    }else if(Url.contains("mp3")){
                                        return new WebResourceResponse("audio/mp3", "", io);
                                    }
                                    return new WebResourceResponse("", "UTF-8", io);

                                } catch (FileNotFoundException e1) {
                                    e1.printStackTrace();
                                }
                                }
                            //网络拿文件-原地替换
                            //保存到本地缓存中
                            DownLoadFile dld=new DownLoadFile(mainActivity);
                            // URLs containing an encoded colon (%3A) or the /plot/get path are
                            // never cached or downloaded here; they go straight to the WebView.
                            if(!(Url.contains("%3A")||Url.contains("/plot/get"))){
                                File cacheDir= new File(getApplicationContext().getExternalFilesDir("LL").getAbsolutePath() +directory);
                                // The containment check runs before any directory is created, so a
                                // path that resolves outside LL creates nothing and is loaded
                                // normally.
                                if(!isInsideFolder(getApplicationContext().getExternalFilesDir("LL"),new File(cacheDir+"/"+fileName))){
                                    return super.shouldInterceptRequest(view, request);
                                }

                                // mkdirs creates every missing level of the tree, for the example
                                // both H and res under LL.
                                if(!cacheDir.exists()){
                                    cacheDir.mkdirs();
                                }
                                File filen=new File(cacheDir+"/"+fileName);
                                if(Url.contains(localFile_keyUrl)&&!localFile_keyUrl.substring(localFile_keyUrl.lastIndexOf("/")).equals("null")){
                                    dld.download("https:/"+fileUrl.split(localFile_keyUrl)[1]+"+"+false+"+网络获取");
                                    try {
                                        // The cache file is opened as soon as download returns; if
                                        // it is there, non-video content is served from it, and if
                                        // it is missing the exception is swallowed and the request
                                        // falls back to the WebView.
                                        FileInputStream io=new FileInputStream(filen);
                                        if(!Url.contains("mp4")){
                                            if(Url.contains("png")||Url.contains("jpg")){
                                                return new WebResourceResponse(fileUrl.contains("png")?"image/png":"image/jpg", "UTF-8", io);
                                            }
                                            return new WebResourceResponse( "", "UTF-8", io);
                                        }
                                    } catch (FileNotFoundException ex) {
                                    }
                                }else{
                                        // Any other URL is handed over whole with the same suffix
                                        // and the extra true argument, and the request itself
                                        // still falls through to the WebView below.
                                        dld.download(Url+"+"+false+"+网络获取",true);
                                }
                            }
                            // Reached when nothing local could be served; the WebView then loads
                            // the resource from its original URL.
                            return super.shouldInterceptRequest(view, request);

                        }




                }
            });

            // #00000000 is fully transparent ARGB, so whatever lies beneath the game view shows
            // through.
            egretWebView.setBackgroundColor(Color.parseColor("#00000000"));


            // These calls sit inside the try, so an exception in the earlier launcher setup skips
            // them as well.
            _shareSDK.Initialize(this);
            WXEntryActivity.Initialize(this);
            // Registers this activity with AndroidBug5497Workaround, whose static scrollViewHeight
            // the upKeyBoard interface calls later.
            AndroidBug5497Workaround.assistActivity(this);

            egretWebView.getUrl();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The steps from here on run outside the try, so they execute even when the launcher setup
        // above failed.
        Util.init(this);
        // Static setters hand the alarm and notification receivers a reference to the current
        // activity.
        AlarmNotifyReceiver.setMainActivity(this);
        GameReceiver.setMainActivity(this);
        gameNotification=new GameNotification(this);
        alarmNotifyManager=new AlarmNotifyManager(this);
        //有底部导航栏时监听导航键显示/隐藏
        if (hasNavBar(this)){
            if (Build.MANUFACTURER.equals("HUAWEI") || Build.BRAND.equals("google")) {
                registerNavigationBarObserver();
            }
        }
        // Starts the looping splash video and the pulsing loading indicator unless gameStart has
        // already been received.
        if(!gameStarted)
        {
            //开始视频



            videoSplash();
            startLoadingAni();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();

    }

    //是否有底部导航
    public static boolean hasNavBar(Context context) {
        // Reads the framework's config_showNavigationBar boolean; the qemu.hw.mainkeys property
        // overrides it, with "1" meaning no bar and "0" forcing a bar. When the resource id is 0,
        // a device with no permanent menu key is taken to have a bar.
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId != 0) {
            boolean hasNav = res.getBoolean(resourceId);
            // check override flag
            String sNavBarOverride = getNavBarOverride();
            if ("1".equals(sNavBarOverride)) {
                hasNav = false;
            } else if ("0".equals(sNavBarOverride)) {
                hasNav = true;
            }
            return hasNav;
        } else { // fallback
            return !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
    }
    /**
     * Reads the hidden SystemProperties.get through reflection; before KitKat, or when reflection
     * fails for any reason, it returns null and hasNavBar keeps the resource value.
     */
    private static String getNavBarOverride() {
        String sNavBarOverride = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Class c = Class.forName("android.os.SystemProperties");
                Method m = c.getDeclaredMethod("get", String.class);
                m.setAccessible(true);
                sNavBarOverride = (String) m.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable e) {
            }
        }
        return sNavBarOverride;
    }
    /**
     * Registers each named interface the game can call; every handler gets one string argument
     * and, where it replies at all, answers through ExternalCall under a callback name. Handlers
     * that touch views, dialogs or preferences with UI follow-ups post their work with
     * runOnUiThread.
     */
    private void setExternalInterfaces(){

        //登录
        launcher.setExternalInterface("login", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String s) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dispatches on the login type string; a string that matches no Const
                        // login type does nothing and sends no reply.
                        if (s.equals(Const.LoginType_QQ)){
                            QQUserLogin();
                        }else if (s.equals(Const.LoginType_WX)){
                            WXUserLogin();
                        }else if (s.equals(Const.LoginType_Auto)){
                            AutoUserLogin();
                        }if (s.equals(Const.LoginType_Phone)){
                            PhoneUserLogin();
                        }
                    }
                });
            }
        });

        //登出
        launcher.setExternalInterface("logout", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
            }
        });

        //分享
        launcher.setExternalInterface("shareInfo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String s) {

                // Navigation hiding is reapplied on the UI thread 300 ms after the request, while
                // the share itself is posted to the UI thread straight away.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startHideNav();
                            }
                        });
                    }
                },300);

                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _shareSDK.share(s);
                    }
                });

            }
        });

        //相机
        launcher.setExternalInterface("camera", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
            }
        });

        //退出
        launcher.setExternalInterface("quit", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                // Ends the whole process at once, without finish or any further lifecycle
                // callbacks.
                System.exit(0);
            }
        });

        //网络资源下载
        launcher.setExternalInterface("checkNetResLoaded", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                // The game's string goes to DownLoadFile unchanged with the second argument true,
                // the same two-argument form the interceptor uses for network URLs.
                DownLoadFile dld=new DownLoadFile(mainActivity);
                dld.download(s,true);
            }
        });

        //资源列表下载
        launcher.setExternalInterface("checkNetResListLoaded", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                // DownLoadListFile receives the activity and the raw list string and is run
                // through start().
                DownLoadListFile dld=new DownLoadListFile(mainActivity,s);
                dld.start();

            }
        });

        //跳转微博主页
        launcher.setExternalInterface("openWeiBo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {

                // isInstallApp scans installed packages for the Weibo client; if it is found, its
                // profile activity opens with the uid extra, otherwise the profile URL is opened
                // with ACTION_VIEW by whatever app handles https.
                if(isInstallApp(mainActivity)) {
                    Intent intent = new Intent();
                    ComponentName cmp=new ComponentName("com.sina.weibo","com.sina.weibo.page.ProfileInfoActivity");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);
                    intent.putExtra("uid", s);

                    startActivity(intent);
                }
                else {
                    Uri uri = Uri.parse("https://weibo.com/u/" + s);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }

            }
        });

        //拉起其他app/web
        launcher.setExternalInterface("jumpToAppOrWeb", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                // Any URI string is opened with ACTION_VIEW; if no app can handle it,
                // startActivity throws ActivityNotFoundException, which this handler does not
                // catch.
                Uri uri = Uri.parse(s);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        //键盘监听
        launcher.setExternalInterface("upKeyBoard", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                // Calls the static helper that assistActivity set up in onCreate.
                AndroidBug5497Workaround.scrollViewHeight();
            }
        });

        //游戏开始
        launcher.setExternalInterface("gameStart", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                // Only the first gameStart stops the splash video; the flag is set before the UI
                // runnable is posted, so a second call arriving before that runnable runs is still
                // ignored.
                if(gameStarted){
                    return;
                }
                gameStarted=true;
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopSplashVideo();
                    }
                });
            }
        });

        //进入游戏主界面
        launcher.setExternalInterface("openGameMain", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startHideNav();
                    }
                });
                
            }
        });

        //进入qq群
        launcher.setExternalInterface("joinQQGroup", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                // joinQQGroup reports a failed launch to the game as onJionQQGroupFail.
                joinQQGroup(s);
            }
        });

        //剧情通知
        launcher.setExternalInterface("plotNotify", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                // The string must be non-null, longer than one character, and its first ';'
                // segment must contain at least one '+': "a+b;c" splits that segment into two
                // parts and is sent, "ab;c" is dropped silently. The full string, not just the
                // segment, goes to gameNotification.
                if(s==null) {
                    return;
                }
                if(s.length()<=1) {
                    return;
                }
                try {
                    String plot=s.split(";")[0];
                    int len=plot.split("\\+").length;
                    if(len<2)
                    {return;}
                }catch (Exception e){
                    return;
                }

                gameNotification.send(s);
            }
        });

        //账号切换（传入多个key时用';'分割，清空对应的SP值）
        launcher.setExternalInterface("changeAccount", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String s) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Keys are overwritten with empty strings rather than removed; for
                        // "token;uid" both become "", so the next AutoUserLogin finds an empty
                        // token and reports onLoginFailed.
                        SharedPreferences mSharedPreferences= getApplicationContext().getSharedPreferences("gameData", MODE_PRIVATE);
                        SharedPreferences.Editor editor=mSharedPreferences.edit();
                        String[] keys=s.split(";");
                        for (String key:keys
                                ) {
                            editor.putString(key,"");
                        }
                        editor.apply();
                        // onLogoutSuccess is sent after the edits have been queued with apply.
                        mainActivity.ExternalCall("onLogoutSuccess","");
                    }
                });

            }
        });

        //打开指定位置打开webview
        launcher.setExternalInterface("openWebView", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String s) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Expects "url;x;y;w;h" with x, y, w and h in dp; fewer than five fields
                        // throws ArrayIndexOutOfBoundsException, and a non-numeric value throws
                        // NumberFormatException when it is parsed below.
                        String url=s.split(";")[0];
                        String x=s.split(";")[1];
                        String y=s.split(";")[2];
                        String w=s.split(";")[3];
                        String h=s.split(";")[4];
                        // The same myWebView from the layout is reused on every call; its history
                        // and cache are cleared and about:blank is loaded before the new client,
                        // settings and URL are applied.
                        webView=findViewById(R.id.myWebView);
                        webView.clearHistory();
                        webView.clearCache(true);
                        webView.loadUrl("about:blank");
                        webView.setWebViewClient(new WebViewClient(){

                        });

                        // onShowFileChooser stores the WebView's callback and opens an image
                        // picker with FILECHOOSER_RESULTCODE; onActivityResult routes that result
                        // to onActivityResultAboveL, which delivers it to the stored callback.
                        webView.setWebChromeClient(new WebChromeClient(){
                            //5.0以后,添加文件选择器
                            @Override
                            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                                mUploadCallbackAboveL = valueCallback;
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                intent.setType("image/*");
                                mainActivity.startActivityForResult(Intent.createChooser(intent, "File Browser"), FILECHOOSER_RESULTCODE);
                                return true;
                            }
                        });

                        //长按事件监听
                        webView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                try {
                                    // Only a long press on an image or an image link opens the
                                    // save dialog and returns true to consume the event; any other
                                    // target returns false so default handling continues.
                                    final WebView.HitTestResult result = webView.getHitTestResult();
                                    if (result.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                                            result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                                        new AlertDialog.Builder(mainActivity,R.style.Theme_AppCompat_Light_Dialog_Alert)
                                                .setMessage("保存图片到本地")
                                                .setTitle("提示")
                                                .setPositiveButton("确定",
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                                final String picUrl = result.getExtra();
                                                                // Util.url2bitmap runs on a new background thread,
                                                                // using the image URL from the hit-test result
                                                                // captured at long-press time.
                                                                new Thread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        Util.url2bitmap(mainActivity, picUrl);
                                                                    }
                                                                }).start();

                                                            }
                                                        })
                                                .setNegativeButton("取消",
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int whichButton) {
                                                                dialog.dismiss();
                                                            }
                                                        }).create().show();
                                        return true;
                                    }
                                    return false;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return false;
                                }
                            }

                        });

                        WebSettings settings=webView.getSettings();

                        settings.setAllowFileAccess(true);
                        settings.setAllowFileAccessFromFileURLs(true);
                        settings.setAllowUniversalAccessFromFileURLs(true);
                        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

                        settings.setJavaScriptEnabled(true);
                        settings.setDomStorageEnabled(true);
                        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

                        settings.setSupportZoom(false);
                        settings.setBuiltInZoomControls(false);

                        webView.setVisibility(View.VISIBLE);

                        // The cast needs myWebView's parent to be a FrameLayout, since the parent
                        // decides the type of the layout parameters.
                        FrameLayout.LayoutParams layoutParams=(FrameLayout.LayoutParams) webView.getLayoutParams();

                        // Util.dp2px converts each dp value from the game to pixels; w and h give
                        // the size, while x and y become the left and top margins.
                        layoutParams.height = Util.dp2px(mainActivity,Float.parseFloat(h));
                        layoutParams.width = Util.dp2px(mainActivity,Float.parseFloat(w));
                        //注意，这里以左上角为原点，向右和向下为正
                        layoutParams.leftMargin = Util.dp2px(mainActivity,Float.parseFloat(x));
                        layoutParams.topMargin = Util.dp2px(mainActivity,Float.parseFloat(y));

                        webView.setLayoutParams(layoutParams);
                        webView.loadUrl(url);
                        String UserAgent=settings.getUserAgentString();
                        Log.d("webview",url);
                        Log.d("webview_UserAgent",UserAgent);

                    }
                });

            }
        });

        //刷新webview
        launcher.setExternalInterface("refereshWebView", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Returns quietly when no web view is open, for example after
                        // closeWebView.
                        if(webView==null){
                            return;
                        }
                        webView.reload();

                    }
                });

            }
        });

        //设置webview的显示/隐藏
        launcher.setExternalInterface("setWebViewHidden", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String s) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(webView==null){
                            return;
                        }
                        // Only the exact string "true" hides the view; any other value, including
                        // "TRUE", shows it.
                        if(s.equals("true")){
                            webView.setVisibility(View.GONE);
                        }else{
                            webView.setVisibility(View.VISIBLE);
                        }



                    }
                });

            }
        });

        //关闭webview
        launcher.setExternalInterface("closeWebView", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(webView==null){
                            return;
                        }
                        // The view is hidden but stays in the layout; nulling the field makes
                        // refresh, hide and rect sync ignore calls until openWebView runs again
                        // and loads about:blank.
                        webView.setVisibility(View.GONE);
                        webView=null;

                    }
                });

            }
        });

        //同步webview的位置
        launcher.setExternalInterface("synchroWebViewRect", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String s) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(webView==null){
                            return;
                        }
                        // Takes "x;y;w;h" in dp, the same order as openWebView without the URL.
                        String x=s.split(";")[0];
                        String y=s.split(";")[1];
                        String w=s.split(";")[2];
                        String h=s.split(";")[3];

                        FrameLayout.LayoutParams layoutParams=(FrameLayout.LayoutParams) webView.getLayoutParams();
                        layoutParams.height = Util.dp2px(mainActivity,Float.parseFloat(h));
                        layoutParams.width = Util.dp2px(mainActivity,Float.parseFloat(w));
                        //注意，这里以左上角为原点，向右和向下为正
                        layoutParams.leftMargin = Util.dp2px(mainActivity,Float.parseFloat(x));
                        layoutParams.topMargin = Util.dp2px(mainActivity, Float.parseFloat(y));
                        webView.setLayoutParams(layoutParams);


                    }
                });

            }
        });

        //获取渠道数据
        launcher.setExternalInterface("getChannelData", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Replies with the version name and the channel string joined by a
                            // bar, so version V and channel C give "V|C"; any exception sends an
                            // empty string, so the game always gets an onGetChannelData reply.
                            PackageInfo pinfo = mainActivity.getApplicationContext().getApplicationContext().getPackageManager().getPackageInfo(mainActivity.getApplicationContext().getPackageName(), 0);
                            String channel=getResources().getString(R.string.channel);
                            String callbackString=pinfo.versionName+"|"+channel;
                            mainActivity.ExternalCall("onGetChannelData",callbackString);
                        }catch (Exception e){
                            e.printStackTrace();
                            mainActivity.ExternalCall("onGetChannelData","");
                        }

                    }
                });

            }
        });

        //检测Wifi网络
        launcher.setExternalInterface("networkCheck", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                // The answer is sent as the string "true" or "false", not as a boolean.
                if(Util.isWifi(mainActivity)){
                    mainActivity.ExternalCall("onNetworkCheck","true");
                }else{
                    mainActivity.ExternalCall("onNetworkCheck","false");

                }
            }
        });

        //打开相册选择，并将选择后的照片压缩成指定尺寸
        launcher.setExternalInterface("openImagePicker", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                // Only the part before the first '+' is used: "256+x" sets a 256 by 256 target,
                // applied when the ALBUM_OK result is scaled in onActivityResult, and a
                // non-numeric size throws NumberFormatException before the picker opens.
                int size=Integer.parseInt(s.split("\\+")[0]);
                imgWidth=size;
                imgHeight=size;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                mainActivity.startActivityForResult(Intent.createChooser(intent, "File Browser"), ALBUM_OK);
            }
        });


        //打开相册内置系统裁切
        launcher.setExternalInterface("getEditedImgFromAlbum", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                // Stores the square crop size read by startPhotoZoom, which runs once the
                // ALBUM_AND_CUT result arrives.
                imgCutSize=Integer.valueOf(s);
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                mainActivity.startActivityForResult(Intent.createChooser(intent, "File Browser"), ALBUM_AND_CUT);

            }
        });
        //打开视频选择器
        launcher.setExternalInterface("openVideoPicker", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                // Expects "sizeMB;durationMs": "20;30000" allows 20 MB, that is 20,971,520 bytes,
                // and 30 s; with no duration field the limit falls back to 60*1000 = 60,000 ms.
                String[] split=s.split(";");
                if(split.length==0){
                    videoSize=Integer.valueOf(s);
                    videoDuration=60*1000;

                }else{
                    videoSize=Integer.valueOf(split[0]);
                    if(split.length<2||split[1]==null){
                        videoDuration=60*1000;
                    }else{
                        videoDuration =Integer.valueOf(split[1]);

                    }
                }

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("video/*");
                mainActivity.startActivityForResult(Intent.createChooser(intent, "File Browser"), VIDEO_OK);

            }
        });

        //打开视频选择并限制时间
        launcher.setExternalInterface("openVideoPickerLimitDuration", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                // Sets only the duration; the VIDEO_OK_DURATION result skips the size check, so a
                // videoSize left from an earlier call has no effect here.
                videoDuration =Integer.valueOf(s);

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("video/*");
                mainActivity.startActivityForResult(Intent.createChooser(intent, "File Browser"), VIDEO_OK_DURATION);

            }
        });

        //跳转到通知设置界面
        launcher.setExternalInterface("openNotifySetting", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                Util.openNotifySetting(mainActivity);
            }
        });

        //保存本地数据(可以传多个数据，需要加上';'（'key,value;key,value'）)
        launcher.setExternalInterface("saveLocalData", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                SharedPreferences mSharedPreferences= getApplicationContext().getSharedPreferences("gameData", MODE_PRIVATE);
                SharedPreferences.Editor editor=mSharedPreferences.edit();

                // Pairs are "key,value" separated by ';'. split(",", -1) keeps an empty value, so
                // "k," stores "" instead of throwing; a value with commas keeps only its first
                // piece, so "k,a,b" stores "a". A pair with no comma throws
                // ArrayIndexOutOfBoundsException.
                if(s.contains(";")){
                     String[] pairs=s.split(";");
                    for (String key:pairs) {
                        editor.putString(key.split(",")[0],key.split(",",-1)[1]);

                    }
                }else{
                    editor.putString(s.split(",")[0],s.split(",",-1)[1]);

                }
                editor.apply();
            }
        });

        //获取本地数据
        launcher.setExternalInterface("getLocalData", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                SharedPreferences mSharedPreferences= getApplicationContext().getSharedPreferences("gameData", MODE_PRIVATE);
                // Reads from the same gameData file that saveLocalData, changeAccount and
                // AutoUserLogin use; a missing key replies with an empty string.
                mainActivity.ExternalCall("onGetLocalData",mSharedPreferences.getString(s,""));

            }
        });

        //检测微信是否安装
        launcher.setExternalInterface("checkIsWeChatExist", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                String packageName;
                // An empty argument checks the default WeChat package name; any other string is
                // treated as the package name to look for.
                if(s.equals("")){
                    packageName="com.tencent.mm";
                }else{
                    packageName=s;
                }

                // The string returned by Util.isInstallWX is forwarded unchanged as
                // isWeChatAppExist.
                String isExist=Util.isInstallWX(mainActivity,packageName);
                mainActivity.ExternalCall("isWeChatAppExist",isExist);


            }
        });

        //设置通知
        launcher.setExternalInterface("setAlarmNotify", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
               // The raw argument string is passed to AlarmNotifyManager unparsed, together with
               // the activity.
               alarmNotifyManager.scheduleAlarms(mainActivity,s);
            }
        });
        //取消通知
        launcher.setExternalInterface("cancelAlarmNotify", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                alarmNotifyManager.cancelTask(s);
            }
        });
        //移除所有的闹铃
        launcher.setExternalInterface("removeAllAlarmClocks", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                alarmNotifyManager.cancelAllTask();
            }
        });

        //安卓日历

        //设置日历通知
        launcher.setExternalInterface("setCalendarNotify", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                alarmNotifyManager.scheduleCalendarAlarms(mainActivity,s);
            }
        });
        //取消日历通知
        launcher.setExternalInterface("cancelCalendarNotify", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                alarmNotifyManager.cancelCalendarTask(s);
            }
        });
        //移除所有的日历
        launcher.setExternalInterface("removeAllCalendarClocks", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                alarmNotifyManager.cancelAllCalendarTask();
            }
        });





        //保存图片到相册
        launcher.setExternalInterface("retorePicToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String s) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Util.saveFile2Storage receives the game's string as it is, on the UI
                        // thread.
                        Util.saveFile2Storage(mainActivity,s);
                    }
                });

            }
        });
        //获取设备唯一id
        launcher.setExternalInterface("getDeviceIDFA", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The value from Util.getIMEI is sent under the AndroidDeviceIDFA callback
                        // name.
                        MainActivity.this.ExternalCall("AndroidDeviceIDFA",Util.getIMEI(mainActivity));
                    }
                });
            }
        });

        //解析账号的id与userName
        launcher.setExternalInterface("quickAdAccount", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                try {
                    JSONObject mJsonObject = new JSONObject(s);
                    String id = mJsonObject.getString("id");
                    String userName = mJsonObject.getString("userName");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        //获取剪贴板内容
        launcher.setExternalInterface("getPasteString", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                // Util.getPasteString receives only the activity; the argument from the game is
                // not used.
                Util.getPasteString(mainActivity);
            }
        });

        //复制到剪贴板
        launcher.setExternalInterface("copyToClipboard", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                Util.copyToClipboard(mainActivity,s);
            }
        });


    }

    //调用egret侧注册的方法
    public void ExternalCall(String name,String message){
        // Every native-to-game reply in this class passes through here: name selects the callback
        // the game registered, and message is its single string argument.
        launcher.callExternalInterface(name,message);
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityIsPause=true;
        // The game is told about the pause after the flag changes; onResume mirrors this with its
        // own callback.
        ExternalCall("onPause","");

    }

    @Override
    protected void onResume() {
        super.onResume();
        activityIsPause=false;
        ExternalCall("onResume","");

        startHideNav();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the navigation observer before the superclass teardown, matching
        // registerNavigationBarObserver in onCreate.
        getContentResolver().unregisterContentObserver(mNavigationBarObserver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back never finishes the activity by itself; the
        // game decides what Back does through its onBackPressed callback.
        ExternalCall("onBackPressed","");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled; when the first result is not a grant, a dialog asks the
        // user whether to continue.
        if(requestCode==1){
            if (grantResults.length > 0&& grantResults[0] == PackageManager.PERMISSION_GRANTED) { // Permission is granted
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

            }else{
                //权限弹框
                new AlertDialog.Builder(this,R.style.Theme_AppCompat_Light_Dialog_Alert)
                        .setMessage("继续运行需您授权，是否继续？")
                        .setTitle("提示")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                         runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                            }
                                        });
                                    }
                                })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).create().show();

            }
        }
    }

    public void AutoUserLogin(){
        // Restores a session from the gameData preferences: an empty or missing token sends
        // onLoginFailed, otherwise token, uid, expire and type are copied into the shared login
        // JSON and sent as onLoginSuccess with the profile fields left empty.
        SharedPreferences mSharedPreferences= getApplicationContext().getSharedPreferences("gameData", MODE_PRIVATE);
        String token=mSharedPreferences.getString("token","");
        if(token.equals(""))
        {
            ExternalCall("onLoginFailed","");
            return;
        }
        String uid=mSharedPreferences.getString("uid","");
        String expire=mSharedPreferences.getString("expire","");
        String type=mSharedPreferences.getString("type","");


        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("uname","");
        jsonObject.addProperty("pt_id",6);
        jsonObject.addProperty("icon","");
        jsonObject.addProperty("brand",android.os.Build.BRAND);
        jsonObject.addProperty("model",android.os.Build.MODEL);
        jsonObject.addProperty("version",android.os.Build.VERSION.RELEASE);
        jsonObject.addProperty("device_id",Util.getIMEI(mainActivity));
        jsonObject.addProperty("devid",Util.getMac(mainActivity));
        jsonObject.addProperty("sex","");
        jsonObject.addProperty("province","");
        jsonObject.addProperty("city","");
        jsonObject.addProperty("year","");
        jsonObject.addProperty("tokenInfo","");
        jsonObject.addProperty("tokenKey","");
        jsonObject.addProperty("token",token);
        jsonObject.addProperty("uid",uid);
        jsonObject.addProperty("expire",expire);
        jsonObject.addProperty("type",type);
        // notiToken carries the JPush registration ID of this device.
        jsonObject.addProperty("notiToken",JPushInterface.getRegistrationID(mainActivity));

        userLogin(jsonObject.toString());


    }

    public void PhoneUserLogin(){

        // Sends the shared login JSON with every credential and profile field empty, straight to
        // onLoginSuccess through userLogin.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("uname","");
        jsonObject.addProperty("pt_id",6);
        jsonObject.addProperty("icon","");
        jsonObject.addProperty("brand",android.os.Build.BRAND);
        jsonObject.addProperty("model",android.os.Build.MODEL);
        jsonObject.addProperty("version",android.os.Build.VERSION.RELEASE);
        jsonObject.addProperty("device_id",Util.getIMEI(mainActivity));
        jsonObject.addProperty("devid",Util.getMac(mainActivity));
        jsonObject.addProperty("sex","");
        jsonObject.addProperty("province","");
        jsonObject.addProperty("city","");
        jsonObject.addProperty("year","");
        jsonObject.addProperty("tokenInfo","");
        jsonObject.addProperty("tokenKey","");
        jsonObject.addProperty("token","");
        jsonObject.addProperty("uid","");
        jsonObject.addProperty("expire","");
        jsonObject.addProperty("type","");
        jsonObject.addProperty("notiToken",JPushInterface.getRegistrationID(mainActivity));
        userLogin(jsonObject.toString());
    }

    //微信登录
    public void WXUserLogin(){
        Log.d("登录","微信登录了");
        // A new API object is created and registered with WECHAT_APPID on each call, then an auth
        // request for the snsapi_userinfo scope is sent; per the OAuth flow, the state string
        // comes back with the response.
        api = WXAPIFactory.createWXAPI(this,WECHAT_APPID,true);
        api.registerApp(WECHAT_APPID);

        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_user_info";
        api.sendReq(req);
    }
    //qq登录
    public void QQUserLogin(){
        // Any valid session is logged out first, so the second check passes and the login UI
        // opens; the result returns through onActivityResult, which passes it to baseUiListener.
        mTencent = Tencent.createInstance(TENCENT_APPID,getApplicationContext());
        if(mTencent.isSessionValid())
            mTencent.logout(this);
        baseUiListener =new BaseUiListener();
        if (!mTencent.isSessionValid()) {
            mTencent.login(this, "all", baseUiListener);
        }
    }
    //登录成功，用户信息
    public void userLogin(String userinfoJson){
        // All login paths end here, so onLoginSuccess always carries the JSON built by one of the
        // callers.
        ExternalCall("onLoginSuccess",userinfoJson);
    }

    //页面返回结果回调（QQ登录、文件选择、图片裁剪）
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Tencent.onActivityResultData sees every result first, whatever the request code, before
        // the picker branches below.
        Tencent.onActivityResultData(requestCode,resultCode,data,baseUiListener);
        super.onActivityResult(requestCode, resultCode, data);



        if (requestCode == FILECHOOSER_RESULTCODE)
        {
            // Returns when neither chooser callback is waiting; otherwise the array callback set
            // by onShowFileChooser takes precedence over mUploadMessage.
            if (null == mUploadMessage && null == mUploadCallbackAboveL) return;
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (mUploadCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        }

                if (requestCode == ALBUM_OK){
                    ContentResolver resolver = getContentResolver();
                    // A cancelled or empty pick is reported with err and reason 选择文件失败 in the else
                    // branch below.
                    if(resultCode == RESULT_OK && data != null&&data.getData() !=null ){
                        try {
                            String path="";
                            try {
                                path = PathUtil.uriToPath(this,data.getData(),"image");
                            }catch (Exception e){
                                e.printStackTrace();
                                JsonObject jsonObject = new JsonObject();
                                jsonObject.addProperty("err","选择文件失败");
                                jsonObject.addProperty("reason","选择文件失败");
                                ExternalCall("onPickedResResult",jsonObject.toString());
                                return;
                            }

                            // A path containing two consecutive single quotes is rejected before
                            // the file is read.
                            if(path.contains("''")){
                                JsonObject jsonObject = new JsonObject();
                                jsonObject.addProperty("err","文件名包含特殊字符，请重试");
                                jsonObject.addProperty("reason","文件名包含特殊字符，请重试");
                                ExternalCall("onPickedResResult",jsonObject.toString());
                                return;
                            }
                            // Decodes the full image through the content resolver; a null bitmap
                            // is turned into an IOException, so it gets the same failure reply as
                            // a read error.
                            InputStream is=  resolver.openInputStream(data.getData());
                            Bitmap bitmap=  BitmapFactory.decodeStream(is);
                            is.close();
                            if (bitmap == null) {
                                throw new IOException("图片无法解码");
                            }

                            // A GIF wider or taller than 512 px is rejected, so 600x400 fails
                            // because its width exceeds 512.
                            if(path.contains(".gif")){
                                if(bitmap.getWidth()>512||bitmap.getHeight()>512){
                                    JsonObject jsonObject = new JsonObject();
                                    jsonObject.addProperty("err","选择文件过大");
                                    jsonObject.addProperty("reason","选择文件过大");
                                    ExternalCall("onPickedResResult",jsonObject.toString());
                                    return;
                                }
                            }

                            // The picked image is scaled to imgWidth by imgHeight without keeping
                            // its aspect ratio, so 1200x800 becomes 256x256 after openImagePicker
                            // was called with "256+...".
                            Bitmap resBit=Bitmap.createScaledBitmap( bitmap, imgWidth,imgHeight, true);

                            String baseFile=Util.bitmaptoString(resBit,100);


                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("path",path);
                            // All whitespace is stripped from the encoded string before it is
                            // sent, leaving base64 as one unbroken value.
                            jsonObject.addProperty("base64",baseFile.replaceAll("\\s",""));

                            ExternalCall("onPickedResResult",jsonObject.toString());

                        } catch (IOException e) {
                            e.printStackTrace();
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("err","选择文件失败");
                            jsonObject.addProperty("reason","选择文件失败");
                            ExternalCall("onPickedResResult",jsonObject.toString());
                        }catch (OutOfMemoryError e){
                            e.printStackTrace();
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("err","false");
                            jsonObject.addProperty("reason","选择图片过大");
                            ExternalCall("onPickedResResult",jsonObject.toString());

                        }

                }else{
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("err","选择文件失败");
                        jsonObject.addProperty("reason","选择文件失败");
                        ExternalCall("onPickedResResult",jsonObject.toString());
                        return;
                }
            }


            //选择视频：限制时长，VIDEO_OK同时限制大小(MB)
            if (requestCode == VIDEO_OK || requestCode == VIDEO_OK_DURATION) {
                // reason starts as the generic failure and is cleared only when every check
                // passes; a cancelled pick or any exception keeps it, so the game gets exactly one
                // onPickedResResult reply.
                JsonObject jsonObject = new JsonObject();
                String reason = "选择文件失败";
                try {
                    if (resultCode == RESULT_OK) {
                        String path = PathUtil.uriToPath(this, data.getData(), "video");
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(path);
                        // METADATA_KEY_DURATION is in milliseconds, like videoDuration, so a
                        // 45,000 ms clip passes the default 60,000 ms limit.
                        long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        retriever.release();
                        if (duration > videoDuration) {
                            reason = "选择视频过长";
                        } else if (requestCode == VIDEO_OK && new File(path).length() > videoSize * 1024L * 1024L) {
                            reason = "选择文件过大";
                        } else {
                            reason = null;
                            jsonObject.addProperty("path", path);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (reason != null) {
                    jsonObject.addProperty("err", reason);
                    jsonObject.addProperty("reason", reason);
                }
                ExternalCall("onPickedResResult", jsonObject.toString());
            }

            if(requestCode ==ALBUM_AND_CUT){
                // A cancelled or empty album pick for cropping ends here with no reply to the
                // game.
                if (resultCode != RESULT_OK) {
                    return ;
                }
                if (data == null) {
                    return ;
                }

                if (data.getData()==null){
                    return ;
                }

                //用户裁剪
                startPhotoZoom(data.getData());
            }



            //获取裁剪后的照片
            if (requestCode == PHOTO_REQUEST_CUT){

                // A failed crop replies with err "false" and clears cutPhotoUri so its path is not
                // reused.
                if (resultCode != RESULT_OK||data == null||cutPhotoUri==null) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("err","false");
                    ExternalCall("onPickedResResult",jsonObject.toString());
                    cutPhotoUri=null;
                    return ;
                }
                ContentResolver resolver = getContentResolver();
                // The media scan broadcast announces the new crop file to the media store before
                // it is read back.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(cutPhotoUri);
                sendBroadcast(mediaScanIntent);
                try {
                    InputStream is=  resolver.openInputStream(cutPhotoUri);
                    Bitmap bitmap=  BitmapFactory.decodeStream(is);

                    String baseFile=Util.bitmaptoString(bitmap,100);
                    String path= cutPhotoUri.getPath();

                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("path",path);
                    jsonObject.addProperty("base64",baseFile.replaceAll("\\s",""));

                    ExternalCall("onPickedResResult",jsonObject.toString());
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("err","false");
                    ExternalCall("onPickedResResult",jsonObject.toString());
                }
                // Cleared after each crop result, so the next startPhotoZoom has to set a new
                // target.
                cutPhotoUri = null;
            }


        }


    protected void hideBottomUIMenu() {
    }


    //QQ登录回调
    private class BaseUiListener implements IUiListener{
        /**
         * Handles the QQ login response: openid, access_token and expires_in are stored on
         * mTencent, then a UserInfo request fetches the profile; a missing key or any other
         * exception sends onLoginFailed.
         */
        @Override
        public void onComplete(Object response){
            final JSONObject obj = (JSONObject) response;
            try {
                final String openID = obj.getString("openid");
                String accessToken = obj.getString("access_token");
                String expires = obj.getString("expires_in");
                mTencent.setOpenId(openID);
                mTencent.setAccessToken(accessToken, expires);
                QQToken qqToken = mTencent.getQQToken();
                UserInfo info = new UserInfo(getApplicationContext(),qqToken);
                info.getUserInfo(new IUiListener() {
                    @Override
                    public void onComplete(Object response) {
                        final JSONObject json= (JSONObject)response;
                        try {
                            final String nickname=json.getString("nickname");
                            String genderStr=json.getString("gender");
                            // A gender of "男" maps to 1 and any other value to 2.
                            int sex= genderStr.equals("男")?1:2;
                            final String province= json.getString("province");
                            final String city= json.getString("city");
                            final String portraitUrl=json.getString("figureurl_qq");
                            final String year=json.getString("year");

                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    String tokenInfo="";
                                    String tokenKey="";
                                    // tokenInfo is the whole login response AES-encrypted with a
                                    // fresh 16-character random key, and tokenKey is that key
                                    // passed through EncryptUtil.encrypt; if either step throws,
                                    // both are sent empty and the login still succeeds.
                                    String keyStr=EncryptUtil.getRandomString(16);
                                    try {
                                        tokenInfo=EncryptUtil.aesEncrypt(obj.toString(),keyStr).replaceAll("\\s","");
                                        tokenKey= EncryptUtil.encrypt(keyStr);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        tokenInfo="";
                                        tokenKey="";
                                    }
                                    Log.d("qq登录",json.toString());

                                    JsonObject jsonObject = new JsonObject();
                                    jsonObject.addProperty("uid",openID);
                                    jsonObject.addProperty("uname",nickname);
                                    jsonObject.addProperty("pt_id",6);
                                    jsonObject.addProperty("icon",portraitUrl);
                                    jsonObject.addProperty("brand",android.os.Build.BRAND);
                                    jsonObject.addProperty("model",android.os.Build.MODEL);
                                    jsonObject.addProperty("version",android.os.Build.VERSION.RELEASE);
                                    jsonObject.addProperty("device_id",Util.getIMEI(mainActivity));
                                    jsonObject.addProperty("devid",Util.getMac(mainActivity));
                                    jsonObject.addProperty("sex",sex);
                                    jsonObject.addProperty("province",province);
                                    jsonObject.addProperty("city",city);
                                    jsonObject.addProperty("year",year);
                                    jsonObject.addProperty("type","qq");
                                    jsonObject.addProperty("tokenInfo",tokenInfo);
                                    jsonObject.addProperty("tokenKey",tokenKey);
                                    jsonObject.addProperty("token","");
                                    jsonObject.addProperty("expire","");
                                    jsonObject.addProperty("notiToken",JPushInterface.getRegistrationID(mainActivity));

                                    userLogin(jsonObject.toString());

                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A profile field missing from the response fails the login, since
                            // getString throws JSONException.
                            ExternalCall("onLoginFailed","");

                        }
                    }

                    @Override
                    public void onError(UiError uiError) {
                        ExternalCall("onLoginFailed","");

                    }

                    @Override
                    public void onCancel() {
                        ExternalCall("onLoginFailed","");

                    }
                });
            }catch(Exception e) {
                e.printStackTrace();
                ExternalCall("onLoginFailed","");
            }
        }
        @Override
        public void onCancel() {
            // A cancel or error in the login step reports onLoginFailed, the same as failures in
            // the profile step.
            ExternalCall("onLoginFailed","");
        }

        @Override
        public void onError(UiError uiError) {
            ExternalCall("onLoginFailed","");
        }
    }

    private static boolean isInsideFolder(File base, File file) {
        // Compares canonical paths, which resolve '..' segments; the trailing separator keeps
        // siblings out, so base /x/LL with file /x/LL2/a.png fails because the path does not start
        // with /x/LL/. The base itself also fails, and an IOException returns false.
        if (base == null || file == null) {
            return false;
        }
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isInstallApp(Context context) {
        // Matches the Weibo package name case-insensitively; a null package list counts as not
        // installed.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        if (packages != null) {
             for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                 if (packageInfo.packageName.toLowerCase(Locale.ENGLISH).equals("com.sina.weibo")) {
                    return true;
                 }
             }
          }
         return false;
     }

    //加群
    public boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        // The group key is appended to the end of the deep link's encoded query string.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            // If no installed app handles the scheme, startActivity throws and the game receives
            // onJionQQGroupFail with "false".
            startActivity(intent);
            return true;
        } catch (Exception e) {
            ExternalCall("onJionQQGroupFail","false");
            return false;
        }
    }



    //开启闪屏背景缩放动画
    public void startScaleAni(){
        // Scales bg from its current scale to 1.5 on both axes together over 6000 ms; when it
        // ends, the loading pulse starts unless the game has already started.
        ImageView bg=findViewById(R.id.bg);

        // 第一步
        ObjectAnimator scaleX = ObjectAnimator
                .ofFloat(bg, "scaleX", 1.5f);

        // 第二步
        ObjectAnimator scaleY = ObjectAnimator
                .ofFloat(bg, "scaleY", 1.5f);
        // 第三步  两个动画同时执行的话 获取AnimatorSet实例
        AnimatorSet set = new AnimatorSet();
        set.play(scaleX).with(scaleY);

        set.setDuration(6000);

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(!gameStarted){
                    startLoadingAni();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // 第四步 启动动画
        set.start();
    }



    //开启闪屏加载动画（透明度循环变换）
    public void startLoadingAni(){
        ImageView loading=findViewById(R.id.loading);

        // Returns early while the indicator is visible, so repeated calls do not stack animators
        // on the same view.
        if(loading.getVisibility() ==View.VISIBLE)
        {
            return;
        }


        loading.clearAnimation();
        // With only an end value, the animator runs from the view's current alpha to 0 over 1000
        // ms and restarts from that start value without end, giving a repeating fade.
        loading.setVisibility(View.VISIBLE);
        // 第一步
        ObjectAnimator alpha = ObjectAnimator
                .ofFloat(loading, "alpha", 0.0f);
        // 第二步：设置循环次数（无限循环）
        alpha.setRepeatCount(ValueAnimator.INFINITE);
        // 第三步
        alpha.setDuration(1000);
        // 第四步 启动动画
        alpha.start();
    }

    //取消启动画面动画，并且隐藏
    public void startAlphaAni(){
        // Hides the loading indicator and fades the whole splash layout to transparent over 2000
        // ms; at the end the layout is set GONE and LaunchActivity.hostActive is finished, with
        // any exception, such as a null hostActive, only printed.
        final FrameLayout splashLayout=findViewById(R.id.splash);
        ImageView loading=findViewById(R.id.loading);
        loading.clearAnimation();
        loading.setVisibility(View.GONE);

        ImageView bg=findViewById(R.id.bg);
        bg.clearAnimation();

        ObjectAnimator alpha = ObjectAnimator
                .ofFloat(splashLayout, "alpha", 0.0f);

        alpha.setDuration(2000);

        alpha.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        splashLayout.setVisibility(View.GONE);
                        try {
                            LaunchActivity.hostActive.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        alpha.start();
    }

    private void registerNavigationBarObserver() {
        // The same key is watched in Settings.System before Lollipop and in Settings.Global from
        // Lollipop on, matching the reads in mNavigationBarObserver.
        if (Build.VERSION.SDK_INT< Build.VERSION_CODES.LOLLIPOP) {
            getContentResolver().registerContentObserver(Settings.System.getUriFor("navigationbar_is_min"), true, mNavigationBarObserver);
        }else{
            getContentResolver().registerContentObserver(Settings.Global.getUriFor("navigationbar_is_min"), true, mNavigationBarObserver);
        }
    }
    /**
     * Built when the activity is constructed, with a Handler on the constructing thread's looper,
     * so onChange runs on that thread. A value of 1 is only logged as the bar being hidden; any
     * other value, including the default 0 when the key is absent, hides the bar again.
     */
    private ContentObserver mNavigationBarObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            int navBar=0;
            if (Build.VERSION.SDK_INT< Build.VERSION_CODES.LOLLIPOP) {
                navBar = Settings.System.getInt(getContentResolver(), "navigationbar_is_min", 0);
            }else{
                navBar = Settings.Global.getInt(getContentResolver(), "navigationbar_is_min", 0);
            }
                Log.e("键盘弹起了", "onChange: " + navBar);
            if (navBar == 1) {
                Log.d("键盘", "导航键隐藏了");
                //导航键隐藏了
            } else {
                Log.d("键盘", "导航键显示");
                //导航键显示了，隐藏虚拟按键
                startHideNav();


            }
        }
    };

    /**
     * Request codes 0, 2, 3, 4, 5 and 101 are all distinct, so onActivityResult can tell each
     * picker and the crop apart.
     */
    private final static int FILECHOOSER_RESULTCODE = 101;
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Set by onShowFileChooser and cleared after one delivery in onActivityResultAboveL.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;

    private static final int ALBUM_OK = 0;
    private static final int PHOTO_REQUEST_CUT = 3;
    private static final int ALBUM_AND_CUT = 2;

    private static final int VIDEO_OK = 4;
    private static final int VIDEO_OK_DURATION = 5;

    //图片裁剪后的uri
    private Uri cutPhotoUri;
    /**
     * Set by getEditedImgFromAlbum and used as both outputX and outputY of the crop request.
     */
    private int imgCutSize;//裁剪的尺寸

    private int videoSize;//视频大小
    /**
     * Milliseconds, compared with the picked video's metadata duration; videoSize is in megabytes.
     */
    private int videoDuration;//视频时间


    /**
     * Builds the Uri array for the WebView chooser: one entry per ClipData item for multiple
     * picks, replaced by a single Uri when getDataString is non-null, and null on cancel.
     * onReceiveValue is called once and the field cleared, which completes the request so the page
     * can open the chooser again.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILECHOOSER_RESULTCODE || mUploadCallbackAboveL == null) {
            return;
        }

        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                        Log.e("Camera","onActivityResultAboveL: "+results[i].getPath());
                    }
                }

                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};

                if (results != null)
                    Log.e("Camera","onActivityResultAboveL: "+results.length);
            }
        }
        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;
    }


    public void startHideNav(){
        // Delegates to LaunchActivity's static helper with this activity's window.
        LaunchActivity.setHideVirtualKey(getWindow());
    }

    private void startPhotoZoom(Uri uri) {

        //转换文件路径
        String path="";
        try {
            // A URI whose path cannot be resolved ends the crop silently, with no reply to the
            // game.
            path=PathUtil.uriToPath(mainActivity,uri,"image");
        }catch (Exception e){
            e.printStackTrace();
            return;
        }

        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {//7.0及以上授予读取uri权限
            // From Android 7.0 on, the crop app needs this read grant to open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        File outFile= new File(getApplicationContext().getExternalFilesDir("Img").getAbsolutePath());
        if (!outFile.exists())
        {
            outFile.mkdir();
        }
        // Each crop writes a new file named by currentTimeMillis in the external Img directory, so
        // successive crops do not overwrite one another.
        String cutPhotoPath =  String.valueOf(System.currentTimeMillis()) + ".png";
        cutPhotoUri = Uri.fromFile(new File(outFile, cutPhotoPath));

        //OPPO R9 使用文件路径作为数据源
        if(Build.BRAND.toLowerCase().contains("oppo")&&Build.MODEL.toLowerCase().contains("r9")){
            intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        }else{
            intent.setDataAndType(uri, "image/*");//设置数据源
        }






        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);//裁剪框比例
        intent.putExtra("aspectY", 1);


        intent.putExtra("outputX", imgCutSize);//输出图片大小
        intent.putExtra("outputY", imgCutSize);
        intent.putExtra("return-data", false);//不需要返回数据
        intent.putExtra(MediaStore.EXTRA_OUTPUT,cutPhotoUri);//保存路径
        // PNG output is requested when the source path contains png in any case; anything else
        // asks for JPEG.
        if(path.toLowerCase().contains("png")){
            intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        }else{
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());//返回格式
        }

        intent.putExtra("noFaceDetection", true);//取消人脸识别
        // The cropped image comes back through PHOTO_REQUEST_CUT and, since return-data is false,
        // is read from cutPhotoUri.
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }



    public void videoSplash(){
        // playVideo waits for surfaceCreated because MediaPlayer.setDisplay needs a holder whose
        // surface already exists.
        SurfaceView surface= findViewById(R.id.surface);
        surface.setVisibility(View.VISIBLE);
        surface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                playVideo();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });
    }

    public void playVideo(){
        splashMediaPlayer = new MediaPlayer();
        AssetManager am = getAssets();
        try {
            // openFd reads the asset by its offset and length inside the package, which requires
            // loading.mp4 to be stored uncompressed.
            AssetFileDescriptor afd = am.openFd("loading.mp4");
            splashMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            splashMediaPlayer.setDisplay(((SurfaceView)findViewById(R.id.surface)).getHolder());
            // Looping keeps the video running until stopSplashVideo stops it.
            splashMediaPlayer.setLooping(true);
        }catch (IOException e){
            e.printStackTrace();
        }
        splashMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                ImageView splashJpg=findViewById(R.id.splashJpg);

                // Preparation is asynchronous, so gameStart may arrive first; in that case the
                // host is finished, the player released and the still image hidden instead of
                // starting playback.
                if(gameStarted){
                    LaunchActivity.hostActive.finish();
                    splashMediaPlayer.release();
                    splashJpg.setVisibility(View.GONE);
                    return;
                }

                changeVideoSize();//视频适配
                splashMediaPlayer.start();

                imgAlphaAni();
            }
        });

        // prepareAsync returns at once; playback starts in onPrepared.
        splashMediaPlayer.prepareAsync();

    }

    public void stopSplashVideo(){
        // Called from gameStart on the UI thread once playback was set up; it finishes
        // LaunchActivity.hostActive, stops a playing player, releases it and hides the surface.
        if(splashMediaPlayer!=null){

            LaunchActivity.hostActive.finish();

            if(splashMediaPlayer.isPlaying()){
                splashMediaPlayer.stop();
            }
            splashMediaPlayer.release();
            SurfaceView surfaceView=findViewById(R.id.surface);

            surfaceView.setVisibility(View.GONE);
        }
    }

    public void changeVideoSize(){
        //根据视频的属性调整其显示的尺寸，以保证全屏显示时，视频不变形
        int videoWidth = splashMediaPlayer.getVideoWidth();
        int videoHeight = splashMediaPlayer.getVideoHeight();
        //获取屏幕尺寸
        int deviceWidth= getResources().getDisplayMetrics().widthPixels;
        int deviceHeight= getResources().getDisplayMetrics().heightPixels;
        Log.e("splashMediaPlayer","changeVideoSize: deviceHeight="+deviceHeight+"deviceWidth="+deviceWidth);
        // Ratios are height over width; within 0.2 of each other the video is left as is.
        // Otherwise the surface takes the screen width and a proportional height: a 720x1280 video
        // (1.778) on a 1080x2340 screen (2.167) differs by 0.389, so it becomes 1080 by
        // 1280*1080/720 = 1920.
        float videoRatio=(float) videoHeight/videoWidth;//求出视频高宽比
        float screenRatio= (float) deviceHeight/deviceWidth;//求出屏幕高宽比

        if(Math.abs(videoRatio-screenRatio)<0.2){
            return;
        }

        Log.e("splashMediaPlayer",videoRatio+"?"+screenRatio);
        //设置显示尺寸
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) findViewById(R.id.surface).getLayoutParams();
        layoutParams.width = deviceWidth;
        layoutParams.height = (int) (videoHeight * (deviceWidth / (float) videoWidth));

        findViewById(R.id.surface).setLayoutParams(layoutParams);

    }

    public void imgAlphaAni(){
        // Fades splashJpg to transparent over 2000 ms once the video has started, then finishes
        // LaunchActivity.hostActive on the UI thread.
        ImageView splashJpg=findViewById(R.id.splashJpg);
        splashJpg.clearAnimation();

        ObjectAnimator alpha = ObjectAnimator
                .ofFloat(splashJpg, "alpha", 0.0f);

        alpha.setDuration(2000);

        alpha.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        LaunchActivity.hostActive.finish();

                    }
                });

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        alpha.start();
    }

}
