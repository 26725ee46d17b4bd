/*
 * Builds Retrofit instances for the app's back ends and turns failed responses into Error objects.
 * Every builder except createIviServiceWithClient ends in buildRetrofit, which pairs a Gson
 * converter with the RxJava call adapter. They differ in the Gson used and in the OkHttp client:
 * either NetworkUtils2's default client plus InstallIdInterceptor, or a client with fixed settings
 * and no install id. createRetrofits runs the context path once per back-end URL and returns the
 * results keyed by URL.
 */
package com.talnemex.tele2.util.network;

import android.content.Context;
import android.support.annotation.NonNull;

import com.galbero.logger.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.talnemex.tele2.models.app.BaseUrlHolder;
import com.talnemex.tele2.models.app.Error;
import com.talnemex.tele2.models.app.IndentError;
import com.talnemex.tele2.models.bradbury.PageScreen;
import com.talnemex.tele2.network.IviServiceApi;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.NetworkUtils2;
import com.talnemex.tele2.util.json.PageScreenDeserializer;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtils {

    /**
     * Keys are the base URLs themselves, so if two getters return the same URL the later put wins.
     * For example, equal screen and tele2 URLs leave only the plain-Gson tele2 instance, losing
     * the PageScreen deserializer.
     */
    public static Map<String, Retrofit> createRetrofits(Context context, BaseUrlHolder baseUrlHolder, @NonNull Logger logger) {

        Map<String, Retrofit> retrofitMap = new HashMap<>(5);

        // Only the screen service gets the custom PageScreen deserializer; the other four use a
        // default Gson.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(PageScreen.class, new PageScreenDeserializer())
                .create();

        Retrofit screenRetrofit = createRetrofitWithContextGson(context, baseUrlHolder.getScreenUrl(), gson, logger);
        retrofitMap.put(baseUrlHolder.getScreenUrl(), screenRetrofit);

        Retrofit tele2Retrofit = createRetrofitWithContext(context, baseUrlHolder.getTele2Url(), logger);
        retrofitMap.put(baseUrlHolder.getTele2Url(), tele2Retrofit);

        Retrofit epgRetrofit = createRetrofitWithContext(context, baseUrlHolder.getEpgUrl(), logger);
        retrofitMap.put(baseUrlHolder.getEpgUrl(), epgRetrofit);

        Retrofit likeRetrofit = createRetrofitWithContext(context, baseUrlHolder.getLikeUrl(), logger);
        retrofitMap.put(baseUrlHolder.getLikeUrl(), likeRetrofit);

        Retrofit vangaRetrofit = createRetrofitWithContext(context, baseUrlHolder.getVangaUrl(), logger);
        retrofitMap.put(baseUrlHolder.getVangaUrl(), vangaRetrofit);

        return retrofitMap;
    }

    public static Retrofit createRetrofit(String baseUrl, @NonNull Logger logger) {
        Gson gson = new Gson();
        return createRetrofitWithGson(baseUrl, gson, logger);
    }

    public static Retrofit createRetrofitWithGson(String baseUrl, Gson gson, @NonNull Logger logger) {
        // This path adds no InstallIdInterceptor, so its requests carry no iid header. The client
        // gets the fixed numbers shown plus the debug-build flag.
        OkHttpClient client = NetworkUtils2.createHttpClient(10, 10, logger, BradburyLogger.isDebugGradleBuildEnable());
        return buildRetrofit(baseUrl, gson, client);
    }

    public static Retrofit createRetrofitWithContext(Context context, String baseUrl, @NonNull Logger logger) {
        Gson gson = new Gson();
        return createRetrofitWithContextGson(context, baseUrl, gson, logger);
    }

    public static Retrofit createRetrofitWithContextGson(Context context, String baseUrl, Gson gson, @NonNull Logger logger) {
        // A network interceptor runs once per request actually sent, so redirects and retries also
        // get the iid header.
        OkHttpClient client = NetworkUtils2.createHttpClient(logger)
                .newBuilder()
                .addNetworkInterceptor(new InstallIdInterceptor(context))
                .build();

        return buildRetrofit(baseUrl, gson, client);
    }


    /**
     * Retrofit.Builder rejects a base URL whose path does not end in "/", so bad holder values
     * fail here when the instance is built.
     */
    public static Retrofit buildRetrofit(@NonNull String baseUrl, @NonNull Gson gson, @NonNull OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(client)
                .build();
    }

    public static IviServiceApi createIviService(String host, @NonNull Logger logger) {
        return createRetrofit(host, logger).create(IviServiceApi.class);
    }

    /**
     * Uses the caller's client as is and a default Gson converter, so none of the install-id setup
     * above applies unless the client already has it.
     */
    public static IviServiceApi createIviServiceWithClient(String host, OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(host)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(client)
                .build()
                .create(IviServiceApi.class);
    }

    /**
     * An unreadable body (IOException) or a null conversion yields an empty Error. statusCode is
     * set last, so it overrides any value the conversion filled in.
     */
    public static Error parseErrorResponse(Response<?> response, int statusCode, Retrofit retrofit) {
        // Taken from the given Retrofit, so the error body is parsed with that instance's own Gson
        // setup.
        Converter errorConverter = retrofit.responseBodyConverter(Error.class, new Annotation[0]);

        Error error = null;
        try {
            error = (Error) errorConverter.convert(response.errorBody());
        } catch (IOException e) {
            BradburyLogger.logError("RetrofitUtils", "Can't convert response.errorBody() to error");
        }

        if (error == null) {
            error = new Error();
        }

        error.setStatusCode(statusCode);

        return error;
    }

    public static Error parseErrorBody(String responseBody, int httpCode) {
        Error error = new Error();
        // Only these three codes carry an IndentError body; any other code, such as 404, returns
        // an Error holding just the status.
        if (httpCode == 402 ||
                httpCode == 202 ||
                httpCode == 409) {

            IndentError indentError = null;
            try {
                // Gson returns null for an empty body and throws on malformed JSON; both leave the
                // Error without an error value.
                indentError = new Gson().fromJson(responseBody, IndentError.class);
            } catch (JsonParseException e) {
                BradburyLogger.logError("RetrofitUtils", "Can't convert responseBody to IndentError");
            }
            if (indentError != null) {
                error.setError(indentError.getError());
            }
        }

        error.setStatusCode(httpCode);

        return error;
    }
}
