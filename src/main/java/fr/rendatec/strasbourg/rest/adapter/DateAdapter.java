/*
 * Moshi adapter that converts java.util.Date to and from ISO 8601 strings carrying a zone offset.
 */
package fr.rendatec.strasbourg.rest.adapter;

import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class DateAdapter {

    private static final DateTimeFormatter DATE_TIME_FORMATTER = ISODateTimeFormat.dateTimeNoMillis();

    @ToJson
    String toJson(Date date) {
        // Printed in the default time zone with millis dropped, so 12:00:00.750 is written as
        // 12:00:00.
        return DATE_TIME_FORMATTER.print(new DateTime(date));
    }

    @FromJson
    Date fromJson(String string) {
        // A malformed string throws IllegalArgumentException.
        return DateTime.parse(string).toDate();
    }

}
