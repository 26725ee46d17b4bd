/*
 * Forwards player events to a Handler as Messages, one "what" code for each callback and values in
 * a Bundle. Positions and durations use "extraPositionMs" and "extraDurationMs", text uses
 * "extraText", the error code uses "extraCode", and buffering uses "extraProgressPercent". The
 * events are handled on the thread that owns the Handler. A completed stop is sent after a delay,
 * and a later error can remove it before it is delivered.
 */
package com.talnemex.tele2.util.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.common.base.Preconditions;

import ru.valvonex.sdk.IviPlayer;
import ru.valvonex.sdk.IviPlayerError;
import ru.valvonex.sdk.IviPlayerListener;

public class PlayerHandlerListener implements IviPlayerListener {
    private final Handler handler;

    public PlayerHandlerListener(@NonNull Handler handler) {
        // A null handler fails here with NullPointerException, not on the first event.
        Preconditions.checkNotNull(handler, " Handler must be not null ");
        this.handler = handler;
    }

    @Override
    public void onStart(IviPlayer player) {
        Bundle data = new Bundle();
        // Reads position and duration from the player at the moment of the callback.
        data.putInt("extraPositionMs", player.getCurrentPosition());
        data.putInt("extraDurationMs", player.getDuration());
        // Takes a Message from the shared pool instead of allocating one.
        Message message = Message.obtain();
        message.what = 10;
        message.setData(data);
        handler.sendMessage(message);
    }

    @Override
    public void onStartBuffering(IviPlayer player) {
        Bundle data = new Bundle();
        data.putInt("extraDurationMs", player.getDuration());
        Message message = Message.obtain();
        message.what = 11;
        message.setData(data);
        handler.sendMessage(message);
    }

    @Override
    public void onEndBuffering(IviPlayer player) {
        handler.sendEmptyMessage(12);
    }

    @Override
    public void onBuffering(IviPlayer player, int percent) {
        // Scales the duration by the percentage, so percent 25 with a duration of 200000 gives
        // 50000.0.
        double bufferingPercent = ((double)percent / 100f) * player.getDuration();
        // Rounds half up: 49999.5 becomes 50000.
        int progressPercent = (int)Math.floor(bufferingPercent + 0.5);
        Bundle data = new Bundle();
        data.putInt("extraProgressPercent", progressPercent);
        Message message = Message.obtain();
        message.what = 13;
        message.setData(data);
        handler.sendMessage(message);
    }

    @Override
    public void onPause(IviPlayer player) {
        handler.sendEmptyMessage(14);
    }

    @Override
    public void onResume(IviPlayer player) {
        handler.sendEmptyMessage(15);
    }

    @Override
    public void onSeek(IviPlayer player, int msec) {
        Bundle data = new Bundle();
        data.putInt("extraPositionMs", msec);
        Message message = Message.obtain();
        message.what = 16;
        message.setData(data);
        handler.sendMessage(message);
    }

    @Override
    public void onSplashShowed(IviPlayer player) {
        handler.sendEmptyMessage(21);
    }

    @Override
    public void onSplashHid(IviPlayer player) {
        handler.sendEmptyMessage(22);
    }

    @Override
    public void onStop(IviPlayer player, boolean isComplete) {
        // A stop that did not complete sends nothing.
        if(isComplete) {
            // delay the finish notice so that an error arriving right after can cancel it
            handler.removeMessages(17);
            // Removing first keeps at most one code-17 message queued, and its 300 ms timer
            // restarts with each completed stop.
            handler.sendEmptyMessageDelayed(17, 300);
        }
    }

    @Override
    public void onTick(IviPlayer player, int msec) {
        Bundle data = new Bundle();
        data.putInt("extraPositionMs", msec);
        Message message = Message.obtain();
        message.what = 18;
        message.setData(data);
        handler.sendMessage(message);
    }

    @Override
    public void onTimedText(IviPlayer player, int msec, CharSequence text) {
        Bundle data = new Bundle();
        data.putInt("extraPositionMs", msec);
        // Null or empty text is sent as an empty string.
        data.putString("extraText", TextUtils.isEmpty(text) ? "" : text.toString());
        Message message = Message.obtain();
        message.what = 19;
        message.setData(data);
        handler.sendMessage(message);
    }

    @Override
    public void onError(IviPlayer player, IviPlayerError error) {
        // Clears a pending code-17 message from onStop, so the handler gets code 20 without a
        // later 17.
        handler.removeMessages(17);
        // A null error is sent as an empty message with code -1.
        String errorMessage = error == null ? "" : error.Message;
        int errorCode = error == null ? -1 : error.Code;
        Bundle data = new Bundle();
        data.putString("extraText", errorMessage);
        data.putInt("extraCode", errorCode);
        Message message = Message.obtain();
        message.what = 20;
        message.setData(data);
        handler.sendMessage(message);
    }
}
