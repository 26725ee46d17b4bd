/*
 * Fetches ivi catalogue data (video and collection blocks, genres, countries, search results,
 * serial seasons and episodes, recommendations, promo banners and billing info) through Retrofit
 * calls executed synchronously, so every network method blocks its thread. Two request styles
 * coexist: methods taking a List<HttpParam> build a fresh OkHttpClient and service around those
 * params and the stored token on each call, while the rest reuse the iviApi built in the
 * constructor. Genre, country and billing requests, and getSessionToken, first go through
 * obtainSession, which reads and writes the session, Verimatrix token and user id in
 * AppPreferences. IO and JSON parse failures are printed and reported to CrashReporter, after
 * which the method returns its fallback value.
 */
package com.talnemex.tele2.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.galbero.logger.Logger;
import com.google.common.base.Preconditions;
import com.google.gson.JsonSyntaxException;
import com.talnemex.tele2.R;
import com.talnemex.tele2.models.app.HttpParam;
import com.talnemex.tele2.models.app.ResponseApp;
import com.talnemex.tele2.models.app.ResponseArrayApp;
import com.talnemex.tele2.models.app.SerialEpisode;
import com.talnemex.tele2.models.app.SerialItem;
import com.talnemex.tele2.models.app.VodItem;
import com.talnemex.tele2.models.ivi.BannerInfoIvi;
import com.talnemex.tele2.models.ivi.BillingInfoIvi;
import com.talnemex.tele2.models.ivi.CategoryIvi;
import com.talnemex.tele2.models.ivi.CollectionIvi;
import com.talnemex.tele2.models.ivi.CountryIvi;
import com.talnemex.tele2.models.ivi.GenreIvi;
import com.talnemex.tele2.models.ivi.LoginIvi;
import com.talnemex.tele2.util.AppPreferences;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.CollectionUtils;
import com.talnemex.tele2.util.NetworkUtils2;
import com.talnemex.tele2.util.VerimatrixController;
import com.talnemex.tele2.util.crashlytics.CrashReporter;
import com.talnemex.tele2.util.network.RetrofitUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;

/**
 * {@link IviDataSourceBase} implementation of {@link IviServiceApi} data source.
 */
public class IviDataSource extends IviDataSourceBase {
    /**
     * Log tag for the debug and error messages written by obtainSession.
     */
    private static final String TAG = BradburyLogger.makeLogTag(IviDataSource.class);
    private final Context appContext;
    /**
     * Built once in the constructor from the token and shared by the dictionary, search, serial,
     * recommendation, billing and session requests; the HttpParam-based methods build their own
     * service instead.
     */
    private IviServiceApi iviApi;

    /**
     * Supplies a Verimatrix id and session token when none is stored in preferences; obtained with
     * the shared iviApi and the constructor's site id.
     */
    private final VerimatrixController sessionManager;

    @NonNull
    private final Logger logger;
    /**
     * Token passed to each per-call service built by the HttpParam-based methods; it is the same
     * value iviApi was created with.
     */
    private String serviceToken;

    /**
     * Context and logger are checked first, so a null for either throws NullPointerException
     * before any service is built. iviApi must exist before the session manager is obtained,
     * because it is passed into VerimatrixController.getInstance.
     */
    public IviDataSource(@NonNull Context context, int siteId, String token, @NonNull Logger logger) {
        // Keeping the application context rather than the caller's avoids tying this object to an
        // activity's lifetime.
        this.appContext = Preconditions.checkNotNull(context, "context must be not null").getApplicationContext();

        this.logger = Preconditions.checkNotNull(logger, "logger must be not null");

        iviApi = RetrofitUtils.createIviService(token, logger);

        sessionManager = VerimatrixController.getInstance(iviApi, siteId);

        setSiteId(siteId);

        serviceToken = token;
    }

    /**
     * Obtain the stored ivi session
     *
     * @return stored session or null if it has not been obtained
     */
    @Nullable
    public String getStoredVerimatrixId() {
        return AppPreferences.getIviSession(appContext);
    }

