/*
 * Loads the channel list and the programme guide (EPG) of one selected channel and hands both to
 * an EpgView.EpgScreenView. Selecting a channel first starts an EPG load for it and then reloads
 * the channel list so that entry can be flagged and its index found. With nothing selected, the
 * list load flags the first channel and its subscriber starts that channel's EPG load. The field
 * selectedChannel is the state these paths share: loadChannelEpg sets it, loadChannels reads it
 * and writes its index, and loadEpgForItem needs it to be set.
 */
package com.talnemex.tele2.presenter;

import com.google.common.base.Preconditions;
import com.talnemex.tele2.menu.EpgView;
import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.models.app.ChannelWrapper;
import com.talnemex.tele2.models.app.EpgItem;
import com.talnemex.tele2.repository.ContentRepository;
import com.talnemex.tele2.util.CollectionUtils;
import com.talnemex.tele2.util.CrashReportingSubscriber;
import com.talnemex.tele2.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class ChannelEpgPresenter extends BasePresenter implements EpgView.EpgClickListener {
    private final EpgView.EpgScreenView view;
    private final ContentRepository repository;
    /**
     * Null until a channel is chosen or the first list load picks one. Its positionInCollection is
     * only filled in by loadChannels.
     */
    private ChannelWrapper selectedChannel;

    public ChannelEpgPresenter(ContentRepository dataSource, EpgView.EpgScreenView view) {
        this.view = Preconditions.checkNotNull(view, "IEpgContact.View is null");
        this.repository = Preconditions.checkNotNull(dataSource, "dataSource is null");
    }

    @Override
    public void onStart() {
        view.showProgress();
        subscribe(loadChannels(), new ChannelListSubscriber());
    }

    @Override
    public void onChannelSelected(ChannelItem channelItem) {
        view.showProgress();
        // A new wrapper has no list index yet; the list reload two lines below finds it.
        selectedChannel = new ChannelWrapper(channelItem);
        onChannelWrapperSelected(selectedChannel);
        subscribe(loadChannels(), new ChannelListSubscriber());
    }

    private Observable<List<ChannelWrapper>> loadChannels() {
        return Observable.just(repository).map(new Func1<ContentRepository, List<ChannelWrapper>>() {
            @Override
            public List<ChannelWrapper> call(ContentRepository contentRepository) {
                List<ChannelWrapper> channelWrappers = new ArrayList<>();
                List<ChannelItem> channels = contentRepository.getChannels();
                for (int i = 0; i < channels.size(); i++) {
                    ChannelItem channelItem = channels.get(i);
                    ChannelWrapper channelWrapper = new ChannelWrapper(channelItem);
                    // Matching relies on ChannelWrapper.equals, because selectedChannel is a
                    // different instance. Example: channels A, B, C with B selected gives B's
                    // wrapper isSelected true and index 1, and
                    // selectedChannel.positionInCollection also becomes 1, which
                    // ChannelListSubscriber passes to the view.
                    if (selectedChannel != null && channelWrapper.equals(selectedChannel)) {
                        channelWrapper.isSelected = true;
                        channelWrapper.positionInCollection = i;
                        selectedChannel.positionInCollection = i;
                    }
                    channelWrappers.add(channelWrapper);
                }
                // With no selection, the first channel is flagged at index 0 but selectedChannel
                // stays null, which tells ChannelListSubscriber to start the first channel's EPG
                // load. An empty list flags nothing.
                if (selectedChannel == null) {
                    if (!channelWrappers.isEmpty()) {
                        final ChannelWrapper wrapper = channelWrappers.get(0);
                        wrapper.positionInCollection = 0;
                        wrapper.isSelected = true;
                        channelWrappers.set(0, wrapper);
                    }
                }
                return channelWrappers;
            }
        });
    }

    @Override
    public ChannelWrapper getSelectedChannel() {
        return selectedChannel;
    }

    private class ChannelListSubscriber extends CrashReportingSubscriber<List<ChannelWrapper>> {
        @Override
        public void onNext(List<ChannelWrapper> channelWrappers) {
            view.hideProgress();
            // Read before the first-channel load below sets selectedChannel, so on a first load
            // this is 0, matching the entry flagged in loadChannels.
            int selectedPosition = selectedChannel != null ? selectedChannel.positionInCollection : 0;
            if (!CollectionUtils.isEmpty(channelWrappers) && selectedChannel == null) {
                onChannelWrapperSelected(channelWrappers.get(0));
            }
            view.showChannelWrappers(channelWrappers, selectedPosition);
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            view.hideProgress();
            view.showEmptyState();
        }
    }

    @Override
    public void onChannelWrapperSelected(ChannelWrapper wrapper) {
        subscribe(loadChannelEpg(wrapper), new EpgSubscriber(true));
    }

    @Override
    public void onEpgSelected(EpgItem epgItem) {
        subscribe(loadEpgForItem(epgItem), new EpgSubscriber(false));
    }

    private class EpgSubscriber extends CrashReportingSubscriber<List<EpgItem>> {
        private final boolean fromChannelSelection;

        private EpgSubscriber(boolean fromChannelSelection) {
            this.fromChannelSelection = fromChannelSelection;
            // Only channel-driven loads show the EPG loading state, and they show it as soon as
            // the subscriber is built.
            if (this.fromChannelSelection) view.showEpgLoading();
        }

        @Override
        public void onNext(List<EpgItem> epgItems) {
            view.hideProgress();
            // A channel selection replaces the whole guide; an EPG item selection adds to what is
            // shown.
            if (fromChannelSelection) {
                view.showEpg(epgItems);
            } else {
                view.appendEpg(epgItems);
            }
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            view.hideProgress();
            view.showEmptyState();
        }
    }

    private Observable<List<EpgItem>> loadChannelEpg(final ChannelWrapper channelWrapper) {
        // Runs when the Observable is built rather than when it is subscribed, so the selection
        // changes before the EPG query starts.
        selectedChannel = channelWrapper;
        view.showProgress();
        return Observable.just(channelWrapper).map(new Func1<ChannelWrapper, List<EpgItem>>() {
            @Override
            public List<EpgItem> call(ChannelWrapper channelWrapper) {
                return repository.getEpgForChannelRange(channelWrapper.channelItem.getId(),
                        DateTimeUtils.getYesterdayStartMillis(), DateTimeUtils.getDayAfterTomorrowStartMillis());
            }
        });
    }

    public Observable<List<EpgItem>> loadEpgForItem(EpgItem item) {
        return Observable.just(item).map(new Func1<EpgItem, List<EpgItem>>() {
            @Override
            public List<EpgItem> call(EpgItem epgItem) {
                // selectedChannel must be non-null when this map step runs; otherwise the call
                // throws and the subscriber's onError shows the empty state.
                final long todayStartMillis = DateTimeUtils.getTomorrowEndMillis(epgItem.getEndUTCMillis());
                return repository.getEpgForChannelRange(selectedChannel.channelItem.getId(),
                        epgItem.getEndUTCMillis(), todayStartMillis);
            }
        });
    }
}
