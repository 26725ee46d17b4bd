package com.talnemex.tele2.models.app;

/**
 * Загушка телеканала
 * <p/>
 * По структуре загушка ничем от канала не отличается
 */
public class FakeChannel extends ChannelItem {
    // empty
}
