/*
 * Playback flow controller for the SDK player that translates between internal content settings
 * and the public localization, quality and timed-text types. processVideoFull rebuilds, from each
 * loaded VideoFull, public arrays for callers plus maps keyed by language code that the setters
 * use to find the internal objects again. The getters read current choices from the inherited
 * settings controller and match them against those arrays; the setters convert SDK values back and
 * delegate to the inherited setLocalization, setQuality and setSubtitlesFile. Databases and ad
 * contexts come from the IviPlayerDatabase singleton.
 */
package ru.valvonex.sdk;

import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import ru.valvonex.framework.media.adv.RpcAdvContextFactory;
import ru.valvonex.framework.media.base.BasePlaybackFlowController;
import ru.valvonex.framework.media.base.MediaPlayerProxy;
import ru.valvonex.framework.media.base.PlaybackSessionController;
import ru.valvonex.framework.media.base.PlaybackWatcher;
import ru.valvonex.framework.media.base.VideoOutputData;
import ru.valvonex.framework.media.timedtext.TimedTextController;
import ru.valvonex.framework.model.IAdvDatabase;
import ru.valvonex.framework.model.Presenter;
import ru.valvonex.framework.model.RpcContextFactory;
import ru.valvonex.framework.model.value.ContentQuality;
import ru.valvonex.framework.model.value.Localization;
import ru.valvonex.framework.model.value.MediaFormat;
import ru.valvonex.framework.model.value.RpcAdvContext;
import ru.valvonex.framework.model.value.RpcContext;
import ru.valvonex.framework.model.value.SubtitlesFile;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.framework.model.value.VideoFull;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.view.SplashController;

class IviPlayerPlaybackFlowController extends BasePlaybackFlowController<VideoOutputData> {

	private static class IviPlayerDatabaseFactory implements IAdvDatabase.Factory {
		@Override
		public IAdvDatabase create() {
			return IviPlayerDatabase.getInstance();
		}
	}

	private final String mUserSession;
	/**
	 * Language-code maps back to internal objects, each paired with a public array handed to
	 * callers; all four are reset together by processVideoFull and are null when no VideoFull is
	 * loaded.
	 */
	private Map<String, Localization> mLangCodeToLocalizationMap = null;
	private IviPlayerLocalization[] mSdkLocalizations = null;
	private Map<String, SubtitlesFile> mLangCodeToSubtitleFileMap = null;
	private IviPlayerTimedText[] mSdkTimedTexts = null;

	IviPlayerPlaybackFlowController(final String userSession,
	                                final int baseAppVersion,
	                                final boolean isForCast,
	                                final Video[] videos,
	                                final String contentId,
	                                final SplashController splashController,
	                                final PlaybackWatcher.LoaderHandler loaderHandler,
	                                final TimedTextController.OnTimedTextListener onTimedTextListener,
	                                final MediaPlayerProxy.PlaybackListener playbackListener,
	                                final PlaybackSessionController.ControllerListener controllerListener,
	                                final PlaybackSessionController.OnPlaybackStartedListener onPlaybackStartedListener,
	                                final OnPlayListener<VideoOutputData> onPlayListener,
	                                final OnRefreshListener onRefreshListener,
	                                final OnErrorListener onErrorListener,
	                                final boolean isTrailer) {
		super(baseAppVersion, isForCast, videos, contentId, 0, splashController, null, null,
				loaderHandler, onTimedTextListener, playbackListener, controllerListener, onPlaybackStartedListener, onPlayListener,
				onRefreshListener, onErrorListener, isTrailer, false);
		mUserSession = userSession;
	}

	@Override
	protected IAdvDatabase.Factory getDatabaseFactory() {
		return new IviPlayerDatabaseFactory();
	}

	private static class IviPlayerRpcAdvContextFactory implements RpcAdvContextFactory {
		@Override
		public RpcAdvContext create(final RpcContext rpcContext, final int durationMs) {
			return RpcContextFactory.create(rpcContext, durationMs, IviPlayerDatabase.getInstance());
		}
	}

