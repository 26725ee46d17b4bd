/*
 * Loads and shows the paid-access state of one VOD item on a details view. load first makes sure
 * the item's paid types are known, fetching them if they are empty. It then runs one of two
 * chains. isAvodOrSvod content fetches the user's indent plus the lowest-priority-value service.
 * isEstOrTvod content fetches the indent plus billing info. Each chain's subscriber caches its
 * pair, which showPaidState later renders and storeIndent can update. Subclasses supply the
 * payment list display, the update callback and hiding the loading state.
 */
package com.talnemex.tele2.presenter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.google.common.base.Preconditions;
import com.google.common.collect.Ordering;
import com.talnemex.tele2.menu.DetailsView;
import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.models.app.ServiceItem;
import com.talnemex.tele2.models.app.VodItemInfo;
import com.talnemex.tele2.models.ivi.BillingInfoIvi;
import com.talnemex.tele2.models.ivi.PaymentParameterIvi;
import com.talnemex.tele2.repository.ServiceRepository;
import com.talnemex.tele2.util.AppPreferences;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.CrashReportingSubscriber;
import com.talnemex.tele2.util.NetworkUtils2;
import com.talnemex.tele2.util.VodParamUtils;
import com.talnemex.tele2.util.ViewAnimatorUtils;

import java.util.List;
import java.util.NoSuchElementException;

import rx.Observable;
import rx.functions.Func1;

public abstract class PaidContentPresenter extends BasePresenter {
    /**
     * Package-private so ServiceIndentFunc can log under the same tag.
     */
    static final String logTag = BradburyLogger.makeLogTag(PaidContentPresenter.class);
    protected final Context context;
    private final DetailsView view;
    /**
     * Not final: VodInfoSubscriber replaces it once paid types are fetched, and the Func helpers
     * in this package read it at call time.
     */
    VodItemInfo vodItemInfo;
    /**
     * This field is set only by injectComponent, which must run before load.
     */
    ServiceRepository serviceRepository;

    /**
     * Cached result of each chain, null until its subscriber receives a non-null pair. Either half
     * of a pair may be null.
     */
    private Pair<Indent, ServiceItem> serviceInfo;
    private Pair<Indent, BillingInfoIvi> billingInfo;

    public PaidContentPresenter(@NonNull Context context,
                                @NonNull DetailsView view,
                                @NonNull VodItemInfo vodItemInfo) {
        this.view = Preconditions.checkNotNull(view, "view");
        this.vodItemInfo = Preconditions.checkNotNull(vodItemInfo, "vodItemInfo");
        this.context = Preconditions.checkNotNull(context, "context");
    }

    public void injectComponent(@NonNull ServiceRepository serviceRepository) {
        this.serviceRepository = Preconditions.checkNotNull(serviceRepository, "service repository");
    }

    /**
     * showProgress only makes items visible; hideLoading is called later by the subscribers. If
     * paid types are missing, they are requested first, and VodInfoSubscriber then continues into
     * getVodItem.
     */
    protected void load(boolean showProgress) {
        if (showProgress) {
            view.setItemsVisible(true);
        }
        if (hasPaidTypes()) {
            getVodItem();
        } else {
            subscribe(requestPaidTypes(), new VodInfoSubscriber());
        }
    }

    private void getVodItem() {
        // The service chain is tested first, so it wins if both checks match. Paid types matching
        // neither group only log a warning, and no request is made.
        if (VodParamUtils.isAvodOrSvod(vodItemInfo.paidTypes)) {
            subscribe(requestServiceInfo(), new ServiceSubscriber());
        } else if (VodParamUtils.isEstOrTvod(vodItemInfo.paidTypes)) {
            subscribe(requestBillingInfo(), new BillingSubscriber());
        } else {
            BradburyLogger.logWarning(logTag, " Don't know paid type content");
        }
    }

    private Observable<Indent> requestIndent() {
        // Both chains share this indent request; ServiceIndentFunc yields null when no phone
        // number is stored.
        return Observable.just(serviceRepository).map(ServiceIndentFunc.create(this));
    }

