/*
 * Pairs a services view with a lifecycle-aware listener for subscribe, cancel and service
 * selection by int id. The view shows descriptions, one service or one at a position, and lists of
 * names, and takes an activate flag both when setting a service's state and when showing a dialog.
 */
package com.talnemex.tele2.menu;

import com.talnemex.tele2.models.app.ServiceDescription;
import com.talnemex.tele2.models.app.ServiceItem;
import com.talnemex.tele2.presenter.PresenterLifecycle;

import java.util.List;

public interface ServicesScreen {

    interface ServicesView extends BaseView {

        void showServiceDescription(ServiceDescription description);

        void showOption(String itemCode);

        void setServiceState(String itemCode, boolean activate);

        void showServiceDialog(String title, String message, boolean activate);

        void showService(ServiceItem service);

        void showServiceAt(int position, ServiceItem item);

        void showServiceNames(List<String> names);
    }

    interface ServiceClickListener extends PresenterLifecycle {

        void onSubscribe();

        void onCancel();

        void onServiceSelected(int id);
    }
}
