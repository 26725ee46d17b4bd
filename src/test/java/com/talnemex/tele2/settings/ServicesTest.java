package com.talnemex.tele2.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnemex.tele2.AppDriver;
import com.talnemex.tele2.AppTestRunner;
import com.talnemex.tele2.R;
import com.talnemex.tele2.activities.CatalogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubserver.BradburyApi;

/** Services from the profile against the billing stand-in: list, detail, connect, turn off and top-up. */
@RunWith(AppTestRunner.class)
public class ServicesTest {

    private Application context;
    private BradburyApi bradbury;
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        bradbury = AppDriver.server().api(BradburyApi.class);
        bradbury.paid = false;
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        bradbury.paid = false;
    }

    @Test
    public void listShowsTheServicesWithTheirState() throws Exception {
        Settings.openProfile(app, "79003330001");
        app.tap("Services");

        assertEquals("Connected", statusOf("Basic package"));
        assertNull(statusOf("Cinema package"));
        assertEquals("Paused", statusOf("Family package"));
    }

    @Test
    public void detailShowsChannelsAndPrice() throws Exception {
        Settings.openProfile(app, "79003330002");
        // The detail names the channels of the stored channel list, which the TV channel list stores.
        app.launch(CatalogActivity.liveIntent("TV channels", context));
        app.back();
        app.tap("Services");
        app.tap("Cinema package");

        assertNotNull(app.find("299 a month", null));
        ViewGroup channels = (ViewGroup) app.find("rv_available_channel", ViewGroup.class);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < channels.getChildCount(); i++) {
            names.append(((TextView) channels.getChildAt(i)).getText()).append('\n');
        }
        assertEquals("Cinema Hall\n", names.toString());
    }

    @Test
    public void unpaidConnectionOffersATopUpThatOpensThePaymentPage() throws Exception {
        openService("79003330003", "Cinema package");

        app.tap("btn_service_activate");

        assertNull(Settings.indentStatus(context, 2));
        assertNotNull(app.find(context.getString(R.string.general_error_enough_money_info), null));
        app.tap("btn_confirm");
        Intent page = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(context.getString(R.string.payment_url), page.getDataString());
    }

    @Test
    public void paidConnectionMakesTheServiceActive() throws Exception {
        openService("79003330004", "Cinema package");
        bradbury.paid = true;

        app.tap("btn_service_activate");

        assertEquals("On", Settings.indentStatus(context, 2));
        assertEquals("Turn off", ((TextView) app.find("btn_service_activate", null)).getText().toString());
    }

    @Test
    public void turningOffAsksForConfirmationAndMakesTheServiceInactive() throws Exception {
        openService("79003330005", "Basic package");

        app.tap("btn_service_activate");
        assertNotNull(app.find("Turn off Basic package?", null));
        app.tap("btn_cancel");
        assertEquals("On", Settings.indentStatus(context, 1));

        app.tap("btn_service_activate");
        app.tap("btn_confirm");

        assertEquals("Off", Settings.indentStatus(context, 1));
        assertEquals("Turn on", ((TextView) app.find("btn_service_activate", null)).getText().toString());
        // the list shows the new state when it comes back
        app.back();
        assertEquals("Not connected", statusOf("Basic package"));
    }

    private void openService(String msisdn, String title) throws Exception {
        Settings.openProfile(app, msisdn);
        app.tap("Services");
        app.tap(title);
        assertNotNull(app.find("tv_service_package", null));
    }

    /** The status shown in the list row of the service with this title, or null without one. */
    private String statusOf(String title) throws Exception {
        View row = app.find(title, TextView.class);
        assertNotNull(title, row);
        View status = ((ViewGroup) row.getParent()).findViewById(R.id.tv_service_status);
        return status.getVisibility() == View.VISIBLE ? ((TextView) status).getText().toString() : null;
    }
}
