/*
 * Drives SMS-code login on the message screen. onMessageClick runs an account-status check for the
 * msisdn, and onMessageSent submits a full-length code to re-register the device. The
 * re-registration chain is handed to BasePresenter.subscribe together with LoginSubscriber and
 * LogoutAction. LoginSubscriber saves the user info and then either completes the login or shows a
 * server message. The requestingUserInfo flag is shared by onMessageSent, the chain and both
 * callbacks, so only one code is processed at a time, and a cleared flag makes the chain drop its
 * result.
 */
package com.talnemex.tele2.presenter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import com.talnemex.tele2.R;
import com.talnemex.tele2.menu.MessageView.MessageListener;
import com.talnemex.tele2.menu.MessageView.MessageScreenView;
import com.talnemex.tele2.models.app.DeviceRegistrationModel;
import com.talnemex.tele2.models.app.Error;
import com.talnemex.tele2.models.app.ResponseApp;
import com.talnemex.tele2.models.bradbury.Message;
import com.talnemex.tele2.models.bradbury.UserInfo;
import com.talnemex.tele2.repository.UserRepository;
import com.talnemex.tele2.util.AppPreferences;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.CrashReportingSubscriber;
import com.talnemex.tele2.util.MetricsTracker;
import com.talnemex.tele2.util.ServiceLauncher;
import com.talnemex.tele2.util.crashlytics.CrashReporter;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.functions.Action0;
import rx.functions.Func1;
import rx.Observable;

public class SmsAuthPresenter extends BasePresenter implements MessageListener {

	private static final String logTag = BradburyLogger.makeLogTag(SmsAuthPresenter.class);

	private UserRepository repository;
	private MessageScreenView view;
	/**
	 * Holds the expected code length, read from resources; onMessageSent rejects codes of any
	 * other length.
	 */
	private final int smsCodeLength;
	/**
	 * Set from when a code is accepted until the user-info request ends. New codes are ignored while it is set, and
	 * LoginSubscriber and LogoutAction clear it.
	 */
	private AtomicBoolean requestingUserInfo = new AtomicBoolean(false);
	private Context appContext;

	public SmsAuthPresenter(@NonNull Context context, @NonNull UserRepository repository, @NonNull MessageScreenView view) {
		this.appContext = context.getApplicationContext();
		this.repository = repository;
		this.view = view;
		this.smsCodeLength = context.getResources().getInteger(R.integer.auth_sms_key_code_length);
	}

	@Override
	public void onStart() {
		// Loading starts on. It is switched off when a code is accepted or a check is requested,
		// and switched back on by HideLoadingAction, SmsPasswordSubscriber, LogoutAction or a
		// server error.
		view.setMessageLoading(true);
	}

	@Override
	public void onMessageSent(String phoneNumber, String code) {
		// The code is masked as *** unless it is null or empty; in that case the value itself is
		// logged.
		BradburyLogger.logDebug(logTag, " requestUserInfo number: " + phoneNumber + " code: " + (TextUtils.isEmpty(code) ? code : "***") + " mRequestingUserInfo: " + requestingUserInfo.get());
		// Only the caller that moves the flag from false to true goes on, so codes that arrive
		// while a request is active are dropped without an error log.
		if (requestingUserInfo.compareAndSet(false, true)) {
			if (!TextUtils.isEmpty(code) && code.length() == smsCodeLength) {
				view.setMessageLoading(false);
				view.showProgress();
				subscribe(createUserInfoRequest(phoneNumber, code), new LoginSubscriber(), new LogoutAction());
			} else {
				BradburyLogger.logError(logTag, "requestUserInfo mLengthSmSCode: " + smsCodeLength + " code: " + (TextUtils.isEmpty(code) ? code : "***") + " - missed ");
				// Releases the flag so a corrected code can be sent; without this, every later
				// code would be ignored.
				requestingUserInfo.set(false);
			}
		}
	}

	@Override
	public void onMessageClick(String msisdn) {
		view.showProgress();
		view.setMessageLoading(false);
		// HideLoadingAction is passed to restore the progress and loading state changed just
		// above.
		subscribe(createSendSmsCodeRequest(msisdn), new SmsPasswordSubscriber(), new HideLoadingAction());
	}

	private Observable<ResponseApp<Boolean>> createSendSmsCodeRequest(String msisdn) {
		return Observable.just(repository).map(new Func1<UserRepository, ResponseApp<Boolean>>() {
			@Override
			public ResponseApp<Boolean> call(UserRepository repository) {
				return repository.checkAccountStatus(msisdn);
			}
		});
	}

	private Observable<Pair<ResponseApp<UserInfo>, Message>> createUserInfoRequest(final String phoneNumber, final String code) {
		return Observable.just(repository).map(new Func1<UserRepository, Pair<ResponseApp<UserInfo>, Message>>() {
			@Override
			public Pair<ResponseApp<UserInfo>, Message> call(UserRepository repository) {
				// Sets the flag again at the start of the chain, so the checks below catch a reset
				// made while the registration data is built or the request runs.
				requestingUserInfo.set(true);
				final DeviceRegistrationModel deviceRegistrationModel = new DeviceRegistrationModel();
				deviceRegistrationModel.setCode(code);
				deviceRegistrationModel.setMsisdn(phoneNumber);
				deviceRegistrationModel.setVerimatrixId(AppPreferences.getVerimatrixToken(appContext));
				deviceRegistrationModel.setUserId(AppPreferences.getIviUserId(appContext));
				// The flag may be reset meanwhile; then the result is dropped
				if (!requestingUserInfo.get()) {
					// This pair of nulls reaches LoginSubscriber, which then finds no user info,
					// error or exception and shows the empty state.
					return new Pair<ResponseApp<UserInfo>, Message>(null, null);
				}
				final ResponseApp<UserInfo> userInfoResponse = repository.reRegisterDevice(deviceRegistrationModel);
				final UserInfo userInfo = userInfoResponse.getResult();
				// Checked again after the network call, so a reset during reRegisterDevice also
				// discards the response before the cohort is stored.
				if (!requestingUserInfo.get()) {
					return new Pair<ResponseApp<UserInfo>, Message>(null, null);
				}
				final Message message;
				// The message is fetched by UID only after a successful registration;
				// LoginSubscriber uses it to decide whether the login completes or the message is
				// shown.
				if (userInfo != null) {
					AppPreferences.setUserCohort(appContext, userInfo.getCohort());
					message = repository.fetchMessage(userInfo.getUID());
				} else {
					message = null;
				}
				return new Pair<ResponseApp<UserInfo>, Message>(userInfoResponse, message);
			}
		});
	}