	@Override
	protected RpcAdvContextFactory getRpcAdvContextFactory() {
		return new IviPlayerRpcAdvContextFactory();
	}

	@Override
	protected RpcContext createRpcContext() {
		// Needs mContentInfo.videoForPlayer to be set, since its id goes into the context.
		return RpcContextFactory.create(mBaseAppVersion, mCastAppVersion, mCastSubsiteId, 0, mUserSession, mContentInfo.videoForPlayer.id);
	}

	@Override
	protected void processVideoFull(final VersionInfo versionInfo,
	                                final VideoFull videoFull,
	                                final Class<? extends MediaFormat>[] excludedMediaTypes) {
		if (videoFull == null) {
			mLangCodeToLocalizationMap = null;
			mSdkLocalizations = null;
			mLangCodeToSubtitleFileMap = null;
			mSdkTimedTexts = null;
		} else {
			SparseArray<IviPlayerTimedText> subtitleIdToSdkTimedTextMap = null;
			// Each subtitle file is indexed three ways: by language code for
			// setCurrentSdkTimedText, as a public timed text, and by subtitle id so localizations
			// below can link their forced subtitles. With duplicate language codes the map keeps
			// the last file while the array keeps both.
			if (!ArrayUtils.isEmpty(videoFull.subtitles)) {
				mLangCodeToSubtitleFileMap = new HashMap<>(videoFull.subtitles.length + 1);
				mSdkTimedTexts = new IviPlayerTimedText[videoFull.subtitles.length];
				subtitleIdToSdkTimedTextMap = new SparseArray<>(mSdkTimedTexts.length);
				for (int i = 0; i < mSdkTimedTexts.length; i++) {
					mLangCodeToSubtitleFileMap.put(videoFull.subtitles[i].lang_short_name, videoFull.subtitles[i]);
					mSdkTimedTexts[i] = new IviPlayerTimedText(videoFull.subtitles[i].lang_short_name, videoFull.subtitles[i].lang, videoFull.subtitles[i].description);
					subtitleIdToSdkTimedTextMap.put(videoFull.subtitles[i].id, mSdkTimedTexts[i]);
				}
			} else {
				mLangCodeToSubtitleFileMap = null;
				mSdkTimedTexts = null;
			}

			// The first entry, when present, is a default localization with a null LangCode built
			// from the top-level files; the getter and setter below treat a null code as that
			// default.
			Collection<IviPlayerLocalization> sdkLocalizationCollection = new ArrayList<>((videoFull.localizations != null ? videoFull.localizations.length : 0) + 1);
			// Дефолтные качества.
			final IviPlayerQuality[] defaultQualities = IviPlayerQualityConverter.fromContent(
					mContentSettingsController.getQualities(versionInfo, videoFull.files, null, excludedMediaTypes));
			// При некоторых условиях Default качества могут отсутствовать.
			if (!ArrayUtils.isEmpty(defaultQualities)) {
				final String defaultName = Presenter.getInst().getApplicationContext().getString(R.string.default_value);
				sdkLocalizationCollection.add(new IviPlayerLocalization(null, defaultName, defaultName, defaultQualities, null));
			}
			// Качества для локализаций.
			mLangCodeToLocalizationMap = null;
			if (!ArrayUtils.isEmpty(videoFull.localizations)) {
				for (Localization localization : videoFull.localizations) {
					final IviPlayerQuality[] qualities = IviPlayerQualityConverter.fromContent(
							mContentSettingsController.getQualities(versionInfo, localization.files, null, excludedMediaTypes));
					// При некоторых условиях качества могут отсутствовать.
					if (!ArrayUtils.isEmpty(qualities)) {
						if (mLangCodeToLocalizationMap == null) {
							mLangCodeToLocalizationMap = new HashMap<>();
						}
						mLangCodeToLocalizationMap.put(localization.lang_short_name, localization);
						sdkLocalizationCollection.add(
								new IviPlayerLocalization(localization.lang_short_name, localization.lang, localization.localization_title, qualities,
										subtitleIdToSdkTimedTextMap != null ? subtitleIdToSdkTimedTextMap.get(localization.forced_subs_id) : null));
					}
				}
			}
			// An empty collection becomes null rather than an empty array, so callers see null
			// when nothing is playable.
			mSdkLocalizations = sdkLocalizationCollection.isEmpty() ? null : sdkLocalizationCollection.toArray(new IviPlayerLocalization[sdkLocalizationCollection.size()]);
		}
	}

