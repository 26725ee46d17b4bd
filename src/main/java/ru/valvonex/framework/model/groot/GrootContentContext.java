package ru.valvonex.framework.model.groot;

import ru.valvonex.framework.model.value.ShortContentInfo;

/**
 * The content an analytics event is about, and the rotator it was shown in (-1 for none).
 */
public class GrootContentContext {
    public ShortContentInfo contentInfo;
    public int rotatorId = -1;
}
