/*
 * Static logging helpers that print only while the public enabled flag is true; the flag starts
 * false, so every method does nothing until a caller sets it. Untagged messages go to standard
 * output, and those over 2000 characters are split into 2000-character pieces. Tagged messages and
 * errors go to android.util.Log, and exceptions print their stack trace. The many short-named
 * methods all forward to printConcatenated or printTagged.
 */
package app.log;

import android.util.Log;

public class Logger {
    /**
     * Read by every method, and nothing here sets it, so turning output on is left to callers.
     */
    public static boolean enabled = false;

    public static void error(String tag, Object msg) {
        if (enabled) {
            Log.e(tag, msg.toString());
        }
    }

    public static void logException(Exception e) {
        if (enabled) {
            e.printStackTrace();
        }
    }

    public static void printChunked(Object obj) {
        if (enabled) {
            String message = obj.toString();
            // A 4500-character message prints as the ranges 0–2000, 2000–4000 and 4000–4500; the
            // end check on the next line clips the last piece to the string's length.
            final int chunkSize = 2 * 1000;
            if (message.length() > chunkSize) {
                for (int offset = 0; offset < message.length(); offset += chunkSize) {
                    int end = offset + chunkSize > message.length() ? message.length() : offset + chunkSize;
                    System.out.println(message.substring(offset, end));
                }
            } else {
                // A message at or under the limit prints whole in one line.
                System.out.println(obj);
            }
        }
    }

    public static void printConcatenated(Object... objs) {
        if (enabled) {
            StringBuilder builder = new StringBuilder(1024);

            for (Object obj : objs) {
                // String.valueOf turns a null argument into the text "null" instead of throwing,
                // and the parts are joined with no separator, so ("count=", 3) prints "count=3".
                builder.append(String.valueOf(obj));
            }

            String message = builder.toString();
            final int chunkSize = 2 * 1000;
            if (message.length() > chunkSize) {
                for (int offset = 0; offset < message.length(); offset += chunkSize) {
                    int end = (offset + chunkSize) > message.length() ? message.length() : (offset + chunkSize);
                    System.out.println(message.substring(offset, end));
                }
            } else {
                System.out.println(builder);
            }
        }
    }

    // Aliases used by callers: the single-message forms join their parts and print them like printConcatenated.
    public static void debug(Object... objs) { printConcatenated(objs); }
    public static void log(Object... objs) { printConcatenated(objs); }
    public static void info(Object... objs) { printConcatenated(objs); }
    public static void d(Object... objs) { printConcatenated(objs); }
    public static void i(Object... objs) { printConcatenated(objs); }
    public static void print(Object... objs) { printConcatenated(objs); }
    public static void trace(Object... objs) { printConcatenated(objs); }
    public static void logMessage(Object... objs) { printConcatenated(objs); }

    // Tagged forms: the first argument is the log tag, the rest is the message.
    public static void logWithTag(String tag, Object... objs) { printTagged(tag, objs); }
    public static void logTag(String tag, Object... objs) { printTagged(tag, objs); }
    public static void debugWithTag(String tag, Object... objs) { printTagged(tag, objs); }
    public static void logTagged(String tag, Object... objs) { printTagged(tag, objs); }
    public static void debugTag(String tag, Object... objs) { printTagged(tag, objs); }
    public static void tagDebug(String tag, Object... objs) { printTagged(tag, objs); }
    public static void debugTagged(String tag, Object... objs) { printTagged(tag, objs); }
    public static void logTagValue(String tag, Object... objs) { printTagged(tag, objs); }
    public static void logValues(String tag, Object... objs) { printTagged(tag, objs); }

    // A label followed by its value.
    public static void logValue(Object label, Object value) { printConcatenated(label, value); }

    public static void error(Object msg) {
        // A Throwable passed as the message goes to e() so its stack trace is printed, instead of
        // just its text under the "Logger" tag.
        if (msg instanceof Throwable) {
            e((Throwable) msg);
        } else if (enabled) {
            Log.e("Logger", String.valueOf(msg));
        }
    }

    public static void e(Throwable e) {
        if (enabled && e != null) {
            e.printStackTrace();
        }
    }

    private static void printTagged(String tag, Object... objs) {
        if (enabled) {
            StringBuilder builder = new StringBuilder(256);
            for (Object obj : objs) {
                builder.append(String.valueOf(obj));
            }
            // Tagged output goes to Log.d in one piece, with no chunking.
            Log.d(tag, builder.toString());
        }
    }

    public static void printCheckoutParams(Object... objs) { printConcatenated(objs); }
    public static void printObjects(Object... objs) { printConcatenated(objs); }
}
