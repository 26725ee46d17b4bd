/*
 * Guava Predicate that keeps a fixed quality and tests each input, cast to IviPlayerQuality, with
 * VideoPlayerPresenter.matchesQuality. Inputs of another type throw ClassCastException.
 */
package com.talnemex.tele2.presenter;

import com.google.common.base.Predicate;

import ru.valvonex.sdk.IviPlayerQuality;

final class QualityPredicate implements Predicate {
    private final int quality;

    private QualityPredicate(int quality) {
        this.quality = quality;
    }

    public static Predicate create(int quality) {
        return new QualityPredicate(quality);
    }

    @Override
    public boolean apply(Object input) {
        return VideoPlayerPresenter.matchesQuality(quality, (IviPlayerQuality) input);
    }
}
