package io.github.galtetor.npmmobile.core;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import kotlin.text.StringsKt;

/**
 * Tolerant timestamp parser: accepts ISO instants, ISO datetimes with offset, SQLite-style
 * "yyyy-MM-dd HH:mm:ss" values and bare local datetimes (taken as UTC). Returns null for
 * blank or unparseable input.
 */
public abstract class NpmDates {
    public static final DateTimeFormatter sqlite;

    static {
        sqlite = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Formats are tried in order and the first success wins. A value with an explicit offset is
     * converted to that instant.
     */
    public static Instant parse(String value) {
        if(value == null || StringsKt.isBlank(value)) {
            return null;
        }
        // Trimming first keeps surrounding whitespace from failing every parser.
        String s = StringsKt.trim(value).toString();
        try {
            return Instant.parse(s);
        }
        catch(DateTimeParseException ignored) {
        }
        try {
            return OffsetDateTime.parse(s).toInstant();
        }
        catch(DateTimeParseException ignored) {
        }
        try {
            // Values without an offset are read as UTC, not in the device time zone.
            return LocalDateTime.parse(s, NpmDates.sqlite).toInstant(ZoneOffset.UTC);
        }
        catch(DateTimeParseException ignored) {
        }
        try {
            return LocalDateTime.parse(s).toInstant(ZoneOffset.UTC);
        }
        catch(DateTimeParseException ignored) {
            // Unparseable input returns null rather than throwing.
            return null;
        }
    }
}
