/*
 * Completes a Twitter login when a loading URL contains "#sessid=", reporting the text after it as
 * the session id with type 2. The start URL is fixed, and no focus script is injected.
 */
package ru.valvonex.framework.social;

import android.app.Dialog;

import ru.valvonex.framework.utils.L;

public class TwitterRetriever extends TokenRetriever {

    public TwitterRetriever(Dialog dialog, AuthDialog.OnLogin listener) {
        super(dialog, listener);
    }

    @Override
    public boolean isNeedUrl(String url) {
        boolean isNeedUrl = false;
        try {
            if (url.contains("#sessid=")) {
                // For example, "…/done#sessid=abc" yields "abc". A URL ending right at the marker
                // splits into one element, so index 1 throws. The exception is caught, and false
                // is returned without reporting.
                String sessId = url.split("#sessid=")[1];
                Service s = new Service();
                s.sid = sessId;
                onLogin.onLogin(2, s);
                isNeedUrl = true;
            }
        } catch (Exception e) {
            L.e("error", e);
        }
        return isNeedUrl;
    }

    @Override
    public String getAuthUrl() {
        return "https://music.streaming.example/auth/twitter/?host=https://music.streaming.example/&ref=app&cookie=1";
    }
}