    /**
     * The params go to the client factory, not to the service method, which takes no arguments.
     * The result stays null unless the response is successful.
     */
    @Override
    public List<VodItem> getVodBlock(List<HttpParam> params) {
        List<VodItem> result = null;
        Call<ResponseArrayApp<VodItem>> call;
        OkHttpClient client = NetworkUtils2.createHttpClient(10, 10, logger,
                BradburyLogger.isDebugGradleBuildEnable(), params);
        IviServiceApi service = RetrofitUtils.createIviServiceWithClient(serviceToken, client);
        call = service.requestVodBlockWithParams();

        try {
            // execute() blocks until the response arrives or an IOException is thrown.
            Response<ResponseArrayApp<VodItem>> response = call.execute();
            if (response != null) {
                if (response.isSuccessful()) {
                    result = response.body().getResult();
                }
            }
        } catch (IOException | JsonSyntaxException e) {
            e.printStackTrace();
            CrashReporter.logException(e);
        }
        return result;
    }

    /**
     * Same per-call client pattern as getVodBlock, against the collections-block request. A
     * successful response returns its result directly; any other outcome returns null.
     */
    @Override
    public List<CollectionIvi> getCollections(List<HttpParam> params) {
        List<CollectionIvi> result = null;
        Call<ResponseArrayApp<CollectionIvi>> call;
        try {
            OkHttpClient client = NetworkUtils2.createHttpClient(10, 10, logger,
                    BradburyLogger.isDebugGradleBuildEnable(), params);
            IviServiceApi service = RetrofitUtils.createIviServiceWithClient(serviceToken, client);
            call = service.requestCollectionsBlockWithParams();

            Response<ResponseArrayApp<CollectionIvi>> response = call.execute();
            if (response != null) {
                if (response.isSuccessful()) {
                    return response.body().getResult();
                }
            }
        } catch (IOException | JsonSyntaxException e) {
            e.printStackTrace();
            CrashReporter.logException(e);
        }
        return result;
    }

    /**
     * Same per-call client pattern as getVodBlock, returning the items of the collection described
     * by the params, or null on failure.
     */
    @Override
    public List<VodItem> getCollectionItems(List<HttpParam> params) {
        List<VodItem> result = null;
        Call<ResponseArrayApp<VodItem>> call;
        try {

            OkHttpClient client = NetworkUtils2.createHttpClient(10, 10, logger,
                    BradburyLogger.isDebugGradleBuildEnable(), params);
            IviServiceApi service = RetrofitUtils.createIviServiceWithClient(serviceToken, client);
            call = service.requestCollectionParams();

            Response<ResponseArrayApp<VodItem>> response = call.execute();
            if (response != null) {
                if (response.isSuccessful()) {
                    return response.body().getResult();
                }
            }
        } catch (IOException | JsonSyntaxException e) {
            e.printStackTrace();
            CrashReporter.logException(e);
        }
        return result;
    }

    /**
     * Needs a session, and obtainSession may itself make up to two blocking requests before the
     * genres dictionary is fetched with the session, site id and the "genres" value.
     */
    @WorkerThread
    @Override
    public List<GenreIvi> getGenres() {
        List<GenreIvi> result = null;
        Call<ResponseArrayApp<CategoryIvi>> call;
        String session;
        try {
            session = obtainSession();
            call = iviApi.getGenresDictionary(session, getSiteId(), "genres");
            Response<ResponseArrayApp<CategoryIvi>> response = call.execute();
            if (response.isSuccessful()) {
                // A body error is handled before the result is read. Code 118 clears the stored
                // session so that the next obtainSession requests a new one, but this call still
                // returns any result present.
                if (response.body().getError() != null) {
                    handleErrorCode(response.body().getError().getCode());
                }
                if (response.body().getResult() != null) {
                    // The dictionary arrives as categories that each hold genres; extractGenres
                    // flattens them into one list.
                    return extractGenres(response.body().getResult());
                }
            }
        } catch (JsonSyntaxException | IOException e) {
            e.printStackTrace();
            CrashReporter.logException(e);
        }
        return result;
    }

