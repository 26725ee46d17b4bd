/*
 * Wraps an optional IviPlayerListener and forwards each player callback to it with the same
 * arguments, except onStop, which it drops. A null wrapped listener turns every forward into a
 * no-op, so the wrapper can be installed whether or not a caller supplied a listener. Each method
 * only checks the one field and delegates; the class keeps no other state.
 */
package ru.valvonex.sdk;

import android.support.annotation.Nullable;

class IviPlayerListener2Hack implements IviPlayerListener {
    /**
     * Receives the forwarded callbacks; may be null, and is final, so it cannot change between the
     * null check and the call in each method.
     */
    @Nullable
    private final IviPlayerListener mOriginal;

    IviPlayerListener2Hack(@Nullable final IviPlayerListener original) {
        mOriginal = original;
    }

    @Override
    public void onStart(final IviPlayer player) {
        if (mOriginal != null) {
            mOriginal.onStart(player);
        }
    }

    @Override
    public void onSplashShowed(final IviPlayer player) {
        if (mOriginal != null) {
            mOriginal.onSplashShowed(player);
        }
    }

    @Override
    public void onSplashHid(final IviPlayer player) {
        if (mOriginal != null) {
            mOriginal.onSplashHid(player);
        }
    }

    @Override
    public void onStartBuffering(final IviPlayer player) {
        if (mOriginal != null) {
            mOriginal.onStartBuffering(player);
        }
    }

    @Override
    public void onEndBuffering(final IviPlayer player) {
        if (mOriginal != null) {
            mOriginal.onEndBuffering(player);
        }
    }

    @Override
    public void onBuffering(final IviPlayer player, final int percent) {
        if (mOriginal != null) {
            mOriginal.onBuffering(player, percent);
        }
    }

    @Override
    public void onPause(final IviPlayer player) {
        if (mOriginal != null) {
            mOriginal.onPause(player);
        }
    }

    @Override
    public void onResume(final IviPlayer player) {
        if (mOriginal != null) {
            mOriginal.onResume(player);
        }
    }

    /**
     * The position is forwarded unchanged in whatever units the player reports.
     */
    @Override
    public void onSeek(final IviPlayer player, final int position) {
        if (mOriginal != null) {
            mOriginal.onSeek(player, position);
        }
    }

    @Override
    public void onStop(final IviPlayer player, final boolean error) {
        // Намеренно не передаётся исходному слушателю
    }

    @Override
    public void onTick(final IviPlayer player, final int position) {
        if (mOriginal != null) {
            mOriginal.onTick(player, position);
        }
    }

    @Override
    public void onTimedText(final IviPlayer player, final int stage, final CharSequence text) {
        if (mOriginal != null) {
            mOriginal.onTimedText(player, stage, text);
        }
    }

    @Override
    public void onError(final IviPlayer player, final IviPlayerError error) {
        if (mOriginal != null) {
            mOriginal.onError(player, error);
        }
    }
}
