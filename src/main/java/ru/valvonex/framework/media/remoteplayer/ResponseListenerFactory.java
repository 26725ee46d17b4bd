/*
 * Builds Connect SDK response listeners that pass each callback to optional handlers and then
 * release an optional CountDownLatch, so a caller can issue an asynchronous device command and
 * block until its reply arrives. Six shared factory constants cover media launch, play state,
 * duration, position, volume and untyped replies, and each implements makeListener the same way. A
 * success value goes to the ValueHandler and an error to the ErrorHandler, and in both cases the
 * latch is counted down once afterwards. Null handlers or a null latch are skipped, so a listener
 * can serve only to wait or only to receive.
 */
package ru.valvonex.framework.media.remoteplayer;

import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;

import java.util.concurrent.CountDownLatch;

/**
 * T is the reply value type and L the concrete listener interface, which must be a
 * ResponseListener of T so the built listener matches the SDK call it is handed to.
 */
public abstract class ResponseListenerFactory<T, L extends ResponseListener<T>> {
    /**
     * Listener for media launch replies; on success the handler receives the MediaLaunchObject.
     */
    public static final ResponseListenerFactory<MediaPlayer.MediaLaunchObject, MediaPlayer.LaunchListener> MEDIA_LAUNCH_LISTENER_FACTORY = new ResponseListenerFactory<MediaPlayer.MediaLaunchObject, MediaPlayer.LaunchListener>() {
        @Override
        protected MediaPlayer.LaunchListener makeListener(final CountDownLatch event, final ValueHandler<MediaPlayer.MediaLaunchObject> valueHandler, final ErrorHandler errorHandler) {
            return new MediaPlayer.LaunchListener() {
                @Override
                public void onSuccess(MediaPlayer.MediaLaunchObject object) {
                    // The handler runs before the countdown. Actions before countDown
                    // happen-before a successful return from await, so a thread waiting on the
                    // latch sees whatever the handler stored once it wakes; swapping the two steps
                    // would let the waiter read before the value is stored.
                    if (valueHandler != null) {
                        valueHandler.handleValue(object);
                    }
                    // One countdown per reply: with a latch created at count 1, the first
                    // callback, success or error, releases the waiter.
                    if (event != null) {
                        event.countDown();
                    }
                }

                @Override
                public void onError(ServiceCommandError e) {
                    // Errors take the same route as values, error handler first and then the
                    // countdown, so a waiter is released on failure as well as on success.
                    if (errorHandler != null) {
                        errorHandler.handleError(e);
                    }
                    if (event != null) {
                        event.countDown();
                    }
                }
            };
        }
    };
    /**
     * Play state replies deliver a PlayStateStatus to the value handler.
     */
    public static final ResponseListenerFactory<MediaControl.PlayStateStatus, MediaControl.PlayStateListener> PLAY_STATE_LISTENER_FACTORY = new ResponseListenerFactory<MediaControl.PlayStateStatus, MediaControl.PlayStateListener>() {
        @Override
        protected MediaControl.PlayStateListener makeListener(final CountDownLatch event, final ValueHandler<MediaControl.PlayStateStatus> valueHandler, final ErrorHandler errorHandler) {
            return new MediaControl.PlayStateListener() {
                @Override
                public void onSuccess(MediaControl.PlayStateStatus object) {
                    if (valueHandler != null) {
                        valueHandler.handleValue(object);
                    }
                    if (event != null) {
                        event.countDown();
                    }
                }

                @Override
                public void onError(ServiceCommandError e) {
                    if (errorHandler != null) {
                        errorHandler.handleError(e);
                    }
                    if (event != null) {
                        event.countDown();
                    }
                }
            };
        }
    };
    /**
     * The duration and position factories share the Long value type but build different listener
     * interfaces, so each fits only its own SDK call.
     */
    public static final ResponseListenerFactory<Long, MediaControl.DurationListener> DURATION_LISTENER_FACTORY = new ResponseListenerFactory<Long, MediaControl.DurationListener>() {
        @Override
        protected MediaControl.DurationListener makeListener(final CountDownLatch event, final ValueHandler<Long> valueHandler, final ErrorHandler errorHandler) {
            return new MediaControl.DurationListener() {
                @Override
                public void onSuccess(Long object) {
                    if (valueHandler != null) {
                        valueHandler.handleValue(object);
                    }
                    if (event != null) {
                        event.countDown();
                    }
                }

                @Override
                public void onError(ServiceCommandError e) {
                    if (errorHandler != null) {
                        errorHandler.handleError(e);
                    }
                    if (event != null) {
                        event.countDown();
                    }
                }
            };
        }
    };
    public static final ResponseListenerFactory<Long, MediaControl.PositionListener> POSITION_LISTENER_FACTORY = new ResponseListenerFactory<Long, MediaControl.PositionListener>() {
        @Override
        protected MediaControl.PositionListener makeListener(final CountDownLatch event, final ValueHandler<Long> valueHandler, final ErrorHandler errorHandler) {
            return new MediaControl.PositionListener() {
                @Override
                public void onSuccess(Long object) {
                    if (valueHandler != null) {
                        valueHandler.handleValue(object);
                    }
                    if (event != null) {
                        event.countDown();
                    }
                }

                @Override
                public void onError(ServiceCommandError e) {
                    if (errorHandler != null) {
                        errorHandler.handleError(e);
                    }
                    if (event != null) {
                        event.countDown();
                    }
                }
            };
        }
    };
    /**
     * Volume replies deliver a Float to the value handler.
     */
    public static final ResponseListenerFactory<Float, VolumeControl.VolumeListener> VOLUME_LISTENER_FACTORY = new ResponseListenerFactory<Float, VolumeControl.VolumeListener>() {
        @Override
        protected VolumeControl.VolumeListener makeListener(final CountDownLatch event, final ValueHandler<Float> valueHandler, final ErrorHandler errorHandler) {
            return new VolumeControl.VolumeListener() {
                @Override
                public void onSuccess(Float object) {
                    if (valueHandler != null) {
                        valueHandler.handleValue(object);
                    }
                    if (event != null) {
                        event.countDown();
                    }
                }

                @Override
                public void onError(ServiceCommandError e) {
                    if (errorHandler != null) {
                        errorHandler.handleError(e);
                    }
                    if (event != null) {
                        event.countDown();
                    }
                }
            };
        }
    };
    /**
     * Untyped factory, for replies that carry no specific type; the handler receives the raw
     * Object.
     */
    public static final ResponseListenerFactory<Object, ResponseListener<Object>> OBJECT_LISTENER_FACTORY = new ResponseListenerFactory<Object, ResponseListener<Object>>() {
        @Override
        protected ResponseListener<Object> makeListener(final CountDownLatch event, final ValueHandler<Object> valueHandler, final ErrorHandler errorHandler) {
            return new ResponseListener<Object>() {
                @Override
                public void onSuccess(Object object) {
                    if (valueHandler != null) {
                        valueHandler.handleValue(object);
                    }
                    if (event != null) {
                        event.countDown();
                    }
                }

                @Override
                public void onError(ServiceCommandError e) {
                    if (errorHandler != null) {
                        errorHandler.handleError(e);
                    }
                    if (event != null) {
                        event.countDown();
                    }
                }
            };
        }
    };

    /**
     * Subclasses build a fresh listener bound to the given latch and handlers; any of the three
     * may be null, and every listener built here checks each one before use.
     */
    protected abstract L makeListener(final CountDownLatch event, final ValueHandler<T> valueHandler, final ErrorHandler errorHandler);

    /**
     * Called from onSuccess, before the latch is released.
     */
    public interface ValueHandler<T> {
        void handleValue(T value);
    }

    /**
     * Called from onError with the SDK's error, before the latch is released.
     */
    public interface ErrorHandler {
        void handleError(ServiceCommandError error);
    }
}
