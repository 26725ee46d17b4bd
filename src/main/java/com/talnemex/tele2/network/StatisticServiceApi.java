/*
 * Posts one statistics log entry. App version, install id and app key travel as headers, the event
 * fields go as query parameters, and the response body is discarded.
 */
package com.talnemex.tele2.network;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface StatisticServiceApi {
    /**
     * The boolean T is sent as the text "true" or "false", and null String values are omitted from
     * the query.
     */
    @POST("log")
    Call<Void> sendStatistics(@Header("bbl_app_version") String app_version,
                             @Header("IID") String iid,
                             @Header("AppKey") String appKey,
                             @Query("UID") String uid,
                             @Query("SID") int sid,
                             @Query("INDID") int indid,
                             @Query("T") boolean type,
                             @Query("CID") int cid,
                             @Query("PID") int pid,
                             @Query("LIV") String live,
                             @Query("P") String pos,
                             @Query("TZ") String tz);
}