    private Observable<Pair<Indent, BillingInfoIvi>> requestBillingInfo() {
        return requestIndent().map(BillingInfoFunc2.create(this));
    }

    /**
     * <p>This wrapper return pair of request
     * (indent from content method) and service info (from full service list)</p>
     */
    private Observable<Pair<Indent, ServiceItem>> requestServiceInfo() {
        return requestIndent().map(new Func1() {
            @Override public Object call(Object o) {
                return fetchServiceInfo((Indent) o);
            }

            public Pair<Indent, ServiceItem> fetchServiceInfo(final Indent indent) {
                Pair<Indent, ServiceItem> infoPair = null;
                // Without a stored phone number infoPair stays null, and ServiceSubscriber then
                // falls back to the network-dependent state.
                if (AppPreferences.hasMsisdn(context)) { // do full request if we have phone num.
                    List<ServiceItem> serviceList = serviceRepository.getServicesForIndent(vodItemInfo.appVersion);
                    if (serviceList != null) {
                        // Sorts by ascending priority value, so min picks the smallest number:
                        // priorities 3, 1 and 2 select the service with 1.
                        Ordering<ServiceItem> ordering = new Ordering<ServiceItem>() {
                            @Override
                            public int compare(ServiceItem left, ServiceItem right) {
                                return comparePriority(left, right);
                            }

                            public int comparePriority(ServiceItem itemLeft, ServiceItem itemRight) {
                                return com.google.common.primitives.Ints.compare(itemLeft.getPriority(), itemRight.getPriority());
                            }
                        };
                        // Ordering.min throws NoSuchElementException on an empty list. That case,
                        // like a null list, gives a pair holding the indent and a null service.
                        try {
                            ServiceItem sortedService = ordering.min(serviceList);
                            if (sortedService != null) {
                                infoPair = new Pair<Indent, ServiceItem>(indent, sortedService);
                            } else {
                                infoPair = new Pair<Indent, ServiceItem>(indent, null);
                            }
                        } catch (NoSuchElementException e) {
                            e.printStackTrace();
                            infoPair = new Pair<Indent, ServiceItem>(indent, null);
                        }
                    } else {
                        infoPair = new Pair<Indent, ServiceItem>(indent, null);
                    }
                }
                return infoPair;
            }
        });
    }

    /**
     * Re-renders from the cached pairs, routing by paid type the same way getVodItem does; with
     * nothing cached, the view's empty area is hidden.
     */
    protected void showPaidState(VodItemInfo paidInfo) {
        if (VodParamUtils.isAvodOrSvod(paidInfo.paidTypes)) {
            showServiceState(paidInfo);
        } else if (VodParamUtils.isEstOrTvod(paidInfo.paidTypes)) {
            showBillingState(paidInfo);
        } else {
            BradburyLogger.logWarning(logTag, " Don't know paid type content");
        }
    }

    private void showServiceState(VodItemInfo paidInfo) {
        if (serviceInfo != null) {
            Indent indent = serviceInfo.first;
            ServiceItem service = serviceInfo.second;
            // Status precedence: on or pending-off shows the content, suspend shows the indent,
            // processing shows details with the indent's message and button, off offers the
            // service if one was found, and any other status shows an alert title with the indent
            // id.
            if (indent != null) {
                if (indent.isStatusOn() || indent.isStatusPendingOff()) {
                    view.showVodInfo(paidInfo);
                } else if (indent.isStatusSuspend()) {
                    view.showVodIndent(paidInfo, indent);
                } else if (indent.isStatusProcessing()) {
                    view.showItemDetails(indent.getErrorMessage(),
                            indent.getConnectButtonTitle(),
                            indent.getId());
                } else if (indent.isStatusOff()) {
                    if (service != null) {
                        view.showService(service);
                    }
                } else {
                    view.showItemCount(indent.getAlertStatusDialogTitle(),
                            indent.getId());
                }
            } else {
                if (service != null) {
                    view.showService(service);
                } else {
                    view.hideEmpty();
                }
            }
        } else {
            view.hideEmpty();
        }
    }

