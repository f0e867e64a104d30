/*
 * Builds and holds the networking stack: two OkHttp clients that share a token interceptor,
 * ten-second timeouts, retry on connection failure and HTTP/1.1-only transport, plus a Retrofit
 * with Gson conversion and a coroutine call adapter bound to the second client. onAttach builds
 * everything, and start turns on cookie acceptance in the WebView CookieManager. Callers can swap
 * either client, derive a client with an extra network interceptor, or build a Retrofit for
 * another base URL. The derived objects use whatever apiClient holds at the moment of the call.
 */
package com.peltelor.presentation.components;

import android.content.Context;
import android.webkit.CookieManager;

import com.peltelor.presentation.PresentationApp;
import com.peltelor.presentation.model.apistore.ConfigStore;
import com.peltelor.presentation.utils.Constants;
import com.peltelor.presentation.utils.Json;
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Owns two OkHttp clients and the default Retrofit. All three stay null until onAttach runs setup.
 */
public class RetrofitComponent extends AbsComponent {
    public static final String apiTag = "ApiComponent";
    /**
     * 10 * 1000 = 10,000 ms, that is ten seconds each for connecting and for reading.
     */
    public static final int connectTimeoutMs = 10 * 1000;
    public static final int readTimeoutMs = 10 * 1000;

    private OkHttpClient httpClient;
    private OkHttpClient apiClient;
    private Retrofit retrofit;

    public static RetrofitComponent create() {
        return new RetrofitComponent();
    }

    private RetrofitComponent() {
    }

    @Override
    public void onAttach(Context context) {
        setup();
    }

    @Override
    public void start() {
        enableCookies();
    }

    @Override
    public void release() {
    }

    /**
     * The clients must be built first, because buildRetrofit reads apiClient, which would
     * otherwise still be null.
     */
    void setup() {
        buildHttpClients();
        buildRetrofit();
    }

    private void buildHttpClients() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // add token
        Interceptor tokenInterceptor = new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                String schemeProtocol = request.url().scheme();
                String host = request.url().host();

                HttpUrl.Builder urlBuilder = request.url().newBuilder()
                        .scheme(schemeProtocol)
                        .host(host);

                Request.Builder requestBuilder = request.newBuilder()
                        .method(request.method(), request.body())
                        .url(urlBuilder.build());

                // add token
                if (L.Companion.isLoggedIn()) {
                    String token = ConfigStore.Companion.create().getToken();
                    requestBuilder.header("Authorization", token);
                }

                Request newRequest = requestBuilder.build();
                return chain.proceed(newRequest);
            }
        };
        builder.addInterceptor(tokenInterceptor);

        // timeouts
        builder.connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS);
        builder.readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS);

        // retry on connection failure
        builder.retryOnConnectionFailure(true);

        // protocols
        builder.protocols(Collections.singletonList(Protocol.HTTP_1_1));

        // httpClient is built before the monitor interceptor is added, so it carries only the
        // token interceptor and the settings above. apiClient gets both interceptors, token first,
        // and backs every Retrofit made here.
        httpClient = builder.build();
        apiClient = builder.addInterceptor(new ApiMonitorInterceptor()).build();
    }

    private void buildRetrofit() {
        retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(Json.getGson()))
                .addCallAdapterFactory(CoroutineCallAdapterFactory.create())
                .client(apiClient)
                .build();
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Returns a new client derived from apiClient with one extra network interceptor; apiClient
     * and the default Retrofit are left unchanged.
     */
    public OkHttpClient withNetworkInterceptor(Interceptor interceptor) {
        return apiClient.newBuilder().addNetworkInterceptor(interceptor).build();
    }

    /**
     * Replaces only httpClient; the Retrofit instances keep using apiClient.
     */
    public void setHttpClient(OkHttpClient client) {
        httpClient = client;
    }

    /**
     * Rebuilding at once keeps getRetrofit in step with the new client, while Retrofits handed out
     * earlier keep the old one.
     */
    public void setApiClient(OkHttpClient client) {
        apiClient = client;
        buildRetrofit();
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    /**
     * Uses the same converter and adapter as the default Retrofit, bound to whichever apiClient is
     * current at this call.
     */
    public Retrofit createRetrofit(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(Json.getGson()))
                .addCallAdapterFactory(CoroutineCallAdapterFactory.create())
                .client(apiClient)
                .build();
    }

    /**
     * Any Throwable from CookieManager is swallowed and null is returned; start ignores the result
     * either way.
     */
    private static CookieManager enableCookies() {
        CookieManager cookieManager = null;
        try {
            cookieManager =  CookieManager.getInstance();
            if (!cookieManager.acceptCookie()) {
                cookieManager.setAcceptCookie(true);
            }
        }
        catch (Throwable ignored) {
        }
        return cookieManager;
    }

    /**
     * Sizes the cache at 10 * 1024 * 1024 = 10,485,760 bytes (10 MiB) in cacheDir/responses.
     * Returns null if construction throws, so callers must check the result before giving it to a
     * client builder.
     */
    public Cache createCache() {
        File base = PresentationApp.getInstance().getApplication().getCacheDir();
        File dir = new File(base, "responses");
        Cache cache = null;
        try {
            cache = new Cache(dir, 10 * 1024 * 1024);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return cache;
    }
}
