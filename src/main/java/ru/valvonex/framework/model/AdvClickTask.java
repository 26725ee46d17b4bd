/*
 * Opens an ad click: only URLs that the Adriver cookie check accepts go through the parent's HTTP
 * request and redirect handling; any other URL is opened exactly as given.
 */
package ru.valvonex.framework.model;

import android.content.Context;

import ru.valvonex.framework.utils.CookieProcessor;

public class AdvClickTask extends ClickTask {
	public AdvClickTask(Context context, String url, String[] clickTracking) {
		super(context, url, clickTracking);
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (CookieProcessor.AdriverCookieProcessor.isAdriver(mUrlString)) {
			return super.doInBackground(params);
		} else {
			mRedirectedUrl = mUrlString;
		}
		return null;
	}
}
