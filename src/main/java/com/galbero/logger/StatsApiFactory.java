/*
 * Builds a Retrofit implementation of StatsApi that parses bodies with Gson. It runs on an OkHttp
 * client with 20-second connect and read timeouts and the caller's interceptors.
 */
package com.galbero.logger;

import android.support.annotation.NonNull;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

class StatsApiFactory {

    @NonNull static StatsApi createStatsApi(@NonNull List<Interceptor> interceptors,
                                            @NonNull List<Interceptor> networkInterceptors) {

        final Retrofit api = new Retrofit.Builder()
                .baseUrl("http://metrics.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(createHttpClient(interceptors, networkInterceptors))
                .build();

        // Retrofit generates the implementation from the interface's annotations and resolves its
        // relative paths against the base URL.
        return api.create(StatsApi.class);
    }
                                        
    @NonNull private static OkHttpClient createHttpClient(@NonNull List<Interceptor> interceptors,
                                                          @NonNull List<Interceptor> networkInterceptors) {

        final OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS);

        // Network interceptors wrap each actual network exchange. Application interceptors run
        // once per call, even when OkHttp follows redirects or answers from cache.
        for (Interceptor interceptor : networkInterceptors) {
            builder.addNetworkInterceptor(interceptor);
        }

        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }

        return builder.build();
    }
}
