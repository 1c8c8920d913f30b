/*
 * Sends JSON POSTs and parses the answer into the type a ResultCallback names. request hands the
 * work to TaskExecutor's pool: post() sends the body and reads the reply, then callback.parse
 * builds the result. The outcome is posted back to the main thread. Each request ends in exactly
 * one callback, onSuccess or onError. Network, HTTP status and parse failures all arrive at
 * onError.
 */
package com.valnonor.sdk.util;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 向服务器 POST JSON. request 在后台发出, 在主线程交回结果.
 */
public class HttpUtil {
    private static final HttpUtil instance = new HttpUtil();

    /**
     * Because this Handler is bound to the main looper, callbacks run on the UI thread whichever
     * thread called request.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static HttpUtil getInstance() {
        return instance;
    }

    public <T> void request(final String url, final Map<String, Object> params, final ResultCallback<T> callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                Exception error = null;
                try {
                    // The params map becomes the JSON body. Any exception from building, sending
                    // or parsing is caught below and becomes the error.
                    result = callback.parse(post(url, new JSONObject(params).toString()));
                } catch (Exception e) {
                    error = e;
                }
                // These copies are final so the main-thread Runnable can capture them; result and
                // error are reassigned above and cannot be captured directly.
                final T delivered = result;
                final Exception failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            callback.onSuccess(delivered);
                        } else {
                            callback.onError(failure);
                        }
                    }
                });
            }
        });
    }

    /**
     * 同步 POST, 返回应答正文; 请求失败或应答不是 2xx 时抛出 IOException.
     */
    public String post(String url, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // The connect timeout is 10 s and the read timeout is 15 s. Hitting either throws a
            // SocketTimeoutException, an IOException, which request delivers to onError.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(json.getBytes(StandardCharsets.UTF_8));
            // The request body must be written and closed before getResponseCode, which sends the
            // request and waits for the reply.
            out.close();
            int status = connection.getResponseCode();
            // Any status outside 200–299, e.g. 404 or 500, throws before the body is read.
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            in.close();
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Calling disconnect in finally releases the connection on both the success and the
            // failure paths.
            connection.disconnect();
        }
    }
}
