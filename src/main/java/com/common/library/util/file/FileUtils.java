/*
 * Gathers file helpers that all use BaseApp.application as their context. They cover a download
 * folder, a numeric version comparison, an installer launch through FileProvider, and grabbing a
 * frame from a video.
 */
package com.common.library.util.file;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.common.library.BaseApp;

import java.io.File;

public class FileUtils {
    /** The FileProvider authority is the package name plus this suffix. */
    public static final String PROVIDER_SUFFIX = ".fileprovider";

    /** The app's download folder (in its external files, else internal files), created if missing. */
    public static File getZhilian() {
        Context context = BaseApp.application;
        // getExternalFilesDir returns null when external storage is not available, so internal
        // files are used instead.
        File base = context.getExternalFilesDir(null);
        if (base == null) base = context.getFilesDir();
        File dir = new File(base, "download");
        // mkdirs does nothing when the folder already exists.
        dir.mkdirs();
        return dir;
    }

    /** 1 if version a is newer than b, -1 if older, 0 if equal; parts compare as numbers. */
    public static int compareVersion(String a, String b) {
        // A null or blank version splits to one empty part, which counts as 0, so null equals 0.
        // Example: 1.10 against 1.9 compares 10 with 9 and returns 1, while 1.0 against 1 pads the
        // shorter one with 0 and returns 0.
        String[] x = (a == null ? "" : a.trim()).split("\\.");
        String[] y = (b == null ? "" : b.trim()).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? number(x[i]) : 0;
            long q = i < y.length ? number(y[i]) : 0;
            if (p != q) return p > q ? 1 : -1;
        }
        return 0;
    }

    /**
     * Reads only the leading digits of a part, so 2-beta counts as 2 and beta as 0. At most 18
     * digits are read, which always fits in a long, whose maximum has 19 digits.
     */
    private static long number(String part) {
        int end = 0;
        while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) end++;
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }

    /** Opens the system installer for the apk, shared through the app's FileProvider. */
    public static void installApk(File file) {
        Context context = BaseApp.application;
        // getUriForFile throws when no provider is registered under this authority or when the
        // file lies outside its configured paths.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + PROVIDER_SUFFIX, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content uri. NEW_TASK is needed because the
        // application context is not an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The first frame of a local video, or null when it cannot be read. */
    public static Bitmap getVideoLocalThumb(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                // Released in finally on every path. An error here is swallowed so it cannot
                // replace the returned frame.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
