/*
 * Declares the Retrofit endpoints of the ivi video service: Verimatrix login and registration,
 * categories, catalogue, collections, video and serial info, episodes, search, promos,
 * recommendations and billing. Many calls carry app_version and some carry a session as query
 * values. Paths starting with /mobileapi/ resolve from the host root, while the others resolve
 * against the base URL's path. Methods with no parameters request only their fixed path. The two
 * @Url methods request whatever URL the caller passes.
 */
package com.talnemex.tele2.network;

import com.talnemex.tele2.models.app.ResponseApp;
import com.talnemex.tele2.models.app.ResponseArrayApp;
import com.talnemex.tele2.models.app.SerialEpisode;
import com.talnemex.tele2.models.app.SerialItem;
import com.talnemex.tele2.models.app.VodItem;
import com.talnemex.tele2.models.ivi.AppVersionIvi;
import com.talnemex.tele2.models.ivi.BannerInfoIvi;
import com.talnemex.tele2.models.ivi.BillingInfoIvi;
import com.talnemex.tele2.models.ivi.CatalogueIvi;
import com.talnemex.tele2.models.ivi.CategoryIvi;
import com.talnemex.tele2.models.ivi.CollectionIvi;
import com.talnemex.tele2.models.ivi.DictionaryVerimatrixIvi;
import com.talnemex.tele2.models.ivi.LoginIvi;
import com.talnemex.tele2.models.ivi.SessionKeyIvi;
import com.talnemex.tele2.models.ivi.UserRegisterIvi;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface IviServiceApi {

    /**
     * The app version and Verimatrix id are sent as query values, and the result wraps the login
     * payload.
     */
    @GET("user/login/verimatrix/v5/")
    Call<ResponseApp<LoginIvi>> requestSession(@Query("app_version") int appVersion, @Query("verimatrix") String verimatrixId);

    @GET("categories/v5/")
    Call<ResponseArrayApp<CategoryIvi>> getAllCategories(@Query("session") String session);

    /**
     * A form POST on the same path that getTaskVerimatrix reads with GET. All nine fields are
     * form-encoded, and null string fields are left out.
     */
    @FormUrlEncoded
    @POST("user/register/verimatrix/challenge/v5/")
    Call<ResponseApp<SessionKeyIvi>> getSessionKey(@Field("app_version") int appVersion, @Field("verimatrix_id") String verimatrix_id,
                                                   @Field("seed") String seed, @Field("sign") String sign,
                                                   @Field("size") int size, @Field("count") int count,
                                                   @Field("xored") int xored, @Field("valid_thru") int validThru,
                                                   @Field("collisions") String collisions);

    @GET("user/register/verimatrix/challenge/v5/")
    Call<ResponseApp<DictionaryVerimatrixIvi>> getTaskVerimatrix(@Query("app_version") int appVersion, @Query("verimatrix_id") String verimatrixId);

    /**
     * The AppVersionIvi object is written as the request body, and no session or query values are
     * sent.
     */
    @POST("user/register/devid/v5/")
    Call<ResponseApp<UserRegisterIvi>> registerUser(@Body AppVersionIvi appVersionIvi);

    /**
     * userId is sent as a long under the id key. kind and top are ints passed through unchanged.
     */
    @GET("hydra/get/recommendation/v5/")
    Call<ResponseArrayApp<VodItem>> getRecommended(@Query("app_version") int appVersion,
                                                   @Query("id") long userId,
                                                   @Query("scenario_id") String scenarId,
                                                   @Query("kind") int kind,
                                                   @Query("top") int top);

    @GET("catalogue/v5/")
    Call<ResponseArrayApp<CatalogueIvi>> getCatalogue(@Query("session") String session, @Query("genre") int genre);

    @GET
    Call<ResponseArrayApp<VodItem>> getVodItems(@Url String url);

    @GET
    Call<ResponseArrayApp<CollectionIvi>> getCollections(@Url String url);

    /**
     * Overload of getCollections that targets catalogue/v5/ with session and col_category instead
     * of a caller-built URL.
     */
    @GET("catalogue/v5/")
    Call<ResponseArrayApp<CollectionIvi>> getCollections(@Query("session") String session, @Query("col_category") String type);

    @GET("countries/v5/")
    Call<ResponseApp<Map<String, String>>> getCountryDictionary(@Query("session") String session);

    /**
     * Same categories/v5/ path as getAllCategories, with app_version and a fields selector added.
     */
    @GET("categories/v5/")
    Call<ResponseArrayApp<CategoryIvi>> getGenresDictionary(@Query("session") String session,
                                                            @Query("app_version") int appVersion, @Query("fields") String fields);

    @GET("videoinfo/v5/")
    Call<ResponseApp<VodItem>> getVideoById(@Query("app_version") int appVersion,
                                            @Query("id") long videoId, @Query("fields") String fields);

    /**
     * Takes no parameters, so the request carries only the bare path.
     */
    @GET("videoinfo/v5/")
    Call<ResponseApp<VodItem>> getVideoWithParams();

    @GET("compilationinfo/v5/")
    Call<ResponseApp<SerialItem>> getSerialById(@Query("app_version") int appVersion,
                                                @Query("id") long videoId, @Query("fields") String fields);

    /**
     * Same path and parameters as getSerialById; only the method name differs.
     */
    @GET("compilationinfo/v5/")
    Call<ResponseApp<SerialItem>> getSeasonsBySerialId(@Query("app_version") int appVersion,
                                                       @Query("id") long videoId, @Query("fields") String fields);

    /**
     * compId is sent as a long and the season number as an int, along with the fields selector.
     */
    @GET("videofromcompilation/v5/")
    Call<ResponseArrayApp<SerialEpisode>> requestEpisodes(@Query("app_version") int appVersion,
                                                          @Query("id") long compId, @Query("season") int seasonN,
                                                          @Query("fields") String fields);


    /**
     * Takes no parameters, so only the fixed path is requested; the leading slash resolves it from
     * the host root.
     */
    @GET("/mobileapi/catalogue/v5/")
    Call<ResponseArrayApp<VodItem>> requestVodBlockWithParams();

    /**
     * category selects the catalogue, and from and to are int query values passed as given.
     */
    @GET("/mobileapi/catalogue/v5/")
    Call<ResponseArrayApp<VodItem>> requestCollection(@Query("app_version") int appVersion,
                                                      @Query("category") int category,
                                                      @Query("from") int from,
                                                      @Query("to") int to,
                                                      @Query("fields") String fields);

    @GET("/mobileapi/collections/v5/")
    Call<ResponseArrayApp<CollectionIvi>> requestCollectionsBlockWithParams();

    @GET("/mobileapi/collection/catalog/v5/")
    Call<ResponseArrayApp<VodItem>> requestCollectionBlockWithParams();

    /**
     * app_version is typed as a String in this method, while the neighbouring endpoints take an
     * int.
     */
    @GET("/mobileapi/collection/catalog/v5/")
    Call<ResponseArrayApp<VodItem>> requestCollectionById(
            @Query("app_version") String appVersion,
            @Query("id") int collectionId,
            @Query("from") int from,
            @Query("to") int to,
            @Query("fields") String fields);

    @GET("/mobileapi/collection/catalog/v5/")
    Call<ResponseArrayApp<VodItem>> requestCollectionParams();

    @GET("promo/v5/?")
    Call<ResponseArrayApp<BannerInfoIvi>> getPromoBanners();

    /**
     * Retrofit URL-encodes the query text before sending it.
     */
    @GET("/mobileapi/search/v5/")
    Call<ResponseArrayApp<VodItem>> queryVodItems(@Query("query") String query,
                                                  @Query("app_version") int appVersion,
                                                  @Query("catalogue_type") String catalogue_type);

    /**
     * contentId is an int here, like the contentid field built by RequestContentGetIvi.
     */
    @GET("/mobileapi/billing/v1/purchase/content/options/")
    Call<ResponseApp<BillingInfoIvi>> requestBilling(@Query("id") int contentId,
                                                     @Query("session") String session,
                                                     @Query("app_version") int appVersion);
}
