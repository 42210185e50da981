/*
 * Formats a count of seconds as m:ss, or as h:mm:ss once it reaches an hour.
 */
package app.pg.stagemetronome;

import java.util.Locale;

public abstract class TimeFormatter
{
    static String formatDuration(int totalSeconds)
    {
        final int seconds = totalSeconds % 60;
        final int totalMinutes = totalSeconds / 60;
        final int hours = totalMinutes / 60;
        final int minutes = totalMinutes % 60;
        // For example, 3725 gives 1 hour, 2 minutes and 5 seconds and prints 1:02:05, while 125
        // prints 2:05 with no hour field.
        return new StringBuilder().append(hours > 0 ? String.format(Locale.getDefault(),"%d:", hours) : "")
                .append(hours > 0 ? String.format(Locale.getDefault(),"%02d:", minutes) : String.format(Locale.getDefault(),"%d:", minutes))
                .append(String.format(Locale.getDefault(),"%02d", seconds)).toString();
    }
}
