/*
 * Contract for services and Indent records. It covers listing services overall, by channel
 * category, by Indent or only active ones; reading service contents and billing info; activating,
 * deactivating and paying for services; and listing, fetching and cancelling Indents.
 */
package com.talnemex.tele2.repository;

import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.models.app.ResponseApp;
import com.talnemex.tele2.models.app.ResponseArrayApp;
import com.talnemex.tele2.models.app.ServiceContent;
import com.talnemex.tele2.models.app.ServiceItem;
import com.talnemex.tele2.models.ivi.BillingInfoIvi;
import com.talnemex.tele2.models.ivi.PaymentParameterIvi;

import java.util.List;

public interface ServiceRepository {

    List<ServiceItem> getServices();

    List<ServiceItem> getServicesForChannel(String category);

    List<ServiceItem> getServicesForIndent(int indentId);

    ServiceItem getService(int serviceId);

    ResponseArrayApp<ServiceContent> getServiceContents();

    ServiceContent getServiceContent(int id);

    /**
     * Activation takes the whole ServiceItem, while deactivation needs only its id; both return
     * the affected item wrapped in ResponseApp.
     */
    ResponseApp<ServiceItem> activateService(ServiceItem serviceItem);

    ResponseApp<ServiceItem> deactivateService(int serviceId);

    List<Indent> getIndentList();

    List<Indent> getPendingIndents();

    List<Indent> getFreeIndents();

    Indent getCachedIndent(int indentId);

    Indent getIndent(int indentId);

    Indent getIndentWithParams(int indentId, String[] params);

    /**
     * Like getIndentWithParams, but with an extra boolean flag.
     */
    Indent getSubscriptionIndent(int indentId, String[] params, boolean flag);

    /**
     * useCache lets the caller accept cached Indents; the list comes back wrapped in
     * ResponseArrayApp.
     */
    ResponseArrayApp<Indent> getIndents(boolean useCache);

    ResponseApp<Indent> payForService(PaymentParameterIvi parameterIvi);

    /**
     * Returns string parameters for one Indent and panel number; these match the params argument
     * of getIndentWithParams and getSubscriptionIndent.
     */
    String[] getIndentParams(int indentId, int panelNumber);

    BillingInfoIvi getBillingInfo(int serviceId);

    List<ServiceItem> getActiveServices();

    ResponseApp<Indent> cancelIndent(int indentId);
}
