/*
 * Sends one statistics event synchronously through a Retrofit service built from the given base
 * URL and reports the outcome as an HTTP status code.
 */
package com.talnemex.tele2.network;

import android.support.annotation.NonNull;

import com.galbero.logger.Logger;
import com.talnemex.tele2.util.network.RetrofitUtils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class StatisticsSender {

    private StatisticServiceApi statisticsApi;

    /**
     * The service is created once here and reused by every sendStatistics call.
     */
    public StatisticsSender(String baseUrl, @NonNull Logger logger) {
        statisticsApi = RetrofitUtils.createRetrofit(baseUrl, logger)
                .create(StatisticServiceApi.class);
    }

    public int sendStatistics(String eventName, String eventType,
                              String eventCategory, String eventAction,
                              int eventValue, int profileId, boolean adult,
                              int channelId, int timeshift, String contentType,
                              String segment, String country) {
        // Stays -1 when execute throws IOException, which lets callers tell a transport failure
        // apart from any HTTP status. Error statuses are returned as they are, and the Void body
        // is ignored.
        int statusCode = -1;
        Response<Void> response;
        Call<Void> call = statisticsApi.sendStatistics(
                eventName, eventType, eventCategory, eventAction,
                eventValue, profileId, adult, channelId,
                timeshift, contentType, segment, country);

        try {
            // Blocks the calling thread until the server answers.
            response = call.execute();
            if (response != null) {
                statusCode = response.code();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return statusCode;
    }

}
