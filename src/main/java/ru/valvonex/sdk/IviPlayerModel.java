/*
 * Background model layer that turns a play request into the data a player needs. handleMessage
 * reacts to message 3001 by posting work to a private HandlerThread created in init, so init must
 * run first; the work calls loadOutputData and reports back through Presenter view messages, 3002
 * with the result or a distinct code for each kind of failure. loadOutputData validates the client
 * IP, fetches version info and caches it per actual app version in mVersions, fills purchase
 * options and, if needed, an episode video, then fetches the full video, trailer or cast variant.
 * mVersions is only touched on the worker thread.
 */
package ru.valvonex.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.util.SparseArray;

import java.io.IOException;

import junit.framework.Assert;

import org.alexd.jsonrpc.JSONRPCException;
import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.media.base.VideoInputData;
import ru.valvonex.framework.media.base.VideoOutputData;
import ru.valvonex.framework.media.remoteplayer.RemoteDeviceController;
import ru.valvonex.framework.model.BaseIviJsonRpc;
import ru.valvonex.framework.model.IAdvDatabase;
import ru.valvonex.framework.model.IviJsonRpc;
import ru.valvonex.framework.model.Presenter;
import ru.valvonex.framework.model.RequestRetrier;
import ru.valvonex.framework.model.api.BaseRequester;
import ru.valvonex.framework.model.api.IpValidator;
import ru.valvonex.framework.model.api.VersionContext;
import ru.valvonex.framework.model.groot.GrootContentIdData;
import ru.valvonex.framework.model.groot.GrootHelper;
import ru.valvonex.framework.model.value.AdditionalData;
import ru.valvonex.framework.model.value.AdditionalDataInfo;
import ru.valvonex.framework.model.value.MovieRecommendationInfo;
import ru.valvonex.framework.model.value.RpcContext;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.framework.model.value.VideoFull;
import ru.valvonex.framework.model.value.WhoAmI;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.Jsoner;
import ru.valvonex.framework.utils.L;
import ru.valvonex.processor.ModelLayer;

@ModelLayer
public class IviPlayerModel implements Presenter.ModelLayerInterface {

	/**
	 * Handler on the worker thread; it is null until init runs, so init must come before any 3001
	 * message.
	 */
	private Handler mHandler;
	/**
	 * Version contexts keyed by the actual app version from IP validation; read and written only
	 * from the worker thread, so it needs no locking.
	 */
	private final SparseArray<VersionContext> mVersions;

	public IviPlayerModel() {
		mVersions = new SparseArray<>();
	}

	@Override
	public Presenter.LayerStatus getStatus() {
		return null;
	}

