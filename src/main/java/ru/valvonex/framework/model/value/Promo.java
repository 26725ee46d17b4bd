/*
 * Holds one promo block and decides how to read and write its object_info payload, whose class
 * depends on the type string. Annotated fields are mapped by their keys, while the custom read and
 * write methods handle only object_info, for both JSON and serialized forms. The JSON path picks
 * the payload class from type, so type must already hold its value when read is called. The is…
 * checks classify the promo by type, and most also require a loaded payload.
 */
package ru.valvonex.framework.model.value;

import android.graphics.Color;

import org.json.JSONException;

import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;
import ru.valvonex.framework.utils.SerializableReader;
import ru.valvonex.framework.utils.SerializableWriter;

/**
 * Информация о промо акции.
 *
 */
public class Promo extends BaseValue implements CustomJsonable, CustomSerializable {

    /**
     * Values compared against type by the is… checks and by the JSON payload selection.
     */
    public static final String TYPE_COLLECTION = "collection";
    public static final String TYPE_CONTENT = "content";
    public static final String TYPE_COMPILATION = "compilation";
    public static final String TYPE_MOBILE_PROMO = "mobile_promo";
    public static final String TYPE_MOBILE_PROMO_ACTION = "mobile_promo_action";
    public static final String TYPE_MOBILE_CATALOG_FILTERS = "mobile_catalog_filters";
    public static final String TYPE_SEASON = "season";

    private static final String AUTOPLAY = "autoplay";
    private static final String CLICK_AUDIT = "click_audit";
    private static final String ID = "id";
    private static final String IMAGES = "images";
    private static final String LINK = "link";
    private static final String PX_AUDIT = "px_audit";
    private static final String TYPE = "type";
    private static final String OBJECT_INFO = "object_info";

    /** Признак автоматического воспроизведения. */
    @Value(jsonKey = AUTOPLAY)
    public boolean autoplay = false;
    /** Ссылка на веб-страницу. */
    @Value(jsonKey = LINK)
    public String link = null;
    /** Идентификатор. */
    @Value(jsonKey = ID)
    public int id;
    /** Список адресов аудита счетчика просмотров. */
    @Value(jsonKey = PX_AUDIT)
    public String[] px_audit = null;
    /** Список адресов аудита счетчика кликов. */
    @Value(jsonKey = CLICK_AUDIT)
    public String[] click_audit = null;
    /** Список картинок. */
    @Value(jsonKey = IMAGES)
    public PromoImage[] images;
    /** Тип промо. */
    @Value(jsonKey = TYPE)
    public String type;
    /** Объект, соответствующий типу 'type'. */
    @Value(alternatives={ShortContentInfo.class, CollectionInfo.class, PromoCatalogFilters.class}, fieldKey=OBJECT_INFO)
    public Object object_info;
    /** Цвет фона промо блока. */
    public int color;

    /**
     * Sets the default background color, a dark grey parsed from its hex form.
     */
    public Promo() {
        color = Color.parseColor("#1f1f1f");
    }

    @Override
    public void read(JsonableReader jr) throws JSONException {
        object_info = readObjectInfo(jr, jr.AllFields);
    }

    @Override
    public void write(JsonableWriter jw) throws JSONException {
        writeObjectInfo(jw);
    }

    @Override
    public void read(SerializableReader sr) {
        object_info = readObjectInfo(sr);
    }

    @Override
    public void write(SerializableWriter sw) {
        writeObjectInfo(sw);
    }

    /**
     * Scans images in order and returns the first whose contentFormat equals format. Returns null
     * when images is null or nothing matches.
     */
    public PromoImage getImage(final String format) {
        if(null != images) {
            for(PromoImage image: images) {
                if(image.contentFormat.equals(format)) {
                    return image;
                }
            }
        }
        return null;
    }

    /**
     * Returns null both when no image matches and when the matching image has no url.
     */
    public String getImageUrl(final String format) {
        final PromoImage image = getImage(format);
        return (image != null ? image.url : null);
    }

    /**
     * Unlike isAction, needs no payload, so a mobile_promo with a null object_info still counts as
     * an advertisement.
     */
    public boolean isAdvertisement() {
        return TYPE_MOBILE_PROMO.equals(type) || TYPE_MOBILE_PROMO_ACTION.equals(type);
    }

    public boolean isAction() {
        return ((object_info != null) && TYPE_MOBILE_PROMO_ACTION.equals(type));
    }

    public boolean isContent() {
        return ((object_info != null) && TYPE_CONTENT.equals(type));
    }

    public boolean isCompilation() {
        return ((object_info != null) && TYPE_COMPILATION.equals(type));
    }

    public boolean isContentOrCompilation() {
        return isContent() || isCompilation();
    }

    /**
     * Checks only type, because a season promo never gets a payload from the type-based JSON read.
     */
    public boolean isSeason() {
        return TYPE_SEASON.equals(type);
    }

    public boolean isCollection() {
        return ((object_info != null) && TYPE_COLLECTION.equals(type));
    }

    public boolean isMobileCatalogFilters() {
        return ((object_info != null) && TYPE_MOBILE_CATALOG_FILTERS.equals(type));
    }

    /**
     * Without includeAll, the payload class follows type. For example, type "collection" reads a
     * CollectionInfo, and "content" or "compilation" reads a ShortContentInfo. For
     * "mobile_promo_action", "season" or a null type no branch matches and the result is null, so
     * isAction stays false. With includeAll, the payload is read with no class given.
     */
    private Object readObjectInfo(JsonableReader jr, boolean includeAll) throws JSONException {
        Object info = null;

        if (!includeAll) {
            if (TYPE_CONTENT.equals(type) || TYPE_COMPILATION.equals(type)) {
                info = jr.readObject(OBJECT_INFO, ShortContentInfo.class);
            } else if (TYPE_COLLECTION.equals(type)) {
                info = jr.readObject(OBJECT_INFO, CollectionInfo.class);
            } else if (TYPE_MOBILE_CATALOG_FILTERS.equals(type)) {
                info = jr.readObject(OBJECT_INFO, PromoCatalogFilters.class);
            }
        } else {
            info = jr.readObject(OBJECT_INFO);
        }

        return info;
    }

    /**
     * Writes the key only for a non-null payload, so a null object_info leaves the key out rather
     * than writing an empty value.
     */
    private void writeObjectInfo(JsonableWriter jw) throws JSONException {
        if (object_info != null) {
            jw.writeObject(OBJECT_INFO, object_info);
        }
    }

    /**
     * Reads the payload without consulting type, unlike the JSON path.
     */
    private Object readObjectInfo(SerializableReader sr) {
        return sr.readObject(OBJECT_INFO);
    }

    private void writeObjectInfo(SerializableWriter sw) {
        if (object_info != null) {
            sw.writeObject(OBJECT_INFO, object_info);
        }
    }
}
