/*
 * Prepares a web client on launch and then opens MainActivity. Once the device is online and
 * storage and phone-state permissions are granted, it downloads index.html into the app's external
 * files directory and collects mirror addresses from the element with id "client". It then starts
 * worker threads that fetch the page's index script, the scripts it loads and its stylesheet, and
 * that create a .nomedia file. Static fields carry state across these threads: htmlString,
 * downloadWebsites, websiteIndex, checkCount, isError, hostActive and loadingImg. Each worker ends
 * by calling the synchronized checkProgress, and the third call with no error recorded opens the
 * game screen. A separate thread posts a device activation request alongside the checks.
 */
package com.bralatia.lianlian.iqiyi;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import notchtools.geek.com.notchtools.NotchTools;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * All state is static so the static helpers and worker runnables can reach it without an instance;
 * hostActive links them back to the live activity.
 */
public class LaunchActivity extends Activity {
    private static TextView btn_game;
    /**
     * Wall-clock start, in milliseconds, of the current check, recorded when the background check
     * thread begins.
     */
    private static long start;
        /**
         * Every local path and download address is derived from this prefix: saveFile and saveHtml
         * replace its Path.RESOURCE_URL + Path.ANDROID_FORMAL + "/" part with a mirror base, and
         * getDirByUrl maps its host and path under the app's external files directory.
         */
        public  static  String baseFileURL = Path.RESOURCE_URL + Path.ANDROID_FORMAL + "/";
        /**
         * Whole text of the saved index.html as returned by readByString, with line breaks
         * removed, so the workers' regular expressions can match across original lines.
         */
        private static  String htmlString ;
        /**
         * Ordered mirror bases. The first entry is the host that served index.html (added by
         * saveHtml or reSaveHtml), followed by the non-empty "address" attributes of the client
         * element; saveFile tries them in this order.
         */
        private static  List<String> downloadWebsites;
        /**
         * Index into downloadWebsites of the mirror handed to the game screen; startCheck resets
         * it to 0 and saveFile raises it when a mirror fails.
         */
        private static  int websiteIndex;
        /**
         * Number of workers that have reported to checkProgress; three reports complete a run.
         */
        private static  int checkCount;
    public  static String localPath = Environment
        .getExternalStoragePublicDirectory("LL")
        .getAbsolutePath();
        /**
         * Once set by downloadErr it is never cleared here, so checkProgress stops opening the
         * game screen for the rest of the process.
         */
        private static boolean isError = false;
        private static ImageView loadingImg;
        /**
         * Running activity used by the static helpers for context, assets and UI-thread posting;
         * it is assigned in onCreate only when the network is available, before any check starts.
         */
        public static LaunchActivity hostActive;
        //json文件
    private static Runnable checkVersion=new Runnable() {
        @Override
        public void run() {
            //通过正则表达式找到版本信息文件名
            String reg = "versionMD5=\".*\">";
            Matcher matcher = Pattern.compile(reg).matcher(htmlString);

            //判断是否匹配到
            if(matcher.find()) {
                // Takes exactly 32 characters after the opening quote: for versionMD5="<32
                // chars>">, start = indexOf("=\"")+2 and end = start+32, so the name is those 32
                // characters plus ".json". The match must hold at least that many characters after
                // the quote or substring throws.
                String jsonFileName = matcher.group(0).substring(matcher.group(0).indexOf("=\"")+2,
                    matcher.group(0).indexOf("=\"")+34) + ".json";
                String jsonURL = baseFileURL + "version-" + jsonFileName;
                // The local file sits at the same relative path the URL has, under the app's
                // external files directory, so an existing file means an earlier download
                // finished.
                File jsonFile = new File(getDirByUrl(jsonURL)+"/"+getFileNameByUrl(jsonURL));
                if(!jsonFile.exists()) {
                    Log.d("version文件","version文件不存在");
                    //保存文件
                    saveFile(jsonURL);

                } else {
                    Log.d("version文件","version文件存在");
                }
            }

            // Reported whether the file was found, downloaded or not matched at all, so each
            // worker counts exactly once toward the total of three.
            checkProgress();

        }
    };
    //css文件
    private static Runnable checkCss = new Runnable() {
        @Override
        public void run() {

            //正则表达式匹配css文件名
            String reg = "href=\".*css";
            Matcher matcher = Pattern.compile(reg).matcher(htmlString);
            //判断是否匹配到
            if(matcher.find()) {
                String cssName = matcher.group(0);
                System.out.println(cssName);
                // Keeps the text between the quote and the first "css" plus three characters: for
                // href="main.abc.css" this yields main.abc.css, which is appended to baseFileURL.
                String cssURL = baseFileURL + cssName.substring(cssName.indexOf("=\"")+2,
                    cssName.indexOf("css")+3);
                File cssFile = new File(getDirByUrl(cssURL)+"/"+getFileNameByUrl(cssURL));
                if(!cssFile.exists()) {
                    Log.d("css文件","css文件不存在"+getDirByUrl(cssURL)+"/"+getFileNameByUrl(cssURL));
                    saveFile(cssURL);
                } else {
                    Log.d("css文件","css文件存在"+getDirByUrl(cssURL)+"/"+getFileNameByUrl(cssURL));
                }
            }

            checkProgress();
        }
    };
    //index.js和对应的主js文件 libJS
    private static Runnable checkIndexjs = new Runnable() {
        @Override
        public void run() {
            //正则表达式匹配index.js文件名
            String reg = "index-.*?\\.js";
            Matcher matcher = Pattern.compile(reg).matcher(htmlString);
            //判断是否匹配到
            if(matcher.find()) {
                String indexJSName = matcher.group(0);
                System.out.println(indexJSName);
                String indexJSURL = baseFileURL + indexJSName;
                //判断index.js文件是否存在
                File indexJS = new File(getDirByUrl(indexJSURL)+"/"+indexJSName);
                if(!indexJS.exists()) {
                    Log.d(" indexJS","index文件不存在"+getDirByUrl(indexJSURL)+"/"+indexJSName);
                    saveFile(baseFileURL+indexJSName);
                } else {
                    Log.d(" indexJS","index文件存在"+getDirByUrl(indexJSURL)+"/"+indexJSName);
                }
                // Read only after the download above, because the loadLib calls are found inside
                // the script's own text.
                String jsString = readByString(getDirByUrl(indexJSURL)+"/"+indexJSName);
                // The greedy match spans from the first loadLib(" to the last js" in the joined
                // script text, so several calls end up in one string that is split on semicolons
                // below.
                String reg2 = "loadLib\\(\".*js\"";
                Matcher matcher2 = Pattern.compile(reg2).matcher(jsString);

                //找到libJS的文件名
                if(matcher2.find()) {
                    String jsName = matcher2.group(0);
                    System.out.println(jsName);
                    String[] jsArr = jsName.split(";");

                    for(String temp : jsArr) {
                        //根据libJS文件名判断是否下载成功
                        String tempURL = baseFileURL+temp.substring(temp.indexOf("(\"")+2,
                            temp.indexOf(".js")+3);
                        File libjsFile = new File(getDirByUrl(tempURL)+"/"+getFileNameByUrl(tempURL));
                        if(!libjsFile.exists()) {
                            //下载文件
                            Log.d("libJS","libJS文件不存在"+getDirByUrl(tempURL)+"/"+getFileNameByUrl(tempURL));
                            // saveFile blocks, so the library scripts are fetched one after
                            // another on this worker thread.
                            saveFile(tempURL);
                        } else {
                            Log.d("libJS","libJS文件存在"+getDirByUrl(tempURL)+"/"+getFileNameByUrl(tempURL));
                        }
                    }


                } else {
                    System.out.println("没有匹配到任何东西");
                }

            } else {
                System.out.println("没有匹配到任何东西");
            }
            checkProgress();
        }
    };
    private static Runnable checkNoMedia = new Runnable() {
        @Override
        public void run() {

            //在application的files目录下创建.nomedia文件
            File noMediaFile = new File(hostActive.getApplicationContext().getExternalFilesDir("LL")
                    .getAbsolutePath()+"/"+".nomedia");
            if(!noMediaFile.exists()) {
                try{
                    noMediaFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            checkProgress();
        }
    };

    /**
     * Runs the whole check on a background thread because startCheck performs blocking network and
     * file I/O.
     */
    private Runnable startCheck = new Runnable() {
        @Override
        public void run() {

            start = System.currentTimeMillis();

            File localFile = new File(Environment
        .getExternalStoragePublicDirectory("LL").getAbsolutePath()
        +"/"+Path.RESOURCE_URI+Path.ANDROID_FORMAL);
            startCheck();
        }
    };
    /**
     * Combines layout-stable, fullscreen and hide-navigation flags. On KitKat and later, immersive
     * sticky lets the bars reappear briefly on a swipe and hide again; older versions fall back to
     * low-profile mode.
     */
    @SuppressLint("ObsoleteSdkInt")
    public static void setHideVirtualKey(Window window) {
        //隐藏导航栏和状态栏，KITKAT及以上使用沉浸模式
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        window.getDecorView().setSystemUiVisibility(uiOptions);
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extends the layout into the notch area before the content view is set.
        NotchTools.getFullScreenTools().fullScreenUseStatus(this);
        setContentView(R.layout.activity_launch);

        //没有网络
        if (!Util.isNetworkAvailable(this)) {
            AlertDialog builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setMessage("请连接互联网！")
                    .setTitle("提示")
                    .setPositiveButton("退出APP", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            System.exit(0);
                        }
                    })
                    .create();
            builder.show();
        } else {
            // Reset before a new run so that checkProgress counts only this run's three workers.
            checkCount = 0;
            // Must be set before checkPermission, because the worker threads and static helpers it
            // leads to all dereference hostActive.
            hostActive = this;
            loadingImg = hostActive.findViewById(R.id.loading);
            checkPermission();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    //开启下载线程
    private void start() {

                //下载
                new Thread(startCheck).start();

    }
    /**
     * Called from a worker thread; it resets the counter and stores the mirror selected by
     * websiteIndex in Path.FORMAL_PATH, then switches to the UI thread for view and activity work.
     */
    private static void openGameScreen() {
        checkCount = 0;
        Path.FORMAL_PATH = downloadWebsites.get(websiteIndex);
        hostActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingImg.getVisibility() == View.VISIBLE) {
                    loadingImg.clearAnimation();
                    loadingImg.setVisibility(View.GONE);
                }

                Intent intent = new Intent(hostActive.getApplicationContext(), MainActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity on the task instead of
                // stacking another; NO_ANIMATION and the zero transition below remove the switch
                // animation.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                hostActive.startActivity(intent);
                hostActive.overridePendingTransition(0, 0);
            }
        });

    }
    /**
     * Copies recursively: a non-empty list() means a directory, which is mirrored with mkdirs and
     * walked. Otherwise the path is opened as a file and copied in 1 KB chunks. Any failure is
     * only printed.
     */
    public void copyFilesFromAssets(Context context,String oldPath,String newPath) {
        try {
            String[] fileNames = context.getAssets().list(oldPath);
            if(fileNames.length > 0){//如果是目录
                File file = new File(newPath);
                file.mkdirs();//如果文件夹不存在，则递归创建
                for(String fileName:fileNames){
                    copyFilesFromAssets(context,oldPath+"/"+fileName,newPath+"/"+fileName);
                }
            }else{//如果是文件
                InputStream is = context.getAssets().open(oldPath);
                FileOutputStream fos = new FileOutputStream(new File(newPath));
                byte[] buffer = new byte[1024];
                int byteCount=0;
                while((byteCount=is.read(buffer))!=-1) {//循环从输入流读取 buffer字节
                    fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
                }
                fos.flush();//刷新缓冲区
                is.close();
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //检测权限
    private void checkPermission(){
        // Below Marshmallow these permissions are granted at install time, so the check starts at
        // once; from Marshmallow on, both are requested together with request code 1 if either is
        // missing.
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.M){
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.READ_PHONE_STATE)!=PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE},1);
            } else {
                // Activation runs on its own thread, parallel to the resource check started by
                // start().
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        deviceActive();
                    }
                }).start();
                start();
            }
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    deviceActive();
                }
            }).start();
            start();
        }
    }

        //权限申请回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // Request code 1 matches the request in checkPermission.
        if (requestCode == 1) {
            // Result indexes follow the order of the requested array: [0] is write storage and [1]
            // is phone state, and both must be granted.
            if (grantResults.length>0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        deviceActive();
                    }
                }).start();
                start();

            } else {
                // On denial, the confirm button asks again through checkPermission, while cancel
                // only dismisses the dialog and leaves the screen without starting a check.
                AlertDialog builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                        .setMessage("继续运行需您授权，是否继续？")
                        .setTitle("提示")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                checkPermission();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                builder.show();
            }
        }
    }
    /**
     * Runs on the background thread from startCheck's runnable; htmlString and downloadWebsites
     * must be filled here before the workers that read them are started.
     */
    public static void startCheck() {
        //创建几种地址
        downloadWebsites = new ArrayList<>();
        //下载html
        boolean htmlSaved = saveHtml(baseFileURL+"index.html");
        // Both saveHtml and its fallback have failed, so no workers are started and checkCount
        // never reaches three.
        if(!htmlSaved) {
            //下载html失败
            downloadErr();
            return;
        }

        //解析html获得下载地址
        htmlString = readByString(getDirByUrl(baseFileURL+"index.html")+"/index.html");
        Document doc = Jsoup.parse(htmlString);//html全文档解析
        Element downloadWebsite = doc.getElementById("client"); //标签选取器
        Attributes attrs = downloadWebsite.attributes(); //获取全部属性
        Iterator<Attribute> attrsList = attrs.iterator();
        while (attrsList.hasNext()) {
            Attribute a = attrsList.next(); //循环获取每一个属性
            // Any attribute whose key contains "address" counts, for example "address" or
            // "address2". Values are collected in attribute order and empty ones are skipped.
            if(a.getKey().contains("address")) {
                if(!a.getValue().equals("")) {
                    downloadWebsites.add(a.getValue());
                }
            }
        }
        for(int i=0;i<downloadWebsites.size();i++) {
            Log.d("jsoup","downloadWebsites: " + downloadWebsites.get(i));
        }
        websiteIndex = 0;

        // Exactly three workers are started here, which matches the count of three that
        // checkProgress waits for.
        new Thread(checkIndexjs).start();
        new Thread(checkCss).start();
        new Thread(checkNoMedia).start();
    }

    //下载文件
    private static void saveFile(String url) {
        //加载等待动画
        startLoadingAni();
        //生成下载链接
        for(int i=0;i< downloadWebsites.size();i++) {
            String website = downloadWebsites.get(i);
            URLConnection urlConnection = null;
            try{
                // Canonical resolution rejects a URL whose ".." segments would place the file
                // outside the app's external files directory. The test does not depend on the
                // mirror, so such a URL fails on every mirror and ends in downloadErr.
                if (!isInsideResourceDir(new File(getDirByUrl(url), getFileNameByUrl(url)))) {
                    throw new IOException("Invalid resource path: " + url);
                }
                // Swaps the resource prefix for the mirror base: with mirror base M, baseFileURL +
                // "js/a.js" becomes M + "js/a.js".
                String downloadUrl = url.replace(Path.RESOURCE_URL+Path.ANDROID_FORMAL+"/", website);
                URL urlTemp = new URL(downloadUrl);
                urlConnection = urlTemp.openConnection();
                // Allows 5 seconds to connect and 20 seconds between reads before the attempt
                // counts as a failed mirror.
                urlConnection.setReadTimeout(20000);
                urlConnection.setConnectTimeout(5000);
                urlConnection.connect();
                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                File fileDir = new File(getDirByUrl(url));
                if(!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                System.out.println("保存目录"+fileDir);
                // Writes to a name with a "download" suffix and renames only after the copy
                // completes, so the exists() checks in the workers never treat a partly written
                // file as finished.
                OutputStream outputStream = new FileOutputStream( fileDir + "/" + getFileNameByUrl(url)+"download");
                byte[] buffer = new byte[1024];
                int len;
                try {
                    while ((len = inputStream.read(buffer, 0, 1024)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                    outputStream.flush();
                } finally {
                    outputStream.close();
                    inputStream.close();
                }
                File fileTemp = new File(fileDir + "/" + getFileNameByUrl(url)+"download");
                fileTemp.renameTo(new File(fileDir + "/" + getFileNameByUrl(url)));
                return;
            } catch(IOException e) {
                // Only a failure on the last mirror is reported to the user. An earlier failure at
                // index i raises websiteIndex to i when i is larger; a failure at index 0 leaves
                // it at 0.
                if(i==downloadWebsites.size()-1) {
                    //下载错误，提示用户
                    downloadErr();
                    return;
                } else {
                    e.printStackTrace();
                    if (i>websiteIndex) {
                        websiteIndex = i;
                    }
                }


            } catch(Exception e) {
                if(i==downloadWebsites.size()-1) {
                    //下载错误，提示用户
                    downloadErr();
                    return;
                } else {
                    e.printStackTrace();
                    if (i>websiteIndex) {
                        websiteIndex = i;
                    }
                }
            } finally {
                // Closing through getInputStream may itself throw on a connection that never
                // opened; that exception is caught and printed.
                if(urlConnection!=null) {
                    try{
                        urlConnection.getInputStream().close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }



        }
    }
    //下载HTML
    public static boolean saveHtml(String url) {
        URLConnection urlConnection = null;
        try {
            //替换为下载地址
            String downloadUrl = url.replace(Path.RESOURCE_URL+Path.ANDROID_FORMAL+"/", Path.FORMAL_PATH);
            URL urlTemp = new URL(downloadUrl);
            urlConnection = urlTemp.openConnection();
            urlConnection.setReadTimeout(20000);
            urlConnection.setConnectTimeout(5000);
            urlConnection.connect();
            InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
            File fileDir = new File(getDirByUrl(url));
            if(!fileDir.exists()) {
                fileDir.mkdirs();
            }
            System.out.println("保存目录"+fileDir);
            OutputStream outputStream = new FileOutputStream( fileDir + "/" + getFileNameByUrl(url));
            byte[] buffer = new byte[1024];
            int len;
            try {
                while ((len = inputStream.read(buffer, 0, 1024)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                outputStream.flush();
            } finally {
                outputStream.close();
                inputStream.close();
            }
            downloadWebsites.add(Path.FORMAL_PATH);
            return true;


        } catch(IOException e) {
            Log.d("错误","1");
            e.printStackTrace();
            return reSaveHtml(url);

        } catch(Exception e) {
            Log.d("错误","2");
            e.printStackTrace();
            return reSaveHtml(url);
        } finally {
            Log.d("错误","3");
            if(urlConnection!=null) {
                try{
                    urlConnection.getInputStream().close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Fallback for index.html: reads mirror addresses from the last saved copy, or from the
     * bundled web/index.html asset if none was saved, then tries each mirror. The first mirror
     * that succeeds is added to downloadWebsites.
     */
    public static boolean reSaveHtml(String url) {
        List<String> downloadWS = new ArrayList<>();
        try{
            String htmlString;
            //读文件
            File assetFile = new File(getDirByUrl(baseFileURL + "index.html")+"/index.html");
            // A saved copy takes precedence, so addresses published by the server in an earlier
            // run replace the bundled ones.
            if(!assetFile.exists()) {
                BufferedReader reader = null;
                reader = new BufferedReader(new InputStreamReader(hostActive.getAssets().open("web/index.html")));
                String tempString = null;
                StringBuilder sb = new StringBuilder();
                // 一次读入一行，直到读入null为文件结束
                while ((tempString = reader.readLine()) != null) {
                    sb.append(tempString+"\n");
                }
                reader.close();
                htmlString = sb.toString();
            } else {
                htmlString = readByString(getDirByUrl(baseFileURL + "index.html")+"/index.html");
            }


            //修改地址
            Document doc = Jsoup.parse(htmlString);//html全文档解析
            Element downloadWebsite = doc.getElementById("client"); //标签选取器
            // A page without a client element leaves the list empty, so the method returns false
            // below without trying any mirror.
            if(downloadWebsite!=null) {
                Attributes attrs = downloadWebsite.attributes(); //获取全部属性
                Iterator<Attribute> attrsList = attrs.iterator();
                while (attrsList.hasNext()) {
                    Attribute a = attrsList.next(); //循环获取每一个属性
                    if(a.getKey().contains("address")) {
                        if(!a.getValue().equals("")) {
                            downloadWS.add(a.getValue());
                        }
                    }
                }
            }
        } catch (IOException e) {
            // An unreadable asset or file shows the error dialog immediately and reports failure
            // to the caller.
            e.printStackTrace();
            downloadErr();
            return false;
        }

        if(downloadWS.size()==0) {
            // Returns false without a dialog; startCheck then shows the error itself.
            return false;
        }
        //重新下载
        for(int i=0;i<downloadWS.size();i++) {
            String website = downloadWS.get(i);
            URLConnection urlConnection = null;
            try{

                String downloadUrl = url.replace(Path.RESOURCE_URL+Path.ANDROID_FORMAL+"/", website);
                URL urlTemp = new URL(downloadUrl);
                urlConnection = urlTemp.openConnection();
                urlConnection.setReadTimeout(20000);
                urlConnection.setConnectTimeout(5000);
                urlConnection.connect();
                InputStream inputStream = new BufferedInputStream(urlTemp.openStream());
                File fileDir = new File(getDirByUrl(url));
                if(!fileDir.exists()) {
                    fileDir.mkdirs();
                }

                OutputStream outputStream = new FileOutputStream( fileDir + "/" + getFileNameByUrl(url));
                byte[] buffer = new byte[1024];
                int len;
                try {
                    while ((len = inputStream.read(buffer, 0, 1024)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                    outputStream.flush();
                } finally {
                    outputStream.close();
                    inputStream.close();
                }
                downloadWebsites.add(website);
                return true;


            } catch(IOException e) {
                e.printStackTrace();
                // As in saveFile, only the last mirror's failure shows the dialog; earlier
                // failures fall through to the next mirror.
                if(i==downloadWS.size()-1) {
                    //下载错误，提示用户
                    downloadErr();
                    return false;
                }
            } catch(Exception e) {
                e.printStackTrace();
                if(i==downloadWS.size()-1) {
                    //下载错误，提示用户
                    downloadErr();
                    return false;
                }
            } finally {
                if(urlConnection!=null) {
                    try{
                        urlConnection.getInputStream().close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }


        }
        return false;
    }
    //读取字符串
    public static String readByString(String pt) {
        BufferedReader reader = null;
        StringBuffer sb = new StringBuffer(); //使用字符流的StringBuffer类
        try {
            reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(pt),"UTF8")); //数据的读取
            //按行读取内容

            sb = new StringBuffer();
            String line = ""; //把读回来的字符串赋值到line中
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            } //关闭流
        }
        return new String(sb);
    }
    //专用方法
    private static String getDirByUrl(String url) {
        String temp[] = url.split("://");
        String newUrl = temp[1];
        String temp2[] = newUrl.split("/");
        String fileName = "";
        for(int i=0 ;i < temp2.length-1;i++) {
            fileName = fileName + "/" + temp2[i];
        }

        // Creates the base directory if it is missing, so callers only need mkdirs for the
        // URL-derived subpath.
        if (!hostActive.getApplicationContext().getExternalFilesDir("LL").exists()) {
            hostActive.getApplicationContext().getExternalFilesDir("LL").mkdirs();
        }
        return hostActive.getApplicationContext().getExternalFilesDir("LL")
                .getAbsolutePath()+fileName;

    }
    private static boolean isInsideResourceDir(File file) throws IOException {
        String base = hostActive.getApplicationContext().getExternalFilesDir("LL").getCanonicalPath();
        // Appending the separator makes a sibling directory whose name merely begins with the same
        // characters fail the prefix test; the base directory itself also fails it, so only
        // entries inside it pass.
        return file.getCanonicalPath().startsWith(base + File.separator);
    }
    private static String getFileNameByUrl(String url) {
        String temp[] = url.split("://");
        String newUrl = temp[1];
        String temp2[] = newUrl.split("/");

        return temp2[temp2.length-1];
    }

    //进度检测
    private static synchronized void checkProgress() {
        //保存所有项目都完成了
        checkCount ++;
        Log.d("checkCount",""+checkCount);
        // The test is equality rather than "at least", so the game screen opens once per run even
        // if more reports arrive.
        if(checkCount==3 && !isError) {
            //跳转游戏界面
            openGameScreen();
        }
    }

    //下载错误
    private static void downloadErr() {
        // Set before posting the dialog, so a worker that finishes afterwards cannot trigger
        // navigation from checkProgress.
        isError = true;
        hostActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog builder = new AlertDialog.Builder(hostActive, R.style.Theme_AppCompat_Light_Dialog_Alert)
                        .setMessage("连接失败，请检查网络是否通畅！")
                        .setTitle("提示")
                        .setPositiveButton("退出APP", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                System.exit(0);
                            }
                        })
                        .create();
                builder.show();
            }
        });

    }
    //开启Loading动画
    private static void startLoadingAni() {

        // Visibility is read on the calling worker thread. After the posted runnable has made the
        // image visible, later calls return early, and clearAnimation below cancels any animation
        // already running before a new one starts.
        if(loadingImg.getVisibility() == View.VISIBLE) {
            return;
        }

        hostActive.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingImg.clearAnimation();
                loadingImg.setVisibility(View.VISIBLE);
                // Fades alpha from its current value to 0 over one second and repeats
                // indefinitely, which produces a blinking loading indicator.
                ObjectAnimator oani = ObjectAnimator.ofFloat(loadingImg, "alpha", 0f);
                oani.setRepeatCount(ValueAnimator.INFINITE);
                oani.setDuration(1000);
                oani.start();
            }
        });

    }

    //设备激活
    private void deviceActive() {

        OkHttpClient mOkHttpClient = new OkHttpClient();
        MediaType JSON = MediaType.parse("application/json");
        JsonObject params = new JsonObject();
        JsonObject info = new JsonObject();
        String date=new Date().toString();
        info.addProperty("time",date);
        info.addProperty("code",1234567890);
        // Base64.DEFAULT inserts line breaks about every 76 characters and adds a trailing
        // newline, so newlines are stripped both before and after encoding to keep the password a
        // single line of JSON.
        String str=info.toString().replace("\n","");
        String tempString=android.util.Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
        tempString=tempString.replace("\n","");
        // The device identifier comes from Util.getIMEI, which is why checkPermission asks for
        // phone-state access before this request is sent.
        params.addProperty("guid",Util.getIMEI(hostActive));
        params.addProperty("password",tempString);
        params.addProperty("action_type",1);
        RequestBody body = RequestBody.create(JSON, params.toString());
        Request request = (new Request.Builder()
            .url(Path.TEST_ACTIVE_URL+"api/v2/pass_back")
            .post(body)
            .addHeader("Content-Type", "application/json")).build();
        try {
            mOkHttpClient.newCall(request).execute().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
