/*
 * Adds a JSON POST to SimpleHttpClient that reuses the inherited client and synchronized post().
 * INSTANCE_2 is a separate singleton from INSTANCE, so each one owns its own DefaultHttpClient.
 */
package com.zaltedex.express.smc.http;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts JSON to the gateway and gives the answer as a JSONObject.
 */
public class JsonHttpClient extends SimpleHttpClient {
    private static JsonHttpClient instance;

    public static synchronized JsonHttpClient INSTANCE_2() {
        if (instance == null) instance = new JsonHttpClient();
        return instance;
    }

    public Object sendJsonString(String url, String json) throws IOException, JSONException {
        HttpPost post = new HttpPost(url);
        post.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
        // A non-2xx reply throws IOException in post(). A body that is not a JSON object throws
        // JSONException.
        return new JSONObject(post(post));
    }
}
