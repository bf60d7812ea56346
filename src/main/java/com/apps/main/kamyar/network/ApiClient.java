package com.apps.main.kamyar.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.apps.main.kamyar.app.AppController;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    // One client for all calls, built on first use: it shares its connections and threads.
    private static Retrofit retrofit;

    /**
     * A service against the server named by the api_base_url setting. Once a token is saved it is
     * sent as a bearer header with every request.
     */
    public static synchronized <S> S createService(Class<S> serviceClass) {
        // synchronized, so parallel first calls build a single client. The base URL is read only
        // here, so a later change of api_base_url has no effect in this process.
        if (retrofit == null) {
            retrofit = build();
        }
        return retrofit.create(serviceClass);
    }

    private static Retrofit build() {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request.Builder request = chain.request().newBuilder();
                // Read on every request, not at build time: a token saved after login applies at
                // once, and an empty one sends no header.
                String token = AppController.getPreference("token");
                if (!TextUtils.isEmpty(token)) {
                    request.header("Authorization", "Bearer " + token);
                }
                return chain.proceed(request.build());
            }
        }).build();

        // Retrofit rejects a base URL that does not end in "/".
        return new Retrofit.Builder()
                .baseUrl(AppController.getString("api_base_url"))
                .client(client)
                // Answers are handled on the main thread, as the screens update their views.
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        new Handler(Looper.getMainLooper()).post(command);
                    }
                })
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
