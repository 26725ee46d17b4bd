/*
 * Tracks whether the current connected mobile network is supported by the remote service and which
 * video quality it recommends, and creates numbered playback sessions. changeNetwork is fed
 * connectivity changes: for a newly seen mobile network it resets the cached state and queues a
 * status request on one background thread, and it stores the answer only if that network is still
 * current. requestRecommendedQuality asks about the active network on demand and reports to a
 * listener, either at once or on the main thread after the request. isSupported and
 * getRecommendedQuality read the cached state guarded by mLock. newSession, under mSessionLock,
 * stops the previous session and assigns the next id, which is persisted in preferences.
 * changeNetwork, requestRecommendedQuality and isSupported do nothing, or return false, unless
 * versionInfo has enable_vigo set; newSession then returns a FakeVigoPlaybackSession.
 */
package ru.valvonex.framework.model.vigo;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import junit.framework.Assert;

import ru.valvonex.framework.media.base.MediaPositionProvider;
import ru.valvonex.framework.model.NamedThreadFactory;
import ru.valvonex.framework.model.PreferencesManager;
import ru.valvonex.framework.model.Presenter;
import ru.valvonex.framework.model.value.ContentQuality;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.utils.L;

/**
 * The annotation covers AsyncTask.executeOnExecutor, which the platform added at this API level.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class VigoManager {
	public static final String TAG = VigoManager.class.getSimpleName();
	public static final String TAG_VIGO = "VIGO";

	/**
	 * Ошибка при запросе к ВИГО.
	 */
	public static class VigoRequestFailedException extends IOException {
		private static final long serialVersionUID = -4191782816018408665L;

		public VigoRequestFailedException() {
			super();
		}

		public VigoRequestFailedException(String message) {
			super(message);
		}
	}


	/**
	 * Called at most once per requestRecommendedQuality call with a non-null listener:
	 * synchronously when there is no connection, otherwise on the main thread after the background
	 * request.
	 */
	public static interface OnRecommendedQualityListener {
		public void onRecommendedQuality(boolean supportedNetwork, VigoQuality videoQuality);
	}

	/**
	 * A single thread runs every status request one at a time in submission order, so a request
	 * queued by changeNetwork may wait behind an earlier one.
	 */
	private static final Executor NETWORK_STATUS_EXECUTOR = Executors.newSingleThreadExecutor(new NamedThreadFactory("vige manager net status executor"));

	private static final boolean IS_SUPPORTED_WITHOUT_NETWORK = true;

	/**
	 * mLock guards the three network fields as a group, so isSupported sees mLastActiveNetwork and
	 * mIsSupported from the same update; volatile lets getRecommendedQuality read
	 * mRecommendedQuality without the lock.
	 */
	private static final Object mLock = new Object();
	//last active (connected) mobile network
	private static volatile NetworkInfo mLastActiveNetwork = null;
	//support of the last active network, as reported by the last request
	private static volatile boolean mIsSupported = IS_SUPPORTED_WITHOUT_NETWORK;
	private static volatile VigoQuality mRecommendedQuality = VigoQuality.UNKNOWN;

	/**
	 * Обрабатывает смену сети и запрашивает для мобильной сети поддержку ВИГО и лучшее качество видео.
	 *
	 * @param network   текущая сеть.
	 */
	public static void changeNetwork(VersionInfo versionInfo, final NetworkInfo network) {
		// When disabled, the cached state is left as it was and nothing is logged.
		if (!isVigoEnabled(versionInfo)) {
			return;
		}

		String msg;

		// A null or disconnected network counts as no network; isMobile is true only for a
		// connected TYPE_MOBILE network.
		boolean isConnected = (network != null) && network.isConnected();
		boolean isMobile = isConnected && (network.getType() == ConnectivityManager.TYPE_MOBILE);
		if (isMobile) {
			synchronized (mLock) {
				// The comparison is by reference: the same NetworkInfo object passed again is only
				// logged, while a new object, even for the same network, resets the state and
				// starts a new request.
				if (mLastActiveNetwork != network) {
					mLastActiveNetwork = network;
					// Defaults are set before the request is queued, so readers during the request
					// never see values that belonged to the previous network.
					mIsSupported = true;
					mRecommendedQuality = VigoQuality.UNKNOWN;

					/**
					 * Запрашиваем поддержку Vigo и лучшее качество из всех возможных.
					 */
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(final Void... params) {
							// The request is skipped if the network was replaced while the task
							// waited in the executor queue.
							if (mLastActiveNetwork == network) {
								VigoNetworkStatus response = null;

								try {
									response = VigoRequester.requestNetworkStatus();
								} catch (Exception e) {
									L.e(e);
								}

								synchronized (mLock) {
									// Checked again under the lock because changeNetwork may have
									// switched networks during the request; a stale answer is then
									// dropped instead of overwriting newer state.
									if (mLastActiveNetwork == network) {
										if (response != null) {
											mIsSupported = response.supported;
											mRecommendedQuality = response.quality;
										} else {
											mIsSupported = true;
											mRecommendedQuality = VigoQuality.UNKNOWN;
										}
									}
								}
							}

							return null;
						}
					}.executeOnExecutor(NETWORK_STATUS_EXECUTOR);

					// The subtype is appended after a slash only when non-empty, giving e.g.
					// "type: MOBILE/LTE" or just "type: MOBILE".
					String subtypeName = network.getSubtypeName();
					msg = String.format("VIGO: changed to new network (type: %s%s, state: %s, extraInfo: %s)",
							network.getTypeName(), !TextUtils.isEmpty(subtypeName) ? '/' + subtypeName : "", network.getState(), network.getExtraInfo());
				} else {
					String subtypeName = network.getSubtypeName();
					msg = String.format("VIGO: old network changed (type: %s%s, state: %s, extraInfo: %s)",
							network.getTypeName(), !TextUtils.isEmpty(subtypeName) ? '/' + subtypeName : "", network.getState(), network.getExtraInfo());
				}
			}
		} else {
			synchronized (mLock) {
				// Clearing the network makes isSupported return false until a connected mobile
				// network is seen again.
				mLastActiveNetwork = null;
				mIsSupported = true;
				mRecommendedQuality = VigoQuality.UNKNOWN;

				if (isConnected) {
					msg = "VIGO: changed to non-mobile network";
				} else {
					msg = "VIGO: changed to no network";
				}
			}
		}

		L.d(msg);
	}

	/**
	 * Запрашивает лучшее качество видео для активной сети.
	 *
	 * @param availableQualities   список доступных качеств видео.
	 * @param listener   слушатель, которому придет результат запроса.
	 */
	public static void requestRecommendedQuality(VersionInfo versionInfo, final OnRecommendedQualityListener listener, final ContentQuality... availableQualities) {
		if (!isVigoEnabled(versionInfo)) {
			return;
		}

		// The active network is read from ConnectivityManager rather than from mLastActiveNetwork,
		// so this works on non-mobile networks too and does not depend on earlier changeNetwork
		// calls.
		final ConnectivityManager connectivityManager = (ConnectivityManager) Presenter.getInst().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo network = connectivityManager.getActiveNetworkInfo();

		boolean isNetworkUnavailable = false;
		boolean notifyListenerNow = true;

		VigoQuality videoQuality = VigoQuality.UNKNOWN;

		String msg;

		synchronized (mLock) {
			if ((network != null) && network.isConnected()) {
				// the listener is notified when the request completes
				notifyListenerNow = false;

				/**
				 * Запрашиваем лучшее качество из доступных.
				 */
				new AsyncTask<Void, Void, VigoNetworkStatus>() {
					@Override
					protected VigoNetworkStatus doInBackground(final Void... params) {
						VigoNetworkStatus response = null;

						try {
							// Only the distinct VigoQuality values derived from availableQualities
							// are sent; the answer goes to the listener and never into the cached
							// fields.
							response = VigoRequester.requestNetworkStatus(VigoQuality.fromQualities(availableQualities));
						} catch (Exception e) {
							L.e(e);
						}

						// A failed request is replaced by supported = true and UNKNOWN, so
						// onPostExecute always receives a non-null status.
						if (response == null) {
							response = new VigoNetworkStatus(true, VigoQuality.UNKNOWN);
						}

						return response;
					}

					@Override
					protected void onPostExecute(final VigoNetworkStatus response) {
						Assert.assertNotNull(response);

						if (listener != null) {
							listener.onRecommendedQuality(response.supported, response.quality);
						}
					}
				}.executeOnExecutor(NETWORK_STATUS_EXECUTOR);

				String subtypeName = network.getSubtypeName();
				msg = String.format("VIGO: request recommended quality for network (type: %s%s, state: %s, extraInfo: %s)",
						network.getTypeName(), !TextUtils.isEmpty(subtypeName) ? '/' + subtypeName : "", network.getState(), network.getExtraInfo());
			} else {
				// Without a connection the listener is called on the caller's thread after
				// logging, with true and VigoQuality.UNKNOWN.
				isNetworkUnavailable = true;
				notifyListenerNow = true;
				videoQuality = VigoQuality.UNKNOWN;

				if (network != null) {
					String subtypeName = network.getSubtypeName();
					msg = String.format("VIGO: there is no active network for request recommended quality (type: %s%s, state: %s, extraInfo: %s)",
							network.getTypeName(), !TextUtils.isEmpty(subtypeName) ? '/' + subtypeName : "", network.getState(), network.getExtraInfo());
				} else {
					msg = "VIGO: there is no network for request recommended quality";
				}
			}
		}

		L.d(msg);

		// With a null listener no notification happens on any path.
		if (listener != null && notifyListenerNow) {
			listener.onRecommendedQuality(isNetworkUnavailable, videoQuality);
		}
	}

	/**
	 * Определяет, поддерживает ли текущая сеть функции ВИГО.
	 */
	public static boolean isSupported(VersionInfo versionInfo) {
		if (!isVigoEnabled(versionInfo)) {
			return false;
		}
		synchronized (mLock) {
			// True only while a connected mobile network is tracked and its last status did not
			// report it unsupported; non-mobile or no network gives false.
			return (mLastActiveNetwork != null) && mIsSupported;
		}
	}

	/**
	 * No enable check or lock; stays UNKNOWN until a status answer for the current mobile network
	 * has been stored.
	 */
	public static VigoQuality getRecommendedQuality() {
		return mRecommendedQuality;
	}

	//--------------------------------------------------------------------------
	// Реализация для сессии воспроизведения.
	//--------------------------------------------------------------------------

	private static final Object mSessionLock = new Object();

	/**
	 * Zero means not yet loaded: the first newSession reads the persisted value, so ids keep
	 * increasing across app restarts.
	 */
	private static volatile int mSessionIdSequence = 0;
	private static final String PREF_VIGO_SESSION_ID = "vigo_session_id";

	/**
	 * Kept so the next newSession can stop it; clearLastSession drops the reference without
	 * calling stop.
	 */
	private static volatile VigoPlaybackSession mLastSession = null;

	private static boolean isVigoEnabled(VersionInfo versionInfo) {
		return (versionInfo != null) && versionInfo.enable_vigo;
	}

	public static void clearLastSession() {
		synchronized (mSessionLock) {
			mLastSession = null;
		}
	}

	public static VigoPlaybackSession newSession(VersionInfo versionInfo, final MediaPositionProvider mediaPositionProvider, final VigoQuality quality, boolean isVideoAd) {
		// The provider must be non-null even when a fake session will be returned.
		Assert.assertNotNull(mediaPositionProvider);

		synchronized (mSessionLock) {
			// Stopping the previous session first keeps at most one session created here running.
			if (mLastSession != null) {
				mLastSession.stop();
			}

			if (mSessionIdSequence == 0) {
				mSessionIdSequence = PreferencesManager.getInst().get(PREF_VIGO_SESSION_ID, 0);
			}

			// Incremented for fake sessions too; e.g. a stored value of 41 is loaded, becomes 42,
			// and 42 is saved back.
			mSessionIdSequence++;

			// Video ads and a disabled feature both get a FakeVigoPlaybackSession; only a real
			// session receives the id, position provider and quality.
			mLastSession = (isVideoAd || !isVigoEnabled(versionInfo)) ? new FakeVigoPlaybackSession()
					: new RealVigoPlaybackSession(mSessionIdSequence, mediaPositionProvider, quality);
			// Saved after every increment so a restart never reuses an id that was handed out.
			PreferencesManager.getInst().put(PREF_VIGO_SESSION_ID, mSessionIdSequence);

			return mLastSession;
		}
	}
}
