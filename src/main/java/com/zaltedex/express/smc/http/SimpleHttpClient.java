/*
 * Wraps one Apache DefaultHttpClient per instance behind a synchronized post(). That method runs
 * the request, reads the whole body as UTF-8 and checks the status. sendPostStringForm and
 * JsonHttpClient.sendJsonString build their HttpPost and both pass it to post().
 */
package com.zaltedex.express.smc.http;

import java.io.IOException;
import java.net.ProxySelector;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * The cashier's HTTP client: posts to the gateway and gives the answer's body. The system's proxy
 * setting is honoured. A failed request or an answer that is not 2xx throws IOException.
 */
public class SimpleHttpClient {
    private static SimpleHttpClient instance;

    /**
     * DefaultHttpClient's default connection manager serves one connection at a time, which is why
     * post() is synchronized per instance.
     */
    protected final DefaultHttpClient client = new DefaultHttpClient();

    protected SimpleHttpClient() {
        // The route planner asks ProxySelector.getDefault for each request's route, so later
        // system proxy changes apply.
        client.setRoutePlanner(new ProxySelectorRoutePlanner(
                client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
    }

    public static synchronized SimpleHttpClient INSTANCE() {
        if (instance == null) instance = new SimpleHttpClient();
        return instance;
    }

    /**
     * Posts the pairs as a URL-encoded form (UTF-8); returns the answer's body as a String.
     */
    public Object sendPostStringForm(String url, List<BasicNameValuePair> pairs) throws IOException {
        HttpPost post = new HttpPost(url);
        post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
        return post(post);
    }

    protected synchronized String post(HttpPost post) throws IOException {
        // Passing a ResponseHandler to execute lets the client consume the entity and release the
        // connection after the handler returns or throws.
        return client.execute(post, new ResponseHandler<String>() {
            @Override
            public String handleResponse(HttpResponse response) throws IOException {
                HttpEntity entity = response.getEntity();
                // The body is read before the status check so the error message can include it; a
                // reply without an entity counts as "".
                String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
                int status = response.getStatusLine().getStatusCode();
                if (status < 200 || status >= 300) {
                    // ClientProtocolException is an IOException, so callers see it as the failure
                    // the class comment describes.
                    throw new ClientProtocolException("HTTP " + status + ": " + body);
                }
                return body;
            }
        });
    }
}
