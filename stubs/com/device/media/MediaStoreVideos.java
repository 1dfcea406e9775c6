// Stand-in for the device's media store (MediaStore's "media" provider), which a JVM host lacks:
// it lists the video files put in it, and keeps a picture that the app saves in a file of the folder
// -Ddevice.pictures (target/pictures by default). A test or the start command registers it under
// MediaStore.AUTHORITY; a test adds the files, the start command names them with
// -Ddevice.videos=<file>,<file>.
package com.device.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Answers queries of MediaStore.Video.Media with the columns asked for, the newest first. */
public class MediaStoreVideos extends ContentProvider {
    private static final List<Object[]> VIDEOS = new ArrayList<>();
    private static final List<File> PICTURES = new ArrayList<>();

    static {
        for (String path : System.getProperty("device.videos", "").split(",")) {
            if (!path.isEmpty()) addForTest(new File(path), seconds(new File(path)));
        }
    }

    /** The length that the MP4 file's movie header ("mvhd") gives, in seconds; 0 without one. */
    private static int seconds(File file) {
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            for (int i = 0; i + 40 < bytes.length; i++) {
                if (bytes[i] != 'm' || bytes[i + 1] != 'v' || bytes[i + 2] != 'h' || bytes[i + 3] != 'd') continue;
                ByteBuffer header = ByteBuffer.wrap(bytes, i + 4, bytes.length - i - 4);
                boolean version1 = header.get() == 1; // 64-bit times and length
                header.position(header.position() + 3 + (version1 ? 16 : 8));
                long scale = header.getInt() & 0xFFFFFFFFL;
                long length = version1 ? header.getLong() : header.getInt() & 0xFFFFFFFFL;
                return scale == 0 ? 0 : (int) (length / scale);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return 0;
    }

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
        // selection, selectionArgs and sortOrder are ignored here, so every added video comes
        // back, newest first, with any column other than _ID, DATA and DURATION left null. The
        // device's MediaStore filters and sorts the rows as the query asks.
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
        File folder = new File(System.getProperty("device.pictures", "target/pictures"));
        folder.mkdirs();
        synchronized (MediaStoreVideos.class) {
            PICTURES.add(new File(folder, new File(values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).getName()));
            return Uri.withAppendedPath(uri, String.valueOf(PICTURES.size()));
        }
    }

    /** The saved picture's file, to be written. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file;
        synchronized (MediaStoreVideos.class) {
            file = PICTURES.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
        }
        System.out.println("saved: " + file.getAbsolutePath());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The device's MediaStore deletes and updates matching rows, but this stub supports
        // neither and throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
