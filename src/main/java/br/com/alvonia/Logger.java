package br.com.alvonia;

import android.util.Log;

/**
 * A named logger written to android.util.Log under its name. Each "{}" in a message takes the
 * next argument; a Throwable argument is also logged as one, with its stack trace.
 */
public class Logger {
    private final String name;

    private Logger(String name) {
        this.name = name;
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }

    public void debug(String message, Object... args) {
        Log.d(name, format(message, args), throwable(args));
    }

    public void info(String message, Object... args) {
        Log.i(name, format(message, args), throwable(args));
    }

    public void warn(String message, Object... args) {
        Log.w(name, format(message, args), throwable(args));
    }

    public void error(String message, Object... args) {
        Log.e(name, format(message, args), throwable(args));
    }

    /**
     * Placeholders beyond the arguments stay as "{}", and arguments beyond the placeholders are
     * left out of the text.
     */
    private static String format(String message, Object[] args) {
        if (message == null || args == null) {
            return String.valueOf(message);
        }
        StringBuilder text = new StringBuilder();
        int from = 0;
        int at;
        for (int i = 0; i < args.length && (at = message.indexOf("{}", from)) >= 0; i++) {
            text.append(message, from, at).append(args[i]);
            from = at + 2;
        }
        return text.append(message.substring(from)).toString();
    }

    private static Throwable throwable(Object[] args) {
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            return (Throwable) args[args.length - 1];
        }
        return null;
    }
}
