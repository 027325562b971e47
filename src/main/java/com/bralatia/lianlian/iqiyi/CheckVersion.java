/*
 * Mirrors a web bundle from the resource server into the public "LL" folder on external storage,
 * keeping the server's host and path layout. startCheck downloads index.html, reads the local copy
 * back as one line and uses regular expressions to find the video, the version json, the
 * stylesheet and the index script, fetching each only when its local file is absent. It then reads
 * the local index script to find the libraries it loads and fetches the missing ones the same way.
 * Every download goes through saveFile, whose target comes from getDirByUrl and getFileNameByUrl,
 * and the run ends by creating a .nomedia file in the folder.
 */
package com.bralatia.lianlian.iqiyi;

import android.os.Environment;
import android.util.Log;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckVersion {

    /**
     * Server folder that each relative name taken from the page is appended to; the static block
     * makes it end in "/".
     */
    public static String baseFileURL;
    /**
     * Root of the local mirror: getDirByUrl places each URL's host and folders under it, and
     * saveFile refuses to write outside it.
     */
    public static String localPath;

    static {
        baseFileURL = Path.RESOURCE_URL + Path.ANDROID_FORMAL + "/";
        localPath = Environment.getExternalStoragePublicDirectory("LL").getAbsolutePath();
    }

    /**
     * Runs the whole check on a new thread because it does network and file I/O; the caller gets
     * no signal when it ends.
     */
    public static void start() {
        new Thread(startCheck).start();
    }

    private static Runnable startCheck = new Runnable() {
        @Override
        public void run() {
            startCheck();
        }
    };

    public static void startCheck() {
        String url = baseFileURL + "index.html";

        // index.html is fetched on every run, with no existence check, so the names read from it
        // are current; it must be saved before the next step reads it back.
        saveFile(url);

        Log.d("读取", "读取html" + getDirByUrl(url));
        // Reads the saved copy; if the download failed and no earlier copy exists, the text is
        // empty, no pattern matches, and only the .nomedia step runs.
        String htmlString = readByString(getDirByUrl(url) + "/" + "index.html");

        // These greedy patterns can span the whole one-line page, e.g. from the first src=" to the
        // last mp4, so each branch below cuts its own name back out of the match with indexOf.
        Pattern videoPattern = Pattern.compile("src=\".*mp4");
        Pattern versionPattern = Pattern.compile("versionMD5=\".*\">");
        Pattern cssPattern = Pattern.compile("href=\".*css");
        // Lazy, so that the match ends at the index script's own ".js" and not at a later script's.
        Pattern jsPattern = Pattern.compile("index-.*?\\.js");
        Pattern libsPattern = Pattern.compile("loadLib\\(\".*js\"");

        //判断视频是否存在
        Matcher videoMatcher = videoPattern.matcher(htmlString);
        if (videoMatcher.find()) {
            String videotemp = videoMatcher.group(0);
            // Keeps the text from the first src=" to the first .mp4, e.g. src="v/intro.mp4" gives
            // v/intro.mp4, which is then resolved against baseFileURL.
            videotemp = videotemp.substring(videotemp.indexOf("src=\"") + 5, videotemp.indexOf(".mp4") + 4);
            String videoUrl = baseFileURL + videotemp;

            String localFilePath = getDirByUrl(videoUrl) + "/" + getFileNameByUrl(videoUrl);
            File localFile = new File(localFilePath);
            // Files are fetched only when missing, so a changed video is picked up only if its
            // name changes too.
            if (!localFile.exists()) {
                Log.d("版本检查", "下载视频");
                saveFile(videoUrl);
            }
        }

        //判断version文件是否存在
        Matcher versionMatcher = versionPattern.matcher(htmlString);
        if (versionMatcher.find()) {
            String version_temp = versionMatcher.group(0);
            // Keeps the 32 characters after =" and adds .json, so versionMD5="<32 chars>" is
            // fetched as version-<32 chars>.json.
            version_temp = version_temp.substring(version_temp.indexOf("=\"") + 2, version_temp.indexOf("=\"") + 34) + ".json";
            String versionUrl = baseFileURL + "version-" + version_temp;

            String localFilePath = getDirByUrl(versionUrl) + "/" + getFileNameByUrl(versionUrl);
            File localFile = new File(localFilePath);
            if (!localFile.exists()) {
                Log.d("版本检查", "下载version文件");
                saveFile(versionUrl);
            }
        }

        //判断css是否存在
        Matcher cssMatcher = cssPattern.matcher(htmlString);
        if (cssMatcher.find()) {
            String css_temp = cssMatcher.group(0);
            System.out.println(css_temp);
            // Cuts from after href=" to the end of the first "css" in the match, e.g.
            // href="index.css" gives index.css.
            css_temp = css_temp.substring(css_temp.indexOf("=\"") + 2, css_temp.indexOf("css") + 3);
            String cssUrl = baseFileURL + css_temp;

            File cssLocation = new File(getDirByUrl(cssUrl) + "/" + getFileNameByUrl(cssUrl));
            Log.d("css存在吗", cssLocation.exists() + "");
            if (!cssLocation.exists()) {
                Log.d("版本检查", "下载css文件");
                saveFile(cssUrl);
            }
        }

        //判断js是否存在
        Matcher jsMatcher = jsPattern.matcher(htmlString);
        if (jsMatcher.find()) {
            String js_temp = jsMatcher.group(0);
            System.out.println(js_temp);

            String jsUrl = baseFileURL + js_temp;
            File jsLocation = new File(getDirByUrl(jsUrl) + "/" + js_temp);
            Log.d("js存在吗", jsLocation.exists() + "");
            if (!jsLocation.exists()) {
                saveFile(baseFileURL + js_temp);
            }

            // The library list is read from the local js copy. If the download failed, it reads as
            // empty and no library is fetched.
            String jsString = readByString(getDirByUrl(jsUrl) + "/" + js_temp);
            Matcher libsMatcher = libsPattern.matcher(jsString);
            if (libsMatcher.find()) {
                String libs_temp = libsMatcher.group(0);
                System.out.println(libs_temp);

                // The greedy match runs from the first loadLib(" to the last js", so splitting on
                // ";" separates the calls, e.g. loadLib("a.js");loadLib("b.js" yields a.js and
                // b.js.
                String[] libs_array = libs_temp.split(";");
                for (String lib : libs_array) {
                    String libname = lib.substring(lib.indexOf("(\"") + 2, lib.indexOf(".js") + 3);
                    String libs_url = baseFileURL + libname;

                    String localFilePath = getDirByUrl(libs_url) + "/" + getFileNameByUrl(libs_url);
                    File localFile = new File(localFilePath);
                    if (!localFile.exists()) {
                        Log.d("版本检查", "下载libs文件");
                        saveFile(libs_url);
                    }
                }
            } else {
                System.out.println("没有匹配到任何东西");
            }
        } else {
            System.out.println("没有匹配到任何东西");
        }
        //创建.nomedia文件
        File nomedia = new File(localPath + "/.nomedia");
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Streams url to the mirror path built from it, overwriting any file there, after checking
     * that the target resolves inside localPath. Errors are only printed, so callers learn of a
     * failure only through the local file being absent.
     */
    private static void saveFile(String url) {
        try {
            Log.d("保存文件", url);
            URL myFileUrl = new URL(url);
            URLConnection connection = myFileUrl.openConnection();
            Log.d("这是URL", url);
            connection.connect();
            // The body is read through URL.openStream, a second connection beside the one
            // connected above.
            InputStream in = new BufferedInputStream(myFileUrl.openStream());
            File file = new File(getDirByUrl(url));
            checkInsideBase(new File(localPath), new File(file, getFileNameByUrl(url)));
            if (!file.exists()) {
                file.mkdirs();
            }
            System.out.println("保存目录" + file);
            OutputStream buf = new FileOutputStream(file + "/" + getFileNameByUrl(url));
            byte[] b = new byte[1024];
            int len = 0;
            try {
                while ((len = in.read(b)) != -1) {
                    buf.write(b, 0, len);
                }
                buf.flush();
            } finally {
                buf.close();
                in.close();
            }
        } catch (IOException err) {
            err.printStackTrace();
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Line breaks are dropped, which is why the patterns above can match across lines. If the file
     * cannot be opened, the result is empty.
     */
    public static String readByString(String fileName) {
        BufferedReader reader = null;
        StringBuffer readLine_sb = new StringBuffer();
        Log.d("读取String", fileName);
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF8"));
            readLine_sb = new StringBuffer();
            String line = null;
            while ((line = reader.readLine()) != null) {
                readLine_sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // When the open failed, reader is still null; the exception this throws is caught
                // just below, so the method still returns the text read so far.
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new String(readLine_sb);
    }

    private static String getDirByUrl(String URL) {
        String fileDir = URL.split("://")[1];
        String[] fileArr = fileDir.split("/");
        String getFileUrl = "";
        for (int i = 0; i < fileArr.length - 1; i++) {
            getFileUrl = getFileUrl + "/" + fileArr[i];
        }
        return localPath + getFileUrl;
    }

    private static String getFileNameByUrl(String URL) {
        String fileDir = URL.split("://")[1];
        String[] fileArr = fileDir.split("/");
        return fileArr[fileArr.length - 1];
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first; the target must lie
     * strictly below base, e.g. base /s/LL accepts /s/LL/h/x.js but rejects /s/LL itself and
     * /s/LL2/x.js.
     */
    private static void checkInsideBase(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (!targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("Path outside of " + basePath + ": " + target);
        }
    }
}
