/*
 * Gives the current time as whole epoch seconds, and as a "yyyy-MM-dd HH:mm:ss" string in the
 * GMT+08 time zone.
 */
package calsavan.sdk.common.helper;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeHelper {
    public static long getTimestampForSecond() {
        // Rounds to the nearest second rather than truncating, so 1700000000600 ms gives
        // 1700000001; BigDecimal turns the double's text, such as 1.700000001E9, into plain digits
        // for Long.valueOf.
        double timestamp = Math.round((System.currentTimeMillis() * 1.0) / 1000);
        double result = Math.rint(timestamp);
        String str = new BigDecimal("" + result).toPlainString();
        return Long.valueOf(str);
    }

    public static String getTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }
}
