/*
 * Wraps a ChannelItem with a selection flag and a list position. Equality depends on the selection
 * flag and the wrapped channels' ids; the position plays no part.
 */
package com.talnemex.tele2.models.app;

public class ChannelWrapper {
    public ChannelItem channelItem;
    public int positionInCollection = 0;
    public boolean isSelected;

    public ChannelWrapper(final ChannelItem channelItem) {
        this.channelItem = channelItem;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof ChannelWrapper)) return false;

        final ChannelWrapper that = (ChannelWrapper) o;

        if (isSelected != that.isSelected) return false;
        // Two wrappers holding different ChannelItem objects with equal ids count as equal. Two
        // wrappers with null channels also match.
        return channelItem != null ? that.channelItem != null && channelItem.getId().equals(that.channelItem.getId()) : that.channelItem == null;
    }

    @Override
    public int hashCode() {
        int result = channelItem != null ? channelItem.hashCode() : 0;
        result = 31 * result + (isSelected ? 1 : 0);
        return result;
    }
}
