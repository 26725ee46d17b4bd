package ru.valvonex.framework.model;

import ru.valvonex.framework.model.value.Adv;
import ru.valvonex.framework.model.value.PreviousData;

/**
 * History of the advertising shown, which the ad requests send back.
 */
public interface IAdvDatabase {

    /**
     * Makes the database an ad player works with.
     */
    interface Factory {
        IAdvDatabase create();
    }

    /**
     * @return when the last ad was shown, in milliseconds, or 0.
     */
    long lastAdv();

    /**
     * @return when the last ad of the type was shown, in milliseconds, or 0.
     */
    long lastAdv(String type);

    void addAdv(Adv adv, String watchedId, String site);

    void updateAdvTime(Adv adv, long advTime);

    PreviousData getPrevious(String column);

    String[] getIds(String watchedId, String column);
}
