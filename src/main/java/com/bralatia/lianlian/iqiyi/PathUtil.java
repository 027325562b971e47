/*
 * Turns a picked Uri into a filesystem path by reading the DATA column. file: Uris return their
 * own path. Documents from the media provider are looked up in the external video or image table
 * by the id after ':'. Any other Uri is queried directly. No row or a null path ends in
 * FileNotFoundException.
 */
package com.bralatia.lianlian.iqiyi;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.FileNotFoundException;

/**
 * 选择的文件uri转为文件路径
 */
public class PathUtil {
    public static String uriToPath(Context context, Uri uri, String type) throws FileNotFoundException {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Uri queryUri = uri;
        String selection = null;
        String[] selectionArgs = null;
        //相册文档：media/image:id
        if (DocumentsContract.isDocumentUri(context, uri) && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // Any type other than "video" selects the image table.
            queryUri = "video".equals(type) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            selection = MediaStore.MediaColumns._ID + "=?";
            // A document id of "image:42" gives the selection argument "42"; an id without ':'
            // throws ArrayIndexOutOfBoundsException.
            selectionArgs = new String[]{DocumentsContract.getDocumentId(uri).split(":")[1]};
        }
        Cursor cursor = context.getContentResolver().query(queryUri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
        String path = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            // Closed before the null check, so the cursor is released even when the exception
            // follows.
            cursor.close();
        }
        if (path == null) {
            throw new FileNotFoundException("no path for " + uri);
        }
        return path;
    }
}
