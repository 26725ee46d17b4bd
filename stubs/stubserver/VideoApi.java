// Stand-in for the video service: the app's video REST API, the SDK's REST and JSON-RPC calls, their media files and the content time statistics.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoApi implements StubServer.Api {

    /** Host of the app's video API: R.string.base_ivi_url is "http://video.stub.example/mobileapi/". */
    public static final String APP_HOST = "video.stub.example";
    /** Hosts of the SDK's REST calls (IviPlayerRequester, BaseRequester). */
    public static final Set<String> SDK_HOSTS = new HashSet<>(Arrays.asList("api.player.example", "api.valvonex.ru"));
    /** Hosts of the SDK's JSON-RPC endpoint (/light/). */
    public static final Set<String> RPC_HOSTS = new HashSet<>(Arrays.asList("api.video.example", "api.video-service.example"));
    /** Host of the SDK's statistics logger (ExtStatisticMethods). */
    public static final String LOGGER_HOST = "logger.tv-service.example";
    /** Base of the media URLs handed out (posters, files, subtitles). */
    public static final String MEDIA_BASE = "http://" + APP_HOST + "/media/";

    public static final int ERROR_ARG_IS_INVALID = 400;

    public final VideoCatalog catalog;
    public final VideoSessions sessions = new VideoSessions();
    /** Content (film, serial or episode) ids the user owns. Only test code adds to it; nothing here sells. */
    public final Set<Long> bought = ConcurrentHashMap.newKeySet();
    /** device/vcas/bind calls as received: session, device_id, device_type, gmt_offset, app_version. */
    public final List<Map<String, String>> vcasBinds = new CopyOnWriteArrayList<>();
    /** da.content.watched calls as received: {"version": ..., "histories": {...}}. */
    public final List<JsonObject> watched = new CopyOnWriteArrayList<>();
    /** Every JSON-RPC call: method, and the app_version, ts and sign query values (null when not sent). */
    public final List<Map<String, String>> rpcCalls = new CopyOnWriteArrayList<>();
    /** logger/content/time posts as received: contentid, watchid, fromstart, seconds, app_version, ... */
    public final List<Map<String, String>> contentTimes = new CopyOnWriteArrayList<>();

    private final JsonRpcApi rpc;
    private final VideoMedia media;

    public VideoApi(StubServer server) {
        JsonObject data = server.data.getAsJsonObject("video");
        catalog = new VideoCatalog(data, MEDIA_BASE);
        rpc = new JsonRpcApi(this);
        media = new VideoMedia(this);
    }

    @Override
    public StubServer.Reply handle(StubServer.Request request) throws Exception {
        String host = request.host == null ? "" : request.host.toLowerCase(Locale.ROOT);
        String path = request.path == null ? "" : request.path;
        if (host.equals(APP_HOST)) {
            if (path.startsWith("/media/")) return media.handle(request, path.substring("/media/".length()));
            if (path.startsWith("/mobileapi/")) return app(request, endpoint(path));
        } else if (SDK_HOSTS.contains(host)) {
            if (path.startsWith("/mobileapi/")) return sdk(request, endpoint(path));
        } else if (RPC_HOSTS.contains(host)) {
            if (path.startsWith("/light")) return rpc.handle(request);
        } else if (host.equals(LOGGER_HOST)) {
            if (path.equals("/logger/content/time/") && "POST".equals(request.method)) {
                contentTimes.add(request.form());
                return new StubServer.Reply(200, "text/plain; charset=utf-8", new byte[0]);
            }
        }
        return null;
    }

    private static String endpoint(String path) {
        String e = path.substring("/mobileapi/".length());
        while (e.endsWith("/")) e = e.substring(0, e.length() - 1);
        return e;
    }

    // ---------------------------------------------------------------- app (IviServiceApi)

    private StubServer.Reply app(StubServer.Request r, String endpoint) throws Exception {
        Map<String, List<String>> p = params(r);
        Integer appVersion = VideoCatalog.firstInt(p.get("app_version"));
        boolean post = "POST".equals(r.method);
        switch (endpoint) {
            case "user/register/devid/v5":
                return post ? result(sessions.register()) : null;
            case "user/register/verimatrix/challenge/v5": {
                JsonObject answer = post ? sessions.answer(r.form()) : sessions.challenge(one(p, "verimatrix_id"));
                return answer != null ? result(answer)
                        : error(VideoSessions.ERROR_VERIMATRIX_AUTH_FAILED, "verimatrix auth failed");
            }
            case "user/login/verimatrix/v5": {
                JsonObject login = sessions.login(one(p, "verimatrix"));
                return login != null ? result(login)
                        : error(VideoSessions.ERROR_VERIMATRIX_AUTH_FAILED, "verimatrix auth failed");
            }
            case "categories/v5": {
                JsonArray out = new JsonArray();
                for (JsonElement c : catalog.categoriesJson()) out.add(VideoCatalog.select(c.getAsJsonObject(), one(p, "fields")));
                return result(out);
            }
            case "countries/v5":
                return result(catalog.countriesJson());
            case "hydra/get/recommendation/v5": {
                JsonObject source = catalog.item(longParam(p, "id"));
                Integer top = VideoCatalog.firstInt(p.get("top"));
                List<JsonObject> similar = source == null ? new ArrayList<JsonObject>() : catalog.similar(source, top == null ? 0 : top);
                return result(items(similar, p));
            }
            case "catalogue/v5":
                return result(items(VideoCatalog.page(catalog.filter(catalog.forAppVersion(catalog.allItems(), appVersion, false), p), p), p));
            case "collections/v5": {
                JsonArray out = new JsonArray();
                for (JsonObject c : VideoCatalog.page(new ArrayList<>(catalog.collections.values()), p)) {
                    out.add(VideoCatalog.select(catalog.collectionJson(c), one(p, "fields")));
                }
                return result(out);
            }
            case "collection/catalog/v5": {
                JsonObject collection = catalog.collections.get(longParam(p, "id"));
                if (collection == null) return error(ERROR_ARG_IS_INVALID, "unknown collection");
                return result(items(VideoCatalog.page(catalog.filter(catalog.forAppVersion(catalog.collectionItems(collection), appVersion, false), p), p), p));
            }
            case "promo/v5": {
                JsonArray out = new JsonArray();
                for (JsonObject promo : VideoCatalog.page(catalog.promoJson(), p)) out.add(promo);
                return result(out);
            }
            case "search/v5": {
                boolean serials = "compilations".equals(one(p, "catalogue_type"));
                return result(items(catalog.forAppVersion(catalog.search(one(p, "query"), serials), appVersion, true), p));
            }
            case "videoinfo/v5":
            case "compilationinfo/v5":
            case "videofromcompilation/v5":
            case "billing/v1/purchase/content/options":
                return shared(endpoint, p);
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- SDK REST

    private StubServer.Reply sdk(StubServer.Request r, String endpoint) throws Exception {
        Map<String, List<String>> p = params(r);
        switch (endpoint) {
            case "appversioninfo/v5": {
                JsonObject info = new JsonObject();
                info.addProperty("version", "1.0");
                info.addProperty("description", "");
                info.addProperty("publication_date", "2020-01-01");
                info.addProperty("subsite_id", catalog.data.get("subsite_id").getAsInt());
                info.addProperty("last_version_id", 1);
                info.add("content_formats", catalog.data.get("content_formats").deepCopy());
                return result(info);
            }
            case "geocheck/whoami/v6": {
                Integer appVersion = VideoCatalog.firstInt(p.get("app_version"));
                if (appVersion == null) return error(ERROR_ARG_IS_INVALID, "app_version is required");
                JsonObject who = new JsonObject();
                who.addProperty("actual_app_version", appVersion);
                return result(who);
            }
            case "device/vcas/bind/v5": {
                if (!"POST".equals(r.method)) return null;
                Map<String, String> form = r.form();
                String session = r.query.get("session");
                if (!sessions.isSession(session)) return error(VideoSessions.ERROR_SESSION, "session error");
                if (form.get("device_id") == null || form.get("device_id").isEmpty()) {
                    return error(ERROR_ARG_IS_INVALID, "device_id is required");
                }
                Map<String, String> bind = new LinkedHashMap<>();
                bind.put("session", session);
                bind.put("device_id", form.get("device_id"));
                bind.put("device_type", form.get("device_type"));
                bind.put("gmt_offset", form.get("gmt_offset"));
                bind.put("app_version", form.get("app_version"));
                vcasBinds.add(bind);
                return okResult();
            }
            case "videoinfo/v5":
            case "compilationinfo/v5":
            case "videofromcompilation/v5":
            case "billing/v1/purchase/content/options":
                return shared(endpoint, p);
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- app and SDK

    private StubServer.Reply shared(String endpoint, Map<String, List<String>> p) throws Exception {
        long id = longParam(p, "id");
        String fields = one(p, "fields");
        switch (endpoint) {
            case "videoinfo/v5": {
                JsonObject film = catalog.films.get(id);
                if (film != null) return result(VideoCatalog.select(catalog.itemJson(film), fields));
                VideoCatalog.Episode episode = catalog.episodes.get(id);
                if (episode != null) return result(VideoCatalog.select(catalog.episodeJson(episode), fields));
                return error(ERROR_ARG_IS_INVALID, "unknown video");
            }
            case "compilationinfo/v5": {
                JsonObject serial = catalog.serials.get(id);
                if (serial == null) return error(ERROR_ARG_IS_INVALID, "unknown compilation");
                return result(VideoCatalog.select(catalog.itemJson(serial), fields));
            }
            case "videofromcompilation/v5": {
                if (!catalog.serials.containsKey(id)) return error(ERROR_ARG_IS_INVALID, "unknown compilation");
                Integer season = VideoCatalog.firstInt(p.get("season"));
                JsonArray out = new JsonArray();
                for (VideoCatalog.Episode e : VideoCatalog.page(catalog.episodesOf(id, season == null ? -1 : season), p)) {
                    out.add(VideoCatalog.select(catalog.episodeJson(e), fields));
                }
                return result(out);
            }
            case "billing/v1/purchase/content/options":
                if (!sessions.isSession(one(p, "session"))) return error(VideoSessions.ERROR_SESSION, "session error");
                return billing(id, VideoCatalog.firstInt(p.get("app_version")));
            default:
                return null;
        }
    }

    /** True when the content, or the serial an episode belongs to, is in {@link #bought}. */
    public boolean isBought(long id) {
        if (bought.contains(id)) return true;
        VideoCatalog.Episode episode = catalog.episodes.get(id);
        return episode != null && bought.contains(episode.serial.get("id").getAsLong());
    }

    /** Purchase options for the prices in the data, and the purchases test code marked as made. */
    private StubServer.Reply billing(long id, Integer appVersion) {
        JsonObject item = catalog.item(id);
        String objectType = item != null && catalog.isSerial(item) ? "compilation" : "content";
        String title = item != null ? item.get("title").getAsString() : null;
        VideoCatalog.Episode episode = catalog.episodes.get(id);
        if (episode != null) {
            item = episode.serial;
            title = episode.data.get("title").getAsString();
        }
        if (item == null) return error(ERROR_ARG_IS_INVALID, "unknown content");
        String quality = item.get("hd").getAsBoolean() ? "HD" : "SD";
        JsonArray options = new JsonArray();
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        JsonObject prices = item.has("prices") ? item.getAsJsonObject("prices") : new JsonObject();
        for (Map.Entry<String, JsonElement> price : prices.entrySet()) {
            String paidType = price.getKey();
            int value = price.getValue().getAsInt();
            min = Math.min(min, value);
            max = Math.max(max, value);
            boolean subscription = "SVOD".equals(paidType);
            String ownership = "EST".equals(paidType) ? "eternal" : "temporal";
            String optionType = subscription ? "subscription" : objectType;
            JsonObject params = new JsonObject();
            params.addProperty("_price", String.valueOf(value));
            if (appVersion != null) params.addProperty("app_version", appVersion);
            params.addProperty("_ownership_type", ownership);
            params.addProperty("_object_id", id);
            params.addProperty("_quality", quality);
            JsonObject payment = new JsonObject();
            payment.addProperty("ps_method", "android");
            payment.addProperty("ps_key", "android");
            payment.addProperty("price", String.valueOf(value));
            payment.addProperty("user_price", String.valueOf(value));
            payment.add("purchase_params", params);
            JsonArray payments = new JsonArray();
            payments.add(payment);
            JsonObject option = new JsonObject();
            option.addProperty("object_type", optionType);
            option.addProperty("object_id", id);
            option.addProperty("ownership_type", ownership);
            option.addProperty("duration", "TVOD".equals(paidType) ? 172800 : subscription ? 2592000 : 0);
            option.addProperty("product_identifier", optionType + "_" + id + "_" + paidType.toLowerCase(Locale.ROOT) + "_" + quality.toLowerCase(Locale.ROOT));
            option.addProperty("product_title", title);
            option.addProperty("quality", quality);
            option.addProperty("currency", "RUB");
            option.addProperty("price", String.valueOf(value));
            option.add("price_ranges", priceRanges(value, value));
            option.add("payment_options", payments);
            options.add(option);
        }
        JsonObject result = new JsonObject();
        result.add("purchase_options", options);
        if (options.size() > 0) result.add("price_ranges", priceRanges(min, max));
        JsonArray purchases = new JsonArray();
        if (isBought(id)) {
            JsonObject purchase = new JsonObject();
            purchase.addProperty("id", id);
            purchase.addProperty("object_id", id);
            purchase.addProperty("object_type", objectType);
            purchase.addProperty("object_title", title);
            purchase.addProperty("ownership_type", "eternal");
            purchase.addProperty("status", "ok");
            purchases.add(purchase);
        }
        result.add("purchases", purchases);
        return result(result);
    }

    private static JsonObject priceRanges(int min, int max) {
        JsonObject price = new JsonObject();
        price.addProperty("min", min);
        price.addProperty("max", max);
        JsonObject userPrice = new JsonObject();
        userPrice.addProperty("min", String.valueOf(min));
        userPrice.addProperty("max", String.valueOf(max));
        JsonObject ranges = new JsonObject();
        ranges.add("price", price);
        ranges.add("user_price", userPrice);
        return ranges;
    }

    // ---------------------------------------------------------------- helpers

    private JsonArray items(List<JsonObject> items, Map<String, List<String>> p) {
        JsonArray out = new JsonArray();
        for (JsonObject item : items) out.add(VideoCatalog.select(catalog.itemJson(item), one(p, "fields")));
        return out;
    }

    static StubServer.Reply result(JsonElement result) {
        JsonObject root = new JsonObject();
        root.add("result", result);
        return StubServer.Reply.json(200, root.toString());
    }

    private static StubServer.Reply okResult() {
        return StubServer.Reply.json(200, "{\"result\":\"ok\"}");
    }

    static StubServer.Reply error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject root = new JsonObject();
        root.add("error", error);
        return StubServer.Reply.json(200, root.toString());
    }

    private static String one(Map<String, List<String>> p, String name) {
        return VideoCatalog.first(p.get(name));
    }

    private static long longParam(Map<String, List<String>> p, String name) {
        try {
            String v = one(p, name);
            return v == null ? -1 : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Query parameters (and form fields of a POST), keeping every value of a repeated name. */
    static Map<String, List<String>> params(StubServer.Request r) {
        Map<String, List<String>> result = new LinkedHashMap<>();
        addAll(result, r.rawQuery);
        String type = r.header("Content-Type");
        if ("POST".equals(r.method) && type != null && type.startsWith("application/x-www-form-urlencoded")) {
            addAll(result, r.bodyText());
        }
        return result;
    }

    private static void addAll(Map<String, List<String>> result, String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                List<String> values = result.get(key);
                if (values == null) {
                    values = new ArrayList<>();
                    result.put(key, values);
                }
                values.add(value);
            } catch (Exception ignored) {
            }
        }
    }
}
