package app.log;

import android.util.Log;

public class Logger {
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
            final int i = 2 * 1000;
            if (message.length() > i) {
                for (int offset = 0; offset < message.length(); offset += i) {
                    int end = offset + i > message.length() ? message.length() : offset + i;
                    System.out.println(message.substring(offset, end));
                }
            } else {
                System.out.println(obj);
            }
        }
    }

    public static void printConcatenated(Object... objs) {
        if (enabled) {
            StringBuilder builder = new StringBuilder(1024);

            for (Object obj : objs) {
                builder.append(String.valueOf(obj));
            }

            String message = builder.toString();
            final int i = 2 * 1000;
            if (message.length() > i) {
                for (int offset = 0; offset < message.length(); offset += i) {
                    int end = (offset + i) > message.length() ? message.length() : (offset + i);
                    System.out.println(message.substring(offset, end));
                }
            } else {
                System.out.println(builder);
            }
        }
    }
}
