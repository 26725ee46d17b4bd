/*
 * watchcontent_click event with no properties of its own beyond those the content base class
 * writes.
 */
package ru.valvonex.framework.model.groot;

public class GrootWatchContentClickData extends GrootContentData {
    public GrootWatchContentClickData(int clientTime, int serverTime, GrootContentContext contentContext) {
        super("watchcontent_click", clientTime, serverTime, contentContext);
    }
}
