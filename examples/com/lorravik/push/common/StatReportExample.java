/*
 * An example of the device statistics report (StatReportTask, which nothing in the app calls):
 * it runs the task once on the app's context under Robolectric, with the stand-in server answering,
 * and prints what the server received. Run it with `bash examples/run`; see the README.
 */
package com.lorravik.push.common;

import com.zalrobex.standin.Backend;
import com.zalrobex.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StatReportExample {

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(StatReportExample.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void report() throws Exception {
        Backend backend = StandInServer.start().backend;
        ShadowLog.stream = System.out; // ReportCallback logs the server's answer
        new StatReportTask(RuntimeEnvironment.getApplication()).run();
        for (int i = 0; i < 100 && backend.statistics.isEmpty(); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(500);
        String report = backend.statistics.get(0);
        int fields = report.indexOf(" {");
        System.out.println("The statistics server received " + report.substring(0, fields));
        for (String field : report.substring(fields + 2, report.length() - 1).split(", ")) {
            System.out.println("  " + field);
        }
    }
}
