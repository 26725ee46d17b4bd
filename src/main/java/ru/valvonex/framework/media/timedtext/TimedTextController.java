/*
 * Keeps subtitle text in step with playback: start swaps in a new subtitles file, resets the
 * cached state and loads and parses the file on a background thread, while onTick looks up the
 * text for the current position. All three volatile fields are changed under mLock, so a late
 * background result can be checked against the file that is current. The listener is called
 * outside the lock, and -1 with null means no text should be shown.
 */
package ru.valvonex.framework.media.timedtext;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import junit.framework.Assert;

import ru.valvonex.framework.media.base.MediaPositionProvider;
import ru.valvonex.framework.media.base.Ticker;
import ru.valvonex.framework.model.value.Subtitles;
import ru.valvonex.framework.model.value.SubtitlesFile;
import ru.valvonex.framework.utils.L;

/**
 * Обновляет и оповещает подписчиков об изменениях текущей позиции в потоке субтитров
 */
public class TimedTextController implements Ticker.OnTickListener {

    /**
     * Gets the position in milliseconds and the text to show; -1 with null text asks the listener
     * to clear its display.
     */
    public static interface OnTimedTextListener {
        void onTimedText(long timestamp/*msec*/, CharSequence text);
    }

    private final Object mLock = new Object();

    private final MediaPositionProvider mPositionProvider;

    /**
     * Held weakly, so the controller does not keep the listener alive; once it is collected,
     * notifications are dropped.
     */
    private final Reference<OnTimedTextListener> mListenerRef;

    private volatile SubtitlesFile mSubtitlesFile       = null; // subtitles file currently loading (and/or loaded)
    private volatile TimedText mTimedText               = null; // parsed subtitles
    private volatile CharSequence mPrevText             = null; // text for previous timestamp

    public TimedTextController(MediaPositionProvider positionProvider, OnTimedTextListener listener) {
        Assert.assertNotNull(positionProvider);

        mPositionProvider = positionProvider;
        mListenerRef = new WeakReference<>(listener);
    }

    private void fireListener(long timestamp, CharSequence text) {
        final OnTimedTextListener listener = (mListenerRef != null) ? mListenerRef.get() : null;
        if (listener != null) {
            listener.onTimedText(timestamp, text);
        }
    }

    // Безопасно загружает и парсит новые субтитры
    public void start(final SubtitlesFile subtitlesFile) {
        try {
            synchronized (mLock) {
                // Stored before the checks below, so even a rejected file replaces the previous
                // one, and a load still running for the earlier file is ignored when it finishes.
                mSubtitlesFile = subtitlesFile;
                // flush the cache
                mTimedText = null;
                if (mPrevText != null) {
                    mPrevText = null;
                }

                if (subtitlesFile != null) {
                    // Subtitles format
                    final Subtitles subtitlesFormat = Subtitles.fromName(subtitlesFile.content_format);
                    // Each early return leaves mTimedText null, so ticks report no text until
                    // start is called again.
                    if (subtitlesFormat == null) {
                        L.e("Unknown subtitles format \"", subtitlesFile.content_format, "\"!");
                        return;
                    }
                    if (TextUtils.isEmpty(subtitlesFile.url)) {
                        L.e("Url for subtitles format \"", subtitlesFile.content_format, "\" is empty!");
                        return;
                    }
                    // Parser
                    final TimedTextParser subtitlesParser = TimedTextParserFactory.getParser(subtitlesFormat);
                    if (subtitlesParser == null) {
                        L.e("Parser for subtitles format \"", subtitlesFile.content_format, "\" not found!");
                        return;
                    }

                    // Runs on the shared thread-pool executor, so loads may overlap; the identity
                    // check in onPostExecute keeps only the current file's result.
                    new AsyncTask<Void, Void, TimedText>() {
                        @Override
                        protected TimedText doInBackground(Void... params) {
                            // Loader
                            final TimedTextLoader subtitlesLoader = new TimedTextLoader();
                            return subtitlesLoader.load(subtitlesFile.url, subtitlesParser);
                        }

                        @Override
                        protected void onPostExecute(TimedText result) {
                            synchronized (mLock) {
                                // ignore the result if another file has been started meanwhile
                                if (mSubtitlesFile == subtitlesFile) {
                                    // A failed load or parse yields null, which leaves this file
                                    // with no subtitles.
                                    mTimedText = result;
                                }
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                else {
                    L.d("Subtitles are absent");
                }
            }// End of synchronized block
        }
        finally {
            // clear the shown text immediately instead of waiting for the next tick
            fireListener(-1, null);
        }
    }

    @Override
    public void onTick() {
        CharSequence result = null;
        long timestamp = -1;
        boolean fireNeeded = false;

        try {
            synchronized (mLock) {
                if (mTimedText != null) {
                    timestamp = mPositionProvider.getCurrentPosition();
                    result = mTimedText.getAt(timestamp);
                    // Compared by content, so ticks at 127300 and 127800 ms inside one entry fire
                    // only once.
                    if (!TextUtils.equals(mPrevText, result)) {
                        fireNeeded = true;
                        mPrevText = result;
                    }
                }
                else {
                    // Without parsed text every tick fires -1 and null, which keeps the display
                    // cleared while loading.
                    fireNeeded = true;
                    mPrevText = null;
                }
            }// End of synchronized block
        }
        finally {
            // Runs after the lock is released, so listener code never holds up start or another
            // tick.
            if (fireNeeded) {
                fireListener(timestamp, result);
            }
        }
    }
}
