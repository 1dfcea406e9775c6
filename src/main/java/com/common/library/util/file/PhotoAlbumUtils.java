/*
 * Turns a gallery pick result into a file path by asking the content provider for the legacy data
 * column, falling back to the uri text.
 */
package com.common.library.util.file;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class PhotoAlbumUtils {
    /**
     * The file path of the picture chosen in the gallery; the uri text when the provider has no
     * path, or null when the result holds no picture.
     */
    public static String getUriFromPhotoAlbum(Context context, Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) return null;
        // A file uri already carries the path, so no query is needed.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        String[] projection = {MediaStore.Images.Media.DATA};
        // The try block closes the cursor. A null cursor, an empty result or any query error falls
        // through to the uri text.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null) return path;
            }
        } catch (Exception ignored) {
        }
        return uri.toString();
    }
}
