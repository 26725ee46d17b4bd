/*
 * Loads the TV channel list, attaches each channel's current program guide, and decides what to
 * show when a channel's payment state is checked. onStart clears earlier work, then loadChannels
 * feeds ChannelListSubscriber, which either shows the empty state or starts loadEpgs so
 * ChannelItemSubscriber adds channels one at a time. selectChannel refreshes one channel's guide
 * on an IO thread and delivers it on the main thread. checkChannelPayment finds the service
 * content for a channel, then the indent for that service, and ChannelPaymentSubscriber turns the
 * indent's status into a view action.
 */
package com.talnemex.tele2.presenter;

import android.support.annotation.NonNull;

import com.talnemex.tele2.menu.IndentView;
import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.models.app.ChannelPaymentHolder;
import com.talnemex.tele2.models.app.EpgItem;
import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.models.app.ResponseArrayApp;
import com.talnemex.tele2.models.app.ServiceContent;
import com.talnemex.tele2.repository.ContentRepository;
import com.talnemex.tele2.repository.ServiceRepository;
import com.talnemex.tele2.util.CollectionUtils;
import com.talnemex.tele2.util.CrashReportingSubscriber;
import com.talnemex.tele2.util.DateTimeUtils;

import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Presenter used for TV catalog.
 *
 */
public class TvCatalogPresenter extends BasePresenter {

    //region ------------------------------Fields------------------------------

    private final ContentRepository channelRepository;
    private final ServiceRepository serviceRepository;
    private IndentView view;

    //endregion

    public TvCatalogPresenter(@NonNull ContentRepository channelRepository,
                              @NonNull ServiceRepository serviceRepository,
                              @NonNull IndentView tvCatalogView) {
        view = com.google.common.base.Preconditions.checkNotNull(tvCatalogView, " tvCatalogView is null");
        this.channelRepository = com.google.common.base.Preconditions.checkNotNull(channelRepository, " repository is null");
        this.serviceRepository = com.google.common.base.Preconditions.checkNotNull(serviceRepository, "service repo");

    }

    @Override
    public void onStart() {
        // Unsubscribing the group cancels channel or guide loading still running from an earlier
        // start. ensureSubscriptions is called before any new subscription is added.
        getSubscriptions().unsubscribe();
        ensureSubscriptions();
        view.hideEmptyState();
        // Progress is shown only when the indent area is visible, but every outcome below hides it
        // anyway.
        if (view.isIndentVisible()) {
            view.showProgress();
        }
        subscribe(loadChannels(), new ChannelListSubscriber());
    }

    public void checkChannelPayment(String channelId) {
        subscribe(buildChannelPayment(channelId), new ChannelPaymentSubscriber());
    }


    private Observable<List<ChannelItem>> loadChannels() {
        return Observable.just(channelRepository)
                .map(new rx.functions.Func1<ContentRepository, List<ChannelItem>>() {
                    @Override
                    public List<ChannelItem> call(ContentRepository repository) {
                        return repository.getChannels();
                    }
                });
    }

    /**
     * Emits the channels one by one. Each item is the same ChannelItem object, given its guide for
     * the current time when the repository returns one; otherwise it keeps its earlier guides.
     */
    private Observable<ChannelItem> loadEpgs(List<ChannelItem> channels) {
        return Observable.from(channels)
                .map(new rx.functions.Func1<ChannelItem, ChannelItem>() {
                    @Override
                    public ChannelItem call(ChannelItem channel) {
                        List<EpgItem> epgs = channelRepository.getEpgForChannelAt(channel.getId(), DateTimeUtils.getCurrentTime());
                        if (epgs != null) {
                            channel.setEpgs(epgs);
                        }
                        return channel;
                    }
                });
    }

    public void selectChannel(ChannelItem channel) {
        // Added straight to the subscription group, with the threads set inside loadChannelEpg
        // rather than by the base subscribe.
        getSubscriptions().add(loadChannelEpg(channel).subscribe(new CrashReportingSubscriber<ChannelItem>() {
            @Override
            public void onNext(ChannelItem channelItem) {
                view.onChannelUpdated(channelItem);
            }
        }));
    }

