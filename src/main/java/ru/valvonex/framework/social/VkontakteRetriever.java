/*
 * Builds an implicit-flow VK authorize URL that returns the token in the redirect. For each URL
 * the WebView starts, it parses access_token and user_id and reports them as type 0. It closes the
 * dialog once the redirect page is reached, and injects the focus script after each load.
 */
package ru.valvonex.framework.social;

import android.app.Dialog;
import android.webkit.WebView;

import ru.valvonex.framework.utils.BaseConstants;
import ru.valvonex.framework.utils.L;

public class VkontakteRetriever extends TokenRetriever {
    private static final String SETTINGS = "offline,email,friends,photos,video";
    private static final String REDIRECT_URL = "https://oauth.vk.com/blank.html";

    public VkontakteRetriever(Dialog dialog, AuthDialog.OnLogin listener) {
        super(dialog, listener);
    }

    @Override
    public String getAuthUrl() {
        return "https://oauth.vk.com/authorize?" +
                "client_id=" + BaseConstants.VKONTAKTE_APP_ID
                + "&scope=" + SETTINGS
                + "&redirect_uri=" + REDIRECT_URL
                + "&display=touch&response_type=token ";
    }

    @Override
    public boolean isNeedUrl(String url) {
        // Starts true, so an exception thrown before the final assignment leaves the result true
        // and the dialog is dismissed.
        boolean isNeedUrl = true;
        try {
            if (url.contains("access_token=")) {
                // For example, "…blank.html#access_token=abc&expires_in=0&user_id=42" gives sessId
                // "abc", and the next step gives userId "42". Each value is cut at its first "&".
                String sessId = url.substring(url.indexOf("access_token=")
                        + "access_token=".length());
                if (sessId.contains("&")) {
                    sessId = sessId.split("&")[0];
                }

                String userId = url.substring(url.indexOf("user_id=") + "user_id=".length());
                if (userId.contains("&")) {
                    userId = userId.split("&")[0];
                }

                Service service = new Service();
                service.setToken(sessId);
                // The user id fills both userId and mid, and the token fills both the token and
                // sid.
                service.userId = userId;
                service.mid = userId;
                service.sid = sessId;

                onLogin.onLogin(0, service);
            }
            // This test does not depend on the parse above, so reaching the redirect page without
            // a token still closes the dialog.
            isNeedUrl = url.startsWith(REDIRECT_URL);
        } catch (Exception e) {
            L.e(e);
        }

        return isNeedUrl;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        view.loadUrl(JAVASCRIPT_FUNCTION);
    }
}
