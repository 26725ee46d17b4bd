package com.talnemex.tele2.models.app;

/**
 * Загушка VoDItem
 * <p/>
 * По структуре загушка ничем от VoDItem не отличается
 */
public class FakeVodItem extends VodItem {
    // empty
}
