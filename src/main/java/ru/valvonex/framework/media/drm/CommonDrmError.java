/*
 * Defines the DRM error kinds and a PlayerError that can carry an optional text. The type
 * constants are registered once when the class loads, shared instances cover the common cases, and
 * Text lets callers attach a message that toString appends.
 */
package ru.valvonex.framework.media.drm;

import junit.framework.Assert;

import ru.valvonex.framework.media.PlayerError;

public class CommonDrmError extends PlayerError implements DrmError
{
    public static final ErrorType TYPE_NOT_SUPPORTED = registerErrorType(new ErrorType("ERROR_DRM_NOT_SUPPORTED"));
    public static final ErrorType TYPE_SESSION = registerErrorType(new ErrorType("ERROR_DRM_SESSION_PROBLEM"));
    public static final ErrorType TYPE_EXCEPTION = registerErrorType(new ErrorType("ERROR_DRM_EXCEPTION"));
    public static final ErrorType TYPE_INIT_FAILED = registerErrorType(new ErrorType("ERROR_DRM_INIT_FAILED"));

    public final String Text;

    /**
     * These shared instances must stay below the type constants: static fields initialise in
     * source order, so moving them up would build them with null types.
     */
    public static final CommonDrmError NOT_SUPPORTED = new CommonDrmError(TYPE_NOT_SUPPORTED);
    public static final CommonDrmError SESSION = new CommonDrmError(TYPE_SESSION);
    public static final CommonDrmError UNKNOWN = new CommonDrmError(TYPE_UNKNOWN);

    public CommonDrmError(ErrorType type)
    {
        this(type, null);
    }

    public CommonDrmError(ErrorType type, String text)
    {
        super(type);

        Text = text;
    }

    @Override
    protected void toString(final StringBuilder builder) {
        Assert.assertNotNull(builder);

        super.toString(builder);

        // A null Text leaves the parent's output unchanged; otherwise it is added as a quoted text
        // part.
        if(Text != null) {
            builder.append(", text = \"").append(Text).append("\"");
        }
    }

    @Override
    public String[] getLogFiles() {
        return null;
    }
}
