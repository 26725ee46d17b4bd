package com.talnemex.tele2.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talnemex.tele2.AppDriver;
import com.talnemex.tele2.AppTestRunner;
import com.talnemex.tele2.R;
import com.talnemex.tele2.activities.CatalogActivity;
import com.talnemex.tele2.util.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubserver.BradburyApi;

/** The profile's settings against the server stand-in: email, time zone, rating and feedback, logging. */
@RunWith(AppTestRunner.class)
public class ProfileSettingsTest {

    private Application context;
    private BradburyApi bradbury;
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        bradbury = AppDriver.server().api(BradburyApi.class);
        app = new AppDriver();
    }

    @Test
    public void changedEmailIsStoredOnTheServerAndShownInTheProfile() throws Exception {
        Settings.openProfile(app, "79004440001");
        app.tap("Email");

        app.type("email_input_value", "viewer@example.com");
        app.tap("email_save_button");

        assertEquals("viewer@example.com", Settings.userInfo(context).get("Email").getAsString());
        assertNotNull(app.find("profile_preference_list", null));
        app.tap("Email");
        assertEquals("viewer@example.com", ((TextView) app.find("email_input_value", null)).getText().toString());
    }

    @Test
    public void invalidEmailIsRefused() throws Exception {
        Settings.openProfile(app, "79004440002");
        app.tap("Email");

        app.type("email_input_value", "viewer.example.com");
        assertFalse(app.find("email_save_button", null).isEnabled());
        app.type("email_input_value", "viewer@example");
        app.tap("email_save_button");

        assertTrue(Settings.userInfo(context).get("Email").isJsonNull());
        assertTrue(TextUtils.isEmpty(AppPreferences.getUserEmail(context)));
        assertNotNull(app.find("email_input_value", null));
    }

    @Test
    public void chosenTimeZoneChangesTheProgrammeTimes() throws Exception {
        Settings.openProfile(app, "79004440003");
        Settings.tapInList(app, "profile_preference_list", "Time zone");
        app.tap("auto_time_zone_switcher");

        Settings.tapInList(app, "rv_timezones", "Vladivostok");

        // back on the profile, which names the chosen zone from its timer's first tick, a second after it resumes
        assertNull(app.screen(), app.find("rv_timezones", null));
        Thread.sleep(1000);
        app.settle();
        assertNotNull(app.screen(), app.find("Vladivostok", null));
        assertEquals("Asia/Vladivostok", AppPreferences.getTimeZone(context).getId());
        app.launch(CatalogActivity.liveIntent("TV channels", context));
        RecyclerView list = (RecyclerView) app.find("rv_channel_catalog", RecyclerView.class);
        View first = list.getLayoutManager().findViewByPosition(0);
        SimpleDateFormat time = new SimpleDateFormat("HH:mm");
        time.setTimeZone(TimeZone.getTimeZone("Asia/Vladivostok"));
        assertEquals(time.format(new Date(Settings.nextProgrammeStart("1"))),
                ((TextView) first.findViewById(R.id.tv_next_channel_time)).getText().toString());
    }

    @Test
    public void lowRatingLeadsToFeedbackWhichReachesTheServer() throws Exception {
        Settings.openProfile(app, "79004440004");
        Settings.tapInList(app, "profile_preference_list", "About the app");
        // the logo, loaded from the app's resources
        assertNotNull(((ImageView) app.find("about_img_logo", ImageView.class)).getDrawable());
        app.tap("Rate the app");

        ((RatingBar) app.find("rating_bar", RatingBar.class)).setRating(2);
        app.tap("btn_rating_action");

        app.type("et_email_input", "viewer@example.com");
        app.type("et_problem_desc_input", "The picture freezes");
        app.tap("btn_send_feedback");

        Map<String, String> feedback = bradbury.feedback.get(bradbury.feedback.size() - 1);
        assertEquals("viewer@example.com", feedback.get("email"));
        assertTrue(feedback.get("message"), feedback.get("message").startsWith("The picture freezes"));
    }

    @Test
    public void loggingOnSendsTheLogAndOffStopsIt() throws Exception {
        Settings.openProfile(app, "79004440005");
        openLogging();
        int before = bradbury.logLines.size();

        app.tap("Turn logging on");

        assertEquals(1, Settings.deviceConfig(context).get("sendlog").getAsInt());
        assertTrue(waitForLines(before + 1));
        app.tap("Turn logging off");
        assertEquals(0, Settings.deviceConfig(context).get("sendlog").getAsInt());
        int whileOff = bradbury.logLines.size();
        app.tap("btn_enable_logging_close");
        // Back to the profile: opening About again is logged while logging is off.
        app.back();
        openLogging();
        assertFalse(waitForLines(whileOff + 1));
        // A stopped upload starts over at once when logging is turned on again.
        app.tap("Turn logging on");
        assertTrue(waitForLines(whileOff + 1));
    }

    /** About, then logging: the renderer name is read on the GL thread first, which the host plays. */
    private void openLogging() throws Exception {
        if (app.find("logging_btn_layout", null) == null) {
            Settings.tapInList(app, "profile_preference_list", "About the app");
        }
        app.tap("logging_btn_layout");
        assertNotNull(app.screen(), app.find("btn_enable_logging_action", null));
    }

    /** Waits a few seconds for the stand-in to hold at least this many log lines. */
    private boolean waitForLines(int count) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            if (bradbury.logLines.size() >= count) {
                return true;
            }
            app.settle(200);
        }
        return bradbury.logLines.size() >= count;
    }
}
