/*
 * Runs a payment, or a service change, for the payment screen and reports the outcome. onPayClick
 * and onPlanSelected both show progress and emit a pair of an id and an Indent response.
 * IndentSubscriber maps every outcome of either request to one view call. A deactivation response
 * is reshaped into that Indent form, keeping its error and exception when it carries no indent.
 */
package com.talnemex.tele2.presenter;

import android.support.v4.util.Pair;

import com.google.common.base.Preconditions;
import com.talnemex.tele2.menu.PaymentScreen;
import com.talnemex.tele2.models.app.Error;
import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.models.app.ResponseApp;
import com.talnemex.tele2.models.app.ServiceItem;
import com.talnemex.tele2.models.ivi.PaymentParameterIvi;
import com.talnemex.tele2.repository.ServiceRepository;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.CrashReportingSubscriber;

import rx.Observable;
import rx.functions.Func1;

public class PaymentPresenter extends BasePresenter implements PaymentScreen.PaymentListener {

    private final ServiceRepository repository;
    private final PaymentScreen.PaymentDataView view;
    private final PaymentParameterIvi paymentParameters;
    private String logTag = BradburyLogger.makeLogTag(PaymentPresenter.class);

    public PaymentPresenter(ServiceRepository repository, PaymentScreen.PaymentDataView view, PaymentParameterIvi parameters) {
        this.repository = Preconditions.checkNotNull(repository, "repository");
        this.view = Preconditions.checkNotNull(view, "view");
        // parameters may be null here. The pay request and the failure branch both read it, so it
        // must be set before either runs.
        this.paymentParameters = parameters;
    }

    /**
     * <p><b>Not supported </b></p>
     */
    @Override
    public void onStart() {
        throw new UnsupportedOperationException(" Unknown this is operation ");
    }

    @Override
    public void onPlanSelected(final int paramId) {
        view.showProgress();
        subscribe(createServiceRequest(paramId), new IndentSubscriber());
    }

    @Override
    public void onPayClick() {
        view.showProgress();
        subscribe(createIndentRequest(), new IndentSubscriber());
    }

    @Override
    public void onPayCancel() {
        view.onDone();
    }

    private Observable<Pair<Integer, ResponseApp<Indent>>> createIndentRequest() {
        return Observable.just(repository).map(new Func1() {
            @Override
            public Object call(Object o) {
                return fetchIndent((ServiceRepository) o);
            }

            public Pair<Integer, ResponseApp<Indent>> fetchIndent(ServiceRepository sendRepository) {
                ResponseApp<Indent> response = sendRepository.payForService(paymentParameters);
                // The pair's id is the content id from the payment parameters; the exception
                // branch passes it to the view.
                return new Pair<Integer, ResponseApp<Indent>>(paymentParameters.getIviContentId(), response);
            }
        });
    }

    private Observable<Pair<Integer, ResponseApp<Indent>>> createServiceRequest(final int serviceId) {
        return Observable.just(repository).map(new Func1() {
            @Override
            public Object call(Object o) {
                return fetchService((ServiceRepository) o);
            }

            public Pair<Integer, ResponseApp<Indent>> fetchService(ServiceRepository sendRepository) {
                ResponseApp<ServiceItem> response = sendRepository.deactivateService(serviceId);

                ResponseApp<Indent> indentResponse = new ResponseApp<Indent>();
                Pair<Integer, ResponseApp<Indent>> pair;
                ServiceItem result = response.getResult();
                // Success needs both a service result and its input indent. Otherwise the new
                // response carries only the original error and exception, so the subscriber
                // reaches its error checks. A result without an input indent and without an error
                // ends in showEmptyState.
                if (result != null && result.getInputIndent() != null) {
                    indentResponse.setResult(result.getInputIndent());
                    pair = new Pair<Integer, ResponseApp<Indent>>(serviceId, indentResponse);
                } else {
                    indentResponse.setError(response.getError());
                    indentResponse.setException(response.getException());
                    pair = new Pair<Integer, ResponseApp<Indent>>(serviceId, indentResponse);
                }
                return pair;
            }
        });
    }

    private final class IndentSubscriber extends CrashReportingSubscriber<Pair<Integer, ResponseApp<Indent>>> {

        @Override public void onError(Throwable e) {
            super.onError(e);
            view.hideProgress();
            view.showEmptyState();
        }

        /**
         * Checks stop at the first match, in this order: result on, processing, suspend, error,
         * exception, empty state. A result with any other status is passed over, so an off indent
         * with no error and no exception shows the empty state.
         */
        @Override public void onNext(Pair<Integer, ResponseApp<Indent>> integerResponseAppPair) {
            view.hideProgress();
            final int id = integerResponseAppPair.first;
            final ResponseApp<Indent> response = integerResponseAppPair.second;

            Indent result = response.getResult();
            Error error = response.getError();
            Exception exception = response.getException();
            if (result != null && result.isStatusOn()) {
                view.showPaymentIndent(result);
                return;
            }

            if (result != null && result.isStatusProcessing()) {
                view.showPaymentParams(result.getErrorMessage(), result.getConnectButtonTitle(), result.getId());
                return;
            }

            if (result != null && result.isStatusSuspend()){
                view.showOption(result.getErrorMessage());
                return;
            }

            if (error != null) {
                view.showPaymentFailure(error, paymentParameters);
                return;
            }

            if (exception != null) {
                view.showPaymentError(id, exception);
                return;
            }
            view.showEmptyState();
        }
    }
}
