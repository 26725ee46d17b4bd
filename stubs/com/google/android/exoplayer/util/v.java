// Stand-in for ExoPlayer r1.5's Util (com.google.android.exoplayer.util.v, obfuscated): only executePost.
package com.google.android.exoplayer.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public final class v {

    private v() {
    }

    /**
     * POSTs the data to the URL, with the request properties if not null, and returns the answer
     * body.
     */
    public static byte[] a(String url, byte[] data, Map<String, String> requestProperties) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(data != null);
            if (requestProperties != null) {
                for (Map.Entry<String, String> property : requestProperties.entrySet()) {
                    connection.setRequestProperty(property.getKey(), property.getValue());
                }
            }
            if (data != null) {
                final OutputStream out = connection.getOutputStream();
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            }
            final InputStream in = connection.getInputStream();
            try {
                final ByteArrayOutputStream body = new ByteArrayOutputStream();
                final byte[] buffer = new byte[4096];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    body.write(buffer, 0, n);
                }
                return body.toByteArray();
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
