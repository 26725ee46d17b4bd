package com.talnemex.tele2.presenter;

import android.support.annotation.NonNull;

import com.talnemex.tele2.menu.IndentListView;
import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.repository.ServiceRepository;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.CrashReportingSubscriber;

import rx.b_2;

/**
 * Presenter used for IndentStatusView.
 *
 */
public class IndentStatusPresenter extends BasePresenter implements IndentListView.IndentClickListener {

    //region ------------------------------Constants------------------------------

    private static final String TAG = BradburyLogger.makeLogTag(IndentStatusPresenter.class);

    //endregion

    //region ------------------------------Fields------------------------------

    private final ServiceRepository serviceRepository;
    private final IndentListView.IndentCallback view;

    //endregion

    //region ------------------------------Lifecycle------------------------------

    public IndentStatusPresenter(@NonNull ServiceRepository serviceRepository, @NonNull IndentListView.IndentCallback indentView) {
        this.serviceRepository = com.google.common.base.k.a(serviceRepository, "serviceRepositories");
        view = com.google.common.base.k.a(indentView, "view");
    }

    //endregion

    @Override
    public void onIndentClick(int indentId) {
        view.showProgress();
        subscribe(loadIndent(indentId), new IndentSubscriber());
    }

    /**
     * Reads the repository's cached indent by id. May emit null when nothing is cached.
     */
    private b_2<Indent> loadIndent(final int indentId) {
        return b_2.b(serviceRepository)
                .d(new rx.b.e<ServiceRepository, Indent>() {
                    @Override
                    public Indent call(ServiceRepository repository) {
                        Indent indent = repository.getCachedIndent(indentId);
                        return indent;
                    }
                });
    }

    //region ------------------------------Subscribers------------------------------

    private final class IndentSubscriber extends CrashReportingSubscriber<Indent> {

        /**
         * Only on and pending-off indents reach showIndentSelected, and on that path progress is
         * left visible. Every other outcome, including null and errors, hides it.
         */
        @Override
        public void a(Indent indent) {
            BradburyLogger.logDebug(TAG, " ForceCheckIndentSubscriber indent: " + ((indent == null) ? "indent null!" : indent));
            if (indent != null) {
                if (indent.isStatusOn() || indent.isStatusPendingOff()) {
                    view.showIndentSelected(indent);
                } else {
                    view.hideProgress();
                }
            } else {
                view.hideProgress();
            }
        }

        @Override
        public void a(Throwable t) {
            super.a(t);
            view.hideProgress();
        }
    }

    //endregion
}
