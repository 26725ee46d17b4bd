/*
 * Base WebViewClient for the login dialog. Subclasses supply the start URL and, through isNeedUrl,
 * decide whether a URL the WebView starts loading completes the flow; they also report the login
 * themselves. onPageStarted runs that check for every URL, dismisses the dialog on true and hides
 * the keyboard for token-bearing URLs. Any load error dismisses the dialog, usually with a
 * connection toast. getByService maps source codes to subclasses.
 */
package ru.valvonex.framework.social;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import ru.valvonex.framework.R;
import ru.valvonex.framework.utils.BaseConstants;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.L;

public abstract class TokenRetriever extends WebViewClient implements BaseConstants.SocialKeys {
    private final Dialog dialog;
    protected final AuthDialog.OnLogin onLogin;

    /**
     * Adds onfocus handlers to the page's current email or text inputs, which send "email", and to
     * its password inputs, which send "password", through the bridge AuthDialog registers as
     * "Android". Subclasses load it from onPageFinished.
     */
    static final String JAVASCRIPT_FUNCTION = "javascript:" +
            "var inputElements = document.getElementsByTagName('input');" +
            "var len = inputElements.length;" +
            "function setVal(elem) { elem.value='test'; }" +
            "for (var i = 0; i < len; i++) {" +
            "  var inputType = inputElements[i].type;" +
            "  if (inputType == 'email' || inputType == 'text') {" +
            "    var elem = inputElements[i];" +
            "    inputElements[i].onfocus=function() {" +
            "      Android.sendMessage(\"email\");" +
            "    }" +
            "  }" +
            "  if (inputType == 'password') {" +
            "    var elem = inputElements[i];" +
            "    inputElements[i].onfocus=function() {" +
            "      Android.sendMessage(\"password\");" +
            "    }" +
            "  }" +
            "}";

    public TokenRetriever(Dialog dialog, AuthDialog.OnLogin listener) {
        this.dialog = dialog;
        onLogin = listener;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The subclass check runs first and may already have called the listener before the dialog
        // is dismissed.
        final boolean isNeedUrl = isNeedUrl(url);
        L.e("isNeedUrl", " ", isNeedUrl);

        if (isNeedUrl && dialog != null) {
            dialog.dismiss();
        }

        closeKeyboardIfNeed(view, url);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (dialog != null) {
            dialog.dismiss();
            // After the dismiss, the toast is shown unless the error code is -10 or the failing
            // URL equals exactly "fbconnect".
            if (errorCode != -10 && !"fbconnect".equals(failingUrl)) {
                Toast.makeText(dialog.getContext(), R.string.error_connection, Toast.LENGTH_LONG).show();
            }
        }
    }

    public abstract String getAuthUrl();

    /**
     * Returns true when url ends the login. Implementations report the Service through onLogin
     * before returning.
     */
    protected abstract boolean isNeedUrl(String s);

    private void closeKeyboardIfNeed(View view, String url) {
        // Plain substring matches anywhere in the URL, including query and fragment.
        if (url.contains("access_token") || url.contains("auth_token")
                || url.contains("grant_access")) {
            BaseUtils.hideSoftKeyboard(view);
        }
    }

    public static TokenRetriever getByService(int service, Dialog dialog,
                                              AuthDialog.OnLogin listener) {
        TokenRetriever retriever = null;
        // Codes other than 0, 1 and 2 return null, and AuthDialog then builds no content.
        switch (service) {
            case 1:
                retriever = new FacebookRetriever(dialog, listener);
                break;
            case 2:
                retriever = new TwitterRetriever(dialog, listener);
                break;
            case 0:
                retriever = new VkontakteRetriever(dialog, listener);
                break;
        }
        return retriever;
    }
}
