/*
 * Looks up a cached indent by id when one is clicked and shows it only if its status is on or
 * pending off. onIndentClick shows progress and subscribes loadIndent, which reads the service
 * repository's cache inside map, with IndentSubscriber. In every other case (a null indent, any
 * other status, or an error) progress is hidden and nothing is shown.
 */
package com.talnemex.tele2.presenter;

import android.support.annotation.NonNull;

import com.talnemex.tele2.menu.IndentStatusContract;
import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.repository.ServiceRepository;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.CrashReportingSubscriber;

import rx.Observable;

/**
 * Presenter used for IndentStatusView.
 *
 */
public class IndentStatusPresenter extends BasePresenter implements IndentStatusContract.IndentClickListener {

    //region ------------------------------Constants------------------------------

    private static final String TAG = BradburyLogger.makeLogTag(IndentStatusPresenter.class);

    //endregion

    //region ------------------------------Fields------------------------------

    private final ServiceRepository serviceRepository;
    private final IndentStatusContract.IndentCallback view;

    //endregion

    //region ------------------------------Lifecycle------------------------------

    public IndentStatusPresenter(@NonNull ServiceRepository serviceRepository, @NonNull IndentStatusContract.IndentCallback indentView) {
        // Both dependencies are checked here, so a missing one fails at construction with the
        // given message rather than later on a click.
        this.serviceRepository = com.google.common.base.Preconditions.checkNotNull(serviceRepository, "serviceRepositories");
        view = com.google.common.base.Preconditions.checkNotNull(indentView, "view");
    }

    //endregion

    @Override
    public void onIndentClick(int indentId) {
        view.showProgress();
        subscribe(loadIndent(indentId), new IndentSubscriber());
    }

    private Observable<Indent> loadIndent(final int indentId) {
        return Observable.just(serviceRepository)
                .map(new rx.functions.Func1<ServiceRepository, Indent>() {
                    @Override
                    public Indent call(ServiceRepository repository) {
                        // Only the cache is read; the id is captured from the onIndentClick
                        // argument.
                        Indent indent = repository.getCachedIndent(indentId);
                        return indent;
                    }
                });
    }

    //region ------------------------------Subscribers------------------------------

    private final class IndentSubscriber extends CrashReportingSubscriber<Indent> {

        @Override
        public void onNext(Indent indent) {
            BradburyLogger.logDebug(TAG, " ForceCheckIndentSubscriber indent: " + ((indent == null) ? "indent null!" : indent));
            if (indent != null) {
                // Unlike the other branches, this one does not call hideProgress.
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
        public void onError(Throwable t) {
            // After the base class reports the error, the spinner is cleared so the screen is not
            // left in a loading state.
            super.onError(t);
            view.hideProgress();
        }
    }

    //endregion
}
