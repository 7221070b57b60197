/*
 * Sends form-encoded HTTP requests to the backend. Each public method turns its parameters into a
 * query string, a form body or both, then hands them to send, which does the whole exchange on a
 * thread of one static pool and posts the outcome back through the main looper. What the listener
 * receives depends on two arguments: binary gives raw bytes, a null token gives text, and
 * otherwise the JSON is parsed. Instances hold no state, so creating a new client per call still
 * shares the same threads.
 */
package com.galrovan.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galrovan.AppConfig;
import com.galrovan.models.LocalError;
import com.galrovan.models.ServerResponseListener;
import com.galrovan.utils.AppUtils;
import com.galrovan.utils.DebugLog;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Talks to the backend. Every call runs on a background thread and answers on the main thread
 * through ServerResponseListener: a LocalError when the request failed (no connection, HTTP error
 * status, unreadable body), otherwise the reply parsed with the given TypeToken.
 */
public class GalroVanHttpClient {

    public enum RequestType {GET, POST}

    /**
     * Static, so every client shares this pool; a cached pool starts a thread for each waiting
     * request and reuses idle ones, and daemon threads do not keep the process alive.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "galrovan-http");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * For GET the params are the query string, for POST they are the form body.
     */
    public void request(RequestType type, String path, Map<String, String> params, TypeToken token, ServerResponseListener listener) {
        // Encoding runs on the caller's thread. A null or empty map gives "", so a POST still
        // sends an empty body rather than none.
        String encoded = encode(params);
        if (type == RequestType.GET) {
            send("GET", withQuery(path, encoded), null, token, false, listener);
        } else {
            send("POST", path, encoded, token, false, listener);
        }
    }

    /**
     * The first list goes into the query string, the second is the form body.
     */
    public void postForm(String path, List<? extends NameValuePair> queryParams, List<? extends NameValuePair> formParams, TypeToken token, ServerResponseListener listener) {
        send("POST", withQuery(path, encode(queryParams)), encode(formParams), token, false, listener);
    }

    /**
     * With a null token the listener receives the body as a String.
     */
    public void getRequest(String url, Map<String, String> params, TypeToken token, ServerResponseListener listener) {
        request(RequestType.GET, url, params, token, listener);
    }

    /**
     * Fetched with GET; the listener receives the body as a byte[].
     */
    public void downloadFile(Context context, RequestType type, String path, List<NameValuePair> params, ServerResponseListener listener) {
        send("GET", withQuery(path, encode(params)), null, null, true, listener);
    }

    private void send(final String method, final String path, final String body, final TypeToken token, final boolean binary, final ServerResponseListener listener) {
        executor.execute(new Runnable() {
            public void run() {
                LocalError error = null;
                Object result = null;
                try {
                    // A path that already starts with http is used as a full URL; any other path,
                    // such as "/carts/add_item", is appended to AppConfig.BASE_URL.
                    String url = path.startsWith("http") ? path : AppConfig.BASE_URL + path;
                    DebugLog.log(method + " " + url + (body == null ? "" : " " + body));
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Both timeouts are in milliseconds: 30 s to connect and 60 s between reads. A
                    // timeout throws and ends in the catch below as a connection failure.
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(60000);
                    connection.setRequestMethod(method);
                    // Only POST passes a body. setDoOutput has to be set before getOutputStream is
                    // called, and the body is written before getResponseCode sends the request.
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = connection.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    // Only 2xx counts as success. For a status such as 404 the body is not read,
                    // and the message carries the status.
                    int status = connection.getResponseCode();
                    if (status < 200 || status >= 300) {
                        error = new LocalError("The server answered with an error (" + status + "). Please try again.");
                    } else {
                        byte[] bytes = read(connection.getInputStream());
                        // The checks run in this order, so binary wins even when a token is given.
                        if (binary) {
                            result = bytes;
                        } else if (token == null) {
                            result = new String(bytes, "UTF-8");
                        } else {
                            String json = new String(bytes, "UTF-8");
                            DebugLog.log(json);
                            // A parse that throws and a parse that returns null both end as the
                            // unreadable-reply error, with no result.
                            try {
                                result = AppUtils.fromJson(json, token);
                            } catch (RuntimeException ex) {
                                result = null;
                            }
                            if (result == null) {
                                error = new LocalError("The server sent a reply that could not be read. Please try again.");
                            }
                        }
                    }
                    connection.disconnect();
                } catch (Exception ex) {
                    DebugLog.log(ex);
                    error = new LocalError("Could not reach the server. Please check your internet connection and try again.");
                    result = null;
                }
                final LocalError finalError = error;
                final Object finalResult = result;
                // Posting to the main looper lets listeners touch views directly.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        listener.handleResponse(finalError, finalResult);
                    }
                });
            }
        });
    }

    /**
     * Copies the stream in 8 KB chunks until read returns -1, then closes it.
     */
    private static byte[] read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * An empty query leaves the path unchanged. Otherwise the query is joined with & if the path
     * already has one, so "/deals?page=2" and "q=shoe" give "/deals?page=2&q=shoe".
     */
    private static String withQuery(String path, String query) {
        if (query.length() == 0) {
            return path;
        }
        return path + (path.contains("?") ? "&" : "?") + query;
    }

    /**
     * A null map encodes as "". The pairs follow the map's own iteration order.
     */
    private static String encode(Map<String, String> params) {
        List<NameValuePair> pairs = new ArrayList<>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
        }
        return encode(pairs);
    }

    /**
     * Produces name=value pairs joined by &, percent-encoded in UTF-8 with spaces as +, so q =
     * "red shoe" gives "q=red+shoe".
     */
    private static String encode(List<? extends NameValuePair> params) {
        return params == null ? "" : URLEncodedUtils.format(params, "UTF-8");
    }
}
