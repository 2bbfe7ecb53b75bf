package com.priratix.util;

import com.priratix.PriratixApplication;

import java.text.ParseException;
import java.util.Date;

/**
 * Utility class to format time related strings.
 */
public class TimeFormatter {

    /**
     * Formates remaining time period before date of given message.
     * @param date end date
     * @param message message identifier
     * @return formatted remaining time
     */
    public static String formatRemaining(Date date, int message) throws ParseException {
        long dateDiff =  date.getTime() - System.currentTimeMillis();
        // Whole units are truncated toward zero. Example: 90,061,000 ms ahead gives 1 day, 1 hour,
        // 1 minute, and the remaining second is dropped.
        int days = (int) (dateDiff / (1000L * 60 * 60 * 24));
        int hours = (int) ((dateDiff - days * (1000L * 60 * 60 * 24)) / (1000L * 60 * 60));
        int min = (int) ((dateDiff - days * (1000L * 60 * 60 * 24) - hours * (1000L * 60 * 60)) / (1000L * 60));
        // message must be a string resource with three integer placeholders, in the order days,
        // hours, minutes.
        String string = PriratixApplication.getAppContext().getString(message);
        return String.format(string, days, hours, min);
    }
}
