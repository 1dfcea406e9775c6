package com.common.library.net;

import com.common.library.util.sp.SPHelper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's Retrofit client. The server's address is the setting {@code app.server} (a system
 * property); every request carries the stored token as {@code Authorization: Bearer <app_token>}.
 */
public class RetrofitManager {
    public static final String SERVER_SETTING = "app.server";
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
                    String token = SPHelper.getInstance().getString("app_token");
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
}
