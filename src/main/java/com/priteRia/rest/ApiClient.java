package com.priteRia.rest;

import android.content.Context;

import com.priteRia.CertificatePins;
import com.priteRia.storage.PreferenceStore;
import com.priteRia.rest.interceptor.HeaderInterceptor;
import com.priteRia.rest.interceptor.LoggingInterceptor;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class ApiClient {

    /**
     * Static and shared by the singleton; the base URL must end with a slash if paths are to
     * append to it. The setting etoken.api.url points the app at another server (the stand-in,
     * see the README).
     */
    private static String baseUrl = System.getProperty("etoken.api.url", "https://api.bank.example");
    private static ApiClient instance;
    private final String appName = "mtoken";
    private final String secretKey = "YOUR_SECRET_KEY";
    private ApiService service;

    public ApiClient(Context context) {

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Level NONE keeps this interceptor in the chain while logging nothing.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);

        // The header interceptor reads the cookies from this store on each request.
        PreferenceStore preferenceStore = new PreferenceStore(context);
        // Build the client and pin the certificate
        OkHttpClient client = new OkHttpClient.Builder()
                .certificatePinner(new CertificatePinner.Builder()
                        .add(CertificatePins.wsApiPin.first, CertificatePins.wsApiPin.second)
                        .add(CertificatePins.apiTestPinB.first, CertificatePins.apiTestPinB.second)
                        .add(CertificatePins.apiTestPinA.first, CertificatePins.apiTestPinA.second)
                        .add(CertificatePins.apiUatPinA.first, CertificatePins.apiUatPinA.second)
                        .add(CertificatePins.apiUatPinB.first, CertificatePins.apiUatPinB.second)
                        .add(CertificatePins.apiUatPinC.first, CertificatePins.apiUatPinC.second)
                        .add(CertificatePins.apiPinA.first, CertificatePins.apiPinA.second)
                        .add(CertificatePins.apiPinB.first, CertificatePins.apiPinB.second)
                        .build())
                .addNetworkInterceptor(logging)
                .addInterceptor(new LoggingInterceptor())
                .addNetworkInterceptor(new HeaderInterceptor(appName, secretKey, preferenceStore))
                .build();


        // Build the retrofit object
        service = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(new RouterConverterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build()
                .create(ApiService.class);
    }

    /**
     * Not synchronized, so concurrent first calls can build two clients; later contexts are
     * ignored once built.
     */
    public static ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }

        return instance;
    }

    public ApiService getService() {
        return service;
    }

}