	@Override
	public void init(Context context) {
		final HandlerThread thread = new HandlerThread(getClass().getSimpleName());
		// The worker thread runs at the same priority as the main thread.
		thread.setPriority(Looper.getMainLooper().getThread().getPriority());
		thread.start();
		mHandler = new Handler(thread.getLooper());
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 3001:
				final VideoInputData inputData = (VideoInputData) msg.obj;
				// arg2 carries the starting playback position, which is passed back unchanged with
				// the 3002 reply.
				final int startingPosition = msg.arg2;
				final Runnable r = new Runnable() {
					@Override
					public void run() {
						final VideoOutputData outputData;
						// Each exception maps to its own view message: invalid IP to 1097, missing
						// trailer to 3004, cast failures to 6356 or 3005, RPC errors and anything
						// else to 3003; the specific catches must stay before the general
						// Exception one.
						try {
							outputData = loadOutputData(inputData);
						} catch (IpValidator.InvalidIpException e) {
							Presenter.getInst().sendViewMessage(1097);
							return;
						} catch (NoTrailersException e) {
							Presenter.getInst().sendViewMessage(3004);
							return;
						} catch (NoFilesForCastException e) {
							Throwable cause = e.getCause();
							Assert.assertNotNull(cause);
							L.e(cause);
							try {
								// The cause message is parsed as JSON with a numeric code; if that
								// code equals the not-allowed error code the view gets 6356 and
								// nothing else happens. A parse failure or missing code field
								// falls through to the generic cast failure.
								final String causeMessage = cause.getMessage();
								if (causeMessage != null) {
									final JSONObject json = new JSONObject(causeMessage);
									if (json.getInt("code") == BaseRequester.MapiError.NOT_ALLOWED_ERROR.ErrorCode) {
										Presenter.getInst().sendViewMessage(6356);
										return;
									}
								}
							} catch (JSONException ignored) {
							}

							// Generic cast failure: the remote device is disconnected before the
							// view is told, and the event is tracked with the content id carried
							// by the exception.
							RemoteDeviceController.INSTANCE.disconnect();
							Presenter.getInst().sendViewMessage(3005);
							GrootHelper.trackGroot(new GrootContentIdData("cast_nofiles",
									inputData.RpcContext.getAppVersion(),
									inputData.RpcContext.getSubsiteId(),
									e.ContentId));
							return;
						} catch (JSONRPCException e) {
							L.e(e);
							final String message = e.getMessage();
							JSONObject messageObject = null;
							// An RPC error message that parses as JSON is sent as a JSONObject,
							// otherwise as the raw string, so the view side receives either type.
							try {
								messageObject = new JSONObject(message);
							} catch (JSONException ignored) {
							}
							Presenter.getInst().sendViewMessage(3003, messageObject != null ? messageObject : message);
							return;
						} catch (Exception e) {
							L.e(e);
							Presenter.getInst().sendViewMessage(3003);
							return;
						}
						Presenter.getInst().sendViewMessage(3002, 0, startingPosition, outputData);
					}
				};
				// The work runs asynchronously; handleMessage returns false without waiting for
				// it.
				mHandler.post(r);
				return false;

			default:
				break;
		}
		return false;
	}

	/**
	 * Runs on the worker thread and mutates inputData (context versions, product options,
	 * videoForPlayer) before building the output. The returned VideoFull is null when the request
	 * is not a trailer and the player video is neither free nor purchased.
	 */
	private VideoOutputData loadOutputData(final VideoInputData inputData) throws Exception {
		final Pair<WhoAmI, RequestRetrier.MapiErrorContainer> result = IpValidator.validateSync(inputData.RpcContext.baseAppVersion);

		// No WhoAmI means validation failed: unknown or server-response errors become a
		// RuntimeException, later reported as 3003, and every other outcome counts as an invalid
		// IP.
		if (result.first == null) {
			if (result.second != null && result.second.hasError()) {
				switch (result.second.getErrorCode()) {
					case ERROR_UNKNOWN:
					case SERVER_RESPONSE_ERROR:
						throw new RuntimeException(result.second.getMessage());
				}
			}
			throw new IpValidator.InvalidIpException();
		}

		// A cache miss, or a context without VersionInfo, triggers a request; a new context is
		// stored only when none existed, otherwise the existing one is updated in place.
		VersionContext versionContext = mVersions.get(result.first.actual_app_version);
		VersionInfo versionInfo = versionContext == null ? null : versionContext.VersionInfo;
		if (versionInfo == null) {
			versionInfo = IviPlayerRequester.getIviVersionInfo(result.first.actual_app_version, BaseUtils.getDeviceModel(),
					BaseUtils.getUid());
			if (versionInfo == null) {
				throw new Exception("Getting versionInfo failed!");
			}
			if (versionContext == null) {
				versionContext = new VersionContext();
				versionContext.WhoAmI = result.first;
				mVersions.put(result.first.actual_app_version, versionContext);
			}
			versionContext.VersionInfo = versionInfo;
		}

		Assert.assertNotNull("versionContext == null : 4028818A542F5FA30154333D06870003", versionContext);
		Assert.assertNotNull("versionInfo == null : 4028818A542F5FA30154333DB7020004", versionInfo);
		Assert.assertEquals("versionContext.VersionInfo != versionInfo : 4028818A542F5FA30154333DC0E40005", versionContext.VersionInfo,
				versionInfo);

		// The validated version and subsite are written into the shared request context before the
		// purchase-options and content requests below.
		inputData.RpcContext.actualAppVersion = result.first.actual_app_version;
		inputData.RpcContext.actualSubsiteId = versionInfo.subsite_id;
		inputData.ContentInfo.productOptions = IviPlayerRequester.getContentPurchaseOptions(inputData.RpcContext.getAppVersion(),
				inputData.RpcContext.session, inputData.ContentInfo.id);

		// Failures while loading the episode are only logged; the null check right after turns a
		// missing video into a generic exception carrying the content info as JSON.
		if (inputData.ContentInfo.videoForPlayer == null && !inputData.ContentInfo.isVideo) {
			// content is not a video itself: load the episode video from the compilation
			try {
				inputData.ContentInfo.videoForPlayer = loadEpisodeVideo(inputData.RpcContext.getAppVersion(),
						inputData.RpcContext.session, inputData.ContentInfo);
			} catch (Exception e) {
				L.e(e);
			}
		}

		if (inputData.ContentInfo.videoForPlayer == null) {
			throw new Exception("Getting video for player failed (contentInfo: " + Jsoner.toString(inputData.ContentInfo) + ")");
		}

		// The content info, its video and the player video end up sharing one product options
		// object.
		if (inputData.ContentInfo.video != null) {
			inputData.ContentInfo.video.productOptions = inputData.ContentInfo.productOptions;
		}
		inputData.ContentInfo.videoForPlayer.productOptions = inputData.ContentInfo.productOptions;

		final VideoFull videoFull;
		// Three outcomes: a trailer request plays the content's trailer or fails with
		// NoTrailersException; free or purchased content fetches the full video, through the
		// cast-specific call when IsForCast; anything else yields a null VideoFull.
		if (inputData.isTrailer()) {
			final AdditionalDataInfo trailer = inputData.ContentInfo.getTrailer();
			if (trailer == null) {
				throw new NoTrailersException(inputData.ContentInfo.id);
			}
			videoFull = getTrailerVideo(trailer.additional_data_id, inputData.RpcContext, IviPlayerDatabase.getInstance());
		} else if (inputData.ContentInfo.videoForPlayer.hasFree() || inputData.ContentInfo.isPurchased()) {
			if (inputData.IsForCast) {
				try {
					videoFull = BaseIviJsonRpc.getInstance(IviJsonRpc.class).contentGetForCastAfterCheck(inputData.RpcContext, IviPlayerDatabase.getInstance(), inputData.ContentInfo.videoForPlayer.id);
				} catch (Exception e) {
					// Any failure of the cast lookup is wrapped with the player video id, so the
					// handler can inspect the cause and track the content.
					throw new NoFilesForCastException(e, inputData.ContentInfo.videoForPlayer.id);
				}
			} else {
				videoFull = BaseIviJsonRpc.getInstance(IviJsonRpc.class).contentGet(inputData.RpcContext, IviPlayerDatabase.getInstance(), inputData.ContentInfo.videoForPlayer.id, false);
			}
		} else {
			videoFull = null;
		}

		return new VideoOutputData(inputData.RpcContext, versionInfo, inputData.ContentInfo, inputData.TrailerId, videoFull, null,
				inputData.ExcludedMediaTypes);
	}

	/**
	 * Requests one video from the compilation. An episode of -1 gives index 0; otherwise the index
	 * is the position of that episode number in compilationInfo.episodes, e.g. episodes [5, 6, 7]
	 * with episode 6 give 1, so the range 1 to 1 is requested. Season is passed only when the
	 * content has seasons, else -1. Returns the first video or null.
	 */
	private Video loadEpisodeVideo(final int appVersion, final String userSession, ShortContentInfo shortContentInfo) throws IOException,
			JSONException {
		final int episode;
		if (shortContentInfo.episode != -1) {
			episode = ArrayUtils.indexOf(shortContentInfo.compilationInfo.episodes, shortContentInfo.episode);
		} else {
			episode = 0;
		}
		final int season;
		if (shortContentInfo.seasons_count != 0 && !ArrayUtils.isEmpty(shortContentInfo.seasons)) {
			season = shortContentInfo.season;
		} else {
			season = -1;
		}

		L.d("Info is not video. Now we'll be requesting video from compilation");
		L.d("Attempt to load video. Season:", season, " Episode:", episode);
		final Video[] videos = IviPlayerRequester.videosFromCompilation(appVersion, userSession, shortContentInfo.id, season,
				episode, episode, false);
		final Video video = !ArrayUtils.isEmpty(videos) ? videos[0] : null;

		if (video != null) {
			L.d("Season:", video.season, " Episode:", video.episode);
		}
		return video;
	}

	/**
	 * Builds a minimal VideoFull from the trailer's additional data, copying only its files,
	 * duration and title.
	 */
	private VideoFull getTrailerVideo(int trailerId, RpcContext rpcContext, IAdvDatabase database)
			throws Exception {
		final AdditionalData additionalData = BaseIviJsonRpc.getInstance(IviPlayerJsonRpc.class).getAdditionalData(rpcContext, database, trailerId);

		final VideoFull trailerVideo = new VideoFull();
		trailerVideo.files = additionalData.files;
		trailerVideo.duration = additionalData.duration;
		trailerVideo.title = additionalData.title;

		return trailerVideo;
	}

	private Video[] getVideo(final MovieRecommendationInfo movieRecommendationInfo) {
		Video[] result = null;
		if (movieRecommendationInfo != null && movieRecommendationInfo.content != null) {
			result = new Video[movieRecommendationInfo.content.length];

			for (int i = 0; i < result.length; i++) {
				result[i] = new Video(movieRecommendationInfo.content[i]);
			}
		}
		return result;
	}

	private static class NoTrailersException extends Exception {
		public final int ContentId;

		public NoTrailersException(final int contentId) {
			ContentId = contentId;
		}
	}

	private static class NoFilesForCastException extends Exception {
		public final int ContentId;

		public NoFilesForCastException(final Throwable cause, final int contentId) {
			super(cause);
			ContentId = contentId;
		}
	}
}
