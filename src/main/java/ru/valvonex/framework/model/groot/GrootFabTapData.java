/*
 * Records a tap on the floating action button as the fab_tap event.
 */
package ru.valvonex.framework.model.groot;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * При нажатии на плавающую кнопку в приложении
 *
 */

public class GrootFabTapData extends BaseGrootTrackData {
    private final String mCategoryName;

    public GrootFabTapData(int userId, int subsiteId, String categoryName) {
        super("fab_tap", userId, subsiteId);
        mCategoryName = categoryName;
    }

    @Override
    protected void fillJsonProps(JSONObject jsonObject) throws JSONException {
        // The category name is sent under the ref_page key, not under a key of its own.
        jsonObject.put("ref_page", mCategoryName);
    }
}
