/*
 * Fetches single resource files on request into the app's external files folder "LL", mirroring
 * the server's host and path, and reports to the host activity via
 * ExternalCall("checkFileLoadRespond", "true+" or "false+" plus the requested path). isExist
 * answers at once when the file is stored; otherwise it takes the image route (decode, then
 * re-encode) or the byte-copy route, on the calling thread or a new one. Bytes come from the URL
 * with its resource prefix swapped for Path.FORMAL_PATH, while the local path keeps the unswapped
 * form. Files are written under a "download" suffix and renamed once complete.
 */
package com.bralatia.lianlian.iqiyi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownLoadFile {

    /**
     * Supplies the context for the storage folder and receives every reply.
     */
    private  MainActivity hostActive;

    DownLoadFile(MainActivity activity) {
        hostActive = activity;
    }
    /**
     * filePath and force are set by each download call and read later by isExist, the save methods
     * and the runnables, including on background threads, so they hold whatever the latest call
     * set.
     */
    private String filePath;
    private boolean force;
    /**
     * Expects "path+flag", e.g. "img/a.png+true" gives filePath img/a.png and force true; any flag
     * other than exactly "true" means false, and a string with no "+" throws
     * ArrayIndexOutOfBoundsException. This overload works on the calling thread and does not
     * consult downloadingMp4Map.
     */
    public void download(String str) {
        filePath = str.split("\\+")[0];
        force = str.split("\\+")[1].equals("true");
        isExist(false);
    }
    public void download(String str,boolean isSync) {
        filePath = str.split("\\+")[0];
        force = str.split("\\+")[1].equals("true");

        // Returns with no reply at all while the same path is being downloaded as an mp4.
        if(downloadingMp4Map.get(filePath) != null){
            return;
        }

        isExist(isSync);
    }

    public void isExist(boolean isSync) {
        String str;
        if (!filePath.contains("://")) {
            str = Path.RESOURCE_URL + Path.ANDROID_FORMAL + "/" + filePath;
        } else {
            str = filePath;
        }
        String[] strArray = str.split("://");
        String fileDir = strArray[1];
        String[] fileArr = fileDir.split("/");
        String getFileUrl = "";


        for (int i = 0; i < fileArr.length - 1; i++) {
            getFileUrl = getFileUrl + "/" + fileArr[i];
        }
        File localDir = new File(hostActive.getApplicationContext().getExternalFilesDir("LL").getAbsolutePath() + getFileUrl);
        String filename = fileArr[fileArr.length - 1];

        File localFile = new File(localDir + "/" + filename);
        if (!localFile.exists()) {
            // Without force, the caller is told "false" at once and gets no reply when the
            // download finishes. With force, the reply comes when it ends: "true" after a successful
            // save, "false" when it failed.
            if(!force){
                hostActive.ExternalCall("checkFileLoadRespond", "false+" + filePath);
            }
            // matches needs the whole name to fit, so only names ending in lower-case "png" take
            // the image route; e.g. a.PNG is copied as bytes.
            if (filename.matches(".*png")) {
                // When isSync is true the work runs on a new thread and this call returns at once;
                // when false it runs here, and the call blocks until the save ends.
                if (isSync) {
                    new Thread(saveImgRunnable).start();
                } else {
                    saveImgStart();
                }

            } else {
                if (isSync) {
                    new Thread(saveVideoRunnable).start();
                } else {
                    saveOthers();
                }
            }
        } else {
            hostActive.ExternalCall("checkFileLoadRespond", "true+" + filePath);

        }
    }

    /**
     * Last decoded image, shared by both image routes of this instance.
     */
    private Bitmap mBitmap;
    private Runnable saveImgRunnable = new Runnable() {
        @Override
        public void run() {
            String str;
            if (!filePath.contains("://")) {
                str = Path.RESOURCE_URL + Path.ANDROID_FORMAL + "/" + filePath;
            } else {
                str = filePath;
            }
            URLConnection urlConnection = null;
            try {
                if (!TextUtils.isEmpty(str)) {
                    // Only the fetch URL is rewritten to Path.FORMAL_PATH; saveImg derives the
                    // local path from filePath again, so the file keeps the resource-server
                    // layout.
                    String strNew = str.replace(Path.RESOURCE_URL + Path.ANDROID_FORMAL + "/", Path.FORMAL_PATH);
                    URL url = new URL(strNew);
                    urlConnection = url.openConnection();
                    urlConnection.connect();
                    InputStream iconStream = new BufferedInputStream(urlConnection.getInputStream());
                    mBitmap = BitmapFactory.decodeStream(iconStream);
                    iconStream.close();
                }
                saveImg(mBitmap);
            } catch (IOException e) {
                e.printStackTrace();
                replyFailed();
            } catch (Exception e) {
                e.printStackTrace();
                replyFailed();
            } finally {
                // getInputStream is called again here only to close the connection's stream; an
                // IOException from it is printed, not replied.
                if (urlConnection != null) {
                    try {
                        urlConnection.getInputStream().close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Static, so it covers all instances; concurrent, as downloads put and remove from several
     * threads.
     */
    private static Map<String,Boolean> downloadingMp4Map = new ConcurrentHashMap<>();
    /**
     * Threaded byte-copy route: marks an mp4 path as in progress, streams into <name>download,
     * renames it to the final name, and clears the mark in finally whatever the outcome.
     */
    public Runnable saveVideoRunnable = new Runnable() {
        @Override
        public void run() {

            // contains finds "mp4" anywhere in the path, not only as the extension.
            if(filePath.contains("mp4")){
                downloadingMp4Map.put(filePath,true);
            }


            String str;
            if (!filePath.contains("://")) {
                str = Path.RESOURCE_URL + Path.ANDROID_FORMAL + "/" + filePath;
            } else {
                str = filePath;
            }
            try {
                String strNew = str.replace(Path.RESOURCE_URL + Path.ANDROID_FORMAL + "/", Path.FORMAL_PATH);
                URL url = new URL(strNew);
                URLConnection connection = url.openConnection();
                connection.connect();
                String[] fileArr = str.split("://");
                String fileDir = fileArr[1];
                String[] fileArr_2 = fileDir.split("/");
                InputStream input = new BufferedInputStream(connection.getInputStream());
                String getFileUrl = "";
                for (int i = 0; i < fileArr_2.length - 1; i++) {
                    getFileUrl += "/" + fileArr_2[i];
                }
                File baseDir = hostActive.getApplicationContext().getExternalFilesDir("LL");
                File localDir = new File(baseDir.getAbsolutePath() + getFileUrl);
                String filename = fileArr_2[fileArr_2.length - 1];
                // Both the final and the temporary file must resolve under baseDir before any
                // folder is made or byte written.
                checkInsideBase(baseDir, new File(localDir, filename));
                checkInsideBase(baseDir, new File(localDir, filename + "download"));
                if (!localDir.exists()) {
                    localDir.mkdirs();
                }
                OutputStream output = new FileOutputStream(localDir + "/" + filename + "download");
                byte[] data = new byte[1024];
                int count = 0;
                try {
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }
                    // Flushing output
                    output.flush();
                } finally {
                    // Closing streams
                    output.close();
                    input.close();
                }
                File begin = new File(localDir + "/" + filename + "download");
                File end = new File(localDir + "/" + filename);
                // The temporary name keeps an unfinished file from passing isExist's existence
                // check; if the final file already exists, the rename is skipped and the temporary
                // file stays.
                if (!(end.exists()) && begin.exists()) {
                    begin.renameTo(end);
                }
                if(force){
                    hostActive.ExternalCall("checkFileLoadRespond", "true+" + filePath);
                }
            } catch (IOException e) {
                e.printStackTrace();
                replyFailed();
            } catch (Exception e) {
                e.printStackTrace();
                replyFailed();
            }finally {
                if(filePath.contains("mp4")){
                    downloadingMp4Map.remove(filePath);
                }
            }
        }
    };

    /**
     * Image route on the calling thread; like saveImgRunnable it fetches from the rewritten URL,
     * but through URL.openStream.
     */
    public void saveImgStart() {
        String str;
        try {
            if (!filePath.contains("://")) {
                str = Path.RESOURCE_URL + Path.ANDROID_FORMAL + "/" + filePath;
            } else {
                str = filePath;
            }
            if (!TextUtils.isEmpty(str)) {
                String strNew = str.replace(Path.RESOURCE_URL + Path.ANDROID_FORMAL + "/", Path.FORMAL_PATH);
                URL url = new URL(strNew);
                InputStream iconStream = url.openStream();
                mBitmap = BitmapFactory.decodeStream(iconStream);
                iconStream.close();
            }
            // If the decode fails or returns null, compress throws in saveImg, and the error is
            // logged (and, with force, replied as "false").
            saveImg(mBitmap);
        } catch (IOException e) {
            e.printStackTrace();
            replyFailed();
        } catch (Exception e) {
            e.printStackTrace();
            replyFailed();
        }
    }

    /**
     * Encodes bitmap into <name>download under the mirrored folder, renames it to the final name
     * and replies "true" when force is set. A path outside the LL folder or a write failure throws
     * IOException, leaving the reply to the caller's catch.
     */
    public void saveImg(Bitmap bitmap) throws IOException {
        String str;
        if (!filePath.contains("://")) {
            str = Path.RESOURCE_URL + Path.ANDROID_FORMAL + "/" + filePath;
        } else {
            str = filePath;
        }
        String[] fileArr = str.split("://");
        String fileDir = fileArr[1];
        String[] fileArr_2 = fileDir.split("/");

        String getFileUrl = "";
        for (int i = 0; i < fileArr_2.length - 1; i++) {
            getFileUrl += "/" + fileArr_2[i];
        }
        File baseDir = hostActive.getApplicationContext().getExternalFilesDir("LL");
        File localDir = new File(baseDir.getAbsolutePath() + getFileUrl);
        String filename = fileArr_2[fileArr_2.length - 1];
        checkInsideBase(baseDir, new File(localDir, filename));
        checkInsideBase(baseDir, new File(localDir, filename + "download"));
        if (!localDir.exists()) {
            localDir.mkdirs();
        }

        File localFile = new File(localDir + "/" + filename + "download");
        if (!localFile.exists()) {
            localFile.createNewFile();
        }
        BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(localFile));
        try {
            // The format follows the name, case-insensitively: a name containing png is written as
            // PNG, which ignores the quality value; any other name, e.g. a .webp, is written as
            // JPEG at quality 100.
            if (filename.toLowerCase().contains("png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }
            fos.flush();
        } finally {
            fos.close();
        }
        File begin = new File(localDir + "/" + filename + "download");
        File end = new File(localDir + "/" + filename);
        // Unlike the threaded byte-copy route, this renames whether or not the final file already
        // exists.
        if (begin.exists()) {
            begin.renameTo(end);
        }
        if(force){
            hostActive.ExternalCall("checkFileLoadRespond", "true+" + filePath);
        }
    }

    /**
     * Byte-copy route on the calling thread, with the same in-progress marking, temporary-file
     * write and rename as saveVideoRunnable.
     */
    public void saveOthers() {
        if(filePath.contains("mp4")){
            downloadingMp4Map.put(filePath,true);
        }
        URLConnection urlConnection = null;
        try {
            String str;
            if (!filePath.contains("://")) {
                str = Path.RESOURCE_URL + Path.ANDROID_FORMAL + "/" + filePath;
            } else {
                str = filePath;
            }


            String strNew = str.replace(Path.RESOURCE_URL + Path.ANDROID_FORMAL + "/", Path.FORMAL_PATH);
            URL url = new URL(strNew);
            urlConnection = url.openConnection();
            urlConnection.connect();
            // 获得文件的长度
            int lengthOfFile = urlConnection.getContentLength();
            String[] fileArr = str.split("://");
            String fileDir = fileArr[1];
            String[] fileArr_2 = fileDir.split("/");
            InputStream input = new BufferedInputStream(urlConnection.getInputStream());

            String getFileUrl = "";
            for (int i = 0; i < fileArr_2.length - 1; i++) {
                getFileUrl += "/" + fileArr_2[i];
            }
            File baseDir = hostActive.getApplicationContext().getExternalFilesDir("LL");
            File localDir = new File(baseDir.getAbsolutePath() + getFileUrl);
            String filename = fileArr_2[fileArr_2.length - 1];
            checkInsideBase(baseDir, new File(localDir, filename));
            checkInsideBase(baseDir, new File(localDir, filename + "download"));
            if (!localDir.exists()) {
                localDir.mkdirs();
            }
            OutputStream output = new FileOutputStream(localDir + "/" + filename + "download");
            byte[] data = new byte[1024];
            int count = 0;
            try {
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                // Flushing output
                output.flush();
            } finally {
                // Closing streams
                output.close();
                input.close();
            }
            File begin = new File(localDir + "/" + filename + "download");
            File end = new File(localDir + "/" + filename);
            if (begin.exists()) {
                begin.renameTo(end);
            }
            if(force){
                hostActive.ExternalCall("checkFileLoadRespond", "true+" + filePath);
            }
        } catch (IOException e) {
            e.printStackTrace();
            replyFailed();
        } catch (Exception e) {
            e.printStackTrace();
            replyFailed();
        } finally {
            if (urlConnection != null) {
                try {
                    urlConnection.getInputStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Removed in finally so a failed mp4 download does not block later two-argument
            // download calls for the same path.
            if(filePath.contains("mp4")){
                downloadingMp4Map.remove(filePath);
            }
        }
    }

    /**
     * With force the caller waits for the download's reply, so a failed one is answered "false".
     */
    private void replyFailed() {
        if(force){
            hostActive.ExternalCall("checkFileLoadRespond", "false+" + filePath);
        }
    }

    /**
     * Same canonical-path rule as CheckVersion's: the target must lie strictly below base, e.g.
     * base /s/LL rejects /s/LL2/a.mp4 and /s/LL/../x.
     */
    private static void checkInsideBase(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (!targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("Path outside of " + basePath + ": " + target);
        }
    }
}
