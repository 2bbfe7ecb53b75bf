package com.priratix.util;

import android.app.Activity;
import android.net.Uri;

import com.priratix.TestUtil;
import com.priratix.model.ParseUserProxy;
import com.priratix.rewardabletv.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Date;

import static org.junit.Assert.assertEquals;

public class FormatRulesTest extends TestUtil {

    @Test
    public void amountsShowAsVirtualCurrencyOrDollars() {
        assertEquals("2500 acorns", ParseUserProxy.getFormattedCurrencyAsVirtualCurrency(2.5, true));
        assertEquals("2", ParseUserProxy.getFormattedCurrencyAsVirtualCurrency(0.002, false));
        assertEquals("10 acorns", ParseUserProxy.getAutoFormattedCurrency(0.01, true));
        assertEquals("$5.00", ParseUserProxy.getFormattedCurrencyAsUSD(5));
    }

    @Test
    public void remainingTimeIsWholeDaysHoursAndMinutes() throws Exception {
        long ahead = ((24 + 2) * 60 + 3) * 60000L + 30000;
        assertEquals("Due in 1 days, 2 hours, 3 minutes",
                TimeFormatter.formatRemaining(new Date(System.currentTimeMillis() + ahead), R.string.task_overview_no_due_date_format));
    }

    @Test
    public void filePathOfAFileUriIsItsBarePath() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        assertEquals("/sdcard/DCIM/my photo.jpg", MediaUtils.getFilePath(activity, Uri.parse("file:///sdcard/DCIM/my%20photo.jpg")));
    }
}