	IviPlayerLocalization[] getSdkLocalizations() {
		return mSdkLocalizations;
	}

	IviPlayerTimedText[] getSdkTimedTexts() {
		return mSdkTimedTexts;
	}

	IviPlayerLocalization getCurrentSdkLocalization() {
		// The current language is matched against LangCode, with null matching null for the
		// default entry; with no match the first entry is returned.
		if (!ArrayUtils.isEmpty(mSdkLocalizations)) {
			final String currentLocalizationLang = mContentSettingsController.getCurrentLocalizationLang();
			for (IviPlayerLocalization iviPlayerLocalization : mSdkLocalizations) {
				if ((currentLocalizationLang == null) && (iviPlayerLocalization.LangCode == null)
						|| currentLocalizationLang != null && currentLocalizationLang.equals(iviPlayerLocalization.LangCode)) {
					return iviPlayerLocalization;
				}
			}
			return mSdkLocalizations[0];
		} else {
			return null;
		}
	}

	IviPlayerQuality getCurrentSdkQuality() {
		return IviPlayerQualityConverter.fromContent(mContentSettingsController.getActualQuality());
	}

	/**
	 * Returns null when no subtitles are loaded, the current language is empty, or no timed text
	 * has that code.
	 */
	IviPlayerTimedText getCurrentSdkTimedText() {
		if (!ArrayUtils.isEmpty(mSdkTimedTexts)) {
			final String currentSubtitlesLang = mContentSettingsController.getCurrentSubtitlesLang();
			if (!TextUtils.isEmpty(currentSubtitlesLang)) {
				for (IviPlayerTimedText iviPlayerTimedText : mSdkTimedTexts) {
					if (currentSubtitlesLang.equals(iviPlayerTimedText.LangCode)) {
						return iviPlayerTimedText;
					}
				}
			}
		}
		return null;
	}

	/**
	 * A null or empty LangCode selects the default and always succeeds; any other code succeeds
	 * only if processVideoFull kept a localization with it, and otherwise nothing changes and
	 * false is returned.
	 */
	boolean setCurrentSdkLocalization(final IviPlayerLocalization localization) {
		if (localization == null || TextUtils.isEmpty(localization.LangCode)) {
			setLocalization(null);
			return true;
		}
		if (mLangCodeToLocalizationMap != null) {
			final Localization internalLocalization = mLangCodeToLocalizationMap.get(localization.LangCode);
			if (internalLocalization != null) {
				setLocalization(internalLocalization);
				return true;
			}
		}
		return false;
	}

	boolean setCurrentSdkQuality(final IviPlayerQuality quality) {
		// Succeeds only when the SDK quality converts to an internal ContentQuality; otherwise the
		// current quality is left as it is.
		final ContentQuality convertedQuality = IviPlayerQualityConverter.fromSdk(quality);
		if (convertedQuality != null) {
			setQuality(convertedQuality);
			return true;
		}
		return false;
	}

	/**
	 * A null timed text always turns subtitles off; a timed text with a null LangCode does so only
	 * while subtitles are loaded. An unknown code returns false without changing anything.
	 */
	boolean setCurrentSdkTimedText(final IviPlayerTimedText timedText) {
		if (timedText == null) {
			setSubtitlesFile(null);
			return true;
		}
		if (mLangCodeToSubtitleFileMap != null) {
			if (timedText.LangCode == null) {
				setSubtitlesFile(null);
				return true;
			}
			final SubtitlesFile internalSubtitlesFile = mLangCodeToSubtitleFileMap.get(timedText.LangCode);
			if (internalSubtitlesFile != null) {
				setSubtitlesFile(internalSubtitlesFile);
				return true;
			}
		}
		return false;
	}
}
