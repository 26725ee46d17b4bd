/*
 * Builds a chooser intent for sharing a content item as plain text. The message comes from a
 * string resource pattern filled with a description of the item and the share link, and the send
 * intent is wrapped in a system chooser with a titled prompt.
 */
package ru.valvonex.framework.utils;

import android.content.Context;
import android.content.Intent;

import ru.valvonex.framework.R;
import ru.valvonex.framework.model.value.ShortContentInfo;

public class ShareUtils {

    public static final long DEFAULT_TIMEOUT = 1000;

    public static final String G_CAMPAIGN = "share_button_android";
    public static final String G_SOURCE = "other";
    public static final String G_MEDIUM = "social";

    public static Intent makeShareIntent(final Context context, final ShortContentInfo contentInfo, final String shareUrl) {
        if (context == null) throw new IllegalArgumentException("context must not be null!");
        if (contentInfo == null) throw new IllegalArgumentException("contentInfo must not be null!");

        final String what;
        // For video the description is title plus year, e.g. title "Alpha" and year 1999 give
        // "Alpha, 1999"; otherwise it is only the title. shareUrl is not checked and goes into the
        // pattern as given.
        if (contentInfo.isVideo) {
            what = contentInfo.title + ", " + contentInfo.year;
        } else {
            what = contentInfo.title;
        }
        final String message = context.getString(R.string.share_message_pattern, what, shareUrl);

        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);

        final Intent chooser = Intent.createChooser(shareIntent, context.getString(R.string.share_title));
        chooser.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        return chooser;
    }
}