    /**
     * The country dictionary arrives as a map keyed by id strings and is converted into CountryIvi
     * objects.
     */
    @WorkerThread
    @Override
    public List<CountryIvi> getCountries() {
        List<CountryIvi> result = null;
        Call<ResponseApp<Map<String, String>>> call;
        String session;
        try {
            session = obtainSession();
            call = iviApi.getCountryDictionary(session);
            Response<ResponseApp<Map<String, String>>> response = call.execute();
            if (response != null) {
                if (response.isSuccessful()) {
                    if (response.body().getError() != null) {
                        handleErrorCode(response.body().getError().getCode());
                    }

                    Map<String, String> map = response.body().getResult();
                    // A successful response without a map returns null, not an empty list.
                    if (map == null) {
                        return result;
                    }
                    // Sized to the map as an upper bound, since entries with non-numeric keys are
                    // dropped below.
                    result = new ArrayList<>(map.size());
                    for (Map.Entry<String, String> item : map.entrySet()) {
                        // Example: {"12": "A", "x7": "B"} yields one CountryIvi with id 12 and
                        // title "A", because "x7" fails isDigitsOnly. The output order follows the
                        // map's iteration order.
                        if (TextUtils.isDigitsOnly(item.getKey())) {
                            int id = Integer.parseInt(item.getKey());
                            String title = item.getValue();
                            CountryIvi country = new CountryIvi();
                            country.setId(id);
                            country.setTitle(title);
                            result.add(country);
                        }
                    }
                }
            }
        } catch (JsonSyntaxException | IOException e) {
            e.printStackTrace();
            CrashReporter.logException(e);
        }
        return result;
    }

    /**
     * Concatenates each category's genre list in category order and skips categories whose list is
     * null; duplicates across categories are kept. Example: categories holding [g1, g2], null and
     * [g3] give [g1, g2, g3].
     */
    private List<GenreIvi> extractGenres(List<CategoryIvi> categoryIviList) {
        List<GenreIvi> genreList = new ArrayList<>();
        for (CategoryIvi category : categoryIviList) {
            List<GenreIvi> genreIviListCurrent = category.getGenreList();
            if (genreIviListCurrent != null) {
                genreList.addAll(genreIviListCurrent);
            }
        }
        return genreList;
    }

    /**
     * Same per-call client pattern as getVodBlock, against the collection-block request; returns
     * null on failure.
     */
    @Override
    public List<VodItem> getCollectionBlock(List<HttpParam> params) {
        List<VodItem> result = null;
        Call<ResponseArrayApp<VodItem>> call;
        try {
            OkHttpClient client = NetworkUtils2.createHttpClient(10, 10, logger,
                    BradburyLogger.isDebugGradleBuildEnable(), params);
            IviServiceApi service = RetrofitUtils.createIviServiceWithClient(serviceToken, client);
            call = service.requestCollectionBlockWithParams();

            Response<ResponseArrayApp<VodItem>> response = call.execute();
            if (response != null) {
                if (response.isSuccessful()) {
                    return response.body().getResult();
                }
            }
        } catch (IOException | JsonSyntaxException e) {
            e.printStackTrace();
            CrashReporter.logException(e);
        }
        return result;
    }

    /**
     * Uses the shared iviApi with the "videos" type value and no session. Only the failure path
     * goes through CollectionUtils.emptyIfNull; a successful response returns its result as it is.
     */
    @Override
    public List<VodItem> searchVideos(String query, int maxCount) {
        List<VodItem> result = null;
        Call<ResponseArrayApp<VodItem>> call;
        try {
            call = iviApi.queryVodItems(query, maxCount, "videos");
            Response<ResponseArrayApp<VodItem>> response = call.execute();
            if (response != null) {
                if (response.isSuccessful()) {
                    return response.body().getResult();
                }
            }
        } catch (JsonSyntaxException | IOException e) {
            e.printStackTrace();
            CrashReporter.logException(e);
        }
        return CollectionUtils.emptyIfNull(result);
    }

    /**
     * Matches searchVideos except for the "compilations" type value passed to the same query.
     */
    @Override
    public List<VodItem> searchCompilations(String query, int maxCount) {
        List<VodItem> result = null;
        Call<ResponseArrayApp<VodItem>> call;
        try {
            call = iviApi.queryVodItems(query, maxCount, "compilations");
            Response<ResponseArrayApp<VodItem>> response = call.execute();
            if (response != null) {
                if (response.isSuccessful()) {
                    return response.body().getResult();
                }
            }
        } catch (JsonSyntaxException | IOException e) {
            e.printStackTrace();
            CrashReporter.logException(e);
        }
        return CollectionUtils.emptyIfNull(result);
    }

