/*
 * Packs a presenter and two URL strings into a Callable whose call runs the presenter's
 * checkConnection with them, so the check can be deferred or run elsewhere and its result or
 * exception returned there.
 */
package com.talnemex.tele2.presenter;

import java.util.concurrent.Callable;

final class BoundCallable implements Callable {
    private final VideoPlayerPresenter owner;
    private final String vgUrl;
    private final String url;

    private BoundCallable(VideoPlayerPresenter owner, String vgUrl, String url) {
        this.owner = owner;
        this.vgUrl = vgUrl;
        this.url = url;
    }

    public static Callable create(VideoPlayerPresenter owner, String vgUrl, String url) {
        return new BoundCallable(owner, vgUrl, url);
    }

    @Override
    public Object call() throws Exception {
        return owner.checkConnection(vgUrl, url);
    }
}
