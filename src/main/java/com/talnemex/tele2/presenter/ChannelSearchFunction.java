/*
 * Builds the live-channel block of a search. It asks LocalMediaDataSource first. Only when that
 * finds nothing does it filter the repository's full channel list itself. It reads and bumps
 * retryCount on the SearchPresenter that created it, so the fallback budget is shared by every
 * search that presenter runs, and the result is always wrapped in a "tape" block titled from
 * resources.
 */
package com.talnemex.tele2.presenter;

import com.google.common.collect.Lists;
import com.talnemex.tele2.R;
import com.talnemex.tele2.db.LocalMediaDataSource;
import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.models.app.LiveCollectionBlock;
import com.talnemex.tele2.repository.ContentRepository;
import com.talnemex.tele2.util.CollectionUtils;

import java.util.List;

final class ChannelSearchFunction implements rx.functions.Func1 {
    private final String query;

    private final SearchPresenter presenter;

    private ChannelSearchFunction(SearchPresenter presenter, String query) {
        this.presenter = presenter;
        this.query = query;
    }

    public static rx.functions.Func1 create(SearchPresenter presenter, String query) {
        return new ChannelSearchFunction(presenter, query);
    }

    @Override
    public Object call(Object repository) {
        List<ChannelItem> items = LocalMediaDataSource.getInstance(presenter.context).searchChannels(query);
        if (CollectionUtils.isEmpty(items)) {
            // Worked case: with retryCount at 0 or 1, an empty local result runs the fallback and
            // raises the count. On the third empty result (count 2), null is returned, and
            // SearchBlocksCombiner then leaves the live block out.
            if (presenter.retryCount >= 2) {
                return null;
            } else {
                presenter.retryCount++;
                List<ChannelItem> list = ((ContentRepository) repository).getChannels();
                if (!CollectionUtils.isEmpty(list)) {
                    // The local result may be null rather than an empty list, so a list is made
                    // before matches are added.
                    if (items == null) {
                        items = Lists.newArrayList();
                    }
                    for (ChannelItem channel : list) {
                        // This is a case-insensitive substring match. A null title counts as
                        // empty, so it never matches the queries of three or more characters that
                        // the debounced search lets through.
                        if (com.google.common.base.Strings.nullToEmpty(channel.getTitle()).toLowerCase().contains(query.toLowerCase())) {
                            items.add(channel);
                        }
                    }
                }
            }
        }

        LiveCollectionBlock block = new LiveCollectionBlock();
        block.setTitle(presenter.context.getString(R.string.search_channel_title));
        block.setItems(items);
        block.setLayout("tape");
        return block;
    }
}
