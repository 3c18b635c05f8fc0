/*
 * Stand-in for the device's error-logging library, which can't be had outside the device:
 * logs the throwable with its stack trace.
 */
package com.runtime.support.errors.logging.trace.util;

import android.util.Log;

public class ErrorLogger {
    public static void log(Throwable throwable) {
        Log.e("ErrorLogger", "Caught " + throwable, throwable);
    }
}
