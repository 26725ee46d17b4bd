package ru.valvonex.framework.social;

import android.app.Dialog;
import android.net.Uri;
import android.webkit.WebView;

import ru.valvonex.framework.model.api.RequestBuilder;
import ru.valvonex.framework.utils.BaseConstants;

public class FacebookRetriever extends TokenRetriever {
    private long lastLoginTime = 0L;
    private static final long LOGIN_INTERVAL_MILLIS = 30 * 1000L;

    public FacebookRetriever(Dialog dialog, AuthDialog.OnLogin listener) {
        super(dialog, listener);
    }

    @Override
    public boolean isNeedUrl(String url) {
        boolean isNeedUrl = false;

        // Both the redirect marker and a non-null fragment are required. A success URL without a
        // fragment returns false, and the dialog stays open.
        if (url.contains("fbconnect://success") && Uri.parse(url).getFragment() != null) {
            isNeedUrl = true;
            QueryStringParser parser = new QueryStringParser(Uri.parse(url).getFragment());
            Service service = new Service();
            service.setToken(parser.getQueryParamValue("access_token"));

            // report a login at most once per interval
            long now = System.currentTimeMillis();
            // On the first call lastLoginTime is 0, so the difference is the whole epoch time and
            // the login is reported. A repeat 10,000 ms later gives 10000, which is not above
            // 30000, so nothing is reported, yet the method still returns true.
            long currentTime = now - lastLoginTime;
            if (currentTime > LOGIN_INTERVAL_MILLIS) {
                lastLoginTime = now;
                onLogin.onLogin(1, service);
            }
        }
        return isNeedUrl;
    }

    @Override
    public String getAuthUrl() {
        final RequestBuilder b = new RequestBuilder();
        b.putParam("display", "touch");
        b.putParam("scope", "");
        b.putParam("client_id", BaseConstants.FACEBOOK_APP_ID);
        b.putParam("redirect_uri", "fbconnect://success");
        b.putParam("type", "user_agent");
        return "https://m.facebook.com/dialog/oauth" + b.build();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Re-run after each load so the new page's inputs also report focus to the bridge.
        view.loadUrl(JAVASCRIPT_FUNCTION);
    }
}
