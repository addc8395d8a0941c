// Stand-in for the braneria ad SDK's logger (the real SDK can't be had here).
package com.braneria.android.sdk;

/** Writes through android.util.Log, tagged with the class's name, the lines at or above its level. */
final class Log {

    private final String tag;
    private final int level;

    Log(Class<?> owner, int level) {
        this.tag = owner.getSimpleName();
        this.level = level;
    }

    void verbose(String format, Object... args) {
        write(android.util.Log.VERBOSE, null, format, args);
    }

    void debug(String format, Object... args) {
        write(android.util.Log.DEBUG, null, format, args);
    }

    void warn(String format, Object... args) {
        write(android.util.Log.WARN, null, format, args);
    }

    void error(Throwable e, String format, Object... args) {
        write(android.util.Log.ERROR, e, format, args);
    }

    private void write(int priority, Throwable e, String format, Object[] args) {
        if (priority >= level) {
            String message = String.format(format, args);
            if (e != null) {
                message += '\n' + android.util.Log.getStackTraceString(e);
            }
            android.util.Log.println(priority, tag, message);
        }
    }
}
