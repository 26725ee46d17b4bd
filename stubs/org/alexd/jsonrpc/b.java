// Stand-in for android-json-rpc's JSONRPCClient (org.alexd.jsonrpc.b, obfuscated): a small JSON-RPC 2.0 client over Apache HttpClient.
package org.alexd.jsonrpc;

import org.apache.http.HttpHost;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.config.SocketConfig;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Posts one JSON-RPC 2.0 request per call to a fixed URL and returns the "result" member of the
 * answer. An answer with a non-null "error" member throws JSONRPCException with the error's JSON
 * text as message; transport and parse failures throw it too, with the cause attached.
 */
public class b {
    private static final AtomicInteger sNextId = new AtomicInteger(1);

    private final String mUrl;
    private final c.a_2 mRequestHandler;
    private final c.b mResponseHandler;
    private int mConnectionTimeout;
    private int mSoTimeout;

    private b(String url, c.a_2 requestHandler, c.b responseHandler) {
        mUrl = url;
        mRequestHandler = requestHandler;
        mResponseHandler = responseHandler;
    }

    /**
     * Creates a client for the URL. Both hooks may be null.
     */
    public static b a(String url, d.a_2 version, c.a_2 requestHandler, c.b responseHandler) {
        return new b(url, requestHandler, responseHandler);
    }

    /**
     * Connection timeout in ms; 0 waits forever.
     */
    public void b(int timeout) {
        mConnectionTimeout = timeout;
    }

    /**
     * Socket (read) timeout in ms; 0 waits forever.
     */
    public void a(int timeout) {
        mSoTimeout = timeout;
    }

    /**
     * Builds the request object: jsonrpc "2.0", a new id, the method and the params as an array.
     */
    public static JSONObject b(String method, Object... params) throws JSONRPCException {
        final JSONArray jsonParams = new JSONArray();
        for (Object param : params) {
            jsonParams.put(param);
        }
        try {
            final JSONObject request = new JSONObject();
            request.put("jsonrpc", "2.0");
            request.put("id", sNextId.getAndIncrement());
            request.put("method", method);
            request.put("params", jsonParams);
            return request;
        } catch (JSONException e) {
            throw new JSONRPCException("Cannot build request for " + method, e);
        }
    }

    /**
     * Sends a request built by {@link #b(String, Object...)} as it is and returns its result
     * object.
     */
    public JSONObject b(JSONObject request) throws JSONRPCException {
        final Object result = send(request);
        if (!(result instanceof JSONObject)) {
            throw new JSONRPCException("Result is not a JSON object: " + result);
        }
        return (JSONObject) result;
    }

    /**
     * Calls the method and returns its result as a string (null for a JSON null).
     */
    public String c(String method, Object... params) throws JSONRPCException {
        final Object result = send(b(method, params));
        return result == JSONObject.NULL ? null : result.toString();
    }

    /**
     * Calls the method and returns its result array.
     */
    public JSONArray d(String method, Object... params) throws JSONRPCException {
        final Object result = send(b(method, params));
        if (!(result instanceof JSONArray)) {
            throw new JSONRPCException("Result is not a JSON array: " + result);
        }
        return (JSONArray) result;
    }

    private Object send(JSONObject request) throws JSONRPCException {
        final HttpPost httpPost = new HttpPost(mUrl);
        httpPost.setEntity(new StringEntity(request.toString(), ContentType.APPLICATION_JSON));
        httpPost.setConfig(RequestConfig.custom()
                .setConnectTimeout(mConnectionTimeout)
                .setSocketTimeout(mSoTimeout)
                .build());
        if (mRequestHandler != null) {
            mRequestHandler.preprocess(httpPost);
        }
        final BasicHttpClientConnectionManager connectionManager = new BasicHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", new SocketFactory(false))
                        .register("https", new SocketFactory(true))
                        .build());
        connectionManager.setSocketConfig(SocketConfig.custom().setSoTimeout(mSoTimeout).build());
        try (CloseableHttpClient client = HttpClients.custom().setConnectionManager(connectionManager).build()) {
            final long requestDate = System.currentTimeMillis();
            try (CloseableHttpResponse httpResponse = client.execute(httpPost)) {
                final String response = httpResponse.getEntity() != null
                        ? EntityUtils.toString(httpResponse.getEntity(), "UTF-8") : "";
                final long executionTime = System.currentTimeMillis() - requestDate;
                if (mResponseHandler != null) {
                    mResponseHandler.handle(mUrl, httpPost, request, httpResponse, response, requestDate, executionTime);
                }
                final JSONObject answer;
                try {
                    answer = new JSONObject(response);
                } catch (JSONException e) {
                    throw new JSONRPCException("Invalid JSON answer (" + httpResponse.getStatusLine() + "): " + response, e);
                }
                if (!answer.isNull("error")) {
                    throw new JSONRPCException(answer.opt("error").toString());
                }
                if (!answer.has("result")) {
                    throw new JSONRPCException("Answer has no result: " + response);
                }
                return answer.opt("result");
            }
        } catch (IOException e) {
            throw new JSONRPCException("Request to " + mUrl + " failed: " + e, e);
        }
    }

    /**
     * Plain and TLS sockets from the JDK (default trust store, host name checked in the
     * handshake). HttpClient's own socket factories are not used: under Robolectric, android-all's
     * older org.apache.http.conn classes take the place of HttpClient's and break them.
     */
    private static final class SocketFactory implements LayeredConnectionSocketFactory {
        private final boolean mTls;

        SocketFactory(boolean tls) {
            mTls = tls;
        }

        @Override
        public Socket createSocket(HttpContext context) {
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                                    InetSocketAddress localAddress, HttpContext context) throws IOException {
            final Socket plain = socket != null ? socket : createSocket(context);
            if (localAddress != null) {
                plain.bind(localAddress);
            }
            try {
                plain.connect(remoteAddress, connectTimeout);
            } catch (SocketTimeoutException e) {
                // Not passed on as SocketTimeoutException: HttpClient would wrap it in a
                // ConnectTimeoutException, whose android-all version lacks the constructor it calls.
                plain.close();
                throw new IOException("Connect to " + host + " timed out", e);
            }
            return mTls ? createLayeredSocket(plain, host.getHostName(), remoteAddress.getPort(), context) : plain;
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            final SSLSocket sslSocket = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                    .createSocket(socket, target, port, true);
            final SSLParameters parameters = sslSocket.getSSLParameters();
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            sslSocket.setSSLParameters(parameters);
            sslSocket.startHandshake();
            return sslSocket;
        }
    }
}
