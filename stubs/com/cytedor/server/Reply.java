// Part of the stand-in for the SDK's remote servers (see SdkServer): one HTTP answer and the ways to build
// one (JSON, HTML page, raw bytes).
package com.cytedor.server;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

final class Reply {
    final int status;
    final String type;
    final byte[] body;

    Reply(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }

    static Reply text(int status, String type, String text) {
        return new Reply(status, type + "; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static Reply json(int status, JSONObject o) {
        return text(status, "application/json", o.toString());
    }

    /** A 200 answer {"error": code}. */
    static Reply error(String code) throws JSONException {
        return json(200, new JSONObject().put("error", code));
    }

    /** A small HTML page with a heading; content is HTML already. */
    static Reply page(String title, String content) {
        return text(200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
                + "</title></head><body><h1>" + escape(title) + "</h1>" + content + "</body></html>");
    }

    static String link(String href, String text) {
        return "<p><a href=\"" + escape(href) + "\">" + escape(text) + "</a></p>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
