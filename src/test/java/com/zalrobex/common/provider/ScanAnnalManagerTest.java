/*
 * Exercises ScanAnnalManager through the app's content provider. Records are added, read back by
 * id string, counted by type and deleted. The store keeps only the newest 500 records. The city
 * table is read through the cities_all path. The tests rely on ids starting at 1 in insertion
 * order.
 */
package com.zalrobex.common.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScanAnnalManagerTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Every record built here has isbar set to "Y", so only its code and type vary.
     */
    private static ScanAnnal annal(String code, String type) {
        ScanAnnal sa = new ScanAnnal();
        sa.setBarname(code);
        sa.setBartype(type);
        sa.setIsbar("Y");
        return sa;
    }

    @Test
    public void scanRecordsAreStoredCountedAndDeletedThroughTheProvider() {
        ScanAnnalManager.addScanAnnal(ctx, annal("6901234567892", "key_commodity"));
        ScanAnnalManager.addScanAnnal(ctx, annal("12345678", "key_query_failed"));

        ScanAnnal first = ScanAnnalManager.getScanAnnal(ctx, "1");
        assertEquals("6901234567892", first.getBarname());
        assertEquals(1, ScanAnnalManager.getScanAnnalTypeCount(ctx, "key_query_failed"));

        // Ids are passed joined by semicolons, here 1 and 2 with a trailing separator. Afterwards
        // id 1 reads as null and the failed-query count drops to 0.
        ScanAnnalManager.deleteScanAnnals(ctx, "1;2;");
        assertNull(ScanAnnalManager.getScanAnnal(ctx, "1"));
        assertEquals(0, ScanAnnalManager.getScanAnnalTypeCount(ctx, "key_query_failed"));
    }

    @Test
    public void theOldestRecordsAreTrimmedToFiveHundred() {
        // 502 inserts against a 500-row cap drop ids 1 and 2 (code0, code1). Id 3 then holds
        // code2, and the commodity count is exactly 500.
        for (int i = 0; i < 502; i++) {
            ScanAnnalManager.addScanAnnal(ctx, annal("code" + i, "key_commodity"));
        }
        assertNull(ScanAnnalManager.getScanAnnal(ctx, "2"));
        assertEquals("code2", ScanAnnalManager.getScanAnnal(ctx, "3").getBarname());
        assertEquals(500, ScanAnnalManager.getScanAnnalTypeCount(ctx, "key_commodity"));
    }

    @Test
    public void theCityListIsSeededFromTheRawResource() {
        // City rows are reached by appending cities_all to the scan content URI and filtering on
        // cityindex.
        Uri uri = Uri.withAppendedPath(ScanAnnal.MscColumns.CONTENT_URI, "cities_all");
        Cursor c = ctx.getContentResolver().query(uri, null, "cityindex=?", new String[]{"440300"}, null);
        c.moveToFirst();
        assertEquals("深圳市", c.getString(c.getColumnIndex("cityname")));
        c.close();
    }
}
