/*
 * Follows an ad click in the background, then opens the resulting page. doInBackground sends a GET
 * carrying the stored cookies, with a redirect handler that records which URL to open, and saves
 * returned cookies. onPostExecute then starts a view activity for that URL and sends the
 * click-tracking audits. The Context is held only weakly.
 */
package ru.valvonex.framework.model;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

import ru.valvonex.framework.media.adv.AdvStatistics;
import ru.valvonex.framework.utils.BaseConstants;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.utils.SingleCookieStore;

public class ClickTask extends AsyncTask<Void, Void, Void> {

    private final String[] mClickTrackingAudits;
    private final WeakReference<Context> mContextRef;
    protected final String mUrlString;
    /**
     * Stays null unless a redirect happens or a subclass sets it; a null or empty value means
     * nothing is opened.
     */
    protected String mRedirectedUrl;

    public ClickTask(Context context, String url) {
        this(context, url, null);
    }

    public ClickTask(Context context, String url, String[] clickTracking) {
        mContextRef = new WeakReference<Context>(context);
        mUrlString = url;
        L.d("url: ", mUrlString);
        mClickTrackingAudits = clickTracking;
        if (clickTracking != null) {
            StringBuilder clickTrackingStringBuilder = new StringBuilder();
            for (String clickTrackingElement : clickTracking) {
                clickTrackingStringBuilder.append(clickTrackingElement).append(", ");
            }
            L.d("clickTracking: ", clickTrackingStringBuilder.toString());
        }
    }

    @Override
    protected Void doInBackground(Void... args) {
        try {
            // Parsed first so each redirect's host can be compared with it. A malformed url throws
            // MalformedURLException, which is an IOException, so the task logs it and ends without
            // a URL to open.
            final URL url = new URL(null, mUrlString);

            final DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
            final HttpGet httpGet = new HttpGet(mUrlString);
            httpGet.setHeader("Referer", "http://video.example/");
            httpGet.setHeader("User-Agent", BaseConstants.USER_AGENT_FOR_ADV);
            final SingleCookieStore cookieStore = SingleCookieStore.getInstance();
            // Cookies from the shared SingleCookieStore go onto the request before sending;
            // cookies from the response are stored back only after execute returns.
            cookieStore.applyCookies(httpGet);
            // a redirect to another host becomes the url to open and stops the request;
            // a redirect within the same host keeps the original url
            defaultHttpClient.setRedirectHandler(new DefaultRedirectHandler() {
                @Override
                public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
                    final URI newUri = super.getLocationURI(response, context);
                    final String locationURIHost = newUri.getHost();
                    L.d("locationURIHost: ", locationURIHost);
                    final String urlHost = url.getHost();
                    L.d("urlHost: ", urlHost);
                    // Example: a hop from ads.example to ads.example keeps the original url, while
                    // a hop to shop.example records the shop URL and aborts the GET.
                    if (!locationURIHost.equals(urlHost)) {
                        mRedirectedUrl = newUri.toString();
                        L.d("redirect url newUrl: ", mRedirectedUrl);
                        httpGet.abort();
                    } else {
                        mRedirectedUrl = mUrlString;
                        L.d("newUrl from url: ", mRedirectedUrl);
                    }

                    return newUri;
                }
            });

            try {
                defaultHttpClient.execute(httpGet);
                cookieStore.processCookies(url, defaultHttpClient);
            } finally {
                // Each task creates its own client, so its connection manager is shut down whether
                // execute returns or throws.
                defaultHttpClient.getConnectionManager().shutdown();
            }
        } catch (IOException e) {
            L.ee(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        L.d("newUrl: ", mRedirectedUrl);
        if (!TextUtils.isEmpty(mRedirectedUrl)) {
            final Context context = mContextRef.get();
            if (context != null) {
                final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mRedirectedUrl));
                // NEW_TASK is needed because the Context may not be an Activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(i);
                    // Audits are sent only if startActivity returns without error; a missing
                    // handler or a denied launch skips them and is only logged.
                    AdvStatistics.sendAudits(-1, mClickTrackingAudits);
                } catch (ActivityNotFoundException | SecurityException e) {
                    L.ee(e);
                }
            } else {
                L.d("ClickTask: WeakReference lost a Context object");
            }
        }
    }
}
