/*
 * Reads a URL's HTTP content length on a new background thread and hands it to the listener.
 */
package ru.valvonex.framework.media.base;

import java.net.HttpURLConnection;

import ru.valvonex.framework.utils.NetworkUtils;

public class UrlDataSizeGetter {
	public interface OnSizeListener {
		void onSize(int size);
	}

	public static void getSize(final String url, final OnSizeListener listener) {
		new Thread("url_data_size_getter") {
			@Override
			public void run() {
				NetworkUtils.handleConnection(url, new NetworkUtils.ConnectionHandler<Integer>() {
					@Override
					public Integer handleConnection(HttpURLConnection connection) {
						int size = connection.getContentLength();
						// Runs on the background thread; getContentLength gives -1 when the length
						// is unknown.
						listener.onSize(size);
						return size;
					}
				});
			}
		}.start();
	}
}
