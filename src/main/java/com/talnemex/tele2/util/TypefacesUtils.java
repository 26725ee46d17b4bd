package com.talnemex.tele2.util;

import android.content.Context;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TypefacesUtils {

    private static TypefacesUtils instance;
    /**
     * This is static and filled by the constructor, so getTypeface returns null until init has
     * run.
     */
    private static Map<String, Typeface> typefaces;
    private Context context;

    private TypefacesUtils(Context context) {
        this.context = context;
        typefaces = loadTypefaces();
    }

    public static void init(Context context) {
        // A second init call throws, so the map is built exactly once.
        if (instance != null) {
            throw new IllegalStateException("It should only be initialize once");
        }

        instance = new TypefacesUtils(context);
    }

    public static Typeface getTypeface(String font) {
        if (typefaces == null) {
            return null;
        }
        // Keys are the file names as listed under the fonts asset folder, including their
        // extension.
        return typefaces.get(font);
    }

    private Map<String, Typeface> loadTypefaces() {
        Map<String, Typeface> map = new HashMap<>();

        for (String font : listFontAssets(context)) {
            Typeface tf = null;
            try {
                // A font that fails to load is logged and skipped, and the remaining fonts still
                // load.
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + font);
            } catch (Exception e) {

                BradburyLogger.logInfo("TypefacesUtils", "Could not get typeface: " + e.getMessage());
            }

            if (tf != null) {
                map.put(font, tf);
            }
        }
        return map;
    }

    private List<String> listFontAssets(Context context) {
        List<String> result = new ArrayList<>();
        try {
            // An IOException leaves the list empty, which gives an empty typeface map.
            String[] fontList = context.getAssets().list("fonts");
            if (fontList.length > 0)
                for (String item : fontList) {
                    result.add(item);
                }
        } catch (IOException e) {
            BradburyLogger.logError("TypefacesUtils", "Could not get fonts list from assets");
        }
        return result;
    }
}
