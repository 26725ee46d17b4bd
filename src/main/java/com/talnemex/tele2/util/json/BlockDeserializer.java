/*
 * Turns one JSON object into a concrete block model by reading its "type" string and handing the
 * whole object back to the Gson context as the matching class. The context fills the fields; this
 * code only chooses the class. The result is the BlockAbstract that PageScreenDeserializer
 * collects for a page, and parse is the entry point reached through ThreadSafeDeserializer.
 */
package com.talnemex.tele2.util.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.talnemex.tele2.models.app.BlockAbstract;
import com.talnemex.tele2.models.app.BradburyBannerBlock;
import com.talnemex.tele2.models.app.CatalogButtonBlock;
import com.talnemex.tele2.models.app.FirstRecommendedBlock;
import com.talnemex.tele2.models.app.IviBannerBlock;
import com.talnemex.tele2.models.app.LiveCollectionBlock;
import com.talnemex.tele2.models.app.RecommendedLiveBlock;
import com.talnemex.tele2.models.app.RecommendedTele2Block;
import com.talnemex.tele2.models.app.SectionCollectionBlock;
import com.talnemex.tele2.models.app.VodCollectionBlock;

import java.lang.reflect.Type;

public class BlockDeserializer extends ThreadSafeDeserializer<BlockAbstract> {

    @Override
    public BlockAbstract parse(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parseBlock(json, typeOfT, context);
    }

    public BlockAbstract parseBlock(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if(json.isJsonObject()) {
            final JsonObject object = json.getAsJsonObject();
            JsonElement typeElement = object.get("type");
            // A missing "type" field gives null, which matches no branch below and leads to the
            // null return.
            String type = typeElement == null ? null : typeElement.getAsString();
            // The first six names are compared ignoring case and the last four must match exactly.
            // Both "content_vod" and "content_vod_selection" produce VodCollectionBlock, while
            // "content_vod_selections" produces SectionCollectionBlock.
            if("banner_ivi".equalsIgnoreCase(type))
                return context.deserialize(object, IviBannerBlock.class);
            else if("content_live".equalsIgnoreCase(type))
                return context.deserialize(object, LiveCollectionBlock.class);
            else if("content_vod".equalsIgnoreCase(type))
                return context.deserialize(object, VodCollectionBlock.class);
            else if("catalog_button".equalsIgnoreCase(type))
                return context.deserialize(object, CatalogButtonBlock.class);
            else if("content_vod_selections".equalsIgnoreCase(type))
                return context.deserialize(object, SectionCollectionBlock.class);
            else if("content_vod_selection".equalsIgnoreCase(type))
                return context.deserialize(object, VodCollectionBlock.class);
            else if("banner_bbl".equals(type))
                return context.deserialize(object, BradburyBannerBlock.class);
            else if("recomended_live".equals(type))
                return context.deserialize(object, RecommendedLiveBlock.class);
            else if("first_recomended".equals(type))
                return context.deserialize(object, FirstRecommendedBlock.class);
            else if("recomended_t2".equals(type))
                return context.deserialize(object, RecommendedTele2Block.class);
        }
        // Reached for any input that is not a JSON object and for any type name not listed above.
        return null;
    }
}
