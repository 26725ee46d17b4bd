/*
 * Holds branding image files and audit strings.
 */
package ru.valvonex.framework.model.value;

import android.text.TextUtils;

public class Branding extends BaseValue {
    @Value(jsonKey = FILES)
    public BrandingImage[] files;

    @Value(jsonKey = PX_AUDIT)
    public String[] px_audit = null;

    /**
     * Returns the url of the first file whose type equals the argument. Files with an empty type
     * are skipped, and a null array or no match gives null.
     */
    public String getImageUrl(String type) {
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (!TextUtils.isEmpty(files[i].type) && files[i].type.equals(type)) {
                    return files[i].url;
                }
            }
        }
        return null;
    }

    private static final String FILES = "files";
    private static final String PX_AUDIT = "px_audit";
}
