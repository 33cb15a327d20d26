package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class TimeFormatter {
    /**
     * Timestamps of 0 or below give "". The weekday pattern is tried first, then the plain date.
     */
    public static String formatDate(long timestamp) {
        if (timestamp > 0) {
            Date date = new Date(timestamp);

            try {
                SimpleDateFormat formatter = new SimpleDateFormat("E, yyyy/MM/dd", Locale.getDefault());
                return formatter.format(date);
            } catch (Throwable ignored) {
                // ignore
            }
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                return formatter.format(date);
            } catch (Throwable ignored) {
                return "";
            }
        }
        return "";
    }

    /**
     * Formats the specified time as a duration string in the form mm:ss.t
     * (hh:mm:ss.t from one hour on).
     *
     * @param durationMilliseconds The time to format in milliseconds.
     * @return The formatted time.
     */
    public static String formatDurationTenths(long durationMilliseconds) {
        long seconds = durationMilliseconds / 1000;
        // For example, 61250 ms gives 61 s and 2 tenths, so the result is "01:01.2".
        int tenths = (int) ((durationMilliseconds % 1000) / 100);

        String time = formatDurationInto(null, seconds);
        return time + "." + tenths;
    }

    /**
     * Formats the given milliseconds as a time string in the form mm:ss
     * (hh:mm:ss from one hour on).
     *
     * @param timeMillis the time in milliseconds
     * @return the time string
     */
    public static String formatDuration(long timeMillis) {
        return formatDurationInto(null, timeMillis / 1000);
    }


    /**
     * A given builder is cleared and reused. Hours show only from 3600 s on, e.g. 3725 gives
     * "01:02:05" and 125 gives "02:05".
     */
    public static String formatDurationInto(StringBuilder sb, long totalSeconds) {
        long hours = 0;

        if (totalSeconds >= 3600) {
            hours = totalSeconds / 3600;
            totalSeconds -= hours * 3600;
        }

        long minutes = 0;
        if (totalSeconds >= 60) {
            minutes = totalSeconds / 60;
            totalSeconds -= minutes * 60;
        }
        long seconds = totalSeconds;
        if (sb == null) {
            sb = new StringBuilder(8);
        } else {
            sb.setLength(0);
        }
        // Digits follow the default locale.
        Formatter f = new Formatter(sb, Locale.getDefault());
        if (hours > 0) {
            return f.format("%1$02d:%2$02d:%3$02d", hours, minutes, seconds).toString();
        } else {
            return f.format("%1$02d:%2$02d", minutes, seconds).toString();
        }
    }
}