    /**
     * Same per-call client pattern as getVodBlock, returning promo banners or null.
     */
    @Override
    public List<BannerInfoIvi> getPromoBanners2(List<HttpParam> params) {
        List<BannerInfoIvi> result = null;
        Call<ResponseArrayApp<BannerInfoIvi>> call;

        try {
            final OkHttpClient client = NetworkUtils2.createHttpClient(10, 10, logger,
                    BradburyLogger.isDebugGradleBuildEnable(), params);

            IviServiceApi iviServiceApi = RetrofitUtils.createIviServiceWithClient(serviceToken, client);
            call = iviServiceApi.getPromoBanners();
            Response<ResponseArrayApp<BannerInfoIvi>> response = call.execute();

            if (response.isSuccessful()) {
                result = response.body().getResult();
            }
        } catch (JsonSyntaxException | IOException e) {
            e.printStackTrace();
            CrashReporter.logException(e);
        }
        return result;
    }

    /**
     * Returns the stored session; if none is stored, a new one is requested from the server.
     */
    private String obtainSession() throws JsonSyntaxException, IOException {
        // Fast path: a non-empty stored ivi session is returned without any request.
        String id = getStoredVerimatrixId();
        String sessionToken;
        if (TextUtils.isEmpty(id)) {
            // Without a session, a Verimatrix token is needed. It is read from preferences first
            // and is requested from the session manager only when absent.
            String verimatrixId = AppPreferences.getVerimatrixToken(appContext);
            if (TextUtils.isEmpty(verimatrixId)) {
                // When the manager returns a session, both its Verimatrix id and its session token
                // are persisted, so that token is what gets returned if the request below does not
                // save a new one.
                VerimatrixController.VerimatrixSession session = sessionManager.getVerimatrixId2();
                if (session != null) {
                    verimatrixId = session.verimatrixId;
                    AppPreferences.setVerimatrixToken(verimatrixId, appContext);
                    sessionToken = session.sessionToken;
                    saveSessionToken(sessionToken);
                }
            }
            // An empty id is only logged here; the session request below is still sent with it.
            if (TextUtils.isEmpty(verimatrixId)) {
                BradburyLogger.logError(TAG, " Verimatrix id is empty. Abort.");
            }
            // Requests a session with the site id and Verimatrix id. On success the returned
            // session overwrites any token saved above, and the user id is stored as well.
            Response<ResponseApp<LoginIvi>> response = iviApi.requestSession(getSiteId(), verimatrixId).execute();
            // The body is checked for null before getResult is read, so an empty body leaves
            // loginIvi null and skips the save.
            LoginIvi loginIvi = response.body() != null ? response.body().getResult() : null;
            if (response.isSuccessful() && response.body() != null && loginIvi != null) {
                sessionToken = loginIvi.getSession();
                BradburyLogger.logDebug(TAG, " Get session successful!");
                saveSessionToken(sessionToken);
                saveVerimatrixId(loginIvi.getUserId());
            }
            // The value is read again from preferences, so it reflects whichever step last saved a
            // session. If neither step saved one, it is the same empty value read at the start.
            return AppPreferences.getIviSession(appContext);
        } else {
            return id;
        }
    }

    /**
     * Asks for recommendations for one item, with the item count taken from the
     * vod_recommended_number_items integer resource; "ITEM_PAGE" and 1 are passed as given.
     */
    @Override
    public List<VodItem> getRecommendedItems(long itemId) {
        List<VodItem> recommendItems = null;
        Call<ResponseArrayApp<VodItem>> call;
        try {
            int quantity = appContext.getResources().getInteger(R.integer.vod_recommended_number_items);
            call = iviApi.getRecommended(getSiteId(), itemId, "ITEM_PAGE", 1, quantity);
            Response<ResponseArrayApp<VodItem>> response = call.execute();
            if (response != null) {
                if (response.isSuccessful()) {
                    recommendItems = response.body().getResult();
                }
            }
        } catch (JsonSyntaxException | IOException e) {
            e.printStackTrace();
            CrashReporter.logException(e);
        }
        return recommendItems;
    }

