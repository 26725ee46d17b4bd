/*
 * Shows a title-less dialog whose WebView loads a social service's login page, where the
 * TokenRetriever picked by source supplies the start URL and also acts as the WebViewClient that
 * watches redirects, reports the login through OnLogin and dismisses the dialog. Cookies are
 * cleared before the first load, so each login starts without an earlier session. A JavaScript
 * bridge records which input last reported focus. When Enter is pressed after an email field, the
 * dialog runs script that moves focus to the password input.
 */
package ru.valvonex.framework.social;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import ru.valvonex.framework.R;
import ru.valvonex.framework.utils.BaseConstants;
import ru.valvonex.framework.utils.BaseUtils;

/**
 * JavaScript must stay enabled because the retrievers inject scripts into the login pages and
 * those scripts call back through the bridge.
 */
@SuppressLint("SetJavaScriptEnabled")
public class AuthDialog extends Dialog implements BaseConstants.SocialKeys {

    /*PORTRAIT / LANDSCAPE / top padding / buttom padding*/
    private final float[] DIMENSIONS_DIFF_LANDSCAPE = {20, 60};
    /**
     * onCreate reads only index 1, and both arrays hold 60 there, so the dialog height does not
     * change with orientation.
     */
    private final float[] DIMENSIONS_DIFF_PORTRAIT = {40, 60};
    private final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT);

    private String mUrl;
    private WebView mWebView;
    private LinearLayout mContent;
    private WebViewClient client;
    private WebAppInterface mWebAppInterface;

    /**
     * source is 0, 1 or 2, matching the type later passed to OnLogin. Any other value leaves
     * retriever null, and the constructor returns before building views, so mWebView, mContent and
     * mWebAppInterface stay null.
     */
    public AuthDialog(Context context, int source, OnLogin listener) {
        super(context, R.style.AppThemeDialogLight);
        TokenRetriever retriever = null;
        // 0 - VKontakte, 1 - Facebook, 2 - Twitter
        if (source == 2 || source == 1 ||
                source == 0) {
            // The dialog itself is handed over so the retriever can dismiss it once a login URL is
            // seen.
            retriever = TokenRetriever.getByService(source, this, listener);
        }
        if (retriever != null) {
            mUrl = retriever.getAuthUrl();
            // The same retriever object serves as the WebView client, so its redirect checks run
            // for every page this WebView starts.
            client = retriever;
        } else {
            return;
        }

        mWebAppInterface = new WebAppInterface(context);
        mContent = new LinearLayout(getContext());
        mContent.setOrientation(LinearLayout.VERTICAL);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mWebView = new WebView(getContext());
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(client);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSaveFormData(false);
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The name must stay "Android", because the injected scripts call Android.sendMessage.
        mWebView.addJavascriptInterface(mWebAppInterface, "Android");
        mWebView.setLayoutParams(FILL);
        mContent.addView(mWebView);

        // The sync manager is created before the cookie store is cleared. Clearing the cookies
        // stops a remembered provider session from skipping the login form.
        CookieSyncManager.createInstance(getContext());
        CookieManager.getInstance().removeAllCookie();
        mWebView.loadUrl(mUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewManager view = (ViewManager) getWindow().getDecorView();
        Window window = getWindow();

        Context context = getContext();
        Display display = window.getWindowManager().getDefaultDisplay();
        int h = display.getHeight();
        float[] dimensions = BaseUtils.isLand(context) ? DIMENSIONS_DIFF_LANDSCAPE :
                DIMENSIONS_DIFF_PORTRAIT;

        float scale = context.getResources().getDisplayMetrics().density;
        int fw = ViewGroup.LayoutParams.FILL_PARENT;
        // Converts 60 dp to pixels, rounding to the nearest pixel, and subtracts it from the
        // screen height. For example, with h 1920 and density 3.0, 60 * 3 + 0.5 = 180.5 truncates
        // to 180, giving fh 1740.
        int fh = h - ((int) ((dimensions[1]) * scale + 0.5f));
        // The content goes straight into the decor view with the computed height instead of
        // through setContentView.
        view.addView(mContent, new ViewGroup.LayoutParams(fw, fh));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Every key except Enter passes through unchanged. Enter is also passed through unless the
        // last bridge message contained "email".
        if (keyCode != KeyEvent.KEYCODE_ENTER || !mWebAppInterface.isEmailField()) {
            return super.dispatchKeyEvent(event);
        }
        final String injectJavaScriptPassword = WebAppInterface.INJECT_JAVASCRIPT_FOCUS_PASSWORD;
        // Loading a javascript: URL runs the script in the current page. Returning true consumes
        // this Enter, so the page never receives it.
        mWebView.loadUrl(injectJavaScriptPassword);
        return true;
    }

    private class WebAppInterface {
        private static final String JAVA_BRIDGE_INTERFACE_NAME = "Android";

        /**
         * Focuses each password input and reports "set focus to password". That message replaces
         * mField and lacks "email", so the next Enter is dispatched normally.
         */
        private static final String INJECT_JAVASCRIPT_FOCUS_PASSWORD =
                "javascript:" +
                        "var inputElements = document.getElementsByTagName('input');" +
                        "var len = inputElements.length;" +
                        "for (var i = 0; i < len; i++) {" +
                        "var inputType = inputElements[i].type;" +
                        "if (inputType == 'password') {" +
                        "var elem = inputElements[i];" +
                        "elem.focus();" +
                        "Android.sendMessage(\"set focus to password\");" +
                        "}" +
                        "}";

        private static final String EMAIL = "email";
        private final Context mContext;

        private String mField;

        public WebAppInterface(Context context) {
            mContext = context;
        }

        @JavascriptInterface
        public void sendMessage(String message) {
            // Keeps only the latest message. The keyboard is toggled on every message, including
            // each password focus sent by the injected script.
            mField = message;
            BaseUtils.toggleSoftKeyboard(mContext);
        }

        public boolean isEmailField() {
            // A substring test, so any message containing "email" counts. It is false before the
            // first message arrives.
            return mField != null && mField.contains(EMAIL);
        }
    }

    public static interface OnLogin {
        /**
         * type is the source code the dialog was built with: 0, 1 or 2.
         */
        public void onLogin(int type, Service service);
    }
}
