package com.sdk.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP request over HttpURLConnection. It runs the first time its body or status is asked
 * for, on the calling thread, and the answer is kept for later calls.
 */
public final class HttpRequest {
    private final String method;
    private final String url;
    private final String body;
    private boolean followRedirects = true;

    /**
     * Set before the request runs, so a failed request is never retried: later calls get -1 and
     * null again.
     */
    private boolean done = false;
    private int statusCode = -1;
    private String responseBody = null;

    /** body, when not null, is sent as JSON. */
    public HttpRequest(String method, String url, String body) {
        this.method = method;
        this.url = url;
        this.body = body;
    }

    /**
     * Takes effect only before the first getBody or getStatusCode call.
     */
    public synchronized void setFollowRedirects(boolean follow) {
        this.followRedirects = follow;
    }

    /** The response as UTF-8 text, or null when the request failed. */
    public synchronized String getBody() {
        run();
        return responseBody;
    }

    /** The HTTP status, or -1 when no response came. */
    public synchronized int getStatusCode() {
        run();
        return statusCode;
    }

    /**
     * Runs under the caller's lock, so two threads asking at once send a single request.
     */
    private void run() {
        if (done)
            return;
        done = true;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // 15 s to connect and 30 s for each read.
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            c.setInstanceFollowRedirects(followRedirects);
            c.setRequestMethod(method);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                OutputStream out = c.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = c.getResponseCode();
            // From 400 up the body comes from the error stream, which can be null; the body then
            // stays null while the status is still kept.
            InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
            if (in != null) {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1;)
                    text.write(buffer, 0, n);
                in.close();
                responseBody = text.toString("UTF-8");
            }
            // Set only after the body is read, so a failed read reports -1 even though a status
            // arrived.
            statusCode = code;
            c.disconnect();
        } catch (Exception e) {
            statusCode = -1;
            responseBody = null;
        }
    }
}