    /**
     * Requests one season's episodes, limited to EPISODE_FIELDS joined into a single field string.
     */
    @Override
    public List<SerialEpisode> getSerialEpisodes(long serialId, int seasonNumber) {
        List<SerialEpisode> episodeList = null;
        Call<ResponseArrayApp<SerialEpisode>> call;
        try {
            call = iviApi.requestEpisodes(getSiteId(), serialId, seasonNumber, CollectionUtils.join(EPISODE_FIELDS));
            Response<ResponseArrayApp<SerialEpisode>> response = call.execute();
            if (response != null) {
                if (response.isSuccessful()) {
                    episodeList = response.body().getResult();
                }
            }
        } catch (JsonSyntaxException | IOException e) {
            e.printStackTrace();
            CrashReporter.logException(e);
        }
        return episodeList;
    }

    @Override
    public VodItem getVodItem(long videoId) {
        // The cast keeps only the low 32 bits, so ids must fit in an int.
        return getVodById((int) videoId, VOD_FIELDS);
    }

    /**
     * Per-call client pattern for a single video described by the params; returns null on failure.
     */
    @Override
    public VodItem getVideo(@NonNull List<HttpParam> params) {
        VodItem result = null;
        Call<ResponseApp<VodItem>> call;
        try {
            OkHttpClient client = NetworkUtils2.createHttpClient(10, 10, logger,
                    BradburyLogger.isDebugGradleBuildEnable(), params);
            IviServiceApi service = RetrofitUtils.createIviServiceWithClient(serviceToken, client);
            call = service.getVideoWithParams();
            Response<ResponseApp<VodItem>> response = call.execute();
            if (response != null) {
                if (response.isSuccessful()) {
                    result = response.body().getResult();
                }
            }
        } catch (JsonSyntaxException | IOException e) {
            e.printStackTrace();
            CrashReporter.logException(e);
        }
        return result;
    }

    @Override
    public SerialItem getSerialItem(long serialId) {
        // The cast keeps only the low 32 bits, so serial ids must fit in an int.
        return getSerialById((int) serialId, SERIAL_FIELDS);
    }

    /**
     * Fetches the serial with only the "seasons" field and returns its season number list.
     */
    @Override
    public List<Integer> getSeasonNumbers(long serialId) {
        List<Integer> seasonNumbers = null;
        Call<ResponseApp<SerialItem>> call;
        try {
            call = iviApi.getSeasonsBySerialId(getSiteId(), serialId, "seasons");
            Response<ResponseApp<SerialItem>> response = call.execute();
            if (response != null) {
                if (response.isSuccessful()) {
                    seasonNumbers = response.body().getResult().getSeasons();
                }
            }
        } catch (JsonSyntaxException | IOException e) {
            e.printStackTrace();
            CrashReporter.logException(e);
        }
        return seasonNumbers;
    }

    /**
     * Public wrapper around obtainSession that turns IO and JSON failures into a null return after
     * reporting them. It can make up to two blocking requests.
     */
    @Override
    public String getSessionToken() {
        String sessionToken = null;
        try {
            sessionToken = obtainSession();
        } catch (JsonSyntaxException | IOException e) {
            e.printStackTrace();
            CrashReporter.logException(e);
        }
        return sessionToken;
    }

    /**
     * Fetches billing for a movie with the current session and site id. As in getGenres, error 118
     * clears the stored session, yet the body's result is still returned.
     */
    @Override
    public BillingInfoIvi getBillingInfo(int movieId) {
        Call<ResponseApp<BillingInfoIvi>> call;
        BillingInfoIvi billingInfo = null;
        String session;
        try {
            session = obtainSession();
            call = iviApi.requestBilling(movieId, session, getSiteId());
            Response<ResponseApp<BillingInfoIvi>> response = call.execute();
            if (response != null) {
                if (response.isSuccessful()) {
                    if (response.body().getError() != null) {
                        handleErrorCode(response.body().getError().getCode());
                    }
                    billingInfo = response.body().getResult();
                }
            }
        } catch (JsonSyntaxException | IOException e) {
            e.printStackTrace();
            CrashReporter.logException(e);
        }

        return billingInfo;
    }

