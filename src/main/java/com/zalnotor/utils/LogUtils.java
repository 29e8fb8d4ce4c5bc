package com.zalnotor.utils;

import android.content.Context;
import android.util.Log;

/**
 * Reports caught exceptions to the system log. Unlike Utils.show, which does nothing, log writes
 * the exception and its stack trace at error level, tagged with the simple class name of the
 * context (for example "DictionaryActivity"). It never throws, because every caller is already
 * inside a catch block.
 */
public abstract class LogUtils {

    private static final String TAG = "LogUtils";

    public static void log(Context context, Exception e) {
        try {
            String tag = context != null ? context.getClass().getSimpleName() : TAG;
            // An anonymous context class has an empty simple name, so it falls back to TAG, as a
            // null context does.
            Log.e(tag.isEmpty() ? TAG : tag, String.valueOf(e), e);
        } catch (Exception ex) {
            Utils.show(ex);
        }
    }
}
