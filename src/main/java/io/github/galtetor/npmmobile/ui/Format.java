/*
 * Formats instants and counts for display. Null instants become an em dash, and dates use the
 * device's locale and time zone as read at each call. plural adds an "s" for any count except 1,
 * so 0 gives "0 hosts" and 1 gives "1 host".
 */
package io.github.galtetor.npmmobile.ui;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;

public abstract class Format {
    public static final DateTimeFormatter dateTime =
            DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM,
                    FormatStyle.SHORT);
    public static final DateTimeFormatter date = DateTimeFormatter.ofLocalizedDate(
            FormatStyle.MEDIUM);

    public static String date(final Instant instant) {
        if (instant == null) return "—";
        // withLocale is applied per call, so a locale change made after the class loads is picked
        // up.
        return date.withLocale(Locale.getDefault()).format(
                instant.atZone(ZoneId.systemDefault()));
    }

    public static String dateTime(final Instant instant) {
        if (instant == null) return "—";
        return dateTime.withLocale(Locale.getDefault()).format(
                instant.atZone(ZoneId.systemDefault()));
    }

    public static String plural(final long count, final String noun) {
        final String plural = count == 1 ? "" : "s";
        return count + " " + noun + plural;
    }
}
