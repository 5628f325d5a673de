/*
 * Logs the outcome of a statistics upload under the tag StatReport: the HTTP status (-1 on
 * failure) and the body, prefixed with the package name of the reporting task's app context.
 */
package com.lorravik.push.common;

import android.util.Log;

import com.lorravik.push.net.HttpPostRequest;

/**
 * 统计上报的结果：记入日志
 */
public class ReportCallback implements HttpPostRequest.Callback {
    private final StatReportTask mTask;

    ReportCallback(StatReportTask task) {
        mTask = task;
    }

    @Override
    public void onResult(int status, String body) {
        Log.i("StatReport", "report from " + mTask.appContext.getPackageName() + ": " + status + " " + body);
    }
}
