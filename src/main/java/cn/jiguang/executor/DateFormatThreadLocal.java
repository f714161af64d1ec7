/*
 * Gives each thread its own SimpleDateFormat, built lazily from the stored pattern with the
 * English locale, because one SimpleDateFormat shared between threads is not thread-safe.
 */
package cn.jiguang.executor;

import java.text.SimpleDateFormat;
import java.util.Locale;

final class DateFormatThreadLocal extends ThreadLocal<SimpleDateFormat> {
    private String pattern;

    public DateFormatThreadLocal(String str) {
        this.pattern = str;
    }

    @Override
    public final SimpleDateFormat initialValue() {
        return new SimpleDateFormat(this.pattern, Locale.ENGLISH);
    }
}
