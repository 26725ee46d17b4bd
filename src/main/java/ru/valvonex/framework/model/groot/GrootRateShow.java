/*
 * rate_show event carrying only the content properties its base class builds.
 */
package ru.valvonex.framework.model.groot;

public class GrootRateShow extends GrootContentData {
    public GrootRateShow(int clientTime, int serverTime, GrootContentContext contentContext) {
        super("rate_show", clientTime, serverTime, contentContext);
    }
}
