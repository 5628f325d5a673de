/*
 * Runs on its own thread to ask the update server whether a newer build exists and, when mIsHand
 * is set, to download and install it. run() checks connectivity and reads the installed
 * versionName, then checkNewVersion posts that name and maps the reply's State to a result. The
 * outcome reaches the caller's Handler as UPDATER_NEW_VERSION, UPDATER_NO_VERSION or
 * UPDATER_FAILED. getAndInstall streams the file at mUrlStr into the external cache, reports
 * progress through ProgressUpdater, checks the file's signature and starts the package installer.
 * setStop may be called from another thread; it abandons the download and suppresses later status
 * messages.
 */
package com.zalrobex.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zalrobex.common.base.Config;
import com.zalrobex.common.base.JsonString;
import com.zalrobex.common.struc.UpdateXMLString;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UpdateVersion extends Thread {
    private static final String TAG = UpdateVersion.class.getSimpleName();
    /**
     * State values in the server's JSON reply; they equal UPDATER_HAVE_NEW and UPDATER_IS_NEWEST,
     * so run can switch on checkNewVersion's result using these names.
     */
    private static final int RESPONSE_STATE_HAVE_NEW = 1;
    private static final int RESPONSE_STATE_IS_NEWEST = 2;
    private static final int UPDATER_HAVE_NEW = 1;
    private static final int UPDATER_IS_NEWEST = 2;
    // Sent to Main's handler, whose own codes 1-4 it must not share
    public static final int UPDATER_FAILED = 13;
    public static final int UPDATER_SUCCESS = 4;
    /**
     * When true, a found update is downloaded and installed straight from run; otherwise only
     * UPDATER_NEW_VERSION is sent.
     */
    private boolean mIsHand;
    /**
     * Message what-codes sent to mHandler: 11 means a new version was found, 12 means this build
     * is already the newest, and 41 means the installer was started.
     */
    public static final int UPDATER_NEW_VERSION = 11;
    public static final int UPDATER_NO_VERSION = 12;
    public static final int UPDATER_DONE = 41;

    private Context mContext;
    private Handler mHandler = null;

    /**
     * Download address taken from the reply's Url field by checkNewVersion; getAndInstall reads
     * it, so that method needs a successful check first or the field set directly.
     */
    public String mUrlStr;
    /**
     * Written and read only through the synchronized setStop and isStop, so the worker thread sees
     * a stop made from another thread.
     */
    private boolean mIsStop = false;

    private ProgressUpdater mProgressUpdater;

    public void setProgressUpdater(ProgressUpdater progressUpdater) {
        mProgressUpdater = progressUpdater;
    }

    public UpdateVersion(Context context, Handler handler,
                         ProgressUpdater progressUpdater,
                         Boolean isHand) {
        mContext = context;
        mProgressUpdater = progressUpdater;
        mHandler = handler;
        mIsHand = isHand;
    }

    private void log(String logString) {
        Config.log(1, TAG + ", " + logString);
    }

    public synchronized void setStop() {
        mIsStop = true;
    }

    public synchronized boolean isStop() {
        return mIsStop;
    }

    @Override
    public void run() {

        // if net work invaild, return
        if (!NetUtils.checkInternet(mContext)) {
            // No message is sent when offline or when the package info can't be read, so the
            // handler hears nothing in these cases.
            return;
        }

        // get package info
        PackageManager pkgmanager = mContext.getPackageManager();

        PackageInfo info = null;
        try {
            info = pkgmanager.getPackageInfo(mContext.getPackageName(), 0);
            if (info == null) {
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            log("Can not find package named " + mContext.getPackageName());
            return;
        }

        Message msg;
        // checkNewVersion returns 1, 2 or 13; 13 falls to default and sends UPDATER_FAILED.
        switch (checkNewVersion(info.versionName)) {
            case RESPONSE_STATE_HAVE_NEW:
                // Each branch rechecks isStop, so a caller that stopped the thread while the post
                // was pending gets no message.
                if (!isStop()) {
                    msg = mHandler.obtainMessage(UPDATER_NEW_VERSION);
                    mHandler.sendMessage(msg);
                    if (mIsHand) {
                        // The download runs on this same worker thread, after the handler has been
                        // told that a new version exists.
                        getAndInstall();
                    }
                }
                break;

            case RESPONSE_STATE_IS_NEWEST:
                if (!isStop()) {
                    msg = mHandler.obtainMessage(UPDATER_NO_VERSION);
                    mHandler.sendMessage(msg);
                }
                break;

            default:
                if (!isStop()) {
                    msg = mHandler.obtainMessage(UPDATER_FAILED);
                    mHandler.sendMessage(msg);
                }
                break;
        }
    }

    private int checkNewVersion(String versionName) {
        // Starts as failure, so a null reply, a parse error, an unknown State or an empty Url all
        // return 13.
        int ret = UPDATER_FAILED;
        JsonString jsonRequest = new UpdateXMLString(versionName, "0");

        log("checkNewVersion post: " + jsonRequest.jsonToString());
        // Blocking post of the JSON request; a null result is treated as failure.
        JSONObject jsonObjRes = NetUtils.sendPost(jsonRequest.jsonToString(),
                "http://update-server.example:81", "/wlfw/v5.7/srv/VersonUpdate.do", null);

        if (jsonObjRes != null) {
            try {
                Config.log(1, "checkNewVersion get: " + jsonObjRes.toString());
                int state = jsonObjRes.getInt("State");

                switch (state) {
                    case RESPONSE_STATE_HAVE_NEW:
                        mUrlStr = jsonObjRes.getString("Url");
                        // A HAVE_NEW reply with a blank Url stays a failure, although mUrlStr
                        // still holds that blank value.
                        if (!TextUtils.isEmpty(mUrlStr)) {
                            ret = UPDATER_HAVE_NEW;
                            break;
                        }
                        break;
                    case RESPONSE_STATE_IS_NEWEST:
                        ret = UPDATER_IS_NEWEST;
                        break;
                }

            } catch (Exception e) {
                // getInt and getString throw when State or Url is missing, which lands here and
                // leaves ret at failure.
                Config.log(1, "checkNewVersion: " + e.toString());
            }
        }

        return ret;
    }

    public int getAndInstall() {
        URL url;
        HttpURLConnection conn = null;
        InputStream is = null;
        File cacheFile;
        FileOutputStream fics = null;
        // Copy buffer; count totals the bytes written and is passed to the progress updater after
        // each chunk.
        byte[] buf = new byte[1024];
        int len = 0;
        int count = 0;

        try {
            url = new URL(mUrlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(30 * 1000);
            is = conn.getInputStream();

            if (mProgressUpdater != null) {
                // getContentLength is -1 when the server sends no length, and that value is passed
                // to setMax as it is.
                mProgressUpdater.setMax(conn.getContentLength());
            }
            // getExternalCacheDir returns null when external storage is unavailable; the File is
            // then resolved against the current directory.
            File cacheDir = mContext.getExternalCacheDir();
            cacheFile = new File(cacheDir, "newversion.apk");
            log("newversion.apk path: " + cacheFile.getAbsolutePath());
            fics = new FileOutputStream(cacheFile);
            // The loop ends at end of stream, or after a chunk once setStop is seen; a stop leaves
            // a partial file, which the isStop check below keeps from being installed.
            do {
                if ((len = is.read(buf)) == -1) {
                    break;
                }
                count += len;
                fics.write(buf, 0, len);
                if (mProgressUpdater != null) {
                    mProgressUpdater.updateValue(count);
                }
            } while (!isStop());
            fics.flush();
            is.close();
            fics.close();

        } catch (Exception e) {
            // Any network or file error reports failure, unless the caller has already stopped the
            // thread.
            if (!isStop()) {
                mHandler.sendMessage(mHandler.obtainMessage(UPDATER_FAILED));
            }
            return UPDATER_FAILED;
        } finally {
            // Closes whatever is still open whether the copy finished or threw; errors from these
            // closes are ignored.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
            }
            try {
                if (fics != null) {
                    fics.close();
                }
            } catch (Exception e) {
            }
            if (conn != null) {
                conn.disconnect();
            }
        }


        // Reached after a completed or stopped copy; a stopped copy returns failure without
        // sending any message.
        if (isStop()) {
            return UPDATER_FAILED;

        } else if (!DownloadVer.isSignedAsThisApp(mContext, cacheFile)) {
            // A file not signed like the running app is deleted and reported as a failure instead
            // of being installed.
            cacheFile.delete();
            mHandler.sendMessage(mHandler.obtainMessage(UPDATER_FAILED));
            return UPDATER_FAILED;

        } else {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://"
                            + cacheFile.getAbsolutePath()),
                    "application/vnd.android.package-archive");
            log("newversion.apk save path: file://" + cacheFile.getAbsolutePath());
            mContext.startActivity(intent);
            // UPDATER_DONE means the installer was launched, not that the installation finished.
            Message msg = mHandler.obtainMessage(UPDATER_DONE);
            mHandler.sendMessage(msg);


        }
        return UPDATER_SUCCESS;

    }

    /**
     * Both callbacks run on the download thread: setMax once with the content length, then
     * updateValue with the running byte total after each chunk.
     */
    public interface ProgressUpdater {
        public void setMax(int max);

        public void updateValue(int value);
    }
}