	/**
	 * Both LoginSubscriber callbacks clear the flag first, so the user data is wiped only when
	 * this action runs before either of them. It then hides progress and the message list and
	 * switches loading back on in every case.
	 */
	private class LogoutAction implements Action0 {
		@Override
		public void call() {
			// Drops the user data if the request was still in progress
			if (requestingUserInfo.get()) {
				CrashReporter.setInstallId(null);
				AppPreferences.saveUserInfo(appContext, (UserInfo) null);
				ServiceLauncher.clearUserInfo(appContext);
			}
			requestingUserInfo.set(false);
			view.hideProgress();
			view.hideMessageList();
			view.setMessageLoading(true);
		}
	}

	/**
	 * Asks ServiceLauncher to request all live, VOD and TV-series likes after a completed login.
	 */
	private void clearSessionData() {
		ServiceLauncher.requestAllLiveLike(appContext);
		ServiceLauncher.requestAllVodLike(appContext);
		ServiceLauncher.requestAllTvSeriesLike(appContext);
	}

	/**
	 * Returns true when more than one whole minute has passed since registration. toMinutes
	 * truncates, so 90 seconds gives 1 and is not stale, while 120 seconds gives 2 and is.
	 */
	private boolean isRegistrationStale(UserInfo userInfo) {
		long interval = System.currentTimeMillis() - userInfo.getRegisteredDate().getTime();
		long diff = TimeUnit.MILLISECONDS.toMinutes(interval);

		return diff > 1L;
	}

	private class LoginSubscriber extends CrashReportingSubscriber<Pair<ResponseApp<UserInfo>, Message>> {

		@Override
		public void onNext(Pair<ResponseApp<UserInfo>, Message> userInfoMessagePair) {
			// The flag is cleared first, so LogoutAction, if it runs after this, keeps the user
			// info saved below.
			requestingUserInfo.set(false);
			ResponseApp<UserInfo> responseUserInfo = userInfoMessagePair.first;
			Message message = userInfoMessagePair.second;

			// A null response, including the pair of nulls from a dropped request, leaves all
			// three values null and falls through to the empty state.
			UserInfo userInfo = responseUserInfo != null ? responseUserInfo.getResult() : null;
			Error error = responseUserInfo != null ? responseUserInfo.getError() : null;
			Exception exception = responseUserInfo != null ? responseUserInfo.getException() : null;

			BradburyLogger.logDebug(logTag, error == null ? " null " : error.toString());
			if (userInfo != null) {
				CrashReporter.setInstallId(userInfo.getIID());
				AppPreferences.saveUserInfo(appContext, userInfo);
				// The login completes when there is no message or the message type is upgrade_app;
				// any other message is shown in detail instead.
				if (message == null || "upgrade_app".equals(message.getType())) {
					MetricsTracker.sendSmsCodeConfirmedEvent(appContext);
					// A registration older than a minute makes the view refresh its messages
					// before the remaining login steps run.
					if (isRegistrationStale(userInfo)) {
						view.onMessageRefresh();
					}
					ServiceLauncher.requestIndentsAndServices(appContext);
					String deviceId = AppPreferences.getRenderName(appContext);
					// Device config is requested only when a render name has been stored.
					if (deviceId != null) {
						ServiceLauncher.requestConfigForDevice(appContext, deviceId);
					}
					clearSessionData();
					view.onDone();
				} else {
					view.showMessageDetail(message);
				}
			} else if (error != null) {
				// Only the server-error branch switches loading back on here.
				view.setMessageLoading(true);
				view.showMessageError(error, null);
			} else if (exception != null) {
				view.showMessageError(null, exception);
			} else {
				view.showEmptyState();
			}
			view.hideProgress();
		}

		@Override
		public void onError(Throwable t) {
			super.onError(t);
			// Clearing the flag lets a later code be accepted and keeps LogoutAction from wiping
			// user data.
			requestingUserInfo.set(false);
			view.showEmptyState();
			view.hideProgress();
		}
	}

	private class SmsPasswordSubscriber extends CrashReportingSubscriber<ResponseApp<Boolean>> {
		@Override
		public void onNext(ResponseApp<Boolean> responseApp) {
			view.hideProgress();
			// A null response only hides progress; a non-null one shows its error, if any, and
			// switches loading back on.
			if (responseApp != null) {
				Error err = responseApp.getError();
				if (err != null) {
					view.showSendError(err, null);
				} else {
					BradburyLogger.logError(logTag, " SmsPasswordSubscriber missing action ");
				}
				view.setMessageLoading(true);
			}
		}
	}

	private class HideLoadingAction implements rx.functions.Action0 {
		@Override
		public void call() {
			view.hideProgress();
			view.setMessageLoading(true);
		}
	}
}
