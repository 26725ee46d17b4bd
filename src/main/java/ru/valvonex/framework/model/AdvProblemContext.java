/*
 * Records one failed ad. The app version, ad URL and error kind are fixed at construction, while
 * the optional ids are filled in afterwards through setters that each return the same object, so
 * they can be chained.
 */
package ru.valvonex.framework.model;

import android.text.TextUtils;

public class AdvProblemContext {
	public final int AppVersion;
	public final String AdvUrl;
	public final int AdvErrorId;
	public final String ErrorType;

	public String creativeId;
	public int advVideoId;
	public int orderId;
	public String watchId;
	public int contentId;
	public int subsiteId;
	
	public AdvProblemContext(int appVersion, String advUrl, AdvErrorType errorType, String ErrorMsg) {
		this.AppVersion = appVersion;
		this.AdvUrl = advUrl;
		// The id is the constant's ordinal, so inserting or reordering constants in AdvErrorType
		// changes the ids of every later constant.
		this.AdvErrorId = errorType.ordinal();
		// For example, VAST_LOAD_ERROR with message "timeout" gives "VAST_LOAD_ERROR : timeout"; a
		// null or empty message leaves only the constant's name.
		this.ErrorType = errorType.name() + (TextUtils.isEmpty(ErrorMsg) ? "" : " : " +ErrorMsg);
	}

	public AdvProblemContext setCreativeId(String creativeId) {
		this.creativeId = creativeId;
		return this;
	}

	public AdvProblemContext setAdvVideoId(int advVideoId) {
		this.advVideoId = advVideoId;
		return this;
	}

	public AdvProblemContext setOrderId(int orderId) {
		this.orderId = orderId;
		return this;
	}

	public AdvProblemContext setWatchId(String watchId) {
		this.watchId = watchId;
		return this;
	}

	public AdvProblemContext setContentId(int contentId) {
		this.contentId = contentId;
		return this;
	}

	public AdvProblemContext setSubsiteId(int subsiteId) {
		this.subsiteId = subsiteId;
		return this;
	}

	public static enum AdvErrorType {
		PLAYER_ERROR,
		VAST_LOAD_ERROR,
		MRAID_PLAY_ERROR,
		VAST_BLOCK_RECEIVE_ERROR,
		VIDEO_NOFILES,
		CONNECTED_MRAID_SKIP,
	}

	public interface AdvErrorListener {
		void onAdvError(AdvErrorType errorType, String advUrl, String errorMsg, int contentId, int orderId, String watchId);
	}

}
