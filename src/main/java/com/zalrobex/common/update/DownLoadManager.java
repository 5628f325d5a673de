/*
 * Downloads an update package over HTTP into Config.BASE_FILE_CACHE under
 * Config.NEW_VERSION_APK_NAME and reports the bytes written to a ProgressDialog. getFileFromServer
 * blocks until the download finishes. It throws IOException when external storage is not mounted
 * or the response is not 200, and otherwise returns the written file.
 */
package com.zalrobex.common.update;

import android.app.ProgressDialog;
import android.os.Environment;

import com.zalrobex.common.base.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包
 */
public class DownLoadManager {

    /**
     * 在工作线程中下载到外部存储，进度显示在 pd 上
     */
    public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            throw new IOException("SD card not mounted");
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
        conn.setConnectTimeout(5000);
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + conn.getResponseCode());
        }
        // The content length becomes the progress maximum; it is -1 when the server sends no
        // length.
        pd.setMax(conn.getContentLength());
        File dir = new File(Config.BASE_FILE_CACHE);
        dir.mkdirs();
        // An existing file with this name is overwritten.
        File file = new File(dir, Config.NEW_VERSION_APK_NAME);
        InputStream is = conn.getInputStream();
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int total = 0;
                // The nested finally blocks close the file before the network stream, even when a
                // read or write throws.
                for (int len; (len = is.read(buffer)) != -1; ) {
                    fos.write(buffer, 0, len);
                    total += len;
                    pd.setProgress(total);
                }
            } finally {
                fos.close();
            }
        } finally {
            is.close();
        }
        return file;
    }
}