    private void showBillingState(VodItemInfo paidInfo) {
        if (billingInfo != null) {
            Indent indent = billingInfo.first;
            BillingInfoIvi billingIvi = billingInfo.second;

            if (indent != null) {
                // Same precedence as the service state, except that suspend and off both show the
                // payment options from the cached billing info.
                if (indent.isStatusOn() || indent.isStatusPendingOff()) {
                    view.showVodInfo(paidInfo);
                } else if (indent.isStatusSuspend() || indent.isStatusOff()) {
                    showPaymentParams(billingIvi.getAllPaymentParams());
                } else if (indent.isStatusProcessing()) {
                    view.showItemDetails(indent.getErrorMessage(),
                            indent.getConnectButtonTitle(),
                            indent.getId());
                } else {
                    view.showItemCount(indent.getAlertStatusDialogTitle(),
                            indent.getId());
                }
            } else {
                // With no indent, bought content is shown and unbought content with purchase
                // variants lists payment options. Anything else only logs a warning and leaves the
                // view as it is.
                if (billingIvi != null) {
                    if (billingIvi.isBought()) {
                        view.showVodInfo(paidInfo);
                    } else if (billingIvi.hasPurchaseVariants()) {
                        showPaymentParams(billingIvi.getAllPaymentParams());
                    } else {
                        BradburyLogger.logWarning(logTag,
                                " We have some problems with billingIvi info "
                                        + billingIvi);
                    }
                } else {
                    view.hideEmpty();
                }
            }
        } else {
            view.hideEmpty();
        }
    }

    /**
     * Replaces only the indent half of the cached pair and keeps the service or billing info
     * already loaded. With nothing cached yet, it creates a pair whose second half is null.
     */
    protected void storeIndent(VodItemInfo paidInfo, Indent indent) {
        if (VodParamUtils.isAvodOrSvod(paidInfo.paidTypes)) {
            if (serviceInfo != null) {
                serviceInfo = new Pair<Indent, ServiceItem>(indent, serviceInfo.second);
            } else {
                serviceInfo = new Pair<Indent, ServiceItem>(indent, null);
            }
        } else if (VodParamUtils.isEstOrTvod(paidInfo.paidTypes)) {
            if (billingInfo != null) {
                billingInfo = new Pair<Indent, BillingInfoIvi>(indent, billingInfo.second);
            } else {
                billingInfo = new Pair<Indent, BillingInfoIvi>(indent, null);
            }
        } else {
            BradburyLogger.logWarning(logTag, " Don't know paid type content");
        }
    }

    private boolean hasPaidTypes(){
        // A null array and an empty array both mean the paid types must be fetched before a chain
        // can start.
        return vodItemInfo.paidTypes != null && vodItemInfo.paidTypes.length != 0;
    }

    protected abstract void showPaymentParams(List<PaymentParameterIvi> paymentParams);

    protected abstract void onVodInfoUpdated(VodItemInfo paidInfo);

    protected abstract void hideLoading();

    private final class ServiceSubscriber extends CrashReportingSubscriber<Pair<Indent, ServiceItem>> {
        /**
         * The pair is cached before the view is updated. An on or pending-off indent whose paid
         * type is tvod also adds an option built from the indent. Statuses on, pending-off, alert
         * and suspend end in showEmpty. Any other status, or no indent but a service, calls
         * onDataRefresh. Neither, or a null pair, chooses refresh or retry by network state.
         * hideLoading runs on every path.
         */
        @Override public void onNext(Pair<Indent, ServiceItem> indentServiceItemPair) {
            BradburyLogger.logDebug(logTag, " ServiceSubscriber holderInfo: " +
                    (indentServiceItemPair == null ?
                            "holder null!" :
                            indentServiceItemPair.toString()));
            if (indentServiceItemPair != null) {
                serviceInfo = indentServiceItemPair; // save this request;
                Indent indent = indentServiceItemPair.first;
                ServiceItem service = indentServiceItemPair.second;

                BradburyLogger.logDebug(logTag, " ServiceSubscriber \n" +
                        " indent: " + (indent == null ? "null" : indent.toString()) +
                        "\n service: " + (service == null ? " null " : service.toString()));
                if (indent != null) {
                    if (indent.isStatusOn() || indent.isStatusPendingOff()) {
                        if ("tvod".equalsIgnoreCase(indent.getPaidType())) {
                            view.showOption(ViewAnimatorUtils.buildIndentInfo(context, indent));
                        }
                    }
                    if (indent.isStatusOn()
                            || indent.isStatusPendingOff()
                            || indent.isStatusAlert()
                            || indent.isStatusSuspend()) {
                        view.showEmpty();
                    } else {
                        view.onDataRefresh();
                    }
                } else if (service != null) {
                    view.onDataRefresh();
                } else {
                    showStateByNetwork();
                }
            } else {
                showStateByNetwork();
            }
            hideLoading();
        }
    }

