// Stand-in for the video service's users and sessions: device registration, the Verimatrix challenge, login.
package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class VideoSessions {

    public static final int ERROR_VERIMATRIX_AUTH_FAILED = 113;
    public static final int ERROR_SESSION = 118;

    /** A challenge as issued; the answer must send these fields back unchanged. */
    public static class Challenge {
        public final String verimatrixId;
        public final int userId;
        public final String seed;
        public final int size;
        public final int count;
        public final int xored;
        public final long validThru;
        public final String sign;

        Challenge(String verimatrixId, int userId, String seed, int size, int count, int xored, long validThru, String sign) {
            this.verimatrixId = verimatrixId;
            this.userId = userId;
            this.seed = seed;
            this.size = size;
            this.count = count;
            this.xored = xored;
            this.validThru = validThru;
            this.sign = sign;
        }
    }

    /** Registration token -> user id. */
    public final Map<String, Integer> tokens = new ConcurrentHashMap<>();
    /** Verimatrix id -> the challenge issued for it. */
    public final Map<String, Challenge> challenges = new ConcurrentHashMap<>();
    /** Verimatrix id -> user id, once the challenge was answered. */
    public final Map<String, Integer> verimatrixUsers = new ConcurrentHashMap<>();
    /** Session -> user id. */
    public final Map<String, Integer> sessions = new ConcurrentHashMap<>();

    private final SecureRandom random = new SecureRandom();
    private final byte[] secret = new byte[32];
    private int nextUserId = 1;

    public VideoSessions() {
        random.nextBytes(secret);
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    private String signOf(String verimatrixId, String seed, int size, int count, int xored, long validThru) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret, "HmacSHA256"));
        String text = verimatrixId + "|" + seed + "|" + size + "|" + count + "|" + xored + "|" + validThru;
        return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8))).substring(0, 32);
    }

    public boolean isSession(String session) {
        return session != null && sessions.containsKey(session);
    }

    /** user/register/devid: a new user, known by the returned token. */
    public JsonObject register() {
        String token = randomHex(16);
        tokens.put(token, nextUserId++);
        JsonObject result = new JsonObject();
        result.addProperty("token", token);
        return result;
    }

    /** GET user/register/verimatrix/challenge: a task for a registered token, or null. */
    public JsonObject challenge(String token) throws Exception {
        Integer userId = token == null ? null : tokens.get(token);
        if (userId == null) return null;
        String verimatrixId = randomHex(12);
        String seed = randomHex(8);
        int size = 16384;
        int count = 4;
        int xored = random.nextInt(2);
        long validThru = System.currentTimeMillis() / 1000L + 600;
        String sign = signOf(verimatrixId, seed, size, count, xored, validThru);
        challenges.put(verimatrixId, new Challenge(verimatrixId, userId, seed, size, count, xored, validThru, sign));
        JsonObject result = new JsonObject();
        result.addProperty("verimatrix_id", verimatrixId);
        result.addProperty("seed", seed);
        result.addProperty("size", size);
        result.addProperty("count", count);
        result.addProperty("xored", xored);
        result.addProperty("valid_thru", validThru);
        result.addProperty("sign", sign);
        return result;
    }

    /**
     * POST user/register/verimatrix/challenge: the task sent back unchanged, in time, with a
     * well-formed answer (a comma-separated list of numbers) gives a session; otherwise null.
     */
    public JsonObject answer(Map<String, String> form) {
        Challenge c = challenges.get(String.valueOf(form.get("verimatrix_id")));
        if (c == null) return null;
        if (!c.seed.equals(form.get("seed")) || !c.sign.equals(form.get("sign"))
                || !String.valueOf(c.size).equals(form.get("size")) || !String.valueOf(c.count).equals(form.get("count"))
                || !String.valueOf(c.xored).equals(form.get("xored")) || !String.valueOf(c.validThru).equals(form.get("valid_thru"))) {
            return null;
        }
        if (c.validThru < System.currentTimeMillis() / 1000L) return null;
        String collisions = form.get("collisions");
        if (collisions == null || !collisions.matches("\\d+(,\\d+)*")) return null;
        challenges.remove(c.verimatrixId);
        verimatrixUsers.put(c.verimatrixId, c.userId);
        JsonObject result = new JsonObject();
        result.addProperty("session", newSession(c.userId));
        return result;
    }

    /** user/login/verimatrix: a new session for an answered Verimatrix id, or null. */
    public JsonObject login(String verimatrixId) {
        Integer userId = verimatrixId == null ? null : verimatrixUsers.get(verimatrixId);
        if (userId == null) return null;
        JsonObject result = new JsonObject();
        result.addProperty("session", newSession(userId));
        result.addProperty("id", String.valueOf(userId));
        return result;
    }

    private String newSession(int userId) {
        String session = randomHex(16);
        sessions.put(session, userId);
        return session;
    }
}
