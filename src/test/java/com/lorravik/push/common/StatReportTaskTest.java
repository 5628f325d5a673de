/*
 * Runs StatReportTask once against a freshly reset backend and checks that exactly one statistics
 * request arrives, under /api/statis/ plus the app's package, carrying os=android, screen= and
 * zone= fields.
 */
package com.lorravik.push.common;

import static com.zalrobex.kankanba.AppTestSupport.freshBackend;
import static com.zalrobex.kankanba.AppTestSupport.waitUntil;
import static org.junit.Assert.assertTrue;

import com.zalrobex.standin.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatReportTaskTest {

    @Test
    public void theDeviceDataReachesTheStatisticsServer() throws Exception {
        Backend backend = freshBackend();
        new StatReportTask(RuntimeEnvironment.getApplication()).run();
        // waitUntil drains the main looper for up to 15 seconds until the report has been
        // recorded.
        waitUntil(() -> backend.statistics.size() == 1);
        String report = backend.statistics.get(0);
        assertTrue(report, report.startsWith("/api/statis/com.zalrobex.kankanba/"));
        assertTrue(report, report.contains("os=android") && report.contains("screen=") && report.contains("zone="));
    }
}
