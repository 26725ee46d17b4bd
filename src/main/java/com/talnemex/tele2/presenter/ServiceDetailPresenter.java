/*
 * Drives the detail screen of one service: it loads the service and its channel titles, renders
 * the indent state, and sends activate, deactivate and cancel requests through ServiceRepository,
 * each reply going to a subscriber that updates the view. The mutable field service is overwritten
 * by every subscriber that receives an item or indent, so onSubscribe and onCancel act on the
 * latest one. While an indent is processing, renderService and ReconnectTask form a loop that
 * re-reads the cached indent every 15 seconds until the status changes or onSeekEnd clears the
 * handler.
 */
package com.talnemex.tele2.presenter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.talnemex.tele2.R;
import com.talnemex.tele2.menu.ServicesScreen;
import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.models.app.Error;
import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.models.app.ResponseApp;
import com.talnemex.tele2.models.app.ServiceContent;
import com.talnemex.tele2.models.app.ServiceItem;
import com.talnemex.tele2.repository.ContentRepository;
import com.talnemex.tele2.repository.ServiceRepository;
import com.talnemex.tele2.util.CollectionUtils;
import com.talnemex.tele2.util.CrashReportingSubscriber;
import com.talnemex.tele2.util.MetricsTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

public class ServiceDetailPresenter extends BasePresenter implements
       ServicesScreen.ServiceClickListener {

    /**
     * Wait before ReconnectTask re-reads a processing indent: 15 seconds, i.e. 15000 ms.
     */
    private static final long RECONNECT_DELAY_MS = TimeUnit.SECONDS.toMillis(15L);

    /**
     * Latest item known to the screen; onSubscribe and onCancel act on whatever it holds when they
     * run.
     */
    private ServiceItem service;
    private int serviceId;

    private final ServiceRepository serviceRepository;
    private final ServicesScreen.ServicesView view;
    private final ContentRepository channelRepository;
    private final Handler handler;
    private final Context appContext;

    /**
     * Set after the first non-null item reaches ServiceSubscriber, so the subscription card metric
     * is sent at most once per presenter.
     */
    private boolean titleShown;

    public ServiceDetailPresenter(@NonNull ServiceRepository repo,
                                  @NonNull ContentRepository channelRepo,
                                  ServicesScreen.ServicesView v,
                                  int serviceId,
                                  Context context) {
        this.serviceId = serviceId;
        this.channelRepository = Preconditions.checkNotNull(channelRepo, " getServiceContentById ");
        this.view = Preconditions.checkNotNull(v, " service list view ");
        this.serviceRepository = Preconditions.checkNotNull(repo, " ServiceRepository ");

        appContext = Preconditions.checkNotNull(context, "context").getApplicationContext();
        // A Handler built this way binds to the constructing thread's Looper, so the presenter
        // must be created on a thread that has one, and ReconnectTask runs there.
        handler = new Handler();
    }

    @Override
    public void onPrevClick() {
        super.onPrevClick();

        subscribe(observeService(), new ServiceSubscriber());
        subscribe(observeChannelTitles(), new ChannelTitlesSubscriber());
    }

    private Observable<ServiceItem> observeService() {
        return Observable.just(serviceRepository).map(new Func1<ServiceRepository, ServiceItem>() {
            @Override
            public ServiceItem call(final ServiceRepository serviceRepository) {
                return serviceRepository.getService(serviceId);
            }
        });
    }

    /**
     * Turns the content's TV ids into channel titles, skipping ids the channel repository does not
     * know: ids a, b, c with only a and c known give two titles. Returns null when content,
     * contents or ids are missing or empty; ChannelTitlesSubscriber ignores that and an empty
     * result alike.
     */
    private Observable<List<String>> observeChannelTitles() {
        return Observable.just(serviceRepository).map(new Func1<ServiceRepository, List<String>>() {
            @Override
            public List<String> call(final ServiceRepository serviceRepository) {
                final ServiceContent serviceContent = serviceRepository.getServiceContent(serviceId);
                if (serviceContent != null) {
                    final ServiceContent.Contents settings = serviceContent.getContents();
                    if (settings != null) {
                        final List<String> ids = settings.getTv();
                        if (!CollectionUtils.isEmpty(ids)) {
                            final List<String> result = new ArrayList<>(ids.size());
                            for (String name : ids) {
                                final ChannelItem item = channelRepository.getChannel(name);
                                if (item != null) {
                                    result.add(item.getTitle());
                                }
                            }
                            return result;
                        }
                    }
                }
                return null;
            }
        });
    }

    /**
     * No held service gives the empty state; an alert or pending-off indent only shows its status
     * text; a service that is not connected and whose indent is not suspended triggers a request;
     * anything else is shown as is.
     */
    @Override
    public void onSubscribe() {
        if (service != null) {
            final Indent indent = service.getInputIndent();
            final boolean disconnectInProgress = indent != null && indent.isStatusSuspend();
            if (needsAttention(indent)) {
                // false makes showStatus use the indent's error message for pending-off rather
                // than the disconnected text.
                showStatus(service, false);
            } else if (!service.isConnected() && !disconnectInProgress) {
                view.showProgress();
                // A processing indent is re-read from the cache with user notification; otherwise
                // deactivateService is sent for the service id.
                if (indent != null && indent.isStatusProcessing()) {
                    subscribe(requestIndent(indent.getId()), new IndentSubscriber(true));
                } else {
                    subscribe(requestToggle(service), new ServiceResponseSubscriber());
                }
            } else {
                view.showService(service);
            }
        } else {
            view.showEmptyState();
        }
    }

    /**
     * Reads the service with this id, then asks the repository to activate it;
     * ServiceResponseSubscriber hides the progress shown here.
     */
    @Override public void onServiceSelected(int id) {
        view.showProgress();
        subscribe(requestServiceChange(id), new ServiceResponseSubscriber());
    }

    private Observable<ResponseApp<ServiceItem>> requestServiceChange(final int id) {
        return Observable.just(serviceRepository).map(new Func1<ServiceRepository, ServiceItem>() {
            public ServiceItem call(final ServiceRepository serviceRepository) {
                return serviceRepository.getService(id);
            }
        }).map(new Func1<ServiceItem, ResponseApp<ServiceItem>>() {
            public ResponseApp<ServiceItem> call(final ServiceItem serviceItem) {
                return serviceRepository.activateService(serviceItem);
            }
        });
    }

    private Observable<Indent> requestIndent(final int id) {
        return Observable.just(serviceRepository).map(new Func1<ServiceRepository, Indent>() {
            public Indent call(ServiceRepository serviceRepository) {
                return serviceRepository.getCachedIndent(id);
            }
        });
    }

    /**
     * Sends deactivateService for the item's id and hands the reply to ServiceResponseSubscriber.
     */
    private Observable<ResponseApp<ServiceItem>> requestToggle(ServiceItem item) {
        return Observable.just(item).map(new Func1<ServiceItem, ResponseApp<ServiceItem>>() {
            public ResponseApp<ServiceItem> call(ServiceItem item) {
                return serviceRepository.deactivateService(item.getId());
            }
        });
    }

    /**
     * With an indent, description, button label and dialog all come from the indent, the label
     * being the disconnect title when the status is on and the connect title otherwise; without
     * one, the item's description and a default label from resources are used and the dialog is
     * hidden.
     */
    private void renderService(ServiceItem item) {
        final Indent indent = item.getInputIndent();
        if (indent != null) {
            view.showServiceDescription(indent.getServiceDescription());
            final String buttonText = indent.isStatusOn() ? indent.getDisconnectButtonTitle() :
                    indent.getConnectButtonTitle();
            // The second argument is the inverse of isButtonVisible, so it is true when the button
            // should be hidden.
            view.setServiceState(buttonText, !indent.isButtonVisible());
            if (indent.isStatusSuspend()) {
                view.showServiceDialog(indent.getRefreshText(), indent.getRefreshButton(),
                        indent.isButtonVisible());
            } else {
                if (indent.isStatusProcessing()) {
                    // Clearing every pending callback first keeps at most one ReconnectTask
                    // queued; each render of a processing indent restarts the 15 s wait, and since
                    // ReconnectTask renders again, polling repeats until the status leaves
                    // processing.
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(new ReconnectTask(indent.getId()), RECONNECT_DELAY_MS);
                }
                view.showServiceDialog(null, null, false);
            }

            return;
        }
        view.showServiceDescription(item.getServiceDescription());
        final String title = buttonTitleFor(item);
        view.setServiceState(title, !item.isButtonVisible());
        view.showServiceDialog(null, null, false);
    }

    /**
     * Only an item with a description can get the disconnect label, and only when connected;
     * without a description the connect label is used.
     */
    private String buttonTitleFor(ServiceItem item) {
        return item.getServiceDescription() != null ? item.isConnected() ?
                appContext.getResources().getString(R.string.service_button_default_disconnect) :
                appContext.getResources().getString(R.string.service_button_default_connect) :
                appContext.getResources().getString(R.string.service_button_default_connect);
    }

    /**
     * Checks run in the order on, off, alert, pending-off, processing, and the first match wins; a
     * null item, a null indent or an unmatched status all give the generic change-error string.
     */
    private void showStatus(ServiceItem item, boolean showDisconnected) {
        String text = null;
        if (item != null) {
            Indent indent = item.getInputIndent();
            if (indent != null) {
                if (indent.isStatusOn()) {
                    text = appContext.getString(R.string.service_connected, indent.getTitle());
                } else if (indent.isStatusOff()) {
                    text = appContext.getString(R.string.service_disconnected, indent.getTitle());
                } else if (indent.isStatusAlert()) {
                    text = indent.getErrorMessage();
                } else if (indent.isStatusPendingOff()) {
                    // Only pending-off reads showDisconnected: true gives the disconnected text
                    // with the indent title, false the indent's error message.
                    text = showDisconnected ? appContext.getString(R.string.service_disconnected,
                            indent.getTitle()) : indent.getErrorMessage();
                } else if (indent.isStatusProcessing()) {
                    text = indent.getErrorMessage();
                } else {
                    text = appContext.getString(R.string.service_error_change);
                }
            } else {
                text = appContext.getString(R.string.service_error_change);
            }
        } else {
            text = appContext.getString(R.string.service_error_change);
        }
        view.showOption(text);
    }

    private boolean needsAttention(Indent indent) {
        return indent != null && (indent.isStatusAlert() || indent.isStatusPendingOff());
    }

    /**
     * Without a held service or an indent on it nothing happens, so no progress is left showing.
     * The cancel goes out for the indent's service id, not the indent id.
     */
    @Override
    public void onCancel() {
        if (service != null) {
            final Indent indent = service.getInputIndent();
            if (indent == null) {
                return;
            }
            final int id = indent.getServiceId();
            view.showProgress();
            subscribe(requestIndentById(id), new IndentResponseSubscriber());
        }
    }

    private Observable<ResponseApp<Indent>> requestIndentById(final int id) {
        return Observable.just(serviceRepository).map(new Func1<ServiceRepository, ResponseApp<Indent>>() {
            public ResponseApp<Indent> call(final ServiceRepository serviceRepository) {
                return serviceRepository.cancelIndent(id);
            }
        });
    }

    /**
     * A successful indent becomes the held service. A failed reply must carry an Error, since it
     * is dereferenced; its payload may itself be an indent to render, with status 402 shown as the
     * no-money message, while any other payload hides the dialog and maps the code.
     */
    private final class IndentResponseSubscriber
           extends CrashReportingSubscriber<ResponseApp<Indent>> {
        @Override
        public void onNext(ResponseApp<Indent> indentResponseApp) {
            view.hideProgress();
            if (indentResponseApp.isSuccessful()) {
                final Indent i = indentResponseApp.getResult();
                if (i != null) {
                    final ServiceItem item = new ServiceItem(i);
                    service = item;
                    renderService(item);
                    showStatus(item, true);
                } else {
                    showStatus(null, true);
                }
            } else {
                final Error error = indentResponseApp.getError();
                final Object object = error.getError();
                if (object instanceof Indent) {
                    Indent i = (Indent) object;
                    final ServiceItem item = new ServiceItem(i);
                    service = item;
                    renderService(item);
                    if (error.getStatusCode() == 402) {
                        view.showOption(appContext.getString(R.string.service_error_no_money));
                    } else {
                        showStatus(item, true);
                    }
                } else {
                    view.showServiceDialog(null, null, false);
                    showErrorForCode(error.getStatusCode());
                }
            }
        }
    }

    /**
     * 404 gives the unknown-number string, 402 the no-money string, any other code the generic
     * change-error string.
     */
    private void showErrorForCode(int statusCode) {
        switch (statusCode) {
            case 404:
                view.showOption(appContext.getString(R.string.service_error_unknown_number));
                break;
            case 402:
                view.showOption(appContext.getString(R.string.service_error_no_money));
                break;
            default:
                view.showOption(appContext.getString(R.string.service_error_change));
        }
    }

    @Override
    public void onSeekEnd() {
        // Drops any queued ReconnectTask before delegating, so no poll starts afterwards.
        handler.removeCallbacksAndMessages(null);
        super.onSeekEnd();
    }

    /**
     * A result item replaces the held service and is rendered with its status; the purchase metric
     * is sent only when it is connected or in alert. Without a result, status 402 passes the
     * service held before the request to showServiceAt, and every other case, a null reply
     * included, shows the generic error.
     */
    private final class ServiceResponseSubscriber
            extends CrashReportingSubscriber<ResponseApp<ServiceItem>> {
        @Override public void onNext(ResponseApp<ServiceItem> responseApp) {
            view.hideProgress();
            if (responseApp != null) {
                final ServiceItem item = responseApp.getResult();
                if (item != null) {
                    service = item;
                    renderService(item);
                    showStatus(item, true);
                    if (item.isConnected() || item.isAlert()) {
                        MetricsTracker.sendPurchaseServiceEvent(appContext, service);
                    }
                } else if (responseApp.getError() != null) {
                    final Error error = responseApp.getError();
                    final int statusCode = error.getStatusCode();

                    if (statusCode == 402) {
                        view.showServiceAt(statusCode, service);
                    } else {
                        showStatus(null, true);
                    }
                } else {
                    showStatus(null, true);
                }
            } else {
                showStatus(null, true);
            }
        }
    }

    /**
     * notifyUser is true when onSubscribe starts the read and false for ReconnectTask polls, so
     * polls only re-render; a null indent on a poll changes nothing but hiding the progress.
     */
    private final class IndentSubscriber extends CrashReportingSubscriber<Indent> {

        private final boolean notifyUser;

        private IndentSubscriber(boolean notifyUser) {
            this.notifyUser = notifyUser;
        }

        public void onNext(Indent indent) {
            view.hideProgress();
            if (indent != null) {
                final ServiceItem serviceItem = new ServiceItem(indent);
                service = serviceItem;
                renderService(serviceItem);
                if (notifyUser) {
                    showStatus(serviceItem, true);
                }
            } else if (notifyUser) {
                showStatus(null, true);
            }
        }
    }

    /**
     * Unlike the other subscribers it stores the item even when null, so a missing service clears
     * the held one before the empty state is shown.
     */
    private class ServiceSubscriber extends CrashReportingSubscriber<ServiceItem> {

        @Override public void onNext(ServiceItem item) {
            view.hideProgress();
            service = item;
            if (item != null) {
                if (!titleShown) {
                    MetricsTracker.sendSubscriptionCardEvent(appContext, item.getTitle());
                    titleShown = true;
                }
                renderService(item);
            } else {
                view.showEmptyState();
            }
        }
    }

    private final class ChannelTitlesSubscriber extends CrashReportingSubscriber<List<String>> {
        @Override public void onNext(List<String> titles) {
            if (!CollectionUtils.isEmpty(titles)) {
                view.showServiceNames(titles);
            }
        }
    }

    /**
     * Queued by renderService for a processing indent; it re-reads that indent silently, and the
     * resulting render queues the next task while the status stays processing.
     */
    private class ReconnectTask implements Runnable {

        private final int indentId;

        private ReconnectTask(int indentId) {
            this.indentId = indentId;
        }

        @Override public void run() {
            subscribe(requestIndent(indentId), new IndentSubscriber(false));
        }
    }
}
