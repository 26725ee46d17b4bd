/*
 * Declares a BaseView for Indent details and errors, a visibility query, and callbacks for
 * channels being added or updated.
 */
package com.talnemex.tele2.menu;

import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.models.app.Indent;

public interface IndentView extends BaseView {

    void showIndentDetails(Indent indent, String message);

    void showIndentError(String code, Throwable ex);

    void showOption(String itemCode);

    boolean isIndentVisible();

    void onChannelAdded(ChannelItem channel);

    void onChannelUpdated(ChannelItem channel);
}
