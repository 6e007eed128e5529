/*
 * Creates Retrofit service proxies against a base URL built from Constants.HOST, using RxJava call
 * adapters and either a Moshi or a Gson converter. Two shared static builders hold the converter
 * choice. Each createService call attaches a newly built OkHttpClient, carrying the Stetho network
 * interceptor, to the chosen builder before building.
 */
package com.bradavan.mstirling.retrofit;

import com.bradavan.mstirling.common.Constants;
import com.facebook.stetho.okhttp3.StethoInterceptor;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.moshi.MoshiConverterFactory;

public class ServiceGenerator {

    public static final String BASE_URL = "http://" + Constants.HOST + "/";

    private static OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
            .addNetworkInterceptor(new StethoInterceptor());

    private static Retrofit.Builder retrofitBuildergson = new Retrofit.Builder().baseUrl(BASE_URL)
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create());
    private static Retrofit.Builder retrofitBuilder = new Retrofit.Builder().baseUrl(BASE_URL)
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .addConverterFactory(MoshiConverterFactory.create());


    /**
     * Uses the Moshi builder.
     */
    public static <T> T createService(Class<T> serviceClass) {
        return createService(serviceClass, false);
    }

    public static <T> T createService(Class<T> serviceClass, boolean isgson) {
        if (isgson) {
            // Sets a freshly built client on the shared builder right before building, so each
            // Retrofit made here gets its own client from the same interceptor setup.
            retrofitBuildergson.client(okHttpClientBuilder.build());
            Retrofit retrofit = retrofitBuildergson.build();
            return retrofit.create(serviceClass);
        } else {
            retrofitBuilder.client(okHttpClientBuilder.build());
            Retrofit retrofit = retrofitBuilder.build();
            return retrofit.create(serviceClass);
        }
    }

}
