/*
 * Writes debug log lines tagged with the calling class's full name, each prefixed with the calling
 * method and its source line in the form method(line):.
 */
package common.awssnspush.util;

import android.util.Log;

import java.util.Locale;

public class Logger {
    public static void log(String message, Object ...values) {
        StackTraceElement caller = getCallerElement();
        String messageWithHeader = formatMessage(caller, message, values);
        Log.d(getTag(caller), messageWithHeader);
    }

    private static String formatMessage(StackTraceElement caller, String pattern, Object... values) {
        StringBuilder message = new StringBuilder(64);
        message.append(String.format(Locale.ENGLISH, "%s(%d):", caller.getMethodName(), caller.getLineNumber()));
        // The values go through String.format, so a literal percent sign in a message must be
        // escaped.
        message.append(String.format(Locale.ENGLISH, pattern, values));
        return message.toString();
    }

    private static StackTraceElement getCallerElement() {
        StackTraceElement[] elements = new Throwable().getStackTrace();
        // Index 0 is this method and index 1 is log, so index 2 is the caller of log; calling this
        // from anywhere other than log shifts the frame.
        return elements[2];
    }

    private static String getTag(StackTraceElement caller) {
        return caller.getClassName();
    }}
