/*
 * Static time helpers: a clock that can be replaced through a settable hook, and seconds
 * formatting to three decimals.
 */
package com.facebook.ads.internal.z.b;

import java.util.Locale;

public class u {
    public static a_2 a;

    public static long a() {
        if (a != null) {
            return a.a();
        }
        return System.currentTimeMillis();
    }

    public static String a(double d) {
        // Locale.US keeps '.' as the decimal separator. For example, a(long) turns 1500 ms into
        // 1.5, printed as 1.500.
        return String.format(Locale.US, "%.3f", Double.valueOf(d));
    }

    @Deprecated
    public static String a(long l) {
        return a(l / 1000.0);
    }

    public interface a_2 {
        long a();
    }
}
