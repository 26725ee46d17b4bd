// Stand-in for the video service's catalogue: films, serials, genres, countries, collections and promo from stubs/data.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class VideoCatalog {

    public static final int CATEGORY_FILMS = 14;
    public static final int CATEGORY_SERIALS = 15;

    /** One playable episode of a serial. */
    public static class Episode {
        public final JsonObject data;
        public final JsonObject serial;
        public final int season;

        Episode(JsonObject data, JsonObject serial, int season) {
            this.data = data;
            this.serial = serial;
            this.season = season;
        }
    }

    /** One trailer and the film or serial it belongs to. */
    public static class Trailer {
        public final JsonObject data;
        public final JsonObject owner;

        Trailer(JsonObject data, JsonObject owner) {
            this.data = data;
            this.owner = owner;
        }
    }

    public final JsonObject data;
    public final String mediaBase;
    public final Map<Long, JsonObject> films = new LinkedHashMap<>();
    public final Map<Long, JsonObject> serials = new LinkedHashMap<>();
    public final Map<Long, Episode> episodes = new LinkedHashMap<>();
    public final Map<Long, Trailer> trailers = new LinkedHashMap<>();
    public final Map<Integer, JsonObject> genres = new LinkedHashMap<>();
    public final Map<Long, JsonObject> collections = new LinkedHashMap<>();

    public VideoCatalog(JsonObject data, String mediaBase) {
        this.data = data;
        this.mediaBase = mediaBase;
        for (JsonElement c : data.getAsJsonArray("categories")) {
            JsonObject category = c.getAsJsonObject();
            for (JsonElement g : category.getAsJsonArray("genres")) {
                genres.put(g.getAsJsonObject().get("id").getAsInt(), g.getAsJsonObject());
            }
        }
        for (JsonElement f : data.getAsJsonArray("films")) {
            JsonObject film = f.getAsJsonObject();
            films.put(film.get("id").getAsLong(), film);
            addTrailers(film);
        }
        for (JsonElement s : data.getAsJsonArray("serials")) {
            JsonObject serial = s.getAsJsonObject();
            serials.put(serial.get("id").getAsLong(), serial);
            addTrailers(serial);
            for (JsonElement season : serial.getAsJsonArray("seasons")) {
                int number = season.getAsJsonObject().get("number").getAsInt();
                for (JsonElement e : season.getAsJsonObject().getAsJsonArray("episodes")) {
                    episodes.put(e.getAsJsonObject().get("id").getAsLong(), new Episode(e.getAsJsonObject(), serial, number));
                }
            }
        }
        for (JsonElement c : data.getAsJsonArray("collections")) {
            collections.put(c.getAsJsonObject().get("id").getAsLong(), c.getAsJsonObject());
        }
    }

    private void addTrailers(JsonObject owner) {
        if (owner.has("trailers")) {
            for (JsonElement t : owner.getAsJsonArray("trailers")) {
                trailers.put(t.getAsJsonObject().get("id").getAsLong(), new Trailer(t.getAsJsonObject(), owner));
            }
        }
    }

    public boolean isSerial(JsonObject item) {
        return item.has("seasons");
    }

    /** Film or serial (the catalogue's items), or null. */
    public JsonObject item(long id) {
        JsonObject item = films.get(id);
        return item != null ? item : serials.get(id);
    }

    public List<JsonObject> allItems() {
        List<JsonObject> all = new ArrayList<>(films.values());
        all.addAll(serials.values());
        return all;
    }

    /**
     * The items an app version sees: the children's ones ("kids") for "kids_app_versions", all for the others;
     * apart, the others see only the rest, so that the two sides share no item (search asks both).
     */
    public List<JsonObject> forAppVersion(List<JsonObject> items, Integer appVersion, boolean apart) {
        boolean kids = false;
        for (JsonElement v : data.getAsJsonArray("kids_app_versions")) {
            kids |= appVersion != null && v.getAsInt() == appVersion;
        }
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject item : items) {
            boolean kidsItem = item.has("kids") && item.get("kids").getAsBoolean();
            if (kids ? kidsItem : !apart || !kidsItem) result.add(item);
        }
        return result;
    }

    public List<String> paidTypes(JsonObject item) {
        List<String> result = new ArrayList<>();
        for (JsonElement e : item.getAsJsonArray("paid_types")) result.add(e.getAsString());
        return result;
    }

    public boolean isFree(JsonObject item) {
        return paidTypes(item).contains("AVOD");
    }

    public int year(JsonObject item) {
        return item.has("year") ? item.get("year").getAsInt() : item.getAsJsonArray("years").get(0).getAsInt();
    }

    private String posterPath(String kind, long id) {
        return mediaBase + "poster/" + kind + "/" + id;
    }

    private static JsonArray images(String path) {
        JsonArray array = new JsonArray();
        JsonObject image = new JsonObject();
        image.addProperty("path", path);
        array.add(image);
        return array;
    }

    private static JsonArray ints(int... values) {
        JsonArray array = new JsonArray();
        for (int v : values) array.add(v);
        return array;
    }

    /** Fields shared by films, serials and episodes. */
    private JsonObject common(JsonObject item, long id, String title, String posterKind, long posterId) {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("title", title);
        json.addProperty("description", item.get("description").getAsString());
        json.addProperty("country", item.get("country").getAsInt());
        json.add("genres", item.get("genres").deepCopy());
        json.add("categories", ints(isSerial(item) ? CATEGORY_SERIALS : CATEGORY_FILMS));
        json.add("content_paid_types", item.get("paid_types").deepCopy());
        int minutes = item.get("duration_minutes").getAsInt();
        json.addProperty("duration", String.valueOf(minutes));
        json.addProperty("duration_minutes", minutes);
        json.addProperty("restrict", item.get("restrict").getAsInt());
        json.addProperty("imdb_rating", item.get("imdb_rating").getAsDouble());
        json.addProperty("kp_rating", item.get("kp_rating").getAsDouble());
        json.addProperty("ivi_rating_10", item.get("ivi_rating_10").getAsDouble());
        json.addProperty("hd_available", item.get("hd").getAsBoolean());
        json.add("poster_originals", images(posterPath(posterKind, posterId)));
        json.add("localizations", item.get("languages").deepCopy());
        json.add("subtitles", item.get("subtitles").deepCopy());
        return json;
    }

    private JsonArray additionalData(JsonObject item) {
        JsonArray array = new JsonArray();
        if (item.has("trailers")) {
            for (JsonElement e : item.getAsJsonArray("trailers")) {
                JsonObject trailer = e.getAsJsonObject();
                JsonObject json = new JsonObject();
                json.addProperty("additional_data_id", trailer.get("id").getAsLong());
                json.addProperty("data_type", "trailer");
                json.addProperty("title", trailer.get("title").getAsString());
                json.addProperty("duration", trailer.get("duration").getAsString());
                json.addProperty("preview", posterPath("trailer", trailer.get("id").getAsLong()));
                array.add(json);
            }
        }
        return array;
    }

    /** A film (kind 1) or a serial (kind 2) as videoinfo, compilationinfo and the lists give it. */
    public JsonObject itemJson(JsonObject item) {
        long id = item.get("id").getAsLong();
        boolean serial = isSerial(item);
        JsonObject json = common(item, id, item.get("title").getAsString(), serial ? "compilation" : "content", id);
        json.addProperty("kind", serial ? 2 : 1);
        json.addProperty("year", year(item));
        json.add("years", serial ? item.get("years").deepCopy() : ints(year(item)));
        json.add("thumb_originals", images(posterPath(serial ? "compilation" : "content", id)));
        json.add("additional_data", additionalData(item));
        if (serial) {
            JsonArray seasons = new JsonArray();
            Set<Integer> numbers = new TreeSet<>();
            int total = 0;
            for (JsonElement s : item.getAsJsonArray("seasons")) {
                seasons.add(s.getAsJsonObject().get("number").getAsInt());
                for (JsonElement e : s.getAsJsonObject().getAsJsonArray("episodes")) {
                    numbers.add(e.getAsJsonObject().get("episode").getAsInt());
                    total++;
                }
            }
            JsonArray episodeNumbers = new JsonArray();
            for (int n : numbers) episodeNumbers.add(n);
            json.add("seasons", seasons);
            json.addProperty("seasons_count", seasons.size());
            json.add("episodes", episodeNumbers);
            json.addProperty("total_contents", total);
        }
        return json;
    }

    /** One episode as videofromcompilation and videoinfo give it. */
    public JsonObject episodeJson(Episode episode) {
        long id = episode.data.get("id").getAsLong();
        JsonObject serial = episode.serial;
        JsonObject json = common(serial, id, episode.data.get("title").getAsString(), "compilation", serial.get("id").getAsLong());
        JsonArray years = serial.getAsJsonArray("years");
        json.addProperty("kind", 1);
        json.addProperty("year", years.get(Math.min(episode.season, years.size()) - 1).getAsInt());
        json.addProperty("compilation", serial.get("id").getAsLong());
        json.addProperty("compilation_title", serial.get("title").getAsString());
        json.addProperty("season", episode.season);
        json.addProperty("episode", episode.data.get("episode").getAsInt());
        json.add("thumb_originals", images(posterPath("episode", id)));
        return json;
    }

    public List<Episode> episodesOf(long serialId, int season) {
        List<Episode> result = new ArrayList<>();
        for (Episode e : episodes.values()) {
            if (e.serial.get("id").getAsLong() == serialId && (season < 0 || e.season == season)) result.add(e);
        }
        return result;
    }

    /** Keeps only the named fields (the "fields" parameter); no names keeps all. */
    public static JsonObject select(JsonObject json, String fields) {
        if (fields == null || fields.trim().isEmpty()) return json;
        JsonObject result = new JsonObject();
        for (String name : fields.split(",")) {
            String key = name.trim();
            if (json.has(key)) result.add(key, json.get(key));
        }
        return result;
    }

    // ---------------------------------------------------------------- filters, sort, search

    /** Applies the catalogue parameters (category, genre, country, year_from/to, paid_type). */
    public List<JsonObject> filter(List<JsonObject> items, Map<String, List<String>> params) {
        Set<Integer> categories = intSet(params.get("category"));
        Set<Integer> wantedGenres = intSet(params.get("genre"));
        Set<Integer> countries = intSet(params.get("country"));
        Set<String> paid = new HashSet<>();
        if (params.get("paid_type") != null) {
            for (String p : params.get("paid_type")) paid.add(p.toUpperCase(Locale.ROOT));
        }
        Integer yearFrom = firstInt(params.get("year_from"));
        Integer yearTo = firstInt(params.get("year_to"));
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject item : items) {
            if (!categories.isEmpty() && !categories.contains(isSerial(item) ? CATEGORY_SERIALS : CATEGORY_FILMS)) continue;
            if (!wantedGenres.isEmpty() && Collections.disjoint(wantedGenres, intSet(item.getAsJsonArray("genres")))) continue;
            if (!countries.isEmpty() && !countries.contains(item.get("country").getAsInt())) continue;
            if (!paid.isEmpty() && Collections.disjoint(paid, paidTypes(item))) continue;
            int year = year(item);
            if (yearFrom != null && year < yearFrom) continue;
            if (yearTo != null && year > yearTo) continue;
            result.add(item);
        }
        String sort = first(params.get("sort"));
        if (sort != null) sort(result, sort);
        return result;
    }

    public void sort(List<JsonObject> items, String sort) {
        final String key;
        switch (sort) {
            case "pop":
                key = "popularity";
                break;
            case "kp":
                key = "kp_rating";
                break;
            case "boxoffice":
                key = "gross_world_million";
                break;
            case "new":
                key = null;
                break;
            default:
                return;
        }
        Collections.sort(items, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                double va = key == null ? year(a) : (a.has(key) ? a.get(key).getAsDouble() : 0);
                double vb = key == null ? year(b) : (b.has(key) ? b.get(key).getAsDouble() : 0);
                return Double.compare(vb, va);
            }
        });
    }

    /** Items whose title has a word starting with each word of the query. */
    public List<JsonObject> search(String query, boolean serialsOnly) {
        List<JsonObject> result = new ArrayList<>();
        if (query == null || query.trim().isEmpty()) return result;
        String[] words = query.toLowerCase(Locale.ROOT).trim().split("\\s+");
        for (JsonObject item : serialsOnly ? serials.values() : films.values()) {
            String[] titleWords = item.get("title").getAsString().toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+");
            boolean all = true;
            for (String w : words) {
                boolean found = false;
                for (String t : titleWords) {
                    if (t.startsWith(w)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    all = false;
                    break;
                }
            }
            if (all) result.add(item);
        }
        return result;
    }

    /** Items of the same kind sharing genres with the given one, most shared first. */
    public List<JsonObject> similar(JsonObject source, int top) {
        final Set<String> sourceGenres = genreKeys(source);
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject item : isSerial(source) ? serials.values() : films.values()) {
            if (item == source) continue;
            Set<String> common = genreKeys(item);
            common.retainAll(sourceGenres);
            if (!common.isEmpty()) result.add(item);
        }
        Collections.sort(result, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                Set<String> ca = genreKeys(a);
                ca.retainAll(sourceGenres);
                Set<String> cb = genreKeys(b);
                cb.retainAll(sourceGenres);
                if (ca.size() != cb.size()) return cb.size() - ca.size();
                return b.get("popularity").getAsInt() - a.get("popularity").getAsInt();
            }
        });
        return top > 0 && result.size() > top ? new ArrayList<>(result.subList(0, top)) : result;
    }

    private Set<String> genreKeys(JsonObject item) {
        Set<String> keys = new HashSet<>();
        for (JsonElement e : item.getAsJsonArray("genres")) {
            JsonObject genre = genres.get(e.getAsInt());
            keys.add(genre != null ? genre.get("hru").getAsString() : e.getAsString());
        }
        return keys;
    }

    /** The from/to page (both inclusive, from 0; 100 items when "to" is missing). */
    public static <T> List<T> page(List<T> items, Map<String, List<String>> params) {
        Integer from = firstInt(params.get("from"));
        Integer to = firstInt(params.get("to"));
        int start = from == null ? 0 : Math.max(0, from);
        int end = to == null ? start + 99 : to;
        if (start >= items.size() || end < start) return new ArrayList<>();
        return new ArrayList<>(items.subList(start, Math.min(items.size(), end + 1)));
    }

    // ---------------------------------------------------------------- dictionaries

    public JsonArray categoriesJson() {
        JsonArray result = new JsonArray();
        for (JsonElement c : data.getAsJsonArray("categories")) {
            JsonObject category = c.getAsJsonObject();
            int categoryId = category.get("id").getAsInt();
            List<JsonObject> items = new ArrayList<>(categoryId == CATEGORY_SERIALS ? serials.values() : films.values());
            JsonObject json = new JsonObject();
            json.addProperty("id", categoryId);
            json.addProperty("title", category.get("title").getAsString());
            json.addProperty("priority", category.get("priority").getAsInt());
            json.addProperty("content_count", categoryId == CATEGORY_FILMS ? items.size() : 0);
            json.addProperty("compilation_count", categoryId == CATEGORY_SERIALS ? items.size() : 0);
            json.addProperty("catalogue_count", items.size());
            JsonArray genreArray = new JsonArray();
            for (JsonElement g : category.getAsJsonArray("genres")) {
                JsonObject genre = g.getAsJsonObject();
                int genreId = genre.get("id").getAsInt();
                int count = 0;
                for (JsonObject item : items) {
                    if (intSet(item.getAsJsonArray("genres")).contains(genreId)) count++;
                }
                JsonObject genreJson = new JsonObject();
                genreJson.addProperty("id", genreId);
                genreJson.addProperty("title", genre.get("title").getAsString());
                genreJson.addProperty("hru", genre.get("hru").getAsString());
                genreJson.addProperty("category_id", categoryId);
                genreJson.addProperty("catalogue_count", count);
                genreArray.add(genreJson);
            }
            json.add("genres", genreArray);
            result.add(json);
        }
        return result;
    }

    public JsonObject countriesJson() {
        return data.getAsJsonObject("countries").deepCopy();
    }

    public JsonObject collectionJson(JsonObject collection) {
        long id = collection.get("id").getAsLong();
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("title", collection.get("title").getAsString());
        json.add("images", images(posterPath("collection", id)));
        return json;
    }

    public List<JsonObject> collectionItems(JsonObject collection) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : collection.getAsJsonArray("items")) {
            JsonObject item = item(e.getAsLong());
            if (item != null) result.add(item);
        }
        return result;
    }

    /** Promo banners: object_id, type, title and an image url. */
    public List<JsonObject> promoJson() {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("promo")) {
            JsonObject promo = e.getAsJsonObject();
            long id = promo.get("id").getAsLong();
            String type = promo.get("type").getAsString();
            JsonObject target = "content_vod_selection".equals(type) ? collections.get(id) : item(id);
            if (target == null) continue;
            JsonObject json = new JsonObject();
            json.addProperty("object_id", id);
            json.addProperty("type", type);
            json.addProperty("title", target.get("title").getAsString());
            JsonArray images = new JsonArray();
            JsonObject image = new JsonObject();
            image.addProperty("url", posterPath("promo", id));
            images.add(image);
            json.add("images", images);
            result.add(json);
        }
        return result;
    }

    // ---------------------------------------------------------------- helpers

    static String first(List<String> values) {
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    static Integer firstInt(List<String> values) {
        String v = first(values);
        if (v == null) return null;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Set<Integer> intSet(List<String> values) {
        Set<Integer> result = new HashSet<>();
        if (values != null) {
            for (String v : values) {
                for (String part : v.split(",")) {
                    try {
                        result.add(Integer.parseInt(part.trim()));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        return result;
    }

    private static Set<Integer> intSet(JsonArray array) {
        Set<Integer> result = new HashSet<>();
        for (JsonElement e : array) result.add(e.getAsInt());
        return result;
    }
}
