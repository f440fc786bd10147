/*
 * Formats milliseconds as zero-padded minutes and seconds in UTC, e.g. 75000 gives "01:15"; hours
 * are dropped, so 3675000 also gives "01:15".
 */
package com.solmerel.voice.nw.helpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeConvertorHelper {
    
    public static String convert(int millisecond) {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat df = new SimpleDateFormat("mm:ss");
        df.setTimeZone(tz);
        return df.format(new Date(millisecond));
    }
}
