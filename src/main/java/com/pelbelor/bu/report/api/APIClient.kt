/*
 * Builds one Retrofit ApiService per APIClient on the first call to auth(), using an OkHttp client
 * whose interceptor adds the Authorization header. The token is read from the "bu-report-mobile"
 * preferences on each request, so a token saved after the client was built is still sent; with a
 * null context or no stored token the header is "Bearer no_user". Responses are parsed by Gson
 * into ResultModel wrappers and returned as RxJava2 Observables.
 */
package com.pelbelor.bu.report.api

import android.content.Context

import com.google.gson.JsonObject
import com.pelbelor.bu.report.model.AnswerQuisionerResponse
import com.pelbelor.bu.report.model.QuisionerModelNew
import com.pelbelor.bu.report.model.ResultModel
import com.pelbelor.bu.report.network.ApiEndPoint

import io.reactivex.Observable

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Retrofit client for the questionnaire endpoints. Every request carries the stored bearer token,
 * read when the request is sent.
 */
class APIClient(private val context: Context?) {

    /**
     * Paths are relative and resolve against the base URL; the id is put into the path as given.
     */
    interface ApiService {
        @GET("quisioner")
        fun quisioner(): Observable<ResultModel<List<QuisionerModelNew>>>

        @GET("quisioner/{id}")
        fun quisionerPerQuestion(@Path("id") id: String): Observable<ResultModel<QuisionerModelNew>>

        @POST("quisioner/{id}")
        fun insertQuioner(@Path("id") id: String, @Body body: JsonObject): Observable<ResultModel<List<AnswerQuisionerResponse>>>
    }

    /**
     * Kotlin's lazy builds the client and service once, under a lock, on the first access.
     */
    private val service: ApiService by lazy {
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val token = context?.getSharedPreferences("bu-report-mobile", Context.MODE_PRIVATE)
                    ?.getString("token", "no_user") ?: "no_user"
                // The header goes onto a rebuilt copy of the request; the original request is not
                // changed.
                chain.proceed(chain.request().newBuilder().addHeader("Authorization", "Bearer $token").build())
            }
            .build()
        // Retrofit rejects a base URL that does not end in "/", hence the appended slash.
        Retrofit.Builder()
            .baseUrl(ApiEndPoint.MAIN_URL + "/")
            .client(client)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }

    /**
     * Every call returns the same service; the first one triggers the build above.
     */
    fun auth(): ApiService = service
}
