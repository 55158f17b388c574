// Stand-in for the Fast Android Networking library (not served here): only the members this app calls.
package com.androidnetworking;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/** Holds the OkHttp client used by requests that set none (60 s timeouts). */
public class AndroidNetworking {

    private static OkHttpClient sClient;

    private AndroidNetworking() {
    }

    public static synchronized OkHttpClient getDefaultClient() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return sClient;
    }
}
