/*
 * Sends a URL-encoded form POST on a new background thread and passes the outcome to a callback.
 * send() builds the body from the NameValuePair list in order, writes it, reads the response or
 * error stream as UTF-8, and calls the callback on that worker thread rather than the caller's.
 * Any exception becomes status -1, with the exception message as the body.
 */
package com.lorravik.push.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * 在工作线程中以表单 POST 提交，结果交给回调
 */
public class HttpPostRequest {

    public interface Callback {
        /** status 为 HTTP 状态码，请求失败时为 -1 */
        void onResult(int status, String body);
    }

    private final String mUrl;
    private final List<NameValuePair> mParams;
    private final Callback mCallback;

    public HttpPostRequest(String url, List<NameValuePair> params, Callback callback) {
        mUrl = url;
        mParams = params;
        mCallback = callback;
    }

    public void send() {
        new Thread("lorravik.HttpPost") {
            @Override
            public void run() {
                // These defaults are for the failure path: if anything throws before
                // getResponseCode, the callback still gets -1.
                int status = -1;
                String body = "";
                HttpURLConnection conn = null;
                try {
                    StringBuilder form = new StringBuilder();
                    for (NameValuePair p : mParams) {
                        if (form.length() > 0) {
                            form.append('&');
                        }
                        // Each name and value is encoded as UTF-8, and a null value is sent as
                        // empty, so ("a", null) and ("b", "x y") give "a=&b=x+y".
                        form.append(URLEncoder.encode(p.name, "UTF-8")).append('=')
                                .append(URLEncoder.encode(p.value == null ? "" : p.value, "UTF-8"));
                    }
                    conn = (HttpURLConnection) new URL(mUrl).openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(form.toString().getBytes("UTF-8"));
                    out.close();
                    status = conn.getResponseCode();
                    // Statuses of 400 and above are read from the error stream, which may be null
                    // when there is no body; the body then stays empty.
                    InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    if (in != null) {
                        byte[] b = new byte[1024];
                        for (int n; (n = in.read(b)) > 0; ) {
                            buf.write(b, 0, n);
                        }
                        in.close();
                    }
                    body = buf.toString("UTF-8");
                } catch (Exception e) {
                    status = -1;
                    // String.valueOf turns a null message into the text "null" instead of
                    // throwing.
                    body = String.valueOf(e.getMessage());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                if (mCallback != null) {
                    mCallback.onResult(status, body);
                }
            }
        }.start();
    }
}
