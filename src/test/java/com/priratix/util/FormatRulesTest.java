/*
 * Pins down formatting and media helpers by their outputs: currency strings in virtual currency
 * and dollars, a remaining-time phrase in whole days, hours and minutes, and MediaUtils' mapping
 * of file and content URIs to paths. The content case registers a provider in Robolectric's
 * resolver that returns a cursor with only a display name. The helper must then fall back to the
 * URI string and still close the cursor. The byte-reading case checks through /proc/self/fd that
 * no descriptor to the file stays open after either read.
 */
package com.priratix.util;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.priratix.TestUtil;
import com.priratix.model.ParseUserProxy;
import com.priratix.rewardabletv.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FormatRulesTest extends TestUtil {

    @Test
    public void amountsShowAsVirtualCurrencyOrDollars() {
        // 2.5 gives 2500 and 0.002 gives 2, a factor of 1000; true adds the acorns suffix and
        // false leaves the bare number.
        assertEquals("2500 acorns", ParseUserProxy.getFormattedCurrencyAsVirtualCurrency(2.5, true));
        assertEquals("2", ParseUserProxy.getFormattedCurrencyAsVirtualCurrency(0.002, false));
        assertEquals("10 acorns", ParseUserProxy.getAutoFormattedCurrency(0.01, true));
        assertEquals("$5.00", ParseUserProxy.getFormattedCurrencyAsUSD(5));
    }

    @Test
    public void remainingTimeIsWholeDaysHoursAndMinutes() throws Exception {
        // 26 hours 3 minutes is 93,780,000 ms. The extra 30,000 ms keeps the remainder past the
        // 3-minute mark while the test runs, so whole units still give 1 day, 2 hours, 3 minutes.
        long ahead = ((24 + 2) * 60 + 3) * 60000L + 30000;
        assertEquals("Due in 1 days, 2 hours, 3 minutes",
                TimeFormatter.formatRemaining(new Date(System.currentTimeMillis() + ahead), R.string.task_overview_no_due_date_format));
    }

    @Test
    public void filePathOfAFileUriIsItsBarePath() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        assertEquals("/sdcard/DCIM/my photo.jpg", MediaUtils.getFilePath(activity, Uri.parse("file:///sdcard/DCIM/my%20photo.jpg")));
    }

    @Test
    public void filePathOfAContentUriWithoutAFileIsTheUri() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // A sharing app's provider names its file but has no path column.
        final MatrixCursor row = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
        row.addRow(new Object[]{"shared.jpg"});
        ShadowContentResolver.registerProviderInternal("com.example.share", new EmptyProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return row;
            }
        });
        assertEquals("content://com.example.share/1", MediaUtils.getFilePath(activity, Uri.parse("content://com.example.share/1")));
        assertTrue(row.isClosed());
    }

    @Test
    public void readingBytesClosesTheFile() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        File photo = new File(activity.getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        assertArrayEquals(new byte[]{1, 2, 3}, MediaUtils.readFileBytes(photo.getPath()));
        assertFalse(isOpen(photo));
        assertArrayEquals(new byte[]{1, 2, 3}, MediaUtils.readUriBytes(activity, Uri.fromFile(photo)));
        assertFalse(isOpen(photo));
    }

    /** Whether this process holds a descriptor of the file, as Linux lists them. */
    private static boolean isOpen(File file) throws Exception {
        // Each entry links to a file the process has open; the canonical path resolves the link so
        // it can match the file's own.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            if (fd.exists() && fd.getCanonicalPath().equals(file.getCanonicalPath())) {
                return true;
            }
        }
        return false;
    }
}
