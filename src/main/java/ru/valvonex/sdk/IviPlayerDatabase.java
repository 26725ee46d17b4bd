/*
 * Supplies one shared IAdvDatabase that keeps no advert records. Its queries return zero times,
 * null previous data and an empty id array, and its writes do nothing.
 */
package ru.valvonex.sdk;

import ru.valvonex.framework.model.IAdvDatabase;
import ru.valvonex.framework.model.value.Adv;
import ru.valvonex.framework.model.value.PreviousData;

class IviPlayerDatabase implements IAdvDatabase {

    /**
     * volatile lets a thread that skips the lock see a fully built instance.
     */
    private static volatile IAdvDatabase sInstance = null;
    private static final Object sInstanceLock = new Object();

    public static IAdvDatabase getInstance() {
        // This is double-checked locking: the outer test avoids locking once the instance exists,
        // and the inner test stops two racing threads from each creating one.
        if (sInstance == null)
            synchronized (sInstanceLock) {
                if (sInstance == null) {
                    sInstance = new IviPlayerDatabase();
                }
            }
        return sInstance;
    }

    @Override
    public long lastAdv() {
        return 0;
    }

    @Override
    public long lastAdv(final String type) {
        return 0;
    }

    @Override
    public void addAdv(final Adv adv, final String type, final String campaign) {
    }

    @Override
    public void updateAdvTime(final Adv adv, final long realTime) {
    }

    @Override
    public PreviousData getPrevious(final String type) {
        return null;
    }

    @Override
    public String[] getIds(final String campaign, final String type) {
        return new String[0];
    }
}
