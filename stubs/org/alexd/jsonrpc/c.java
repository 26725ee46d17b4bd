// Stand-in for the request and response hooks of android-json-rpc's JSONRPCHttpClient (org.alexd.jsonrpc.c, obfuscated).
package org.alexd.jsonrpc;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public final class c {

    private c() {
    }

    /**
     * Called with the POST request just before it is sent.
     */
    public interface a_2 {
        void preprocess(HttpRequest request);
    }

    /**
     * Called once the answer has been read: the URL, the request, its JSON body, the response, the
     * response text, when the request was sent (epoch ms) and how long it took (ms).
     */
    public interface b {
        void handle(String url, HttpPost httpPost, JSONObject jsonObject, HttpResponse httpResponse,
                    String response, long requestDate, long executionTime);
    }
}
