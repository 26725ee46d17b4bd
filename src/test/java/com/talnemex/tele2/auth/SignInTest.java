package com.talnemex.tele2.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.talnemex.tele2.AppDriver;
import com.talnemex.tele2.AppTestRunner;
import com.talnemex.tele2.R;
import com.talnemex.tele2.activities.CatalogActivity;
import com.talnemex.tele2.db.LocalMediaDataSource;
import com.talnemex.tele2.models.bradbury.UserInfo;
import com.talnemex.tele2.util.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.BradburyApi;

/** Sign-in by SMS code and logout, from the drawer's profile header against the server stand-in. */
@RunWith(AppTestRunner.class)
public class SignInTest {

    private Context context;
    private BradburyApi bradbury;
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        bradbury = AppDriver.server().api(BradburyApi.class);
        // The network does not tell the number, so the app asks for it.
        bradbury.headerMsisdn = null;
        // A later start: the welcome pages were seen before.
        AppPreferences.markWelcomeScreenSeen(context);
        app = new AppDriver().launch();
    }

    @Test
    public void typedNumberAndSmsCodeSignIn() throws Exception {
        signIn("79001110001");

        assertEquals("79001110001", AppPreferences.getMsisdn(context));
        UserInfo stored = LocalMediaDataSource.getInstance(context).getUserInfo();
        assertNotNull(stored);
        assertEquals("79001110001", stored.getMSISDN());
        assertEquals("79001110001", menuHeader());
    }

    @Test
    public void wrongCodeShowsErrorAndStaysSignedOut() throws Exception {
        // The SMS does not reach the phone, so the user types a code.
        app.receivesSms = false;
        requestCode("79001110002");
        String code = bradbury.lastSmsCode("79001110002");

        app.type("auth_sms_key_code_input", code.equals("000000") ? "111111" : "000000");

        assertTrue(app.snackbars.toString(), app.snackbars.contains("The code is incorrect. Check the code from the SMS and try again"));
        assertNotNull(app.find("auth_sms_key_phone_message", null));
        assertFalse(AppPreferences.hasMsisdn(context));
        assertNull(LocalMediaDataSource.getInstance(context).getUserInfo());
    }

    @Test
    public void tapOnTheCodeOpensTheKeyboard() throws Exception {
        app.receivesSms = false;
        requestCode("79001110006");
        InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The user closed the keyboard and taps the code to open it again.
        keyboard.hideSoftInputFromWindow(app.find("et_auth_sms_key_code", null).getWindowToken(), 0);

        app.tap("et_auth_sms_key_code");

        assertTrue(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void emptyNumberIsRefused() throws Exception {
        openProfile();
        assertFalse(app.screen(), app.find("auth_manual_button_yes", null).isEnabled());

        assertThrows(IllegalArgumentException.class, () -> app.tap("auth_manual_button_yes"));

        assertNotNull(app.find("auth_manual_ed_phone_number", null));
        assertNull(app.find("auth_sms_key_phone_message", null));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void closeShowsOnTheLightToolbar() throws Exception {
        openProfile();
        Drawable close = ((Toolbar) app.find("dialog_toolbar_container", null).findViewById(R.id.toolbar)).getNavigationIcon();
        Bitmap drawn = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        close.setBounds(0, 0, 24, 24);
        close.draw(new Canvas(drawn));

        assertNotEquals(Color.WHITE, drawn.getPixel(12, 12));
    }

    @Test
    public void numberFromTheNetworkSignsInWithoutCode() throws Exception {
        bradbury.headerMsisdn = "79001110004";
        openProfile();
        assertNotNull(app.screen(), app.find("auth_start_phone_number", null));

        app.tap("auth_start_button_yes");
        app.tap("btn_auth_confirm");

        assertEquals("79001110004", AppPreferences.getMsisdn(context));
        assertEquals("79001110004", menuHeader());
    }

    @Test
    public void menuItemOfAnotherActivityOpensAgainAfterSignIn() throws Exception {
        bradbury.headerMsisdn = "79001110005";
        openProfile();
        app.tap("auth_start_button_yes");
        app.tap("btn_auth_confirm");

        app.tap(context.getString(R.string.main_menu_open));
        app.tap("TV channels");
        assertTrue(app.current() instanceof CatalogActivity);
        app.back();

        // The drawer marks the screen shown, and the channel list opens again.
        assertEquals("Home", ((NavigationView) app.current().findViewById(R.id.navigation_view)).getCheckedItem().getTitle().toString());
        app.tap(context.getString(R.string.main_menu_open));
        app.tap("TV channels");
        assertTrue(app.current() instanceof CatalogActivity);
    }

    @Test
    public void logoutReturnsToSignedOut() throws Exception {
        signIn("79001110003");
        openProfile();
        app.tap("profile_action_change");

        app.tap("btn_confirm");

        assertFalse(AppPreferences.hasMsisdn(context));
        assertNull(LocalMediaDataSource.getInstance(context).getUserInfo());
        assertEquals("Sign in", menuHeader());
    }

    private void requestCode(String msisdn) throws Exception {
        openProfile();
        app.type("auth_manual_ed_phone_number", msisdn.substring(1));
        app.tap("auth_manual_button_yes");
        assertNotNull(app.screen(), app.find("auth_sms_key_phone_message", null));
    }

    private void signIn(String msisdn) throws Exception {
        // The phone receives the SMS, whose code the screen fills in and sends.
        requestCode(msisdn);
        // A new user is greeted with the server's message, which ends the sign-in.
        assertEquals(app.screen(), "Welcome", text("info_dialog_title"));
        app.tap("btn_auth_confirm");
    }

    /** Opens the drawer, as a swipe does (its animation does not run here), and taps the profile header. */
    private void openProfile() throws Exception {
        ((DrawerLayout) app.find("drawer_layout", DrawerLayout.class)).openDrawer(GravityCompat.START, false);
        app.settle();
        app.tap("tv_menu_profile");
    }

    private String menuHeader() throws Exception {
        ((DrawerLayout) app.find("drawer_layout", DrawerLayout.class)).openDrawer(GravityCompat.START, false);
        app.settle();
        return text("tv_menu_profile");
    }

    private String text(String id) throws Exception {
        return ((TextView) app.find(id, TextView.class)).getText().toString();
    }
}
