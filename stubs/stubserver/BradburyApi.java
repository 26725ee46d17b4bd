// Stand-in for the Bradbury REST API (screen, tele2, epg, like, vanga), the statistics log call, the log upload and the reachability check.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BradburyApi implements StubServer.Api {

    /** Billing: purchases answer unpaid (402) unless test code sets this. */
    public volatile boolean paid = false;
    /** While set, every Bradbury API call answers 451 (unavailable for legal reasons). */
    public volatile boolean legalBlock = false;
    /** The number the mobile network would add to the app's requests; null = not recognised. */
    public volatile String headerMsisdn;

    /** Query maps of the statistics {@code POST log} calls, in arrival order. */
    public final List<Map<String, String>> statistics = new CopyOnWriteArrayList<>();
    /** Lines received by the log upload. */
    public final List<String> logLines = new CopyOnWriteArrayList<>();
    /** Feedback forms (email, message). */
    public final List<Map<String, String>> feedback = new CopyOnWriteArrayList<>();
    /** App ratings (rate, player, UID). */
    public final List<Map<String, String>> appRatings = new CopyOnWriteArrayList<>();
    /** SMS sent to the phone (sender, body), in order, until the host delivers them. */
    public final Queue<String[]> smsOutbox = new ConcurrentLinkedQueue<>();

    private static final Pattern PREFIX = Pattern.compile("/(screen|tele2|epg|like|vanga)(/.*)");
    private static final Pattern BANNERS = Pattern.compile("/api/v1/banners/([^/]+)\\.json");
    private static final Pattern MENU = Pattern.compile("/api/v1/menu/([^/]+)\\.json");
    private static final Pattern SCREEN = Pattern.compile("/api/v1/screens/([^/]+)/([^/]+)\\.json");
    private static final Pattern START = Pattern.compile("/api/v1/start/([^/]+)\\.json");
    private static final Pattern RECOMMEND = Pattern.compile("/api/v2/recommend/epg/([^/]+)\\.json");
    private static final Pattern VERSION = Pattern.compile("/api/v2/app/version/([^/]+)\\.json");
    private static final Pattern MESSAGE = Pattern.compile("/api/v2/message/([^/]+)\\.json");
    private static final Pattern FAVORITES = Pattern.compile("/api/v1/favorite/([^/]+)/([^/]+)\\.json");
    private static final Pattern FAVORITE = Pattern.compile("/api/v1/favorite/([^/]+)/([^/]+)/([^/]+)\\.json");
    private static final Pattern INDENT = Pattern.compile("/api/v1/indent/(-?\\d+)\\.json");
    private static final Pattern RATINGS = Pattern.compile("/api/v1/ratings/([^/]+)");

    private static final long DAY_SECONDS = 24 * 60 * 60;

    private final JsonObject data;
    private final String baseUrl;
    private final String host;
    private final String logsHost;
    private final String logsPath;
    private final Random random = new Random();

    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, User> usersByMsisdn = new LinkedHashMap<>();
    private final Map<String, Device> devicesByIid = new HashMap<>();
    private final Map<String, JsonObject> deviceConfigs = new HashMap<>();
    private final Map<String, Map<String, List<JsonObject>>> favorites = new HashMap<>();
    private int nextUserId = 1;
    private int nextIndentId = 1000;
    private int nextLikeId = 1;

    private static class User {
        int id;
        String uid;
        String msisdn;
        String email;
        boolean push;
        String pushToken;
        long registeredAt;
        int cohort;
        boolean requestAppRating;
        boolean messageRead;
        final List<JsonObject> indents = new ArrayList<>();
    }

    private static class Device {
        String iid;
        User user;
        String verimatrixId;
        String iviUserId;
        String deviceName;
        String casToken;
    }

    public BradburyApi(StubServer server) {
        data = server.data.getAsJsonObject("bradbury");
        baseUrl = data.get("baseUrl").getAsString();
        host = baseUrl.replaceFirst("^[a-z]+://", "").replaceFirst("[:/].*$", "");
        JsonObject logs = findLogsUrl();
        logsHost = logs.get("host").getAsString();
        logsPath = logs.get("path").getAsString();
        headerMsisdn = string(data, "headerMsisdn");
    }

    /** The SMS code last issued by {@code request-password} for this number, or null. */
    public String lastSmsCode(String msisdn) {
        return smsCodes.get(digits(msisdn));
    }

    @Override
    public StubServer.Reply handle(StubServer.Request r) throws Exception {
        String h = r.host == null ? "" : r.host.toLowerCase(Locale.ROOT);
        if (h.equals("statistics.example")) {
            return "/log".equals(r.path) && "POST".equals(r.method) ? statistics(r) : null;
        }
        if (h.equals(logsHost) && logsPath.equals(r.path) && "POST".equals(r.method)) {
            return logUpload(r);
        }
        if (h.equals("www.google.com")) {
            return "/".equals(r.path) && "GET".equals(r.method)
                    ? new StubServer.Reply(200, "text/html; charset=utf-8", "<html></html>".getBytes(StandardCharsets.UTF_8))
                    : null;
        }
        boolean local = h.isEmpty() || h.equals("127.0.0.1") || h.equals("localhost");
        if (!h.equals(host) && !local) {
            return null;
        }
        String path = r.path;
        Matcher prefix = PREFIX.matcher(path);
        if (prefix.matches()) {
            path = prefix.group(2);
        }
        if (path.startsWith("/media/") && h.equals(host) && "GET".equals(r.method)) {
            return media(path.substring("/media/".length()));
        }
        if (!path.startsWith("/api/")) {
            return null;
        }
        if (legalBlock) {
            return error(451, "Unavailable for legal reasons");
        }
        return api(r, path);
    }

    private StubServer.Reply api(StubServer.Request r, String path) throws Exception {
        String method = r.method;
        Matcher m;
        switch (path) {
            case "/api/v1/user/register-device.json":
                return "POST".equals(method) ? registerDevice(r, true) : null;
            case "/api/v1/user/register-device/msisdn.json":
                return "POST".equals(method) ? registerDevice(r, false) : null;
            case "/api/v1/user/request-password.json":
                return "POST".equals(method) ? requestPassword(r) : null;
            case "/api/v1/user/info.json":
                if ("GET".equals(method)) return userInfo(r);
                return "PUT".equals(method) ? updateUserInfo(r) : null;
            case "/api/v1/user/msisdn.json":
                return "GET".equals(method) ? msisdn(r) : null;
            case "/api/v1/user/app/rate.json":
                return "PUT".equals(method) ? rate(r) : null;
            case "/api/v1/feedback.json":
                return "POST".equals(method) ? feedback(r) : null;
            case "/api/v1/indents.json":
                return "GET".equals(method) ? indents(r) : null;
            case "/api/v1/services.json":
                return "GET".equals(method) ? ok(withUrls(data.get("services"))) : null;
            case "/api/v1/service/contents.json":
                return "GET".equals(method) ? ok(data.get("serviceContents").deepCopy()) : null;
            case "/api/v1/purchase/service.json":
                if ("POST".equals(method)) return connectService(r);
                return "DELETE".equals(method) ? disconnectService(r) : null;
            case "/api/v1/purchase/refresh.json":
                return "POST".equals(method) ? refreshPurchase(r) : null;
            case "/api/v1/purchase/ivi.json":
                return "POST".equals(method) ? buyContent(r) : null;
            case "/api/v1/cas/token.json":
                return "GET".equals(method) ? casToken(r) : null;
            case "/api/v1/app/device-info.json":
                if ("GET".equals(method)) return deviceConfig(r);
                return "POST".equals(method) ? setDeviceConfig(r) : null;
            case "/api/v2/messages.json":
                return "GET".equals(method) ? ok(data.get("generalMessage")) : null;
            case "/api/v2/live.json":
                return "GET".equals(method) ? liveChannels() : null;
            case "/api/v2/epg.json":
                return "GET".equals(method) ? epgByChannel(r) : null;
            case "/api/v2/epg/screen.json":
                return "GET".equals(method) ? epgScreen(r) : null;
            default:
                break;
        }
        if ("GET".equals(method)) {
            if (BANNERS.matcher(path).matches()) return ok(withUrls(data.get("banners")));
            if (MENU.matcher(path).matches()) return ok(data.get("menu").deepCopy());
            if ((m = SCREEN.matcher(path)).matches()) return screen(m.group(2));
            if (START.matcher(path).matches()) return ok(withUrls(data.get("startPages")));
            if ((m = RECOMMEND.matcher(path)).matches()) return recommendedLive(m.group(1));
            if (VERSION.matcher(path).matches()) return ok(withUrls(data.get("appVersion")));
            if ((m = MESSAGE.matcher(path)).matches()) return message(m.group(1));
            if ((m = FAVORITES.matcher(path)).matches()) return likes(m.group(1), m.group(2));
            if ((m = INDENT.matcher(path)).matches()) return indent(r, Integer.parseInt(m.group(1)));
            if (RATINGS.matcher(path).matches()) return ok(data.get("ratings").deepCopy());
        } else if ("PUT".equals(method)) {
            if ((m = MESSAGE.matcher(path)).matches()) return readMessage(m.group(1));
        } else if ("POST".equals(method)) {
            if ((m = FAVORITE.matcher(path)).matches()) return addLike(r, m.group(1), m.group(2), m.group(3));
        } else if ("DELETE".equals(method)) {
            if ((m = FAVORITE.matcher(path)).matches()) return removeLike(m.group(1), m.group(2), m.group(3));
        }
        return null;
    }

    // ---- users and devices

    private StubServer.Reply requestPassword(StubServer.Request r) {
        String msisdn = digits(string(json(r), "MSISDN"));
        if (msisdn.isEmpty()) {
            return error(400, "Phone number is missing");
        }
        int length = data.get("smsCodeLength").getAsInt();
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            code.append(random.nextInt(10));
        }
        smsCodes.put(msisdn, code.toString());
        smsOutbox.add(new String[]{"Acme Video", "Access code: " + code});
        return ok(new JsonPrimitive(true));
    }

    private StubServer.Reply registerDevice(StubServer.Request r, boolean byCode) {
        JsonObject body = json(r);
        String msisdn;
        if (byCode) {
            msisdn = digits(string(body, "MSISDN"));
            String expected = smsCodes.get(msisdn);
            if (expected == null || !expected.equals(string(body, "code"))) {
                return error(401, "Wrong code");
            }
            smsCodes.remove(msisdn);
        } else {
            msisdn = enrichedMsisdn(r);
            if (msisdn == null) {
                return error(401, "Phone number not recognised");
            }
        }
        Device device = new Device();
        device.iid = UUID.randomUUID().toString().replace("-", "");
        device.user = userFor(msisdn);
        device.verimatrixId = string(body, "verimatrix_id");
        device.iviUserId = string(body, "user_id");
        device.deviceName = string(body, "title");
        devicesByIid.put(device.iid, device);
        return ok(userInfo(device));
    }

    private User userFor(String msisdn) {
        User user = usersByMsisdn.get(msisdn);
        if (user == null) {
            JsonObject template = data.getAsJsonObject("newUser");
            user = new User();
            user.id = nextUserId++;
            user.uid = UUID.randomUUID().toString();
            user.msisdn = msisdn;
            user.registeredAt = System.currentTimeMillis();
            user.cohort = template.get("Cohort").getAsInt();
            user.requestAppRating = template.get("RequestAppRating").getAsBoolean();
            for (JsonElement held : template.getAsJsonArray("indents")) {
                JsonObject seed = held.getAsJsonObject();
                JsonObject service = service(seed.get("ServiceId").getAsInt());
                if (service != null) {
                    JsonObject indent = serviceIndent(service, seed.get("Status").getAsString());
                    indent.addProperty("Id", nextIndentId++);
                    user.indents.add(indent);
                }
            }
            usersByMsisdn.put(msisdn, user);
        }
        return user;
    }

    private String enrichedMsisdn(StubServer.Request r) {
        String fromHeader = r.header("X-MSISDN");
        String msisdn = digits(fromHeader != null ? fromHeader : headerMsisdn);
        return msisdn.isEmpty() ? null : msisdn;
    }

    private Device device(StubServer.Request r) {
        String iid = r.header("iid");
        return iid == null ? null : devicesByIid.get(iid);
    }

    private User userByUid(String uid) {
        for (User user : usersByMsisdn.values()) {
            if (user.uid.equals(uid)) {
                return user;
            }
        }
        return null;
    }

    private JsonObject userInfo(Device device) {
        User user = device.user;
        JsonObject info = new JsonObject();
        info.addProperty("UID", user.uid);
        info.addProperty("IID", device.iid);
        info.addProperty("MSISDN", user.msisdn);
        info.addProperty("Email", user.email);
        info.addProperty("Push", user.push);
        info.addProperty("RegistrationDate", isoDate(user.registeredAt));
        info.addProperty("VerimatrixId", device.verimatrixId);
        info.addProperty("DeviceName", device.deviceName);
        info.addProperty("Cohort", user.cohort);
        info.addProperty("RequestAppRating", user.requestAppRating);
        return info;
    }

    private StubServer.Reply userInfo(StubServer.Request r) {
        Device device = device(r);
        return device == null ? unauthorized() : ok(userInfo(device));
    }

    private StubServer.Reply updateUserInfo(StubServer.Request r) {
        Device device = device(r);
        if (device == null) {
            return unauthorized();
        }
        Map<String, String> form = r.form();
        if (form.containsKey("email")) device.user.email = form.get("email");
        if (form.containsKey("push")) device.user.push = Boolean.parseBoolean(form.get("push"));
        if (form.containsKey("push_token")) device.user.pushToken = form.get("push_token");
        return ok(userInfo(device));
    }

    private StubServer.Reply msisdn(StubServer.Request r) {
        String msisdn = enrichedMsisdn(r);
        if (msisdn == null) {
            return error(404, "Phone number not recognised");
        }
        JsonObject result = new JsonObject();
        result.addProperty("MSISDN", msisdn);
        return ok(result);
    }

    private StubServer.Reply rate(StubServer.Request r) {
        Map<String, String> form = r.form();
        Map<String, String> rating = new LinkedHashMap<>(form);
        Device device = device(r);
        if (device != null) {
            rating.put("UID", device.user.uid);
            device.user.requestAppRating = false;
        }
        appRatings.add(rating);
        return ok(new JsonPrimitive(true));
    }

    private StubServer.Reply feedback(StubServer.Request r) {
        feedback.add(new LinkedHashMap<>(r.form()));
        return ok(new JsonPrimitive(true));
    }

    // ---- messages

    private StubServer.Reply message(String uid) {
        User user = userByUid(uid);
        if (user == null) {
            return error(404, "Unknown user");
        }
        return ok(user.messageRead ? null : withUrls(data.get("welcomeMessage")));
    }

    private StubServer.Reply readMessage(String uid) {
        User user = userByUid(uid);
        if (user == null) {
            return error(404, "Unknown user");
        }
        user.messageRead = true;
        return ok(new JsonPrimitive(true));
    }

    // ---- device settings and CAS token

    private StubServer.Reply deviceConfig(StubServer.Request r) {
        JsonArray result = new JsonArray();
        result.add(config(r.header("iid")).deepCopy());
        return ok(result);
    }

    private StubServer.Reply setDeviceConfig(StubServer.Request r) {
        JsonObject param = json(r);
        String name = string(param, "name");
        JsonElement value = param.get("value");
        if (name == null || value == null || value.isJsonNull()) {
            return error(400, "Setting name or value is missing");
        }
        JsonObject config = config(r.header("iid"));
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
            config.addProperty(name, value.getAsNumber().intValue());
        } else {
            config.add(name, value.deepCopy());
        }
        return ok(new JsonPrimitive(true));
    }

    private JsonObject config(String iid) {
        String key = iid == null ? "" : iid;
        JsonObject config = deviceConfigs.get(key);
        if (config == null) {
            config = data.getAsJsonObject("deviceConfig").deepCopy();
            deviceConfigs.put(key, config);
        }
        return config;
    }

    private StubServer.Reply casToken(StubServer.Request r) {
        Device device = device(r);
        if (device == null) {
            return unauthorized();
        }
        device.casToken = UUID.randomUUID().toString().replace("-", "");
        long expires = System.currentTimeMillis() + data.get("casTokenTtlSeconds").getAsLong() * 1000;
        StubServer.Reply reply = ok(new JsonPrimitive(device.casToken));
        reply.headers.put("Expires", httpDate(expires));
        return reply;
    }

    // ---- favourites

    private List<JsonObject> likeList(String guid, String type) {
        Map<String, List<JsonObject>> byType = favorites.get(guid);
        if (byType == null) {
            byType = new HashMap<>();
            favorites.put(guid, byType);
        }
        List<JsonObject> list = byType.get(type);
        if (list == null) {
            list = new ArrayList<>();
            byType.put(type, list);
        }
        return list;
    }

    private StubServer.Reply likes(String guid, String type) {
        JsonArray result = new JsonArray();
        for (JsonObject like : likeList(guid, type)) {
            result.add(like.deepCopy());
        }
        long ttl = data.get("favoritesTtlSeconds").getAsLong();
        StubServer.Reply reply = ok(result);
        reply.headers.put("Cache-Control", "max-age=" + ttl);
        reply.headers.put("Expires", httpDate(System.currentTimeMillis() + ttl * 1000));
        return reply;
    }

    private StubServer.Reply addLike(StubServer.Request r, String guid, String type, String entityId) {
        JsonElement appVersion = json(r).get("app_version");
        List<JsonObject> list = likeList(guid, type);
        JsonObject like = null;
        for (JsonObject item : list) {
            if (entityId.equals(item.get("EntityId").getAsString())) {
                like = item;
            }
        }
        if (like == null) {
            User user = userByUid(guid);
            like = new JsonObject();
            like.addProperty("Id", nextLikeId++);
            like.addProperty("EntityId", entityId);
            like.addProperty("UserId", user != null ? user.id : 0);
            like.addProperty("Date", isoDate(System.currentTimeMillis()));
            like.addProperty("Type", type);
            like.add("AppVersions", new JsonArray());
            list.add(like);
        }
        JsonArray versions = like.getAsJsonArray("AppVersions");
        if (appVersion != null && !appVersion.isJsonNull() && !versions.contains(appVersion)) {
            versions.add(appVersion.getAsInt());
        }
        return ok(like.deepCopy());
    }

    private StubServer.Reply removeLike(String guid, String type, String entityId) {
        boolean removed = false;
        List<JsonObject> list = likeList(guid, type);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (entityId.equals(list.get(i).get("EntityId").getAsString())) {
                list.remove(i);
                removed = true;
            }
        }
        return ok(new JsonPrimitive(removed));
    }

    // ---- screens

    private StubServer.Reply screen(String screenId) {
        JsonElement screen = data.getAsJsonObject("screens").get(screenId);
        return screen == null ? error(404, "Unknown screen") : ok(withUrls(screen));
    }

    // ---- channels and EPG

    private StubServer.Reply liveChannels() {
        JsonArray result = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("channels")) {
            JsonObject channel = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            String id = channel.get("Id").getAsString();
            item.addProperty("Id", id);
            item.addProperty("Number", channel.get("Number").getAsInt());
            item.addProperty("Title", channel.get("Title").getAsString());
            item.addProperty("WideScreen", channel.get("WideScreen").getAsBoolean());
            item.addProperty("NdvrDepth", channel.get("NdvrDepth").getAsString());
            item.addProperty("LiveUrl", baseUrl + "/media/live/hls/index.m3u8");
            item.addProperty("NdvrUrl", baseUrl + "/media/live/hls/index.m3u8");
            item.addProperty("ImageUrl", baseUrl + "/media/channel-" + id + ".png");
            item.addProperty("ScreenshotUrl", baseUrl + "/media/screenshot-" + id + ".png");
            result.add(item);
        }
        return ok(result);
    }

    private int channelIndex(String id) {
        JsonArray channels = data.getAsJsonArray("channels");
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getAsJsonObject().get("Id").getAsString().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private JsonArray programmes(int channel) {
        return data.getAsJsonArray("channels").get(channel).getAsJsonObject().getAsJsonArray("programmes");
    }

    private long cycleSeconds(int channel) {
        long total = 0;
        for (JsonElement programme : programmes(channel)) {
            total += programme.getAsJsonObject().get("minutes").getAsLong() * 60;
        }
        return total;
    }

    /** Start (UTC seconds) of the n-th programme of the endless schedule that repeats from the epoch. */
    private long startOf(int channel, long n) {
        JsonArray programmes = programmes(channel);
        int count = programmes.size();
        long start = Math.floorDiv(n, (long) count) * cycleSeconds(channel);
        int k = (int) Math.floorMod(n, (long) count);
        for (int i = 0; i < k; i++) {
            start += programmes.get(i).getAsJsonObject().get("minutes").getAsLong() * 60;
        }
        return start;
    }

    /** Number of the programme on air at the given time. */
    private long programmeAt(int channel, long seconds) {
        JsonArray programmes = programmes(channel);
        long cycle = Math.floorDiv(seconds, cycleSeconds(channel));
        long n = cycle * programmes.size();
        while (startOf(channel, n + 1) <= seconds) {
            n++;
        }
        return n;
    }

    private JsonObject epgItem(int channel, long n) {
        JsonArray programmes = programmes(channel);
        int k = (int) Math.floorMod(n, (long) programmes.size());
        long start = startOf(channel, n);
        JsonObject item = new JsonObject();
        item.addProperty("Id", (channel + 1) * 10000000 + (int) Math.floorMod(start / 60, 10000000L));
        item.addProperty("EntityType", "program");
        item.addProperty("ProgramId", (channel + 1) * 1000 + k);
        item.addProperty("StartAt", start);
        item.addProperty("EndAt", startOf(channel, n + 1));
        item.addProperty("LiveId", data.getAsJsonArray("channels").get(channel).getAsJsonObject().get("Id").getAsString());
        item.addProperty("Title", programmes.get(k).getAsJsonObject().get("Title").getAsString());
        return item;
    }

    private JsonArray epgRange(int channel, long from, long to) {
        JsonArray result = new JsonArray();
        for (long n = programmeAt(channel, from); startOf(channel, n) < to; n++) {
            result.add(epgItem(channel, n));
        }
        return result;
    }

    private static long tzSeconds(String tz) {
        try {
            return tz == null ? 0 : Integer.parseInt(tz.trim()) * 3600L;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private StubServer.Reply epgByChannel(StubServer.Request r) {
        int channel = channelIndex(r.query.get("live"));
        if (channel < 0) {
            return error(404, "Unknown channel");
        }
        long from = Long.parseLong(r.query.get("from"));
        long to = Long.parseLong(r.query.get("to"));
        return ok(epgRange(channel, from, to));
    }

    private StubServer.Reply epgScreen(StubServer.Request r) {
        String ids = r.query.get("liveId");
        long now = System.currentTimeMillis() / 1000;
        if (!r.query.containsKey("from")) {
            // today's programme of one channel, the day taken in the given time zone
            int channel = channelIndex(ids);
            if (channel < 0) {
                return error(404, "Unknown channel");
            }
            long offset = tzSeconds(r.query.get("tz"));
            long dayStart = Math.floorDiv(now + offset, DAY_SECONDS) * DAY_SECONDS - offset;
            return ok(epgRange(channel, dayStart, dayStart + DAY_SECONDS));
        }
        long from = Long.parseLong(r.query.get("from"));
        int past = Integer.parseInt(r.query.get("past"));
        int future = Integer.parseInt(r.query.get("future"));
        JsonObject result = new JsonObject();
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            int channel = channelIndex(id.trim());
            if (channel >= 0) {
                JsonArray items = new JsonArray();
                long current = programmeAt(channel, from);
                // past counts the programme on air at from
                for (long n = current - past + 1; n <= current + future; n++) {
                    items.add(epgItem(channel, n));
                }
                result.add(id.trim(), items);
            }
        }
        return ok(result);
    }

    private StubServer.Reply recommendedLive(String cohort) {
        JsonObject lists = data.getAsJsonObject("recommendedChannels");
        JsonElement ids = lists.has(cohort) ? lists.get(cohort) : lists.get("default");
        long now = System.currentTimeMillis() / 1000;
        JsonArray result = new JsonArray();
        for (JsonElement id : ids.getAsJsonArray()) {
            int channel = channelIndex(id.getAsString());
            if (channel >= 0) {
                result.add(epgItem(channel, programmeAt(channel, now)));
            }
        }
        return ok(result);
    }

    // ---- services, indents and billing

    private JsonObject service(int serviceId) {
        for (JsonElement service : data.getAsJsonArray("services")) {
            if (service.getAsJsonObject().get("Id").getAsInt() == serviceId) {
                return service.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject serviceContent(int serviceId) {
        for (JsonElement content : data.getAsJsonArray("serviceContents")) {
            if (content.getAsJsonObject().get("ServiceId").getAsInt() == serviceId) {
                return content.getAsJsonObject();
            }
        }
        return null;
    }

    /** An indent of the given service in the given status; it gets an id when it is kept. */
    private JsonObject serviceIndent(JsonObject service, String status) {
        long now = System.currentTimeMillis();
        JsonObject indent = new JsonObject();
        indent.addProperty("ServiceId", service.get("Id").getAsInt());
        indent.addProperty("IVIContentId", 0);
        JsonObject content = serviceContent(service.get("Id").getAsInt());
        JsonObject ivi = content == null ? null : content.getAsJsonObject("Contents").getAsJsonObject("IVI");
        if (ivi != null) {
            indent.add("AppVersions", ivi.get("AppVersions").deepCopy());
            JsonArray paidTypes = ivi.getAsJsonArray("PaidTypes");
            if (paidTypes.size() > 0) {
                indent.addProperty("PaidType", paidTypes.get(0).getAsString());
            }
        }
        indent.addProperty("Trial", service.get("Trial").getAsBoolean());
        indent.addProperty("Subscribe", service.get("Subscribe").getAsBoolean());
        indent.addProperty("Recurring", service.get("Recurring").getAsBoolean());
        indent.add("ImagesUrl", withUrls(service.get("ImageUrl")));
        indent.addProperty("Name", service.get("Name").getAsString());
        indent.add("Description", service.get("Description").deepCopy());
        indent.addProperty("Sort", service.get("Sort").getAsInt());
        indent.addProperty("Price", service.get("Price").getAsInt());
        indent.addProperty("StartAt", indentDate(now));
        indent.addProperty("EndAt", indentDate(now + data.get("serviceIndentDays").getAsLong() * DAY_SECONDS * 1000));
        setStatus(indent, status);
        return indent;
    }

    private void setStatus(JsonObject indent, String status) {
        indent.addProperty("Status", status);
        JsonElement label = data.getAsJsonObject("statusLabels").get(status);
        if (indent.has("Description") && label != null) {
            indent.getAsJsonObject("Description").add("Status", label.deepCopy());
        }
    }

    private static boolean isHeld(JsonObject indent) {
        String status = indent.get("Status").getAsString();
        return !"Off".equals(status);
    }

    private JsonObject heldIndent(User user, int serviceId) {
        for (JsonObject indent : user.indents) {
            if (indent.get("ServiceId").getAsInt() == serviceId && isHeld(indent)) {
                return indent;
            }
        }
        return null;
    }

    /** An indent of the user by its id, or else by its service id. */
    private JsonObject findIndent(User user, int id) {
        for (JsonObject indent : user.indents) {
            if (indent.get("Id").getAsInt() == id) {
                return indent;
            }
        }
        for (JsonObject indent : user.indents) {
            if (indent.get("ServiceId").getAsInt() == id) {
                return indent;
            }
        }
        return null;
    }

    private StubServer.Reply indents(StubServer.Request r) {
        Device device = device(r);
        if (device == null) {
            return unauthorized();
        }
        String subscribe = r.query.get("subscribe");
        JsonArray result = new JsonArray();
        for (JsonObject indent : device.user.indents) {
            if (subscribe == null || indent.get("Subscribe").getAsBoolean() == "1".equals(subscribe)) {
                result.add(indent.deepCopy());
            }
        }
        return ok(result);
    }

    private StubServer.Reply indent(StubServer.Request r, int id) {
        Device device = device(r);
        if (device == null) {
            return unauthorized();
        }
        JsonObject indent = findIndent(device.user, id);
        return indent == null ? error(404, "Unknown indent") : ok(indent.deepCopy());
    }

    private StubServer.Reply connectService(StubServer.Request r) {
        Device device = device(r);
        if (device == null) {
            return unauthorized();
        }
        JsonObject service = service(intField(r.form(), "serviceId"));
        if (service == null) {
            return error(404, "Unknown service");
        }
        JsonObject held = heldIndent(device.user, service.get("Id").getAsInt());
        if (held != null) {
            return indentError(409, "Service is already connected", held);
        }
        if (!paid) {
            return indentError(402, "Not enough money on the account", serviceIndent(service, "Off"));
        }
        JsonObject indent = serviceIndent(service, "On");
        indent.addProperty("Id", nextIndentId++);
        device.user.indents.add(indent);
        return ok(indent.deepCopy());
    }

    private StubServer.Reply disconnectService(StubServer.Request r) {
        Device device = device(r);
        if (device == null) {
            return unauthorized();
        }
        JsonObject held = heldIndent(device.user, intField(r.form(), "serviceId"));
        if (held == null) {
            return error(404, "Service is not connected");
        }
        setStatus(held, "Off");
        held.addProperty("EndAt", indentDate(System.currentTimeMillis()));
        return ok(held.deepCopy());
    }

    private StubServer.Reply refreshPurchase(StubServer.Request r) {
        Device device = device(r);
        if (device == null) {
            return unauthorized();
        }
        JsonObject indent = findIndent(device.user, intField(r.form(), "serviceId"));
        if (indent == null) {
            return error(404, "Unknown indent");
        }
        if (!"On".equals(indent.get("Status").getAsString())) {
            if (!paid) {
                return indentError(402, "Not enough money on the account", indent);
            }
            long now = System.currentTimeMillis();
            setStatus(indent, "On");
            indent.addProperty("StartAt", indentDate(now));
            indent.addProperty("EndAt", indentDate(now + data.get("serviceIndentDays").getAsLong() * DAY_SECONDS * 1000));
        }
        return ok(indent.deepCopy());
    }

    private StubServer.Reply buyContent(StubServer.Request r) {
        Device device = device(r);
        if (device == null) {
            return unauthorized();
        }
        Map<String, String> form = r.form();
        long now = System.currentTimeMillis();
        String paidType = form.get("paidType");
        JsonObject days = data.getAsJsonObject("contentIndentDays");
        String periodKey = String.valueOf(paidType).toUpperCase(Locale.ROOT);
        JsonElement period = days.has(periodKey) ? days.get(periodKey) : days.get("default");
        JsonObject indent = new JsonObject();
        indent.addProperty("ServiceId", 0);
        indent.addProperty("IVIContentId", intField(form, "iviContentId"));
        JsonArray appVersions = new JsonArray();
        appVersions.add(intField(form, "appVersion"));
        indent.add("AppVersions", appVersions);
        indent.addProperty("PaidType", paidType);
        indent.addProperty("Trial", false);
        indent.addProperty("Subscribe", false);
        indent.addProperty("Recurring", false);
        indent.addProperty("Price", intField(form, "price"));
        indent.addProperty("StartAt", indentDate(now));
        indent.addProperty("EndAt", indentDate(now + period.getAsLong() * DAY_SECONDS * 1000));
        if (!paid) {
            indent.addProperty("Status", "Off");
            return indentError(402, "Not enough money on the account", indent);
        }
        indent.addProperty("Id", nextIndentId++);
        indent.addProperty("Status", "On");
        device.user.indents.add(indent);
        return ok(indent.deepCopy());
    }

    // ---- statistics, log upload, media

    private StubServer.Reply statistics(StubServer.Request r) {
        statistics.add(new LinkedHashMap<>(r.query));
        return new StubServer.Reply(200, "text/plain; charset=utf-8", new byte[0]);
    }

    private StubServer.Reply logUpload(StubServer.Request r) {
        for (String line : r.bodyText().split("\r?\n")) {
            if (!line.isEmpty()) {
                logLines.add(line);
            }
        }
        return new StubServer.Reply(200, "text/plain; charset=utf-8", new byte[0]);
    }

    /** Live streams and pictures, served from the small files in stubs/media. */
    private StubServer.Reply media(String name) throws Exception {
        if (name.equals("live/hls/index.m3u8")) {
            return file("hls/index.m3u8", "application/vnd.apple.mpegurl");
        }
        if (name.equals("live/hls/segment0.ts")) {
            return file("hls/segment0.ts", "video/mp2t");
        }
        if (name.endsWith(".png") && name.indexOf('/') < 0) {
            return file("poster.png", "image/png");
        }
        return null;
    }

    private static StubServer.Reply file(String name, String contentType) throws Exception {
        return new StubServer.Reply(200, contentType, Files.readAllBytes(new File(VideoMedia.MEDIA_DIR, name).toPath()));
    }

    // ---- helpers

    private JsonObject findLogsUrl() {
        for (JsonElement url : data.getAsJsonObject("appVersion").getAsJsonArray("ApiUrls")) {
            if ("logs".equals(url.getAsJsonObject().get("name").getAsString())) {
                return url.getAsJsonObject();
            }
        }
        throw new IllegalStateException("data.json: bradbury.appVersion.ApiUrls has no \"logs\" entry");
    }

    /** A copy of data in which every string starting with /media/ points at this server. */
    private JsonElement withUrls(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return JsonNull.INSTANCE;
        }
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
                copy.add(e.getKey(), withUrls(e.getValue()));
            }
            return copy;
        }
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement e : element.getAsJsonArray()) {
                copy.add(withUrls(e));
            }
            return copy;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isString() && primitive.getAsString().startsWith("/media/")) {
            return new JsonPrimitive(baseUrl + primitive.getAsString());
        }
        return primitive.deepCopy();
    }

    private static JsonObject json(StubServer.Request r) {
        String text = r.bodyText().trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        JsonElement element = new JsonParser().parse(text);
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static int intField(Map<String, String> form, String name) {
        try {
            return Integer.parseInt(form.get(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String digits(String text) {
        return text == null ? "" : text.replaceAll("[^0-9]", "");
    }

    private static String isoDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** An indent's dates, in the form and zone the app reads them (DateTimeUtils.DATE_TIME_FORMAT). */
    private static String indentDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(millis));
    }

    private static String httpDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static StubServer.Reply ok(JsonElement result) {
        JsonObject body = new JsonObject();
        body.add("result", result == null ? JsonNull.INSTANCE : result);
        return StubServer.Reply.json(200, body.toString());
    }

    private static StubServer.Reply error(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("code", status);
        body.addProperty("message", message);
        return StubServer.Reply.json(status, body.toString());
    }

    private static StubServer.Reply unauthorized() {
        return error(401, "Unauthorized");
    }

    /** An error whose "Errors" carries the indent, as IndentError reads it. */
    private static StubServer.Reply indentError(int status, String message, JsonObject indent) {
        JsonObject body = new JsonObject();
        body.addProperty("code", status);
        body.addProperty("message", message);
        body.add("Errors", indent.deepCopy());
        return StubServer.Reply.json(status, body.toString());
    }
}
