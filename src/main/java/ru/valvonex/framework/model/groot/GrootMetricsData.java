/*
 * Builds a metrics payload for a block of items shown to a user: section position, block id,
 * optional content ids, and fixed fv and collections values. Each MetricData turns its id and kind
 * into a typed id string. createMetricsJson maps a list of them either to a JSON object from typed
 * id to position or to a plain array of typed ids.
 */
package ru.valvonex.framework.model.groot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.utils.ArrayUtils;

public class GrootMetricsData extends BaseGrootData {

    /**
     * One static array, the same instance put into every payload.
     */
    private static final JSONArray DEFAULT_COLLECTIONS = new JSONArray().put(0);
    private static final int DEFAULT_FV = 2;

    private final List<MetricData> mMetrics = new ArrayList<>();
    private final int mSectionPosition;
    private final String mBlockId;

    public static class MetricData {
        /**
         * Position -1 marks an item without a position; on the first item it switches the whole
         * list to array output.
         */
        private static final int POSITION_UNDEFINED = -1;
        private final int Id;
        public int Position;
        private final boolean IsCollection;

        public MetricData(int id, int position, boolean isCollection) {
            super();
            Id = id;
            Position = position;
            IsCollection = isCollection;
        }

        public String getTypedId() {
            // Appends a kind digit: id 57 becomes "571" for content and "572" for a collection.
            // Ids must stay below 214,748,364 or the multiplication overflows int.
            return String.valueOf(Id * 10 + (IsCollection ? 2 : 1));
        }
    }

    public GrootMetricsData(String action, int uid, int sectionPosition,
                            String blockId, MetricData... metricDatas) {
        super(action, uid);
        mSectionPosition = sectionPosition;
        mBlockId = blockId;
        // Null or empty varargs leave the list empty, and fillJson then omits the contents key.
        if (!ArrayUtils.isEmpty(metricDatas)) {
            Collections.addAll(mMetrics, metricDatas);
        }
    }

    @Override
    protected void fillJson(JSONObject jsonObject) throws
            JSONException {
        jsonObject.put("user_id", mUid);
        jsonObject.put("section_position", mSectionPosition);
        jsonObject.put("block_id", mBlockId);
        if (!mMetrics.isEmpty()) {
            jsonObject.put("contents", createMetricsJson(mMetrics));
        }
        jsonObject.put("fv", DEFAULT_FV);
        jsonObject.put("collections", DEFAULT_COLLECTIONS);
    }

    public static Object createMetricsJson(final List<MetricData> metrics) throws JSONException {
        // A null or empty list fails the assertion, so callers must check first, as fillJson does.
        Assert.assertTrue("metrics == null || metrics.isEmpty() : 4028818A542F5FA3015437BB929D000A", metrics != null && !metrics.isEmpty());
        // Only the first item decides the format. Example: ids 10 and 20 at positions 3 and 5 give
        // {"101":3,"201":5}, with -1 they give ["101","201"]; a repeated typed id keeps only its
        // last position in the object form.
        boolean isPosition = metrics.get(0).Position != MetricData.POSITION_UNDEFINED;
        Object idsObject;
        if (isPosition) {
            JSONObject jsonObject = new JSONObject();
            for (MetricData md : metrics) {
                jsonObject.put(md.getTypedId(), md.Position);
            }
            idsObject = jsonObject;
        } else {
            JSONArray jsonArray = new JSONArray();
            int i = 0;
            for (MetricData md : metrics) {
                jsonArray.put(i++, md.getTypedId());
            }
            idsObject = jsonArray;
        }
        return idsObject;
    }
}
