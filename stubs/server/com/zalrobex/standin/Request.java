/*
 * Part of the stand-in server (stubs/server), which replaces the app's backend here: one request,
 * with its fields gathered from the query, a JSON body, a form (its "message" field holds JSON)
 * or a multipart body.
 */
package com.zalrobex.standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Request {
    public final String method;
    public final String path;
    public final Map<String, String> fields = new HashMap<String, String>();
    /** Parts of a multipart body that carry a file name: part name -> bytes. */
    public final Map<String, byte[]> files = new HashMap<String, byte[]>();

    Request(HttpExchange exchange) throws Exception {
        method = exchange.getRequestMethod();
        // tolerate the doubled slashes some callers write ("…:8080//Handler/…")
        java.net.URI uri = exchange.getRequestURI();
        String authority = uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() : "";
        path = (authority + uri.getRawPath()).replaceAll("/+", "/");
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            putForm(query);
        }
        byte[] body = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            putMultipart(body, type.substring(type.indexOf("boundary=") + 9));
        } else if (type.contains("json") || (body.length > 0 && body[0] == '{')) {
            putJson(new String(body, StandardCharsets.UTF_8));
        } else if (body.length > 0) {
            putForm(new String(body, StandardCharsets.UTF_8));
        }
        String message = fields.get("message");
        if (message != null && message.trim().startsWith("{")) {
            putJson(message);
        }
    }

    public String get(String name) {
        String v = fields.get(name);
        return v == null ? "" : v;
    }

    public int getInt(String name, int dflt) {
        try {
            return Integer.parseInt(get(name).trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private void putJson(String text) throws Exception {
        JSONObject json = new JSONObject(text);
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            // keys are matched without the spaces a caller may leave in them ("CurrentVision ")
            fields.put(key.trim(), value == JSONObject.NULL ? "" : String.valueOf(value));
            if (value instanceof JSONObject) {
                putJson(value.toString());
            }
        }
    }

    private void putForm(String form) throws Exception {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private void putMultipart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"[^\"]*\")?");
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher m = name.matcher(part);
            if (split < 0 || !m.find() || m.start() > split) {
                continue;
            }
            String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (m.group(2) != null) {
                files.put(m.group(1), bytes);
            } else {
                fields.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
