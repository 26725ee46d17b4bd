/*
 * Pairs a BaseView callback that shows a selected Indent with a lifecycle-aware listener receiving
 * Indent clicks by int id.
 */
package com.talnemex.tele2.menu;

import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.presenter.PresenterLifecycle;

public interface IndentStatusContract {

    interface IndentCallback extends BaseView {

        void showIndentSelected(Indent indent);
    }

    interface IndentClickListener extends PresenterLifecycle {

        void onIndentClick(int id);
    }
}