    private Observable<ChannelItem> loadChannelEpg(ChannelItem channel) {
        return Observable.just(channel)
                .map(new rx.functions.Func1<ChannelItem, ChannelItem>() {
                    @Override
                    public ChannelItem call(ChannelItem channel) {
                        // A null guide leaves the channel's existing guides in place, as in
                        // loadEpgs.
                        List<EpgItem> channelEpgs = channelRepository.getEpgForChannelAt(channel.getId(), DateTimeUtils.getCurrentTime());
                        if (channelEpgs != null) {
                            channel.setEpgs(channelEpgs);
                        }
                        return channel;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }


    private Observable<ChannelPaymentHolder> buildChannelPayment(final String channelId) {
        return Observable.just(serviceRepository)
                .map(new rx.functions.Func1<ServiceRepository, ChannelPaymentHolder>() {
                    @Override
                    public ChannelPaymentHolder call(ServiceRepository service) {
                        Indent indent = null;
                        // Two-step lookup: service contents first, then indents only when a
                        // content for this channel exists. A null response, or a failure that is
                        // not flagged as an exception, leaves both indent and checkThrowable null.
                        ResponseArrayApp<ServiceContent> responseSv = service.getServiceContents();
                        Exception checkThrowable = null;
                        if (responseSv != null) {
                            if (responseSv.isSuccessful()) {
                                final List<ServiceContent> serviceContents = responseSv.getResult();
                                // Takes the first content that matches the channel-id predicate,
                                // or null when none does.
                                ServiceContent serviceContent = (ServiceContent) com.google.common.collect.Iterators.tryFind(
                                        serviceContents.iterator(), CollectionUtils.channelIdPredicate(channelId))
                                        .orNull();
                                if (serviceContent != null) {
                                    // The first indent whose service id equals the matched
                                    // content's service id is used; later matches are ignored.
                                    ResponseArrayApp<Indent> responseIn = service.getIndents(true);
                                    if (responseIn != null) {
                                        if (responseIn.isSuccessful()) {
                                            List<Indent> indents = responseIn.getResult();
                                            int serviceId = serviceContent.getServiceId();
                                            for (Indent current : indents) {
                                                if (current.getServiceId() == serviceId) {
                                                    indent = current;
                                                    break;
                                                }
                                            }
                                        } else if (responseIn.isException()) {
                                            checkThrowable = responseIn.getException();
                                        }
                                    }
                                }
                            } else if (responseSv.isException()) {
                                checkThrowable = responseSv.getException();
                            }
                        }
                        // The holder always carries the channel id, and its service item is always
                        // null here.
                        return new ChannelPaymentHolder.Builder()
                                .setChannelItem(channelId)
                                .setIndent(indent)
                                .setServiceItem(null)
                                .setCheckOperationThrowable(checkThrowable)
                                .build();
                    }
                });

    }

    //region ------------------------------Subscribers------------------------------

    private final class ChannelPaymentSubscriber extends CrashReportingSubscriber<ChannelPaymentHolder> {

        @Override
        public void onNext(ChannelPaymentHolder channelPayment) {
            view.hideProgress();
            Indent indent = channelPayment.indent;
            Throwable checkThrowable = channelPayment.checkThrowable;
            String channelId = channelPayment.channelId;
            // Outcome by indent: null shows the option; on or pending off shows the option;
            // suspended shows the indent details; any other status shows an error if a lookup
            // recorded one, and the option otherwise.
            if (indent != null) {
                // indent != null && indent.status == on OR pending off
                if (indent.isStatusOn() || indent.isStatusPendingOff()) {
                    view.showOption(channelId);
                    // indent != null && indent.status == suspend
                } else if (indent.isStatusSuspend()) {
                    view.showIndentDetails(indent, channelId);
                    // indent != null && any other status
                } else {
                    if (checkThrowable != null) {
                        view.showIndentError(channelId, checkThrowable);
                    } else {
                        view.showOption(channelId);
                    }
                }
                // indent == null
            } else {
                view.showOption(channelId);
            }
        }


    }

    private class ChannelItemSubscriber extends CrashReportingSubscriber<ChannelItem> {
        @Override
        public void onNext(ChannelItem channelItem) {
            // Null items still reach onChannelAdded, but only non-null ones clear the empty state
            // and progress.
            if (channelItem != null) {
                view.hideEmptyState();
                view.hideProgress();
            }
            view.onChannelAdded(channelItem);

        }

        @Override
        public void onError(Throwable t) {
            super.onError(t);
            // An error from any channel's guide load shows the empty state, even if other channels
            // were already added.
            view.showEmptyState();
            view.hideProgress();
        }

    }

    private class ChannelListSubscriber extends CrashReportingSubscriber<List<ChannelItem>> {

        @Override
        public void onNext(List<ChannelItem> channelItems) {
            // A null or empty list shows the empty state. Otherwise the guides are loaded in a
            // second subscription that emits one item per channel.
            if (!CollectionUtils.isEmpty(channelItems)) {
                subscribe(loadEpgs(channelItems), new ChannelItemSubscriber());
            } else {
                view.hideProgress();
                view.showEmptyState();
            }
        }

        @Override
        public void onError(Throwable t) {
            super.onError(t);
            view.hideProgress();
            view.showEmptyState();
        }
    }

    //endregion
}
