/*
 * Retrofit interface that POSTs a request body to a full URL supplied on each call.
 */
package com.galbero.logger;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

interface StatsApi
{
    @POST
    Call<Void> sendLogs(
            @Url String url,
            @Body RequestBody body);
}
