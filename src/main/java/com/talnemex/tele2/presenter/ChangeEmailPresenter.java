/*
 * Drives an options screen for changing the user's email. On start it shows the email stored in
 * preferences if that email is well formed. A selected value is either sent to the repository or
 * handed back to the view for editing. On a successful response carrying a non-empty email, the
 * preferences are updated and the options are hidden; a failed response clears the options, and an
 * error only refreshes the view.
 */
package com.talnemex.tele2.presenter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Patterns;

import com.google.common.base.Preconditions;
import com.talnemex.tele2.menu.OptionsView;
import com.talnemex.tele2.models.app.ResponseApp;
import com.talnemex.tele2.models.bradbury.UserInfo;
import com.talnemex.tele2.repository.UserRepository;
import com.talnemex.tele2.util.AppPreferences;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.CrashReportingSubscriber;

import rx.Observable;

public class ChangeEmailPresenter extends BasePresenter implements OptionsView.OptionsClickListener {

    private static final String LOG_TAG = BradburyLogger.makeLogTag(ChangeEmailPresenter.class);

    private UserRepository repository;
    private Context        context;
    private final OptionsView.OptionsScreenView view;

    public ChangeEmailPresenter(@NonNull final Context context, @NonNull final UserRepository repository, final OptionsView.OptionsScreenView view) {
        Preconditions.checkNotNull(context, "  context");
        Preconditions.checkNotNull(repository, "  repository");

        this.repository = repository;
        this.context = context;
        this.view = view;
    }

    @Override
    public void onStart() {
        final String userEmail = AppPreferences.getUserEmail(context);

        if (isValidEmail(userEmail)) {
            view.showOption(userEmail);
        }
    }

    @Override
    public void onOptionSelected(final String details) {
        // A valid address closes input and starts the update; anything else, including empty text,
        // goes back to the view as details.
        if (isValidEmail(details)) {
            view.onDone();
            subscribe(requestEmailUpdate(details), new UpdateEmailSubscriber());
        } else {
            view.showOptionDetails(details);
        }
    }

    /**
     * Null or empty text is rejected before the Android email pattern is tried, and the pattern
     * must match the whole string.
     */
    private boolean isValidEmail(@Nullable final CharSequence details) {
        return !TextUtils.isEmpty(details) && Patterns.EMAIL_ADDRESS.matcher(details).matches();
    }

    @NonNull
    private Observable<ResponseApp<UserInfo>> requestEmailUpdate(final String email) {
        // The repository call runs inside map, only when the stream is subscribed.
        return Observable.just(repository).map(EmailRequestFunc.create(email));
    }

    private class UpdateEmailSubscriber extends CrashReportingSubscriber<ResponseApp<UserInfo>> {

        @Override
        public void onNext(final ResponseApp<UserInfo> userInfoResponse) {
            // The view is refreshed on every response, before the result is checked.
            view.onOptionsRefresh();

            if (!userInfoResponse.isSuccessful()) {
                view.clearOptions();
            } else {
                final UserInfo userInfo = userInfoResponse.getResult();
                BradburyLogger.logDebug(LOG_TAG, "updateEmail: " + userInfo);

                // A successful response without an email leaves both the preferences and the
                // options view as they were.
                if (userInfo != null && !TextUtils.isEmpty(userInfo.getEmail())) {
                    AppPreferences.setUserEmail(context, userInfo.getEmail());
                    view.hideOptions();
                }
            }

        }

        @Override
        public void onError(final Throwable throwable) {
            super.onError(throwable);
            view.onOptionsRefresh();
        }
    }


}
