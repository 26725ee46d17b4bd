/*
 * Models a playable media file that can be local or remote and builds the VideoUrl used to play
 * it.
 */
package ru.valvonex.framework.model.value;

import java.io.Serializable;
import java.util.UUID;

public class MediaFile extends ContentFile implements Serializable {

    private static final String MDRM_ASSET_ID = "mdrm_asset_id";

    @Value
    public boolean isLocal;

    @Value(jsonKey = MDRM_ASSET_ID)
    public String mdrm_asset_id;

    @Value
    public String sessionId;

    public MediaFile() {
        isLocal = false;
    }

    public MediaFile(String url, String contentFormat) {
        super(url, contentFormat);
    }

    public MediaFile(String url, String contentFormat, String mdrmId, boolean isLocal) {
        super(url, contentFormat);
        this.mdrm_asset_id = mdrmId;
        this.isLocal = isLocal;
    }

    /**
     * Creates a random UUID on the first call and keeps it, so every URL built from this object
     * carries the same id.
     */
    public String getSessionId() {
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString();
        }
        return sessionId;
    }

    public VideoUrl makeVideoUrl(boolean rewrite) {
        final StringBuilder realUrl = new StringBuilder(url);
        // Remote URLs get a sessionID parameter unless rewrite is set: "a.mp4" becomes
        // "a.mp4?sessionID=<id>", and "a.mp4?k=1" becomes "a.mp4?k=1&sessionID=<id>".
        if (!rewrite && !isLocal) {
            realUrl.append(url.contains("?") ? "&" : "?").append("sessionID=").append(getSessionId());
        }
        return isLocal ? VideoUrl.newPath(realUrl.toString(), content_format, 0) : VideoUrl.newUrl(realUrl.toString(), content_format);
    }

    public VideoUrl makeVideoUrl() {
        return makeVideoUrl(false);
    }

}
