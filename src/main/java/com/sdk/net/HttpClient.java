package com.sdk.net;

import com.sdk.http.HttpRequest;

/** Makes the SDK's HTTP requests; each one runs when its body or status is first read. */
public class HttpClient {

    public HttpClient() {
    }

    public HttpRequest get(String url) {
        return new HttpRequest("GET", url, null);
    }

    /** A POST of body as JSON (Content-Type application/json; charset=UTF-8). */
    public HttpRequest post(String url, String body) {
        // A null body is sent as an empty one, so a POST always carries the JSON content type.
        return new HttpRequest("POST", url, body == null ? "" : body);
    }
}
