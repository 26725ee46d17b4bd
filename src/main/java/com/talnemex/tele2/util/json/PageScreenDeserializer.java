/*
 * Builds a page model from a JSON object by reading its "title" and its "blocks" array. Each array
 * element is parsed through a separate Gson instance that routes BlockAbstract to
 * BlockDeserializer. Blocks that fail to resolve or whose layout is not supported are dropped.
 */
package com.talnemex.tele2.util.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.talnemex.tele2.models.app.BlockAbstract;
import com.talnemex.tele2.models.bradbury.PageScreen;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PageScreenDeserializer extends ThreadSafeDeserializer<PageScreen> {

    @Override
    public PageScreen parse(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parsePageScreen(json, typeOfT, context);
    }

    public PageScreen parsePageScreen(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Stays null when the input is not a JSON object.
        PageScreen pageScreen = null;
        if(json.isJsonObject()) {
            pageScreen = new PageScreen();

            final JsonObject object = json.getAsJsonObject();
            JsonElement titleElement = object.get("title");
            JsonElement blocksElement = object.get("blocks");

            // A missing title is stored as null.
            pageScreen.setTitle(titleElement == null ? null : titleElement.getAsString());

            // When "blocks" is missing or is not an array, setBlocks is never called.
            if(blocksElement != null && blocksElement.isJsonArray()) {
                final JsonArray blocks = (JsonArray) blocksElement;
                final List<BlockAbstract> pageBlocks = new ArrayList<BlockAbstract>(blocks.size());
                // Created on each call, so nested block parsing goes through BlockDeserializer and
                // its main-thread check.
                final Gson gsonBlock = new GsonBuilder()
                        .registerTypeAdapter(BlockAbstract.class, new BlockDeserializer())
                        .create();
                // keep only known blocks with a supported layout
                for (final JsonElement item : blocks) {
                    // Array entries that are not objects are skipped.
                    if (item.isJsonObject()) {
                        final BlockAbstract block = gsonBlock.fromJson(item, BlockAbstract.class);
                        if (block != null && BlockAbstract.isSupportBlockLayout(block.getLayout())) {
                            pageBlocks.add(block);
                        }
                    }
                }
                pageScreen.setBlocks(pageBlocks);
            }
        }
        return pageScreen;
    }
}
