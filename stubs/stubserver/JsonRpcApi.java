// Stand-in for the video service's JSON-RPC 2.0 endpoint (/light/): timestamp, content and trailer files, ads, watch statistics.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class JsonRpcApi {

    /** Answer of da.content.get for paid content the user does not own. */
    public static final int ERROR_NOT_ALLOWED = 4500;
    public static final int ERROR_ARG_IS_INVALID = 400;

    /** A JSON-RPC error answer. */
    static class RpcError extends Exception {
        final int code;

        RpcError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final VideoApi api;
    private int nextWatchId = 1;

    JsonRpcApi(VideoApi api) {
        this.api = api;
    }

    StubServer.Reply handle(StubServer.Request r) {
        if (!"POST".equals(r.method)) return null;
        JsonObject request;
        try {
            request = new JsonParser().parse(r.bodyText()).getAsJsonObject();
        } catch (Exception e) {
            return answer(JsonNull.INSTANCE, null, new RpcError(-32700, "Parse error"));
        }
        JsonElement id = request.has("id") ? request.get("id") : JsonNull.INSTANCE;
        String method = request.has("method") ? request.get("method").getAsString() : null;
        JsonArray params = request.has("params") && request.get("params").isJsonArray()
                ? request.getAsJsonArray("params") : new JsonArray();
        Map<String, String> call = new LinkedHashMap<>();
        call.put("method", method);
        call.put("app_version", r.query.get("app_version"));
        call.put("ts", r.query.get("ts"));
        call.put("sign", r.query.get("sign"));
        api.rpcCalls.add(call);
        try {
            return answer(id, call(method, params), null);
        } catch (RpcError e) {
            return answer(id, null, e);
        }
    }

    private JsonElement call(String method, JsonArray params) throws RpcError {
        if (method == null) throw new RpcError(-32600, "Invalid Request");
        switch (method) {
            case "da.timestamp.get":
                return new JsonPrimitive(String.valueOf(System.currentTimeMillis() / 1000L));
            case "da.content.get":
                return contentGet(intParam(params, 0));
            case "da.content.get_additional_data":
                return additionalData(intParam(params, 0));
            case "da.adv.get":
                intParam(params, 0);
                return new JsonArray();
            case "da.content.watched": {
                if (params.size() < 2 || !params.get(1).isJsonObject()) throw new RpcError(-32602, "Invalid params");
                JsonObject watched = new JsonObject();
                watched.add("version", params.get(0));
                watched.add("histories", params.get(1));
                api.watched.add(watched);
                JsonObject result = new JsonObject();
                result.add("version", params.get(0));
                return result;
            }
            default:
                throw new RpcError(-32601, "Method not found");
        }
    }

    private static int intParam(JsonArray params, int index) throws RpcError {
        try {
            return params.get(index).getAsInt();
        } catch (Exception e) {
            throw new RpcError(-32602, "Invalid params");
        }
    }

    /** da.content.get: the files, localizations and subtitles of a film or an episode. */
    private JsonObject contentGet(long id) throws RpcError {
        VideoCatalog catalog = api.catalog;
        JsonObject item = catalog.films.get(id);
        VideoCatalog.Episode episode = catalog.episodes.get(id);
        if (item == null && episode == null) throw new RpcError(ERROR_ARG_IS_INVALID, "unknown content");
        JsonObject owner = item != null ? item : episode.serial;
        if (!catalog.isFree(owner) && !api.isBought(id)) throw new RpcError(ERROR_NOT_ALLOWED, "content must be purchased");
        JsonObject full = new JsonObject();
        full.addProperty("watchid", id + "_" + (nextWatchId++));
        full.addProperty("title", item != null ? item.get("title").getAsString() : episode.data.get("title").getAsString());
        if (episode != null) {
            full.addProperty("compilation", episode.serial.get("title").getAsString());
            full.addProperty("compilation_id", episode.serial.get("id").getAsLong());
        }
        full.addProperty("duration", owner.get("duration_minutes").getAsInt() * 60);
        full.add("genry_ids", owner.get("genres").deepCopy());
        JsonArray categories = new JsonArray();
        categories.add(episode != null ? VideoCatalog.CATEGORY_SERIALS : VideoCatalog.CATEGORY_FILMS);
        full.add("category_ids", categories);
        JsonArray languages = owner.getAsJsonArray("languages");
        full.add("files", files("content", id, languages.get(0).getAsString()));
        JsonObject names = catalog.data.getAsJsonObject("languages");
        JsonArray localizations = new JsonArray();
        for (JsonElement l : languages) {
            String lang = l.getAsString();
            JsonObject localization = new JsonObject();
            localization.addProperty("lang", lang);
            localization.addProperty("lang_short_name", lang.toUpperCase(Locale.ROOT));
            localization.addProperty("localization_title", names.has(lang) ? names.get(lang).getAsString() : lang);
            localization.add("files", files("content", id, lang));
            localizations.add(localization);
        }
        full.add("localizations", localizations);
        JsonArray subtitles = new JsonArray();
        int subtitleId = 1;
        for (JsonElement s : owner.getAsJsonArray("subtitles")) {
            String lang = s.getAsString();
            JsonObject subtitle = new JsonObject();
            subtitle.addProperty("id", subtitleId++);
            subtitle.addProperty("url", catalog.mediaBase + "subtitles/" + id + "/" + lang + ".srt");
            subtitle.addProperty("content_format", "SRT");
            subtitle.addProperty("lang", lang);
            subtitle.addProperty("lang_short_name", lang.toUpperCase(Locale.ROOT));
            subtitle.addProperty("description", names.has(lang) ? names.get(lang).getAsString() : lang);
            subtitles.add(subtitle);
        }
        full.add("subtitles", subtitles);
        return full;
    }

    /** da.content.get_additional_data: a trailer's files (trailers are free). */
    private JsonObject additionalData(long trailerId) throws RpcError {
        VideoCatalog.Trailer trailer = api.catalog.trailers.get(trailerId);
        if (trailer == null) throw new RpcError(ERROR_ARG_IS_INVALID, "unknown additional data");
        JsonObject data = new JsonObject();
        data.add("files", files("trailer", trailerId, trailer.owner.getAsJsonArray("languages").get(0).getAsString()));
        data.addProperty("title", trailer.data.get("title").getAsString());
        data.addProperty("duration", trailer.data.get("duration").getAsInt());
        data.addProperty("watchid", trailerId + "_" + (nextWatchId++));
        return data;
    }

    /** One file per content format of the version info: MP4 formats get the MP4, HLS ones the playlist. */
    private JsonArray files(String kind, long id, String lang) {
        JsonArray files = new JsonArray();
        int fileId = 1;
        for (JsonElement f : api.catalog.data.getAsJsonArray("content_formats")) {
            String format = f.getAsString();
            String name;
            if (format.startsWith("MP4-")) {
                name = "video.mp4";
            } else if (format.startsWith("HLS-NODRM-")) {
                name = "hls/index.m3u8";
            } else {
                continue;
            }
            JsonObject file = new JsonObject();
            file.addProperty("id", fileId++);
            file.addProperty("url", api.catalog.mediaBase + kind + "/" + id + "/" + lang + "/" + name);
            file.addProperty("content_format", format);
            files.add(file);
        }
        return files;
    }

    private static StubServer.Reply answer(JsonElement id, JsonElement result, RpcError error) {
        JsonObject root = new JsonObject();
        root.addProperty("jsonrpc", "2.0");
        root.add("id", id);
        if (error != null) {
            JsonObject e = new JsonObject();
            e.addProperty("code", error.code);
            e.addProperty("message", error.getMessage());
            root.add("error", e);
        } else {
            root.add("result", result);
        }
        return StubServer.Reply.json(200, root.toString());
    }
}
