/*
 * Gives the current time as whole seconds and as a formatted string in a fixed UTC+8 zone.
 */
package anm.sdk.common.helper;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeHelper {

    /* 获取当前时间戳;到秒 */
    public static long getTimestampForSecond() {
        double timestamp = Math.round(System.currentTimeMillis() * 1.0 / 1000.0);
        double dval = Math.rint(timestamp);
        // BigDecimal turns a double such as 1.7E9 into plain digits that Long.valueOf can parse;
        // the rounding above makes 1500 ms give 2.
        String strVal = new BigDecimal("" + dval).toPlainString();
        return Long.valueOf(strVal);
    }

    public static String getTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        return formatter.format(curDate);
    }
}
