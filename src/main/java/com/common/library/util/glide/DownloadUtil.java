/*
 * Streams a response body to a file on OkHttp's worker thread. Failure, progress and success reach
 * the listener by posting to a main-thread Handler. The client and handler are shared by all
 * downloads, while each call makes its own request and file.
 */
package com.common.library.util.glide;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a URL to destDir/fileName with OkHttp; every callback runs on the main thread.
 */
public class DownloadUtil {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        /** progress is a percentage, 0..100. */
        void onDownloading(long progress);

        void onDownloadFailed(Exception e);
    }

    public static void download(String url, String destDir, String fileName, OnDownloadListener listener) {
        Request request;
        try {
            // Request.Builder.url rejects a malformed url with IllegalArgumentException and a null
            // one with NullPointerException.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException | NullPointerException e) {
            // Posted rather than called directly, so even this early failure reaches the listener
            // later, on the main thread.
            MAIN.post(() -> listener.onDownloadFailed(new IOException("bad url: " + url, e)));
            return;
        }
        // enqueue returns at once; the callbacks below run on a background thread.
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MAIN.post(() -> listener.onDownloadFailed(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    // A non-2xx status or a missing body becomes an IOException, handled by the
                    // same catch as read errors.
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    File dir = new File(destDir);
                    dir.mkdirs();
                    File file = new File(dir, fileName);
                    // contentLength is -1 when the size is unknown, and progress then stays at 0.
                    long total = body.contentLength();
                    long done = 0;
                    long shown = -1;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            // Example: with total 50000, after the first 8192 bytes percent is
                            // 8192 * 100 / 50000 = 16.
                            long percent = total > 0 ? done * 100 / total : 0;
                            // Posting only on a change sends at most 101 progress updates, however
                            // many reads there are.
                            if (percent != shown) {
                                shown = percent;
                                MAIN.post(() -> listener.onDownloading(percent));
                            }
                        }
                    }
                    // Posted after the streams close, so the file is complete when the listener
                    // sees it.
                    MAIN.post(() -> listener.onDownloadSuccess(file));
                } catch (IOException e) {
                    MAIN.post(() -> listener.onDownloadFailed(e));
                }
            }
        });
    }
}
