package ru.valvonex.framework.model.value;

import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.valvonex.framework.utils.L;

/**
 * Where a player takes a video from: a remote URL, or a local file path with the offset at which
 * the video starts in the file.
 */
public class VideoUrl implements Serializable {

    /**
     * The result of {@link #checkIsUrlExpired}.
     */
    public interface VideoUrlExpiredCheckListener {
        void onHttpErrorCode(int httpErrorCode);

        void onVideoUrlExpired();

        void onVideoUrlValid(String correctUrl);
    }

    private static final int CHECK_TIMEOUT_MILLIS = 10000;

    public final String url;
    public final String contentFormat;
    public long offset;
    private final boolean mIsLocal;

    private VideoUrl(String url, String contentFormat, long offset, boolean isLocal) {
        this.url = url;
        this.contentFormat = contentFormat;
        this.offset = offset;
        mIsLocal = isLocal;
    }

    public static VideoUrl newUrl(String url, String contentFormat) {
        return new VideoUrl(url, contentFormat, 0, false);
    }

    public static VideoUrl newPath(String path, String contentFormat, long offset) {
        return new VideoUrl(path, contentFormat, offset, true);
    }

    public boolean isLocal() {
        return mIsLocal;
    }

    /**
     * Asks the server for the URL without downloading it, on the calling thread. A URL the server
     * answers with 403 or 410 has expired; another error code is passed on; a reachable URL is
     * passed on as the one it finally led to.
     */
    public void checkIsUrlExpired(VideoUrlExpiredCheckListener listener) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(CHECK_TIMEOUT_MILLIS);
            connection.setReadTimeout(CHECK_TIMEOUT_MILLIS);
            connection.setInstanceFollowRedirects(true);
            final int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_FORBIDDEN || responseCode == HttpURLConnection.HTTP_GONE) {
                listener.onVideoUrlExpired();
            } else if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                listener.onHttpErrorCode(responseCode);
            } else {
                listener.onVideoUrlValid(connection.getURL().toString());
            }
        } catch (IOException e) {
            L.e(e);
            // the player reports the failure of the URL itself
            listener.onVideoUrlValid(url);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public String toString() {
        return contentFormat + "@" + url;
    }
}
