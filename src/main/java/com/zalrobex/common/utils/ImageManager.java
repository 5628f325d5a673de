/*
 * Loads network images with a process-wide in-memory cache keyed by full URL. A cached bitmap is
 * delivered at once on the caller's thread. Otherwise a new thread downloads the bytes, posts
 * onProgress to the main looper after each chunk, decodes the bytes, caches a successful bitmap
 * and posts onLoaded. The callback receives the key the caller passed, not necessarily the full
 * URL.
 */
package com.zalrobex.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import com.zalrobex.common.base.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 网络图片的异步加载。回调都在主线程：先报进度，最后 onLoaded（失败时图片为 null）。
 */
public class ImageManager {

    public interface ImageCallback {
        /** url 为调用时传入的图片地址 (picUri) */
        void onLoaded(BitmapDrawable image, String url);

        void onLoadState(int loadState, int msgResourceID);

        void onProgress(int max, int current);
    }

    /**
     * Entries are never removed. Access is synchronized on the map because worker threads add to
     * it.
     */
    private static final HashMap<String, Bitmap> sCache = new HashMap<String, Bitmap>();
    private static final Handler sMain = new Handler(Looper.getMainLooper());

    /**
     * 加载 baseUrl + picUri
     *
     * @param reserved 未用，调用方都传 null
     */
    public static void setOnLoadDrawable(String baseUrl, String picUri, Object reserved, ImageCallback callback) {
        // The cache key is baseUrl + picUri, but the callback gets only picUri: base "B" and path
        // "p/a.jpg" are cached as "Bp/a.jpg" and reported as "p/a.jpg".
        load(baseUrl + picUri, picUri, callback);
    }

    /**
     * 加载完整地址的图片
     */
    public static void setLoadNetDrawable(String url, ImageCallback callback) {
        load(url, url, callback);
    }

    private static void load(final String fullUrl, final String key, final ImageCallback callback) {
        Bitmap cached;
        synchronized (sCache) {
            cached = sCache.get(fullUrl);
        }
        // On a cache hit no thread starts, and onProgress is never called.
        if (cached != null) {
            callback.onLoaded(new BitmapDrawable(cached), key);
            return;
        }
        new Thread("MSC.ImageThread") {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl).openConnection();
                    conn.setConnectTimeout(Config.TIME_OUT_DELAY);
                    conn.setReadTimeout(Config.TIME_OUT_DELAY);
                    // max is -1 when the server sends no length.
                    final int max = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    try {
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        // current is the running byte total, copied into a final variable for each
                        // posted Runnable.
                        final int current = out.size();
                        sMain.post(new Runnable() {
                            public void run() {
                                callback.onProgress(max, current);
                            }
                        });
                    }
                    } finally {
                        in.close();
                    }
                    byte[] data = out.toByteArray();
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                } catch (Exception e) {
                    // Network errors and timeouts leave bitmap null. decodeByteArray also returns
                    // null for bytes it cannot decode, so onLoaded gets null in both cases.
                    Config.log(4, "ImageManager load " + fullUrl + " failed: " + e);
                }
                if (bitmap != null) {
                    synchronized (sCache) {
                        sCache.put(fullUrl, bitmap);
                    }
                }
                final BitmapDrawable image = bitmap == null ? null : new BitmapDrawable(bitmap);
                sMain.post(new Runnable() {
                    public void run() {
                        callback.onLoaded(image, key);
                    }
                });
            }
        }.start();
    }
}
