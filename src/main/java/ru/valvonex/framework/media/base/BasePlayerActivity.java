/*
 * Runs a video player screen by forwarding the activity lifecycle to a playback flow controller
 * that subclasses create, and shows advertiser contact dialogs (call, open link or send SMS)
 * during ads. The start, resume, pause and stop callbacks go through performOn* helpers, with
 * paired flags that keep each controller hook from running twice in a row. While playback is
 * remote these hooks are skipped, and a device disconnect catches up any pause or stop the
 * activity already went through. The loader view is toggled through a lock-guarded phase counter,
 * so only the latest show or hide request takes effect. onInitialize counts initializations, and
 * that count gates next-item navigation.
 */
package ru.valvonex.framework.media.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.mraid.view.MraidView;

import junit.framework.Assert;

import ru.valvonex.framework.R;
import ru.valvonex.framework.media.remoteplayer.RemoteDevice;
import ru.valvonex.framework.media.remoteplayer.RemoteDeviceController;
import ru.valvonex.framework.media.timedtext.TimedTextController;
import ru.valvonex.framework.model.value.Adv;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.utils.Dialogs;
import ru.valvonex.framework.utils.IntentUtils;
import ru.valvonex.framework.utils.StringUtils;

public abstract class BasePlayerActivity<O extends VideoOutputData> extends Activity implements BasePlaybackFlowController.OnPlayListener<O>, BasePlaybackFlowController.OnRefreshListener,
        MediaPlayerProxy.OnBufferingUpdateListener, MediaPlayerProxy.OnPreparedListener,
        MediaPlayerProxy.PlaybackListener,
        PlaybackSessionController.ControllerListener,
        PlaybackSessionController.OnPlaybackStartedListener,
        PlaybackInfoProvider.OnPlaybackStateChangedListener,
        RemoteDeviceController.OnDeviceEventsListener,
        TimedTextController.OnTimedTextListener,
        RemoteDevice.OnVolumeChangedListener, PlaybackWatcher.LoaderHandler {

    // для сообщений
    private static final String INTENT_SCHEME_SMS = "sms";
    /**
     * URI scheme used to build the intent for the SMS dialog; incoming links are matched against
     * the "sms" scheme instead.
     */
    private static final String INTENT_SCHEME_SMS_TO = "smsto";
    /**
     * Intent extra key that carries the prefilled message text for the SMS app.
     */
    private static final String INTENT_SMS_BODY = "sms_body";
    private static final String INTENT_SCHEME_TEL = "tel";

    /**
     * Set by an OK-type button just before the dialog closes, so the dismiss listener can tell an
     * accepted dialog from a cancelled one and skip onAdvDialogCancel.
     */
    private boolean mIsAdvDialogOkClicked;

    /**
     * Splits the scheme-specific part of an "sms:" link into the number and the message body.
     */
    private static final String INTENT_SMS_BODY_SEPARATOR_CHARS = "&body=";
    private boolean mIsDestroyed = false;
    /**
     * At most one ad dialog is tracked at a time; a new request dismisses the previous one first.
     */
    private Dialog mAdvDialog;

    @Override
    public boolean isFinishing() {
        // Also reports true once onDestroy has run, so late callbacks such as showAdvDialog do not
        // open dialogs on a destroyed activity.
        return super.isFinishing() || mIsDestroyed;
    }

    protected boolean mIsActivityStarted = false;
    protected boolean mIsActivityResumed = false;
    /**
     * Both flags start true so that the first onStart and onResume actually run performOnStart and
     * performOnResume.
     */
    protected boolean mIsPausePerformed = true;
    protected boolean mIsStopPerformed = true;
    protected BasePlaybackFlowController<O> mPlaybackFlowController = null;
    private final Object mLoaderLock = new Object();
    /**
     * Bumped on every loader request; a posted UI update applies only if no newer request has
     * arrived since.
     */
    private volatile int mLoaderPhase = 0;
    /**
     * Counts calls to onInitialize; hasNext and playNext treat a count above one like a
     * collection.
     */
    private int mInitializeCounter = 0;

    protected abstract BasePlaybackFlowController<O> createPlaybackFlowController();
    protected abstract void showErrorDialog(int messageId);
    protected abstract void onTime(int time, int duration);
    protected abstract void onProgress(int percent);
    protected abstract int getLayoutId();
    protected abstract ViewGroup getPlayerLayout();
    protected abstract MraidView getMraidView();
    protected abstract View getLoaderView();
    protected abstract boolean needToStartPaused();
    protected abstract void onAdvDialogCancel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If inflating the layout throws, the application is told memory is low and the layout is
        // inflated once more; a second failure propagates out of onCreate.
        try {
            setContentView(getLayoutId());
        } catch (Exception e) {
            getApplication().onLowMemory();
            setContentView(getLayoutId()); // !!! Со второй попытки должно получиться успешно
        }

        // The controller is created after the content view is set, and initFromSavedState receives
        // whatever bundle the system passed, which may be null on a fresh start.
        mPlaybackFlowController = createPlaybackFlowController();
        mPlaybackFlowController.initFromSavedState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The controller is registered for device events even in remote mode, so it keeps hearing
        // about the remote device while the activity is visible.
        RemoteDeviceController.INSTANCE.addOnDeviceEventsListener(mPlaybackFlowController);
        // In remote mode local playback is not started here; onDeviceConnected handles the return
        // to local playback instead.
        if (!mPlaybackFlowController.isRemote()) {
            if (mIsStopPerformed) {
                performOnStart();
                // Hardware volume keys control the music stream only while local playback is
                // active, and onStop restores the default stream.
                setVolumeControlStream(AudioManager.STREAM_MUSIC);
            }
        }
        mIsActivityStarted = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumeInner();
    }

    /**
     * Split out from onResume so subclasses can run the resume logic without a real lifecycle
     * event.
     */
    protected void onResumeInner() {
        if (!mPlaybackFlowController.isRemote()) {
            if (mIsPausePerformed) {
                performOnResume();
            }
        }
        mIsActivityResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        onPauseInner();
    }

    protected void onPauseInner() {
        if (!mPlaybackFlowController.isRemote()) {
            // performOnPause runs only if a matching performOnResume has happened, which keeps
            // pause and resume strictly alternating.
            if (!mIsPausePerformed) {
                performOnPause();
            }
        }
        mIsActivityResumed = false;
    }

    @Override
    protected void onStop() {
        super.onStop();

        RemoteDeviceController.INSTANCE.removeOnDeviceEventsListener(mPlaybackFlowController);
        if (!mPlaybackFlowController.isRemote()) {
            if (!mIsStopPerformed) {
                performOnStop();
                setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
            }
        }
        mIsActivityStarted = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mIsDestroyed = true;
        // Playback is stopped before the media player is quit, and the ad web view is destroyed
        // last; getMraidView may return null.
        mPlaybackFlowController.stopPlayback();
        mPlaybackFlowController.getMediaPlayer().quit();
        final MraidView mraidView = getMraidView();
        if (mraidView != null) {
            mraidView.destroy();
        }
    }

    protected void performOnStart() {
        mIsStopPerformed = false;
        mPlaybackFlowController.handleActivityStart();
    }

    /**
     * The flag is cleared before the controller hook runs, whereas performOnPause and
     * performOnStop set their flag only after the hook.
     */
    protected void performOnResume() {
        mIsPausePerformed = false;
        mPlaybackFlowController.handleActivityResume();
    }

    protected void performOnPause() {
        mPlaybackFlowController.handleActivityPause();
        mIsPausePerformed = true;
    }

    protected void performOnStop() {
        mPlaybackFlowController.handleActivityStop();
        // An open ad dialog is closed on stop; its dismiss listener then runs and reports a cancel
        // unless an OK button was the cause.
        if (mAdvDialog != null && mAdvDialog.isShowing()) {
            mAdvDialog.dismiss();
            mAdvDialog = null;
        }
        mIsStopPerformed = true;
    }

    @Override
    public void onBackPressed() {
        // Playback is stopped explicitly before finishing rather than being left to onDestroy.
        mPlaybackFlowController.stopPlayback();
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        mPlaybackFlowController.saveParams(outState);
        // Guarantees the saved bundle holds at least one key even when the controller saved
        // nothing.
        if (outState.isEmpty()) {
            // Не даём сохранённому состоянию остаться пустым
            outState.putString("WORKAROUND_FOR_BUG_KEY", "WORKAROUND_FOR_BUG_VALUE");
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The saved state is applied a second time here, after onCreate already applied it from
        // the same bundle.
        mPlaybackFlowController.initFromSavedState(savedInstanceState);
    }

    @Override
    public void onVideoRefresh(final ShortContentInfo shortContentInfo, final PlaybackSessionController playbackSessionController,
            final boolean isPlaybackPrepared, final int timePosition, final int duration, final int bufferingPercent) {
        // Time is shown once playback is prepared or has moved past zero, while the buffering
        // percent is shown only after playback has moved. For example, prepared at position 0
        // updates the time but not the progress.
        if (isPlaybackPrepared || timePosition > 0) {
            onTime(timePosition, duration);
        }
        if (timePosition > 0) {
            onProgress(bufferingPercent);
        }
    }

    @Override
    public void onPrepared(@NonNull final MediaPlayerProxy mediaPlayer, final int videoOffset) {
        // нет ничего
    }

    /**
     * Callable from any thread. Example: showLoader then hideLoader in quick succession raise the
     * phase to 1 and then 2, so the first runnable sees 1 != 2 and does nothing and only GONE is
     * applied.
     */
    private void changeLoaderState(final int state) {
        final View loaderView = getLoaderView();
        final int loaderPhase;
        // The phase bump shares the lock with the posted runnable. Every request bumps the phase,
        // since a state already showing may still be about to change by an earlier posted request.
        synchronized (mLoaderLock) {
            // With no loader view the method returns before the phase is bumped, so pending
            // updates are not affected.
            if (loaderView == null) {
                return;
            }
            mLoaderPhase++;
            loaderPhase = mLoaderPhase;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (mLoaderLock) {
                    // Compared under the same lock as the increment, so a request that arrives
                    // while this runs cannot be overwritten by an older state.
                    if (loaderPhase == mLoaderPhase) {
                        loaderView.setVisibility(state);
                    }
                }
            }
        });
    }

    @Override
    public void showLoader() {
        changeLoaderState(View.VISIBLE);
    }

    @Override
    public void hideLoader() {
        changeLoaderState(View.GONE);
    }

    /**
     * Показывает диалог о рекламе: дозвон, переход по ссылке или отправку sms
     * в зависимости от строки вида "tel:..." либо "sms:...&body=...".
     * Возвращает true, если диалог был показан.
     *
     * @param phoneToDial phoneToDial
     */
    protected boolean showAdvDialog(final String defaultLabelValue,
            final PlaybackSessionController playbackSessionController,
            final Adv adv, String phoneToDial,
            final DialogInterface.OnDismissListener onDismissListener) {
        // Parses phoneToDial into a number, an SMS body or a plain link, builds the matching
        // dialog, and falls back to the ad's own phone and link when the string gives none.
        if (!isFinishing()) {
            String advDialSMS = null;
            String smsBodyStr = null;
            String linkStrToUse = null;
            boolean isSkipLink = false;
            boolean isSmsFound = false;
            if (!TextUtils.isEmpty(phoneToDial)) {
                final Uri phoneToDialUri = Uri.parse(phoneToDial);
                final String phoneToDialScheme = phoneToDialUri.getScheme();
                // For a "tel:" link the scheme-specific part is already the number to dial.
                advDialSMS = phoneToDialUri.getSchemeSpecificPart();
                if (INTENT_SCHEME_TEL.equalsIgnoreCase(
                        phoneToDialScheme)) {
                    // номер уже в advDialSMS
                } else if (INTENT_SCHEME_SMS.equalsIgnoreCase(phoneToDialScheme)) {
                    final String[] tokens =
                            StringUtils.split(advDialSMS, INTENT_SMS_BODY_SEPARATOR_CHARS);
                    // For a link such as "sms:NUMBER&body=TEXT" the first token becomes the number
                    // and the second the body. Without a body both are cleared, and the code falls
                    // back to the ad's phone and link.
                    if (tokens.length > 1) {
                        advDialSMS = tokens[0]; // номер телефона
                        smsBodyStr = tokens[1];
                        isSmsFound = true;
                    } else {
                        advDialSMS = smsBodyStr = null;
                    }
                } else {
                    // Any other scheme is treated as a web link: the whole phoneToDial string
                    // becomes the link and no number is taken from it.
                    isSkipLink = true;
                    advDialSMS = null; // идем просто по ссылке
                }
            }
            // The previous dialog is dismissed before a new one replaces it; its dismiss listener
            // can still run afterwards, which is why that listener checks identity before clearing
            // the field.
            if (mAdvDialog != null) {
                if (mAdvDialog.isShowing()) {
                    mAdvDialog.dismiss();
                }
                mAdvDialog = null;
            }

            if (isSmsFound) {//найден параметр sms в phoneToDial
                // An SMS dialog is built only when both the number and the body are non-empty;
                // otherwise nothing is shown and false is returned.
                if (!TextUtils.isEmpty(smsBodyStr) && !TextUtils.isEmpty(advDialSMS)) {
                    mAdvDialog = buildAdvSendSmsDialog(smsBodyStr, advDialSMS);
                }
            } else {
                if (TextUtils.isEmpty(advDialSMS)) {
                    advDialSMS = adv.phone;
                }
                if (isSkipLink) {
                    linkStrToUse = phoneToDial;
                } else {
                    linkStrToUse = adv.link;
                }
                // A call or link dialog is built only if there is a number or a link, which meets
                // the assertion at the top of buildAdvCallDialog.
                if (!TextUtils.isEmpty(advDialSMS) || !TextUtils.isEmpty(linkStrToUse)) {
                    mAdvDialog = buildAdvCallDialog(adv, defaultLabelValue, linkStrToUse, advDialSMS);
                }
            }
            if (mAdvDialog != null) {
                final PlaybackSessionController.OnAdvEndedListener onAdvEndedListener = new PlaybackSessionController.OnAdvEndedListener() {
                    @Override
                    public void onAdvEnded(Adv endedAdv) {
                        // Closes the dialog automatically when the ad it belongs to finishes
                        // playing; listener callbacks may come off the UI thread, so the dismiss
                        // is posted to it.
                        if (adv.equals(endedAdv)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mAdvDialog != null) {
                                        if (mAdvDialog.isShowing()) {
                                            mAdvDialog.dismiss();
                                        }
                                        mAdvDialog = null;
                                    }
                                }
                            });
                        }
                    }
                };
                playbackSessionController.addOnAdvEndedListener(onAdvEndedListener);
                mAdvDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialog) {
                        if (mIsAdvDialogOkClicked) {
                            mIsAdvDialogOkClicked = false;
                        } else {
                            onAdvDialogCancel();
                        }
                        // The ad-ended listener is removed on every dismissal, whether by button,
                        // cancel or the ad ending, so it does not stay registered on the session
                        // controller.
                        playbackSessionController.removeOnAdvEndedListener(onAdvEndedListener);
                        if (onDismissListener != null) {
                            onDismissListener.onDismiss(dialog);
                        }
                        // Clears the field only if it still refers to this dialog, so a dialog
                        // that has already replaced it is not forgotten.
                        if (mAdvDialog == dialog) {
                            mAdvDialog = null;
                        }
                    }
                });
                mAdvDialog.show();
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the flag before handing off to the controller, because the dialog is dismissed after
     * the button click and the dismiss listener reads the flag.
     */
    protected void onAdvDialogOkClick(Adv currentAdv, String advLink,
            Intent intent, boolean launchIntent) {
        mIsAdvDialogOkClicked = true;
        mPlaybackFlowController.goToAdvOwner(this, currentAdv, advLink, intent, launchIntent);
    }

    /**
     * Отображение диалога дозвона и перехода по ссылке.
     *
     * @param advDial     номер
     * @param website     сайт
     */
    private Dialog buildAdvCallDialog(final Adv currentAdv,
            final String defaultLabelValue,
            final String website,
            String advDial) {
        // Precondition: at least one of a number or a website is present. Button layout: call is
        // the neutral button, the site is the positive button (labelled "yes" when there is no
        // number), and the negative button reads "cancel" when both are offered and "no"
        // otherwise.
        Assert.assertFalse(TextUtils.isEmpty(advDial) && TextUtils.isEmpty(website));
        String dialogLabelValue = null;
        final AlertDialog.Builder advDialBuilder = Dialogs.newDialogBuilder(this);
        final Intent advDialIntent;
        if (TextUtils.isEmpty(advDial)) {
            advDialIntent = null;
        } else {
            // The number is formatted and wrapped in a "tel:" dial intent, which opens the dialer
            // rather than placing the call.
            advDialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" +
                    PhoneNumberUtils.formatNumber(advDial)));
            final boolean isTargetAvailable =
                    IntentUtils.isTargetAvailable(this, advDialIntent);
            // With no app able to dial, the dialog falls back to the website alone; with no
            // website either, the dialog only says that calling is impossible.
            if (!isTargetAvailable) {
                if (TextUtils.isEmpty(website)) {
                    return buildAdvCannotCallOrSendSmsDialog(
                            false); // Нельзя дозвониться и некуда пойти
                } else {
                    // Clearing the number also changes the positive label to "yes", the negative
                    // label to "no" and the message to the link text.
                    advDial = null; // Не будем номер-дозвонка показывать в диалоге
                }
            } else {
                advDialBuilder.setNeutralButton(R.string.call_adv_owner,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                onAdvDialogOkClick(currentAdv, website, advDialIntent, true);
                            }
                        });
            }
        }
        if (!TextUtils.isEmpty(website)) {
            advDialBuilder.setPositiveButton(
                    TextUtils.isEmpty(advDial) ? R.string.yes : R.string.go_to_adv_owner,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            onAdvDialogOkClick(currentAdv, website, null, false);
                        }
                    });
        }
        advDialBuilder.setNegativeButton(
                !TextUtils.isEmpty(advDial) && !TextUtils.isEmpty(website) ? R.string.cancel : R.string.no,
                null);

        if (!TextUtils.isEmpty(advDial) && !TextUtils.isEmpty(website)) {
            dialogLabelValue = getString(R.string.dialog_contact_the_advertiser);
        } else if (!TextUtils.isEmpty(advDial)) {
            dialogLabelValue = getString(R.string.call_adv_owner_q, advDial);
        } else {
            if (!TextUtils.isEmpty(currentAdv.linkText)) {
                // The ad's link text may contain HTML and is reduced to plain text; if that is
                // empty the caller's default label is used.
                dialogLabelValue = Html.fromHtml(currentAdv.linkText).toString();
            }
            if (TextUtils.isEmpty(dialogLabelValue)) {
                dialogLabelValue = defaultLabelValue;
            }
        }
        advDialBuilder.setMessage(dialogLabelValue);

        return advDialBuilder.create();
    }

    /**
     * Both arguments must be non-empty, which showAdvDialog checks before calling. The message
     * shows the body and the number, and the send button launches an SMS intent with the body
     * prefilled.
     */
    private Dialog buildAdvSendSmsDialog(final String smsBody, final String instruction) {
        Assert.assertFalse(TextUtils.isEmpty(smsBody));
        Assert.assertFalse(TextUtils.isEmpty(instruction));
        final Dialog sendSmsDialog;
        final Intent advSendSmsIntent =
                new Intent(Intent.ACTION_VIEW, Uri.parse(INTENT_SCHEME_SMS_TO + ":" + instruction));
        advSendSmsIntent.putExtra(INTENT_SMS_BODY, smsBody);
        final boolean isTargetAvailable =
                IntentUtils.isTargetAvailable(this, advSendSmsIntent);
        if (isTargetAvailable) {
            final AlertDialog.Builder advSendSmsBuilder = Dialogs.newDialogBuilder(this);
            advSendSmsBuilder.setMessage(getString(R.string.send_sms_q, smsBody, instruction));
            advSendSmsBuilder.setNeutralButton(R.string.send_sms,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // No ad or link is passed for SMS; only the prepared intent is
                            // launched.
                            onAdvDialogOkClick(null, null,
                                    advSendSmsIntent, true);
                        }
                    });
            advSendSmsBuilder.setNegativeButton(R.string.no, null);
            sendSmsDialog = advSendSmsBuilder.create();
        } else {
            // When no app can handle the SMS intent, a dialog saying that SMS cannot be sent is
            // shown instead.
            sendSmsDialog = buildAdvCannotCallOrSendSmsDialog(true);
        }
        return sendSmsDialog;
    }

    /**
     * Builds a message-only dialog with a single OK button that just closes it.
     */
    private Dialog buildAdvCannotCallOrSendSmsDialog(final boolean isSms) {
        final AlertDialog.Builder advCannotCallBuilder = Dialogs.newDialogBuilder(this);
        advCannotCallBuilder.setMessage(
                getString(isSms ? R.string.adv_cannot_send_sms_message : R.string.adv_cannot_call_message));
        advCannotCallBuilder.setNegativeButton(R.string.ok, null);
        return advCannotCallBuilder.create();
    }

    @Override
    public void onDeviceConnected(final RemoteDevice oldDevice, final RemoteDevice newDevice) {
        // A new device gets this activity as its volume listener. A null device means a
        // disconnect, so pause and stop hooks skipped while remote are run now if the activity is
        // already paused or stopped.
        if (newDevice != null) {
            newDevice.setVolumeChangedListener(this);
        } else {
            if (!mIsActivityResumed && !mIsPausePerformed) {
                performOnPause();
            }
            if (!mIsActivityStarted && !mIsStopPerformed) {
                performOnStop();
            }
        }
    }

    @Override
    public boolean onInitialize(final O data) {
        // The count is kept even when there is no video data, so a failed initialization still
        // counts toward enabling next-item navigation.
        mInitializeCounter++;

        // Playback starts for a trailer, for purchased content, or when the player video has a
        // free part or is purchased; otherwise nothing starts and false is returned.
        final boolean hasVideoData = mPlaybackFlowController.isTrailer()
                || data.ContentInfo.isPurchased() ||
                data.ContentInfo.videoForPlayer.hasFree()
                || data.ContentInfo.videoForPlayer.isPurchased();
        if (hasVideoData) {
            mPlaybackFlowController.startPlayback(this, getPlayerLayout(), getMraidView(),
                    needToStartPaused(), this);
        }
        return hasVideoData;
    }

    protected boolean hasNext() {
        // Outside a collection, next is offered only after a second initialization. For example,
        // after the first onInitialize the counter is 1 and this returns false whatever the
        // controller says.
        return (mPlaybackFlowController.isCollection() || mInitializeCounter > 1)
                && mPlaybackFlowController.hasNext();
    }

    protected boolean playNext() {
        // Uses the same gate as hasNext, so the controller's playNext is only asked when hasNext
        // could be true.
        return (mPlaybackFlowController.isCollection() || mInitializeCounter > 1)
                && mPlaybackFlowController.playNext();
    }
}
