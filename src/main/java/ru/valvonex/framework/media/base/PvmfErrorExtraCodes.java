/*
 * Holds the negative extra codes -1 to -32 as private constants and pairs each one with a
 * description text in the PvmfErrorExtras enum, which is their only public view.
 * MediaPlayerError's static initialiser walks PvmfErrorExtras.values() and registers one error
 * type per constant, using ErrorText as the type name and ExtraCode as the extra. get() can then
 * return these errors when MediaPlayer reports what MEDIA_ERROR_UNKNOWN together with one of these
 * extras.
 */
package ru.valvonex.framework.media.base;

public class PvmfErrorExtraCodes {
    /**
     * General failure sits alone at -1; the specific codes below count down one at a time from -2
     * with no gaps.
     */
    private static final int PVMFFailure = -1;

    // Error codes
    private static final int PVMFErrCancelled = -2;
    private static final int PVMFErrNoMemory = -3;
    private static final int PVMFErrNotSupported = -4;
    private static final int PVMFErrArgument = -5;
    private static final int PVMFErrBadHandle = -6;
    private static final int PVMFErrAlreadyExists = -7;
    private static final int PVMFErrBusy = -8;
    private static final int PVMFErrNotReady = -9;
    private static final int PVMFErrCorrupt = -10;
    private static final int PVMFErrTimeout = -11;
    private static final int PVMFErrOverflow = -12;
    private static final int PVMFErrUnderflow = -13;
    private static final int PVMFErrInvalidState = -14;
    private static final int PVMFErrNoResources = -15;
    private static final int PVMFErrResourceConfiguration = -16;
    private static final int PVMFErrResource = -17;
    private static final int PVMFErrProcessing = -18;
    private static final int PVMFErrPortProcessing = -19;
    private static final int PVMFErrAccessDenied = -20;
    private static final int PVMFErrLicenseRequired = -21;
    private static final int PVMFErrLicenseRequiredPreviewAvailable = -22;
    private static final int PVMFErrContentTooLarge = -23;
    private static final int PVMFErrMaxReached = -24;
    private static final int PVMFLowDiskSpace = -25;
    private static final int PVMFErrHTTPAuthenticationRequired = -26;
    private static final int PVMFErrCallbackHasBecomeInvalid = -27;
    private static final int PVMFErrCallbackClockStopped = -28;
    private static final int PVMFErrReleaseMetadataValueNotDone = -29;
    private static final int PVMFErrRedirect = -30;
    private static final int PVMFErrNotImplemented = -31;
    /**
     * -32 is the lowest code. All 32 values are distinct, so no two constants of the enum share a
     * key in MediaPlayerError's extra lookup.
     */
    private static final int PVMFErrContentInvalidForProgressivePlayback = -32;

