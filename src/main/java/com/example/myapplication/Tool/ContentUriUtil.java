/*
 * Turns a content or file Uri into a filesystem path. getPath first handles document Uris from the
 * external storage, downloads and media providers, then plain content and file schemes. The
 * downloads, media and plain content cases go through getDataColumn, which queries the _data
 * column and returns the first row's value. Every unmatched case returns null.
 */
package com.example.myapplication.Tool;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class ContentUriUtil {

    /**
     * 根据Uri获取文件绝对路径，解决Android4.4以上版本Uri转换
     */
    public static String getPath(Context context, Uri imageUri) {
        // Stays null for a non-primary volume, an unknown scheme or an unmatched provider.
        String filePath = null;
        // Document Uris exist only from API 19 (KITKAT). A document Uri from any other provider
        // matches none of the inner branches and returns null without trying the plain content
        // query.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, imageUri)) {
            if (isExternalStorageDocument(imageUri)) {
                //如果是外部存储卡
                String docId = DocumentsContract.getDocumentId(imageUri);
                // For example, the id "primary:Music/a.mp3" gives type "primary" and the path
                // external storage directory + "/Music/a.mp3".
                String[] split = docId.split(":");
                String type = split[0];
                if ("primary".equalsIgnoreCase(type)) {
                    filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(imageUri)) {
                //如果是下载卡 content://downloads/public_downloads
                String id = DocumentsContract.getDocumentId(imageUri);
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                filePath = getDataColumn(context, contentUri, null, null);
            } else if (isMediaDocument(imageUri)) {
                //如果是多媒体
                String docId = DocumentsContract.getDocumentId(imageUri);
                // Media ids such as "image:1234" are split at the colon: the prefix picks the
                // collection and the number is matched against _id.
                String[] docIds = docId.split(":");
                String type = docIds[0];
                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // MediaStore.Images.Media._ID is the shared "_id" column, so the same selection
                // also fits the video and audio collections.
                filePath = getDataColumn(context, contentUri, MediaStore.Images.Media._ID + "=?", new String[]{docIds[1]});
            }
        } else if ("content".equalsIgnoreCase(imageUri.getScheme())) {
            //如果是ContentProvider
            filePath = getDataColumn(context, imageUri, null, null);
        } else if ("file".equalsIgnoreCase(imageUri.getScheme())) {
            // For the file scheme the path is taken straight from the Uri, with no query.
            filePath = imageUri.getPath();
        }
        return filePath;
    }

    /**
     * Returns the _data value of the first matching row, or null when the query gives no cursor or
     * no rows; the finally block closes the cursor on every path, including a throw.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = MediaStore.Images.Media.DATA;
        String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Throws IllegalArgumentException if the provider's result lacks the column; the
                // cursor is still closed by the finally block.
                int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();

            }
        }
        return null;
    }

    /**
     * @param uri The Uri to check.外部
     * @return Whether the Uri authority is ExternalStorageProvider.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri The Uri to check.下载
     * @return Whether the Uri authority is DownloadsProvider.
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri The Uri to check.多媒体
     * @return Whether the Uri authority is MediaProvider.
     */
    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}
