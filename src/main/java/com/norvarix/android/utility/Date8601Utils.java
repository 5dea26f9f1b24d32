/*
 * Parses and formats ISO 8601 style timestamps in UTC. parse tries eight patterns in turn,
 * covering 'T' or space separators, with or without milliseconds, and a numeric offset or a
 * literal Z; it returns the first success. format uses the first pattern. Each thread gets its own
 * SimpleDateFormat array through a ThreadLocal, because SimpleDateFormat is not thread-safe.
 */
package com.norvarix.android.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Date8601Utils {
    private static final String[] formats = {
        "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ss'Z'",
        "yyyy-MM-dd HH:mm:ss.SSSZ", "yyyy-MM-dd HH:mm:ss.SSS'Z'", "yyyy-MM-dd HH:mm:ssZ", "yyyy-MM-dd HH:mm:ss'Z'"
    };


    public static Date parse(String date) throws ParseException {
        // DateFormat.parse(String) may stop before the end of the text, so the order of patterns
        // matters: millisecond patterns are tried before those without.
        for (SimpleDateFormat simpleDateFormat : simpleDateFormats.get()) {
            try {
                return simpleDateFormat.parse(date);
            } catch (ParseException e) {
                // Ignore; try the next format
            }
        }

        // This is reached only when all eight patterns fail; the error offset is reported as 0.
        throw new ParseException("Failed to parse date \"" + date + "\"", 0);
    }


    public static String format(Date date) {
        return simpleDateFormats.get()[0].format(date);
    }

    private static final ThreadLocal<SimpleDateFormat[]> simpleDateFormats = new ThreadLocal<SimpleDateFormat[]>() {
        @Override
        protected SimpleDateFormat[] initialValue() {
            SimpleDateFormat[] simpleDateFormats = new SimpleDateFormat[formats.length];
            for (int i = 0; i < simpleDateFormats.length; i++) {
                // Locale.ENGLISH keeps parsing and digit output the same on every device locale.
                simpleDateFormats[i] = new SimpleDateFormat(formats[i], Locale.ENGLISH);
                // UTC sets the output zone for format and is the zone used for patterns with a
                // quoted Z, which carry no offset of their own.
                simpleDateFormats[i].setTimeZone(TimeZone.getTimeZone("UTC"));
            }

            return simpleDateFormats;
        }
    };

}