    /**
     * Fetches only content_paid_types for a video or a serial and returns its paid-type list. Any
     * other content value, or a failed fetch, returns null.
     */
    @Override
    public List<String> getIndentParams(int id, int content) {
        List<String> result = null;
        // 1: video, 2: serial
        if (content == 1) {
            VodItem vod = getVodById(id, new String[]{"content_paid_types"});
            if (vod != null) {
                result = vod.getPaidTypes();
            }
        } else if (content == 2) {
            SerialItem serial = getSerialById(id, new String[]{"content_paid_types"});
            if (serial != null) {
                result = serial.getPaidTypes();
            }
        }
        return result;
    }

    /**
     * Shared lookup for getVodItem and getIndentParams. The field array is joined into one string
     * so that only those fields are requested.
     */
    private VodItem getVodById(int vodId, String[] params) {
        VodItem result = null;
        Call<ResponseApp<VodItem>> call;
        try {
            call = iviApi.getVideoById(getSiteId(), vodId, CollectionUtils.join(params));
            Response<ResponseApp<VodItem>> response = call.execute();
            if (response != null) {
                if (response.isSuccessful()) {
                    result = response.body().getResult();
                }
            }
        } catch (JsonSyntaxException | IOException e) {
            e.printStackTrace();
            CrashReporter.logException(e);
        }
        return result;
    }

    /**
     * Serial counterpart of getVodById, used by getSerialItem and getIndentParams.
     */
    private SerialItem getSerialById(int serialId, String[] params) {
        SerialItem serial = null;
        Call<ResponseApp<SerialItem>> call;
        try {
            call = iviApi.getSerialById(getSiteId(), serialId, CollectionUtils.join(params));
            Response<ResponseApp<SerialItem>> response = call.execute();
            if (response != null) {
                if (response.isSuccessful()) {
                    serial = response.body().getResult();
                }
            }
        } catch (JsonSyntaxException | IOException e) {
            e.printStackTrace();
            CrashReporter.logException(e);
        }
        return serial;
    }

    /**
     * Stored where getStoredVerimatrixId reads it, which makes the next obtainSession take its
     * fast path.
     */
    private void saveSessionToken(String sessionToken) {
        AppPreferences.setIviSession(sessionToken, appContext);
    }

    /**
     * Stores the user id returned by the session request through setIviUserId; the Verimatrix
     * token is saved separately.
     */
    private void saveVerimatrixId(String userId) {
        AppPreferences.setIviUserId(userId, appContext);
    }

    @Override
    public Context getContext() {
        return appContext;
    }

    /**
     * Fields requested for a single video by getVodItem.
     */
    private static final String[] VOD_FIELDS = {
            "id",
            "title",
            "kind",
            "poster_originals",
            "year",
            "country",
            "duration",
            "genres",
            "content_paid_types",
            "hd_available",
            "additional_data",
            "description",
            "imdb_rating",
            "ivi_rating_10",
            "kp_rating",
            "restrict"
    };

    /**
     * Superset of VOD_FIELDS that adds seasons, episodes and years; used by getSerialItem.
     */
    private static final String[] SERIAL_FIELDS = {
            "id",
            "title",
            "kind",
            "poster_originals",
            "year",
            "country",
            "duration",
            "genres",
            "content_paid_types",
            "hd_available",
            "description",
            "imdb_rating",
            "ivi_rating_10",
            "kp_rating",
            "restrict",
            "seasons",
            "episodes",
            "additional_data",
            "years"
    };

    /**
     * Fields requested for each episode by getSerialEpisodes.
     */
    private static final String[] EPISODE_FIELDS = {
            "id",
            "episode",
            "thumb_originals",
            "title"
    };

    /**
     * Public, unlike the other field lists, so it can be read from outside this class.
     */
    public final static String[] COLLECTION_FIELDS = {
            "title",
            "object_id",
            "type",
            "images"
    };

    /**
     * Clears the stored session when the server reports error code 118
     */
    private void handleErrorCode(int errorCode) {
        // 118 is the only code acted on; any other error code leaves the stored session untouched.
        if (errorCode == 118) {
            AppPreferences.setIviSession(null, appContext);
        }
    }
}
