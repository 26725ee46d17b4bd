/*
 * Single callback receiving the ServiceItem that was clicked.
 */
package com.talnemex.tele2.menu;

import com.talnemex.tele2.models.app.ServiceItem;

public interface ServiceItemListener {

    void onServiceClick(ServiceItem service);
}
