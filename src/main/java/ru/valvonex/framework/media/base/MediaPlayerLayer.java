/*
 * Turns media player commands into messages sent through the Presenter. When those messages come
 * back through handleMessage, it replays them on the MediaPlayerProxy they carry. Each command is
 * a PlayerAction constant: sendMsg packs the arguments into a Bundle keyed by the action's name
 * and uses the ordinal plus 7000 as the message code, and handleMessage subtracts that offset to
 * pick the action. init(Context) stores this object as the static instance that getAsyncController
 * returns, so callers get null until it has run.
 */
package ru.valvonex.framework.media.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.valvonex.framework.model.Presenter;
import ru.valvonex.framework.model.value.MediaFile;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.VideoUrl;
import ru.valvonex.processor.ModelLayer;

@ModelLayer
public class MediaPlayerLayer implements MediaPlayerController, Presenter.ModelLayerInterface {

    private static MediaPlayerLayer INSTANCE = null;

    public static MediaPlayerController getAsyncController() {
        return INSTANCE;
    }

    @Override
    public void init(Context context) {
        INSTANCE = this;
    }

    @Override
    public Presenter.LayerStatus getStatus() {
        return null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        final PlayerAction[] playerActions = PlayerAction.values();
        // message codes of player actions start at 7000
        final int msgIndex = msg.what - 7000;
        // Only codes from 7000 to 7000 plus the action count minus one are claimed. With five
        // actions that is 7000 to 7004; for example, 7003 gives index 3, which is SEEK_TO. Any
        // other code returns false.
        final boolean handled = (msgIndex >= 0 && msgIndex < playerActions.length);
        if (handled) {
            playerActions[msgIndex].handleMessage(msg);
        }
        // Reports only that the code was in range. The action's own result, including false for a
        // message without a player, is not passed on.
        return handled;
    }

    @Override
    public void init(@NonNull MediaPlayerProxy mediaPlayer, int token, int appVersion, @NonNull VersionInfo versionInfo,
                     String sessionId, int contentId, @NonNull MediaFile file, @NonNull VideoUrl url, @Nullable String title) {
        // Arguments travel by position, so their order here must match the indexes read in
        // INIT.createMsgData.
        PlayerAction.INIT.sendMsg(mediaPlayer, token, appVersion, versionInfo, sessionId, contentId, file, url, title);
    }

    @Override
    public void start(@NonNull MediaPlayerProxy mediaPlayer) {
        // -1 means no start position; START's handler then calls start() without an offset.
        start(mediaPlayer, -1);
    }

    @Override
    public void start(@NonNull MediaPlayerProxy mediaPlayer, int position) {
        PlayerAction.START.sendMsg(mediaPlayer, position);
    }

    @Override
    public void pause(@NonNull MediaPlayerProxy mediaPlayer) {
        PlayerAction.PAUSE.sendMsg(mediaPlayer);
    }

    @Override
    public void seekTo(@NonNull MediaPlayerProxy mediaPlayer, int pos) {
        PlayerAction.SEEK_TO.sendMsg(mediaPlayer, pos);
    }

    @Override
    public void stop(@NonNull MediaPlayerProxy mediaPlayer) {
        PlayerAction.STOP.sendMsg(mediaPlayer);
    }

