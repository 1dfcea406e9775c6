/*
 * Builds one OkHttp client and Retrofit instance that share a token interceptor, and hands out
 * Retrofit services from them. getInstance rebuilds both whenever the app.server setting no longer
 * matches the instance's base URL. postFile bypasses Retrofit and sends a multipart upload on the
 * same client, parses the JSON envelope by hand and delivers the outcome on the main thread.
 */
package com.common.library.net;

import android.os.Handler;
import android.os.Looper;

import com.common.library.net.calllback.DefaultHttpSubscriber;
import com.common.library.util.sp.SPHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's Retrofit client. The server's address is the setting {@code app.server} (a system
 * property); every request carries the stored token as {@code Authorization: Bearer <app_token>}.
 */
public class RetrofitManager {
    public static final String SERVER_SETTING = "app.server";
    /**
     * Used when app.server is unset; the .invalid domain never resolves, so requests fail until
     * the setting is provided.
     */
    private static final String DEFAULT_SERVER = "http://server.invalid/";
    private static RetrofitManager instance;
    private final OkHttpClient client;
    private final Retrofit retrofit;

    private RetrofitManager() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request.Builder request = chain.request().newBuilder();
                    // Read on every request, so a token stored or cleared after the client was
                    // built applies at once.
                    String token = SPHelper.getInstance().getString("app_token");
                    // With an empty token, no Authorization header is added.
                    if (!token.isEmpty()) {
                        request.header("Authorization", "Bearer " + token);
                    }
                    return chain.proceed(request.build());
                })
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    public static synchronized RetrofitManager getInstance() {
        if (instance == null || !instance.retrofit.baseUrl().toString().equals(baseUrl())) {
            instance = new RetrofitManager();
        }
        return instance;
    }

    /** The server address from the setting, ending with a slash. */
    public static String baseUrl() {
        String url = System.getProperty(SERVER_SETTING, DEFAULT_SERVER);
        return url.endsWith("/") ? url : url + "/";
    }

    public <T> T getApiService(Class<T> service) {
        return retrofit.create(service);
    }

    /** The outcome of postFile, reported on the main thread. */
    public interface onFileResultListener {
        void onError(int code, String msg);

        void onsuccess(String url);
    }

    /**
     * Uploads the file as the multipart field "file" to yw_api/v1/upload; the envelope's data is
     * the file's URL.
     */
    public void postFile(File file, onFileResultListener listener) {
        // OkHttp calls back on its own threads, so results are posted through this main-thread
        // handler.
        Handler main = new Handler(Looper.getMainLooper());
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        // Uses the current setting directly rather than the Retrofit instance's URL.
        Request request = new Request.Builder().url(baseUrl() + "yw_api/v1/upload").post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure reports code -1 with a fixed message.
                main.post(() -> listener.onError(-1, "上传失败，请检查网络"));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Starts as the HTTP status and is replaced by the envelope's code when the body
                // has one.
                int code = response.code();
                String message = "上传失败";
                String url = null;
                // An unparsable body, JSON that is not an object, or a field of the wrong type
                // lands in the catch and leaves the defaults above.
                try (ResponseBody responseBody = response.body()) {
                    JsonObject json = JsonParser.parseString(responseBody.string()).getAsJsonObject();
                    if (json.has("code") && !json.get("code").isJsonNull()) code = json.get("code").getAsInt();
                    if (json.has("message") && json.get("message").isJsonPrimitive()) message = json.get("message").getAsString();
                    if (json.has("data") && json.get("data").isJsonPrimitive()) url = json.get("data").getAsString();
                } catch (Exception e) {
                    // not an envelope: reported below with the HTTP status
                }
                // Success needs a 2xx status, envelope code 200 and a non-empty data string. HTTP
                // 200 with {"code":401,"message":"expired"} gives onError(401, "expired"); an HTML
                // 502 page gives onError(502, "上传失败").
                boolean ok = response.isSuccessful() && code == DefaultHttpSubscriber.SUCCESS_CODE && url != null && !url.isEmpty();
                // These are effectively final copies, because the lambda cannot capture the
                // reassigned locals.
                int errorCode = code;
                String errorMessage = message;
                String result = url;
                main.post(() -> {
                    if (ok) {
                        listener.onsuccess(result);
                    } else {
                        listener.onError(errorCode, errorMessage);
                    }
                });
            }
        });
    }
}
