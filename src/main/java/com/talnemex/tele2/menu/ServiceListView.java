/*
 * BaseView that shows a list of ServiceItem entries.
 */
package com.talnemex.tele2.menu;

import com.talnemex.tele2.models.app.ServiceItem;

import java.util.List;

public interface ServiceListView extends BaseView {

    void showServices(List<ServiceItem> services);
}
