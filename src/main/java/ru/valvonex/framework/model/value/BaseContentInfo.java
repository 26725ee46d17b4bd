/*
 * Extends the base content with an embedded Video that is parsed from and written into the same
 * JSON object as the content itself.
 */
package ru.valvonex.framework.model.value;

import org.json.JSONException;

import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;
import ru.valvonex.framework.utils.Jsoner;

public class BaseContentInfo extends BaseContent {

    @Value
    public volatile boolean needReload = false;

    @Value
    public boolean needReloadPaidType = false;

    @Value(containsValues = true)
    public Video video = null;

    @Value
    public Video videoForPlayer = null;

    protected static final String EPISODE = "episode";
    protected static final String SEASON = "season";
    protected static final String COMPILATION = "compilation";
    protected static final String COMPILATION_ID = "compilation_id";

    @Override
    public void read(JsonableReader reader) throws JSONException {
        // super.read runs first, so isVideo is derived before the video is built.
        super.read(reader);
        if (!reader.AllFields) {
            video = Jsoner.read(reader.getData(), Video.class);
            // The video shares this object's content_paid_types array, so its paid-type checks
            // match the content's.
            video.content_paid_types = content_paid_types;
        }
    }

    @Override
    public void write(JsonableWriter writer) throws JSONException {
        super.write(writer);
        if (!writer.AllFields) {
            Jsoner.appendObject(writer.getData(), Jsoner.write(video, writer.AllFields));
        }
    }

    @Override
    public boolean isPurchased() {
        // Also counts as purchased when the separate player video reports a purchase, even if the
        // content's own options do not.
        return super.isPurchased() || videoForPlayer != null && videoForPlayer.isPurchased();
    }
}