    /**
     * Each constant's ExtraCode becomes a SparseArray key and its ErrorText a registered type
     * name. Changing either one changes what MediaPlayerError.get returns for that extra and what
     * the error prints.
     */
    public enum PvmfErrorExtras {
        /**
         * Each text starts with the code's constant name, then a comma and a description; the
         * whole string becomes the error type's name.
         */
        PVMF_ERROR_EXTRA_FAILURE(PVMFFailure, "PVMFFailure, Return code for general failure"),
        PVMF_ERROR_EXTRA_ERR_CANCELLED(PVMFErrCancelled, "PVMFErrCancelled , Error due to cancellation"),
        PVMF_ERROR_EXTRA_ERR_NO_MEMORY(PVMFErrNoMemory, "PVMFErrNoMemory , Error due to no memory being available"),
        PVMF_ERROR_EXTRA_ERR_NOT_SUPPORTED(PVMFErrNotSupported, "PVMFErrNotSupported , Error due to request not being supported"),
        PVMF_ERROR_EXTRA_ERR_ARGUMENT(PVMFErrArgument, "PVMFErrArgument , Error due to invalid argument"),
        PVMF_ERROR_EXTRA_ERR_BAD_HANDLE(PVMFErrBadHandle, "PVMFErrBadHandle , Error due to invalid resource handle being specified"),
        PVMF_ERROR_EXTRA_ERR_ALREADY_EXISTS(PVMFErrAlreadyExists, "PVMFErrAlreadyExists , Error due to resource already exists and another one cannot be created"),
        PVMF_ERROR_EXTRA_ERR_BUSY(PVMFErrBusy, "PVMFErrBusy , Error due to resource being busy and request cannot be handled"),
        PVMF_ERROR_EXTRA_ERR_NOT_READY(PVMFErrNotReady, "PVMFErrNotReady , Error due to resource not ready to accept request"),
        PVMF_ERROR_EXTRA_ERR_CORRUPT(PVMFErrCorrupt, "PVMFErrCorrupt , Error due to data corruption being detected"),
        PVMF_ERROR_EXTRA_ERR_TIMEOUT(PVMFErrTimeout, "PVMFErrTimeout , Error due to request timing out"),
        PVMF_ERROR_EXTRA_ERR_OVERFLOW(PVMFErrOverflow, "PVMFErrOverflow , Error due to general overflow"),
        PVMF_ERROR_EXTRA_ERR_UNDERFLOW(PVMFErrUnderflow, "PVMFErrUnderflow , Error due to general underflow"),
        PVMF_ERROR_EXTRA_ERR_INVALID_STATE(PVMFErrInvalidState, "PVMFErrInvalidState , Error due to resource being in wrong state to handle request"),
        PVMF_ERROR_EXTRA_ERR_NO_RESOURCES(PVMFErrNoResources, "PVMFErrNoResources , Error due to resource not being available"),
        PVMF_ERROR_EXTRA_ERR_RESOURCE_CONFIGURATION(PVMFErrResourceConfiguration, "PVMFErrResourceConfiguration , Error due to invalid configuration of resource"),
        PVMF_ERROR_EXTRA_ERR_RESOURCE(PVMFErrResource, "PVMFErrResource , Error due to general error in underlying resource"),
        PVMF_ERROR_EXTRA_ERR_PROCESSING(PVMFErrProcessing, "PVMFErrProcessing , Error due to general data processing"),
        PVMF_ERROR_EXTRA_ERR_PORT_PROCESSING(PVMFErrPortProcessing, "PVMFErrPortProcessing , Error due to general port processing"),
        PVMF_ERROR_EXTRA_ERR_ACCESS_DENIED(PVMFErrAccessDenied, "PVMFErrAccessDenied , Error due to lack of authorization to access a resource."),
        PVMF_ERR_ERR_LICENSE_REQUIRED(PVMFErrLicenseRequired, "PVMFErrLicenseRequired , Error due to the lack of a valid license for the content"),
        PVMF_ERROR_EXTRA_ERR_LICENSE_REQUIRED_PREVIEW_AVAILABLE(PVMFErrLicenseRequiredPreviewAvailable, "PVMFErrLicenseRequiredPreviewAvailable , Error due to the lack of a valid license for the content.  However a preview is available."),
        PVMF_ERROR_EXTRA_ERR_CONTENT_TOO_LARGE(PVMFErrContentTooLarge, "PVMFErrContentTooLarge , Error due to the download content length larger than the maximum request size"),
        PVMF_ERROR_EXTRA_ERR_MAX_REACHED(PVMFErrMaxReached, "PVMFErrMaxReached , Error due to a maximum number of objects in use"),
        PVMF_ERROR_EXTRA_LOW_DISK_SPACE(PVMFLowDiskSpace, "PVMFLowDiskSpace , Return code for low disk space"),
        PVMF_ERROR_EXTRA_ERR_HTTP_AUTHENTICATION_REQUIRED(PVMFErrHTTPAuthenticationRequired, "PVMFErrHTTPAuthenticationRequired , Error due to the requirement of user-id and password input from app for HTTP basic/digest authentication"),
        PVMF_ERROR_EXTRA_ERR_CALLBACK_HAS_BECOME_INVALID(PVMFErrCallbackHasBecomeInvalid, "PVMFErrCallbackHasBecomeInvalid , PVMFMediaClock specific error. Callback has become invalid due to change in direction of NPT clock."),
        PVMF_ERROR_EXTRA_ERR_CALLBACK_CLOCK_STOPPED(PVMFErrCallbackClockStopped, "PVMFErrCallbackClockStopped , PVMFMediaClock specific error. Callback is called as clock has stopped."),
        PVMF_ERROR_EXTRA_ERR_RELEASE_METADATA_VALUE_NOT_DONE(PVMFErrReleaseMetadataValueNotDone, "PVMFErrReleaseMetadataValueNotDone , Error due to missing call for ReleaseMatadataValue() API"),
        PVMF_ERROR_EXTRA_ERR_REDIRECT(PVMFErrRedirect, "PVMFErrRedirect , Error due to the redirect error"),
        PVMF_ERROR_EXTRA_ERR_NOT_IMPLEMENTED(PVMFErrNotImplemented, "PVMFErrNotImplemented , Error if a given method or API is not implemented. This is NOT the same as PVMFErrNotSupported."),
        /**
         * None of these codes equals the MEDIA_ERROR_IO, MALFORMED, UNSUPPORTED, TIMED_OUT or
         * SYSTEM extras, which get() checks before the lookup, and none is 0, so each entry here
         * is reached through the map.
         */
        PVMF_ERROR_EXTRA_ERR_CONTENT_INVALID_FOR_PROGRESSIVE_PLAYBACK(PVMFErrContentInvalidForProgressivePlayback, "PVMFErrContentInvalidForProgressivePlayback , Error: the video container is not valid for progressive playback.");

        /**
         * Negative value that matches the extra argument of the error callback; MediaPlayerError
         * also stores it as the type's Extra.
         */
        public final int ExtraCode;
        /**
         * Used exactly as written as the registered type name.
         */
        public final String ErrorText;

        /**
         * The code comes first and the text second, in the same order as every constant above.
         */
        PvmfErrorExtras(int ec, String et) {
            ExtraCode = ec;
            ErrorText = et;
        }
    }
}
