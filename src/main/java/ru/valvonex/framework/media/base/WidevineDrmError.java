/*
 * Player error for Widevine DRM failures; it adds a numeric error code to the error's string form
 * and provides no log files.
 */
package ru.valvonex.framework.media.base;

import ru.valvonex.framework.media.PlayerError;
import ru.valvonex.framework.media.drm.DrmError;

public class WidevineDrmError extends PlayerError implements DrmError {
	/**
	 * Registered once when the class loads, so it is listed among the player error types.
	 */
	public final static ErrorType TYPE_RIGHTS_INSTALL_FAILED = registerErrorType(new ErrorType("ERROR_RIGHTS_INSTALL_FAILED"));

	private final int ErrorCode;

	public WidevineDrmError(ErrorType errorType, int errorCode) {
		super(errorType);
		ErrorCode = errorCode;
	}

	@Override
	protected void toString(StringBuilder sb) {
		super.toString(sb);
		sb.append(", errorCode: ").append(ErrorCode);
	}

	@Override
	public String[] getLogFiles() {
		return null;
	}
}
