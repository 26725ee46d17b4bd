/*
 * Carries an indent, a service item, a channel id and a throwable from a check operation together
 * as one immutable value. The nested Builder collects the same four values through chained
 * setters. build() passes whatever the builder holds at that moment to the constructor, so any
 * value that was never set arrives as null.
 */
package com.talnemex.tele2.models.app;

public class ChannelPaymentHolder {
    public final Indent indent;
    public final ServiceItem serviceItem;
    public final String channelId;
    public final Throwable checkThrowable;

    /**
     * No argument is checked. Null is stored as given, and checkOperationThrowable ends up in the
     * checkThrowable field.
     */
    public ChannelPaymentHolder(final Indent indent, final ServiceItem serviceItem, final String channelId,
                                final Throwable checkOperationThrowable) {
        this.indent = indent;
        this.serviceItem = serviceItem;
        this.channelId = channelId;
        this.checkThrowable = checkOperationThrowable;
    }

    public static final class Builder {
        private Indent indent;
        private ServiceItem serviceItem;
        private String channelId;
        public Throwable checkThrowable;

        public Builder() {
        }

        public Builder setIndent(Indent indent) {
            this.indent = indent;
            return this;
        }

        public Builder setServiceItem(ServiceItem serviceItem) {
            this.serviceItem = serviceItem;
            return this;
        }

        /**
         * Stores the given string as channelId.
         */
        public Builder setChannelItem(String channelId) {
            this.channelId = channelId;
            return this;
        }

        public Builder setCheckOperationThrowable(final Throwable checkOperationThrowable) {
            this.checkThrowable = checkOperationThrowable;
            return this;
        }

        /**
         * Each call makes a new holder from the current builder values, so one builder can produce
         * several holders.
         */
        public ChannelPaymentHolder build() {
            return new ChannelPaymentHolder(this.indent, this.serviceItem, this.channelId, this.checkThrowable);
        }
    }
}
