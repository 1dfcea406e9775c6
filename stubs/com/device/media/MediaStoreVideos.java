// Stand-in for the device's media store (MediaStore's "media" provider), which a JVM host lacks:
// it lists the video files put in it. A test or the start command registers it under
// MediaStore.AUTHORITY and adds the files.
package com.device.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Answers queries of MediaStore.Video.Media with the columns asked for, the newest first. */
public class MediaStoreVideos extends ContentProvider {
    private static final List<Object[]> VIDEOS = new ArrayList<>();

    /** Adds a video file of the given length in seconds, as the newest. */
    public static synchronized void addForTest(File file, int seconds) {
        VIDEOS.add(0, new Object[]{VIDEOS.size() + 1L, file.getAbsolutePath(), seconds * 1000L});
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        synchronized (MediaStoreVideos.class) {
            for (Object[] video : VIDEOS) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = projection[i].equals(MediaStore.Video.Media._ID) ? video[0]
                            : projection[i].equals(MediaStore.Video.Media.DATA) ? video[1]
                            : projection[i].equals(MediaStore.Video.Media.DURATION) ? video[2] : null;
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "video/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
