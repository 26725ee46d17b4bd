package com.talnemex.tele2.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.common.base.Predicate;
import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.models.app.EpgItem;
import com.talnemex.tele2.models.app.GenreIviHolder;
import com.talnemex.tele2.models.app.ServiceContent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(@Nullable Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(@Nullable Collection<?> collection) {
        return !isEmpty(collection);
    }

    /**
     * Joins the values with commas, e.g. {"id", "title"} gives "id,title". Null gives "".
     */
    @NonNull
    public static String join(@Nullable String[] values) {
        return values == null ? "" : TextUtils.join(",", values);
    }

    @NonNull
    public static <T> List<T> emptyIfNull(@Nullable List<T> list) {
        return list != null ? list : new ArrayList<T>();
    }

    @NonNull
    public static <T> List<T> toList(@Nullable Collection<T> collection) {
        return collection != null ? new ArrayList<T>(collection) : new ArrayList<T>();
    }

    /**
     * Sorts the holders in place by their display title and returns the same list.
     */
    public static List<GenreIviHolder> sort(@NonNull List<GenreIviHolder> holders) {
        Collections.sort(holders, new Comparator<GenreIviHolder>() {
            @Override
            public int compare(GenreIviHolder left, GenreIviHolder right) {
                return compareTitles(left.title, right.title);
            }
        });
        return holders;
    }

    /**
     * Sets each item's live rating from the map, which is keyed by program id. Items without an
     * entry keep their rating.
     */
    public static void applyPriceMap(@Nullable List<EpgItem> epgItems, @Nullable Map<Integer, Double> ratings) {
        if (isEmpty(epgItems) || ratings == null || ratings.isEmpty()) {
            return;
        }
        for (EpgItem item : epgItems) {
            final Double rating = ratings.get(item.getProgramId());
            if (rating != null) {
                item.setLiveRating(rating);
            }
        }
    }

    public static void applyPrices(@Nullable List<EpgItem> epgItems, @Nullable Map<Integer, Double> ratings) {
        applyPriceMap(epgItems, ratings);
    }

    /**
     * Keeps the first item of each channel, in the original order.
     */
    @NonNull
    public static List<EpgItem> distinctByChannel(@Nullable List<EpgItem> epgItems) {
        final Map<String, EpgItem> byChannel = new LinkedHashMap<>();
        if (epgItems != null) {
            for (EpgItem item : epgItems) {
                if (!byChannel.containsKey(item.getChannelId())) {
                    byChannel.put(item.getChannelId(), item);
                }
            }
        }
        return new ArrayList<>(byChannel.values());
    }

    /**
     * One channel per program, carrying only the channel id and that program.
     */
    @NonNull
    public static List<ChannelItem> extractChannels(@Nullable List<EpgItem> epgItems) {
        final List<ChannelItem> channels = new ArrayList<>();
        if (epgItems != null) {
            for (EpgItem item : epgItems) {
                final ChannelItem channel = new ChannelItem();
                channel.setId(item.getChannelId());
                channel.setEpgs(Collections.singletonList(item));
                channels.add(channel);
            }
        }
        return channels;
    }

    /**
     * For each wanted channel, in its order, the channel of the same id from the channel list,
     * given the wanted channel's programs. Ids missing from the list are dropped, and each channel
     * is given once.
     */
    @NonNull
    public static List<ChannelItem> filterChannels(@Nullable List<ChannelItem> wanted, @Nullable List<ChannelItem> channels) {
        final List<ChannelItem> result = new ArrayList<>();
        if (isEmpty(wanted) || isEmpty(channels)) {
            return result;
        }
        final Set<String> added = new HashSet<>();
        for (ChannelItem want : wanted) {
            final ChannelItem channel = findChannel(channels, want.getId());
            if (channel != null && added.add(channel.getId())) {
                if (want.getEpgs() != null) {
                    channel.setEpgs(want.getEpgs());
                }
                result.add(channel);
            }
        }
        return result;
    }

    @NonNull
    public static List<ChannelItem> matchChannels(@Nullable List<EpgItem> epgItems, @Nullable List<ChannelItem> channels) {
        return filterChannels(extractChannels(epgItems), channels);
    }

    @NonNull
    public static List<ChannelItem> toChannelItems(@Nullable List<EpgItem> epgItems, @Nullable List<ChannelItem> channels) {
        return matchChannels(epgItems, channels);
    }

    /**
     * Matches service contents whose TV list holds the channel id.
     */
    public static Predicate<ServiceContent> matchesChannel(@Nullable final String channelId) {
        return new Predicate<ServiceContent>() {
            @Override
            public boolean apply(@Nullable ServiceContent content) {
                return content != null && channelId != null && content.getTvIds().contains(channelId);
            }
        };
    }

    public static Predicate<ServiceContent> byChannelId(@Nullable String channelId) {
        return matchesChannel(channelId);
    }

    public static Predicate<ServiceContent> channelIdPredicate(@Nullable String channelId) {
        return matchesChannel(channelId);
    }

    @Nullable
    private static ChannelItem findChannel(@NonNull List<ChannelItem> channels, @Nullable String id) {
        if (id != null) {
            for (ChannelItem channel : channels) {
                if (id.equals(channel.getId())) {
                    return channel;
                }
            }
        }
        return null;
    }

    private static int compareTitles(@Nullable String left, @Nullable String right) {
        if (left == null) {
            return right == null ? 0 : 1;
        }
        if (right == null) {
            return -1;
        }
        return left.compareToIgnoreCase(right);
    }
}
