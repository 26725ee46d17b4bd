/*
 * Base class for Gson deserializers that refuses to run on the Android main thread and otherwise
 * hands the work to the subclass's parse.
 */
package com.talnemex.tele2.util.json;

import android.os.Looper;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public abstract class ThreadSafeDeserializer<T> implements JsonDeserializer<T>{
    @Override
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // parsing is only allowed off the main thread
        if (Looper.myLooper()==Looper.getMainLooper())
            throw new IllegalArgumentException(" Thread must be not main ");

        return parse(json, typeOfT, context);
    }

    /**
     * Called only from deserialize, after the thread check has passed.
     */
    public abstract T parse(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException;
}
