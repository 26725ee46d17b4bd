/*
 * Declares the Retrofit endpoints of the Bradbury backend. Each method returns an unexecuted Call
 * that the caller runs synchronously or enqueues. Paths with a leading slash resolve from the host
 * root, while paths without one resolve relative to the base URL's path, so the two styles only
 * match when the base URL has no path. Some calls pass appKey or iid as per-call headers.
 * Responses are wrapped in ResponseApp for one payload or ResponseArrayApp for a list, except
 * requestMenu, which returns the raw body.
 */
package com.talnemex.tele2.network;

import com.talnemex.tele2.models.app.BannerInfoBradbury;
import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.models.app.DeviceRegistrationModel;
import com.talnemex.tele2.models.app.EpgItem;
import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.models.app.LikeInfo;
import com.talnemex.tele2.models.app.ResponseApp;
import com.talnemex.tele2.models.app.ResponseArrayApp;
import com.talnemex.tele2.models.app.ServiceContent;
import com.talnemex.tele2.models.app.ServiceItem;
import com.talnemex.tele2.models.app.WelcomeScreen;
import com.talnemex.tele2.models.bradbury.ConfigParam;
import com.talnemex.tele2.models.bradbury.DeviceConfig;
import com.talnemex.tele2.models.bradbury.Message;
import com.talnemex.tele2.models.bradbury.Msisdn;
import com.talnemex.tele2.models.bradbury.PageScreen;
import com.talnemex.tele2.models.bradbury.RequiredAppVersion;
import com.talnemex.tele2.models.bradbury.UserInfo;
import com.talnemex.tele2.models.ivi.AppVersionIvi;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface BradburyServiceApi {
    /**
     * appKey travels as a header, and the registration model is written as the request body by the
     * configured converter.
     */
    @POST("api/v1/user/register-device.json")
    Call<ResponseApp<UserInfo>> requestUserInfo(@Header("appKey") String appKey, @Body DeviceRegistrationModel deviceModel);

    /**
     * Same body and header as requestUserInfo, but posted to the msisdn-specific path with an
     * explicit JSON Content-Type.
     */
    @Headers({"Content-Type: application/json"})
    @POST("api/v1/user/register-device/msisdn.json")
    Call<ResponseApp<UserInfo>> requestUserInfoByMsisdn(@Header("appKey") String appKey, @Body DeviceRegistrationModel deviceModel);


    @FormUrlEncoded
    @PUT("/api/v1/user/info.json")
    Call<ResponseApp<UserInfo>> updateUserInfo(@Field("email") String email, @Field("push") Boolean enablePush, @Field("push_token") String token);


    /**
     * The rating is sent as an int form value and the player type as text.
     */
    @FormUrlEncoded
    @PUT("/api/v1/user/app/rate.json")
    Call<ResponseApp<Boolean>> sentUserRating(@Field("rate") int rating, @Field("player") String playerType);

    /**
     * Same path as requestIndents below, which adds a subscribe query; this variant sends no
     * filter.
     */
    @GET("/api/v1/indents.json")
    Call<ResponseArrayApp<Indent>> requestAllIndents();

    @GET("api/v1/services.json")
    Call<ResponseArrayApp<ServiceItem>> requestServices();

    @GET("/api/v1/service/contents.json")
    Call<ResponseArrayApp<ServiceContent>> requestServiceContents();

    @Headers({"Content-Type: application/json"})
    @GET("api/v1/user/msisdn.json")
    Call<ResponseApp<Msisdn>> requestMsisdn();

    /**
     * from and to are sent as raw long values exactly as given, with no unit conversion here. tz
     * carries the caller's time zone string.
     */
    @Headers({"Content-Type: application/json"})
    @GET("api/v2/epg.json?")
    Call<ResponseApp<List<EpgItem>>> requestEpgByChannel(@Query("live") String liveId, @Query("from") long from, @Query("to") long to, @Query("tz") String timeZone);


    /**
     * Shares the screen.json path with requestEpg. This variant adds from, past and future and
     * expects a map of string keys to EPG lists rather than a flat array.
     */
    @Headers({"Content-Type: application/json"})
    @GET("api/v2/epg/screen.json?")
    Call<ResponseApp<Map<String, List<EpgItem>>> > requestCurrentEpg(@Query("liveId") String liveId, @Query("from") long from, @Query("past") int past, @Query("future") int future, @Query("tz") String timeZone);

    @Headers({"Content-Type: application/json"})
    @GET("api/v2/epg/screen.json?")
    Call<ResponseArrayApp<EpgItem>> requestEpg(@Query("liveId") String liveId, @Query("tz") String timeZone);

    /**
     * appKey fills a path segment here instead of a header. For example, appKey "abc" requests
     * /api/v2/app/version/abc.json.
     */
    @Headers({"Content-Type: application/json"})
    @GET("/api/v2/app/version/{appKey}.json")
    Call<ResponseApp<RequiredAppVersion>> requestRequiredAppVersion(@Path("appKey") String appKey);

    /**
     * iid goes in a header, and model, OS version and gpu_render go as query parameters. Retrofit
     * drops a query parameter whose value is null.
     */
    @Headers({"Content-Type: application/json"})
    @GET("/api/v1/app/device-info.json")
    Call<ResponseArrayApp<DeviceConfig>> requestDeviceConfig(@Header("iid") String iid, @Query("device_model") String deviceModel, @Query("os_version") String osVersion, @Query("gpu_render") String gpuRender);

    @Headers({"Content-Type: application/json"})
    @GET("api/v1/banners/{deviceId}.json")
    Call<ResponseArrayApp<BannerInfoBradbury>> requestBanners(@Path("deviceId") String deviceId);

    /**
     * A PUT with no body; a GET on the same path is requestMessage below.
     */
    @Headers({"Content-Type: application/json"})
    @PUT("/api/v2/message/{uid}.json")
    Call<ResponseApp<Boolean>> makeReadMessage(@Header("appKey") String appKey, @Path("uid") String uid);

    /**
     * cohort is an int path segment. For example, 5 gives api/v2/recommend/epg/5.json.
     */
    @Headers({"Content-Type: application/json"})
    @GET("api/v2/recommend/epg/{cohort}.json")
    Call<ResponseArrayApp<EpgItem>> requestRecommendedLive(@Path("cohort") int cohort, @Query("tz") String timeZone);

    @Headers({"Content-Type: application/json"})
    @GET("/api/v2/messages.json")
    Call<ResponseApp<Message>> requestMessages(@Header("appKey") String appKey);

    @Headers({"Content-Type: application/json"})
    @GET("/api/v2/message/{uid}.json")
    Call<ResponseApp<Message>> requestMessage(@Header("appKey") String appKey, @Path("uid") String uid);

    /**
     * guid and type are substituted into the path and URL-encoded by Retrofit.
     */
    @Headers({"Content-Type: application/json"})
    @GET("/api/v1/favorite/{guid}/{type}.json")
    Call<ResponseArrayApp<LikeInfo>> requestLikedItems(@Path("guid") String guid, @Path("type") String type);

    /**
     * guid, type and id build the favorite's URL. POST sends an AppVersionIvi body, and DELETE on
     * the same URL is removeLike.
     */
    @Headers({"Content-Type: application/json"})
    @POST("/api/v1/favorite/{guid}/{type}/{id}.json")
    Call<ResponseApp<LikeInfo>> addLike(@Path("guid") String guid, @Path("type") String type, @Path("id") String id, @Body AppVersionIvi appVersionIvi);

    @Headers({"Content-Type: application/json"})
    @DELETE("/api/v1/favorite/{guid}/{type}/{id}.json")
    Call<ResponseApp<Boolean>> removeLike(@Path("guid") String guid, @Path("type") String type, @Path("id") String id);

    /**
     * Returns the raw ResponseBody, so parsing is left to the caller. The body must be closed
     * after reading to release the connection.
     */
    @Headers({"Content-Type: application/json"})
    @GET("api/v1/menu/{deviceId}.json")
    Call<ResponseBody> requestMenu(@Path("deviceId") String deviceId);

    /**
     * The Msisdn object is sent as the JSON body, with appKey as a header.
     */
    @POST("api/v1/user/request-password.json")
    Call<ResponseApp<Boolean>> requestPassword(@Header("appKey") String appKey, @Body Msisdn msisdn);

    @FormUrlEncoded
    @POST("/api/v1/feedback.json")
    Call<ResponseApp<Boolean>> sendFeedback(@Field("email") String email, @Field("message") String message);

    /**
     * The int id is substituted into the path, e.g. 42 gives /api/v1/indent/42.json.
     */
    @GET("/api/v1/indent/{id}.json")
    Call<ResponseApp<Indent>> requestIndentById(@Path("id") int id);

    @GET("api/v1/start/{deviceId}.json?")
    @Headers({"Content-Type: application/json"})
    Call<ResponseArrayApp<WelcomeScreen>> requestWelcomeBanners(@Path("deviceId") String deviceId);

    /**
     * refresh, activate and deactivate each send the same single serviceId form field, and each
     * expects an Indent back.
     */
    @FormUrlEncoded
    @POST("/api/v1/purchase/refresh.json")
    Call<ResponseApp<Indent>> requestRefreshPurchase(@Field("serviceId") int serviceId);

    @FormUrlEncoded
    @POST("/api/v1/purchase/service.json")
    Call<ResponseApp<Indent>> requestActivateService(@Field("serviceId") int serviceId);

    @FormUrlEncoded
    @HTTP(method = "DELETE", path = "/api/v1/purchase/service.json", hasBody = true)
    Call<ResponseApp<Indent>> requestDeactivateService(@Field("serviceId") int serviceId);

    /**
     * subscribe is sent as an int query value, e.g. 1 gives indents.json?subscribe=1.
     */
    @GET("/api/v1/indents.json")
    Call<ResponseArrayApp<Indent>> requestIndents(@Query("subscribe") int subscribe);

    /**
     * The iid header identifies the device, and the payload is a plain string.
     */
    @Headers({"Content-Type: application/json"})
    @GET("/api/v1/cas/token.json")
    Call<ResponseApp<String>> requestCasToken(@Header("iid") String iid);


    /**
     * Both deviceId and screenId are substituted as path segments.
     */
    @GET("api/v1/screens/{deviceId}/{screenId}.json")
    @Headers({"Content-Type: application/json"})
    Call<ResponseApp<PageScreen>> requestPageScreen(@Path("deviceId") String deviceId, @Path("screenId") String screenId);

    /**
     * Only the time zone is sent, and the list of channels comes back wrapped in ResponseArrayApp.
     */
    @Headers({"Content-Type: application/json"})
    @GET("api/v2/live.json")
    Call<ResponseArrayApp<ChannelItem>> requestLive(@Query("tz") String timeZone);


    @GET("api/v1/user/info.json")
    @Headers({"Content-Type: application/json"})
    Call<ResponseApp<UserInfo>> getUserInfo(@Header("appKey") String appKey);

    @POST("/api/v1/purchase/ivi.json")
    @FormUrlEncoded
    Call<ResponseApp<Indent>> requestBuyIviContent(@Field("appVersion") int appVersion,
                                                   @Field("price") int price, @Field("quality") String quality,
                                                   @Field("iviContentId") int iviContentid, @Field("paidType") String paidType);

    /**
     * This is the only path here without a .json suffix. The UID segment is URL-encoded by
     * Retrofit before substitution.
     */
    @Headers({"Content-Type: application/json"})
    @GET("api/v1/ratings/{UID}")
    Call<ResponseApp<Map<Integer,Double>>> requestLiveRating(@Path("UID") String id);

    /**
     * A POST to the device-info path that requestDeviceConfig reads with GET. The iid header and
     * ConfigParam body carry the request.
     */
    @Headers({"Content-Type: application/json"})
    @POST("/api/v1/app/device-info.json")
    Call<ResponseApp<Boolean>> enableLogging(@Header("iid") String iid, @Body ConfigParam configParam);

}
