/*
 * Supplies the add_content_to_queue name and its own trigger table to GrootQueueData.
 */
package ru.valvonex.framework.model.groot;

import android.util.Pair;

import ru.valvonex.framework.model.value.ShortContentInfo;

public class GrootAddContentToQueueData extends GrootQueueData {

    /**
     * Each pair links a trigger label to its code 0 to 3. The array is created raw and then typed,
     * hence the unchecked suppression.
     */
    @SuppressWarnings("unchecked")
    private static final Pair<String, Integer>[] TRIGGERS =
            new Pair[]{
                    new Pair<>("add_from_button", 0),
                    new Pair<>("add_from_player", 1),
                    new Pair<>("add_from_ads", 2),
                    new Pair<>("add_from_show", 3)
            };

    public GrootAddContentToQueueData(int appVersion, int subsiteId, ShortContentInfo shortContentInfo, int trigger) {
        super("add_content_to_queue", appVersion, subsiteId, shortContentInfo, trigger);
    }

    @Override
    protected Pair<String, Integer>[] getTriggers() {
        return TRIGGERS;
    }
}
