/*
 * Queue event for removing content from the watch queue. It supplies the event name and the
 * trigger table that GrootQueueData reads through getTriggers.
 */
package ru.valvonex.framework.model.groot;

import android.util.Pair;

import ru.valvonex.framework.model.value.ShortContentInfo;

/**
 * Событие удаления контента из очереди просмотра
 * 
 */
public class GrootDelContentFromQueueData extends GrootQueueData {
    public GrootDelContentFromQueueData(int userId, int subsiteId, ShortContentInfo contentInfo, int queueCount) {
        super("del_content_from_queue", userId, subsiteId, contentInfo, queueCount);
    }

    /**
     * Maps trigger names to integer codes 0, 1, 2 and 4, which are not consecutive. A raw Pair
     * array is created because Java cannot create generic arrays, hence the unchecked suppression.
     */
    @SuppressWarnings("unchecked")
    private final static Pair<String, Integer>[] TRIGGERS = new Pair[]{
            new Pair<String, Integer>("del_from_button", 0),
            new Pair<String, Integer>("del_from_player", 1),
            new Pair<String, Integer>("del_from_ads", 2),
            new Pair<String, Integer>("del_from_screen", 4),
    };


    @Override
    protected Pair<String, Integer>[] getTriggers() {
        // The same static array is returned to every caller and every instance.
        return TRIGGERS;
    }
}
