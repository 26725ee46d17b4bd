// Stand-in for the video service's media hosting: the small files in stubs/media behind poster, content, trailer, subtitle and live URLs.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoMedia {

    public static final String MEDIA_DIR = "stubs/media";

    private static final Pattern FILE = Pattern.compile("(content|trailer)/(\\d+)/([a-z]+)/(video\\.mp4|hls/index\\.m3u8|hls/segment0\\.ts)");
    private static final Pattern LIVE = Pattern.compile("live/[A-Za-z0-9_-]+/(video\\.mp4|hls/index\\.m3u8|hls/segment0\\.ts)");
    private static final Pattern SUBTITLES = Pattern.compile("subtitles/(\\d+)/([a-z]+)\\.srt");

    private final VideoApi api;

    VideoMedia(VideoApi api) {
        this.api = api;
    }

    /** path is the part after "/media/". */
    StubServer.Reply handle(StubServer.Request r, String path) throws Exception {
        if (!"GET".equals(r.method) && !"HEAD".equals(r.method)) return null;
        if (path.startsWith("poster/")) return file(r, "poster.png");
        Matcher m = FILE.matcher(path);
        if (m.matches()) {
            long id = Long.parseLong(m.group(2));
            JsonObject owner = "trailer".equals(m.group(1)) ? trailerOwner(id) : contentOwner(id);
            if (owner == null || !has(owner, "languages", m.group(3))) return null;
            return file(r, m.group(4));
        }
        m = LIVE.matcher(path);
        if (m.matches()) return file(r, m.group(1));
        m = SUBTITLES.matcher(path);
        if (m.matches()) {
            JsonObject owner = contentOwner(Long.parseLong(m.group(1)));
            if (owner == null || !has(owner, "subtitles", m.group(2))) return null;
            return file(r, "subtitles.srt");
        }
        return null;
    }

    private JsonObject contentOwner(long id) {
        JsonObject film = api.catalog.films.get(id);
        if (film != null) return film;
        VideoCatalog.Episode episode = api.catalog.episodes.get(id);
        return episode != null ? episode.serial : null;
    }

    private JsonObject trailerOwner(long id) {
        VideoCatalog.Trailer trailer = api.catalog.trailers.get(id);
        return trailer != null ? trailer.owner : null;
    }

    private static boolean has(JsonObject owner, String key, String value) {
        for (JsonElement e : owner.getAsJsonArray(key)) {
            if (e.getAsString().equals(value)) return true;
        }
        return false;
    }

    private static String contentType(String name) {
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".m3u8")) return "application/vnd.apple.mpegurl";
        if (name.endsWith(".ts")) return "video/mp2t";
        if (name.endsWith(".srt")) return "application/x-subrip";
        return "image/png";
    }

    private static StubServer.Reply file(StubServer.Request r, String name) throws Exception {
        File file = new File(System.getProperty("stub.media", MEDIA_DIR), name);
        if (!file.isFile()) return null;
        byte[] body = Files.readAllBytes(file.toPath());
        String range = r.header("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            int start;
            int end;
            if (m.group(1).isEmpty()) {
                start = Math.max(0, body.length - Integer.parseInt(m.group(2)));
                end = body.length - 1;
            } else {
                start = Integer.parseInt(m.group(1));
                end = m.group(2).isEmpty() ? body.length - 1 : Math.min(body.length - 1, Integer.parseInt(m.group(2)));
            }
            if (start >= body.length || end < start) {
                StubServer.Reply reply = new StubServer.Reply(416, contentType(name), new byte[0]);
                reply.headers.put("Content-Range", "bytes */" + body.length);
                return reply;
            }
            byte[] part = new byte[end - start + 1];
            System.arraycopy(body, start, part, 0, part.length);
            StubServer.Reply reply = new StubServer.Reply(206, contentType(name), part);
            reply.headers.put("Accept-Ranges", "bytes");
            reply.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
            return reply;
        }
        StubServer.Reply reply = new StubServer.Reply(200, contentType(name), "HEAD".equals(r.method) ? new byte[0] : body);
        reply.headers.put("Accept-Ranges", "bytes");
        return reply;
    }
}