    /**
     * Constant order sets the message codes through ordinal(), so reordering or inserting
     * constants changes the codes for both sendMsg and handleMessage.
     */
    private enum PlayerAction {
        INIT {
            // Keys are prefixed with the constant's name, for example "INIT_TOKEN", so keys from
            // different actions cannot collide.
            private final String KEY_TOKEN = name() + "_TOKEN";
            private final String KEY_APP_VERSION = name() + "_APP_VERSION";
            private final String KEY_VERSION_INFO = name() + "_VERSION_INFO";
            private final String KEY_SESSION = name() + "_SESSION";
            private final String KEY_CONTENT_ID = name() + "_CONTENT_ID";
            private final String KEY_MEDIA_FILE = name() + "_MEDIA_FILE";
            private final String KEY_VIDEO_URL = name() + "_VIDEO_URL";
            private final String KEY_TITLE = name() + "_TITLE";

            @Override
            protected Bundle createMsgData(Object... args) {
                final Bundle data = new Bundle(5);
                // The casts unbox Integer arguments, so a null or wrongly typed argument throws
                // here, on the sending side.
                data.putInt(KEY_TOKEN, (Integer) args[0]);
                data.putInt(KEY_APP_VERSION, (Integer) args[1]);
                data.putSerializable(KEY_VERSION_INFO, (VersionInfo) args[2]);
                data.putString(KEY_SESSION, (String) args[3]);
                data.putInt(KEY_CONTENT_ID, (Integer) args[4]);
                data.putSerializable(KEY_MEDIA_FILE, (MediaFile) args[5]);
                data.putSerializable(KEY_VIDEO_URL, (VideoUrl) args[6]);
                data.putString(KEY_TITLE, (String) args[7]);
                return data;
            }

            @Override
            protected boolean handleMessage(MediaPlayerProxy mediaPlayer, Bundle data) {
                // Unlike the other actions, init runs without an isReleased check.
                mediaPlayer.init(
                        data.getInt(KEY_TOKEN),
                        data.getInt(KEY_APP_VERSION),
                        (VersionInfo) data.getSerializable(KEY_VERSION_INFO),
                        data.getString(KEY_SESSION),
                        data.getInt(KEY_CONTENT_ID),
                        (MediaFile) data.getSerializable(KEY_MEDIA_FILE),
                        (VideoUrl) data.getSerializable(KEY_VIDEO_URL),
                        data.getString(KEY_TITLE)
                );
                return true;
            }
        },
        START {
            private final String KEY_MSEC = name() + "_MSEC";

            @Override
            protected Bundle createMsgData(Object... args) {
                final Bundle data = new Bundle(1);
                // args[0] is the position passed to start, or -1 when none was given.
                data.putInt(KEY_MSEC, (Integer) args[0]);
                return data;
            }

            @Override
            protected boolean handleMessage(MediaPlayerProxy mediaPlayer, Bundle data) {
                // Commands that arrive after the proxy has been released are dropped but still
                // count as handled.
                if (!mediaPlayer.isReleased()) {
                    final int msec = data.getInt(KEY_MSEC);
                    // 0 is a valid position, so only negative values mean starting without a seek.
                    if (msec >= 0) {
                        mediaPlayer.start(msec);
                    } else {
                        mediaPlayer.start();
                    }
                }
                return true;
            }
        },
        PAUSE {
            @Override
            protected boolean handleMessage(MediaPlayerProxy mediaPlayer, Bundle data) {
                if (!mediaPlayer.isReleased()) {
                    mediaPlayer.pause();
                }
                return true;
            }
        },
        SEEK_TO {
            private final String KEY_MSEC = name() + "_MSEC";

            @Override
            protected Bundle createMsgData(Object... args) {
                final Bundle data = new Bundle(1);
                data.putInt(KEY_MSEC, (Integer) args[0]);
                return data;
            }

            @Override
            protected boolean handleMessage(MediaPlayerProxy mediaPlayer, Bundle data) {
                if (!mediaPlayer.isReleased()) {
                    mediaPlayer.seekTo(data.getInt(KEY_MSEC));
                }
                return true;
            }
        },
        STOP {
            @Override
            protected boolean handleMessage(MediaPlayerProxy mediaPlayer, Bundle data) {
                if (!mediaPlayer.isReleased()) {
                    mediaPlayer.stop();
                }
                return true;
            }
        };

        /**
         * Default for actions without arguments: no Bundle is attached, and Message.getData() on
         * receipt then returns an empty Bundle.
         */
        protected Bundle createMsgData(Object... args) {
            return null;
        }

        protected abstract boolean handleMessage(MediaPlayerProxy mediaPlayer, Bundle data);

        public void sendMsg(MediaPlayerProxy mediaPlayer, Object... args) {
            // The proxy is passed as the message object, which handleMessage(Message) casts back.
            Presenter.getInst().sendModelMessage(ordinal() + 7000, 0, 0, mediaPlayer, createMsgData(args));
        }

        public boolean handleMessage(Message msg) {
            final MediaPlayerProxy mediaPlayer = (MediaPlayerProxy) msg.obj;
            // A message without a proxy is ignored and yields false.
            return (mediaPlayer != null && handleMessage(mediaPlayer, msg.getData()));
        }
    }

}