    private final class BillingSubscriber extends CrashReportingSubscriber<Pair<Indent, BillingInfoIvi>> {
        /**
         * Unlike the service chain, an off indent or unbought content shows payment options at the
         * minimum price, skipped when getMinPrice returns -1. A null pair or missing billing info
         * ends in showEmpty instead of the network check.
         */
        @Override public void onNext(Pair<Indent, BillingInfoIvi> indentBillingInfoIviPair) {
            if (indentBillingInfoIviPair != null) {
                billingInfo = indentBillingInfoIviPair;
                Indent indent = indentBillingInfoIviPair.first;
                BillingInfoIvi billingIvi = indentBillingInfoIviPair.second;
                if (indent != null) {
                    if (indent.isStatusOn() || indent.isStatusPendingOff()) {
                        if ("tvod".equalsIgnoreCase(indent.getPaidType())) {
                            view.showOption(ViewAnimatorUtils.buildIndentInfo(context, indent));
                        }
                    }
                    if (indent.isStatusOn()
                            || indent.isStatusPendingOff()
                            || indent.isStatusSuspend()
                            || indent.isStatusAlert()) {
                        view.showEmpty();
                    } else {
                        if (indent.isStatusOff()){
                            int minimal = billingIvi.getMinPrice();
                            if (minimal != -1){
                                view.showItemsAt(minimal, billingIvi.getAllPaymentParams());
                            }
                        } else {
                            view.showEmpty();
                        }
                    }
                } else {
                    if (billingIvi != null) {
                        if (billingIvi.isBought()) {
                            view.showEmpty();
                        } else {
                            int minimal = billingIvi.getMinPrice();
                            if (minimal != -1){
                                view.showItemsAt(minimal, billingIvi.getAllPaymentParams());
                            }
                        }
                    } else {
                        view.showEmpty();
                    }
                }
            } else {
                view.showEmpty();
            }
            hideLoading();
        }
    }

    private final class VodInfoSubscriber extends CrashReportingSubscriber<String[]> {
        @Override public void onNext(String[] strings) {
            super.onNext(strings);
            // Copies appVersion, contentId and type into a new VodItemInfo with the fetched paid
            // types. Subclasses are notified before the field is replaced, and only then does the
            // chain for the new types start.
            VodItemInfo updatedInfo = new VodItemInfo.Builder()
                    .appVersion(vodItemInfo.appVersion)
                    .contentId(vodItemInfo.contentId)
                    .paidTypes(strings)
                    .type(vodItemInfo.mType)
                    .build();
            onVodInfoUpdated(updatedInfo);
            vodItemInfo = updatedInfo;
            getVodItem();
        }
    }

    /**
     * A reachable network asks the view to refresh; otherwise the view offers retry.
     */
    private void showStateByNetwork(){
        if (NetworkUtils2.isNetworkAvailable(context)) {
            view.onDataRefresh();
        } else {
            view.onRetry();
        }
    }

    /**
     * <p>Requests the paid types of the current content.</p>
     */
    private Observable<String[]> requestPaidTypes() {
        return Observable.just(serviceRepository).map(PaidTypesFunc2.create(this));
    }
}
