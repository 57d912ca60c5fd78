/*
 * Resolves the Uri of picked content to a readable file path. getPath_above19 sorts document Uris
 * by provider authority, builds a MediaStore or downloads query, and reads its _data column
 * through getDataColumn. Other Uris go to getFilePath_below19, which returns a file Uri's path or
 * queries the Uri itself. When neither way finds an existing file, copyToCache copies the bytes
 * into the cache folder and returns that copy's path, or null if the copy fails too.
 */
package com.lormetro.tools;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns the Uri of a picked image into a file path. When the provider gives no file path, the
 * image is copied into the app's cache folder and that copy's path is returned.
 */
public class PictureUtils {

    /**
     * API 19 and above: also understands DocumentsProvider Uris (external storage, downloads,
     * media).
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getPath_above19(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // Ids here have the form volume:relative path, and only the primary volume maps to
                // the external storage root. For example, primary:DCIM/a.jpg gives the root plus
                // /DCIM/a.jpg. Other volumes fall through to the copy.
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                try {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    String path = getDataColumn(context, contentUri, null, null);
                    if (path != null) {
                        return path;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // Ids here have the form type:row id. For example, image:42 queries the images
                // table with _id=42. Any other type leaves contentUri null and goes to the copy.
                String[] split = docId.split(":");
                Uri contentUri = null;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                if (contentUri != null && split.length > 1) {
                    String path = getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                    if (path != null) {
                        return path;
                    }
                }
            }
            // Reached for every document Uri the branches above did not resolve, including unknown
            // authorities.
            return copyToCache(context, uri);
        }
        return getFilePath_below19(context, uri);
    }

    /**
     * Plain content:// or file:// Uris.
     */
    public static String getFilePath_below19(Context context, Uri uri) {
        // A file Uri already carries the path, so no query is made, and the path is returned
        // without checking that the file exists.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = getDataColumn(context, uri, null, null);
        return path != null ? path : copyToCache(context, uri);
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            // Asks only for the _data column. A selection narrows a table Uri to one row, and a
            // row Uri passes null.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) {
                    String path = cursor.getString(index);
                    // A path counts only if the file exists now, so a stale entry falls back to
                    // copying.
                    if (path != null && new File(path).exists()) {
                        return path;
                    }
                }
            }
        } catch (Exception e) {
            // Any query failure, such as a provider throwing on this column, is logged and treated
            // as not found.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        // The time in the name keeps picks made at different milliseconds from overwriting one
        // another. The .jpg suffix is fixed whatever the content is.
        File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Both streams are closed here before the caller gets the path, so the copied file is
            // complete by then.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
