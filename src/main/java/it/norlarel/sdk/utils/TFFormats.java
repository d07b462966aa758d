/*
 * Produces UTC date formats and Gson adapters for Date values. Formatting always writes one fixed
 * pattern, while parsing accepts several variants. UtcDateFormat builds a TolerantDateFormat that
 * formats with the standard pattern and parses by trying each of its formats in turn.
 * UtcDateSerializer wraps one such format for Gson and locks around every use of it.
 */
package it.norlarel.sdk.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TFFormats{
    public static DateFormat UtcDateFormat(){
        DateFormat standardFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ITALY);
        standardFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The two fallback parsers use the default locale; the first uses the default time zone,
        // the second UTC. The first accepts a numeric offset, and the second accepts milliseconds.
        DateFormat tolerantFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        DateFormat tolerantFormat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        tolerantFormat2.setTimeZone(TimeZone.getTimeZone("UTC"));
        // standardFormat is passed both as the serializer and as the first deserializer, so output
        // always parses back through the first attempt.
        return new TolerantDateFormat(standardFormat, standardFormat, tolerantFormat1, tolerantFormat2);
    }

    public static final DateFormat DATE_ISO8601_DATE_FORMATTER(){
        return UtcDateFormat();
    }

    public static final UtcDateSerializer DATE_ISO8601_DATE_SERIALIZER(){
        return new UtcDateSerializer();
    }

    public static class UtcDateSerializer implements JsonSerializer<Date>, JsonDeserializer<Date> {

        /**
         * Each serializer gets its own format instance, and every access locks on it, because
         * SimpleDateFormat is not safe for concurrent use.
         */
        private final DateFormat dateFormat = UtcDateFormat();

        /**
         * The private constructor means instances come only from DATE_ISO8601_DATE_SERIALIZER.
         */
        private UtcDateSerializer() {
        }

        @Override
        public synchronized JsonElement serialize(Date date,
                                                  Type type,
                                                  JsonSerializationContext context) {
            JsonPrimitive jsonPrimitive;

            synchronized (dateFormat) {
                String dateFormatAsString = dateFormat.format(date);
                jsonPrimitive = new JsonPrimitive(dateFormatAsString);
            }
            return jsonPrimitive;
        }

        @Override
        public synchronized Date deserialize(JsonElement jsonElement,
                                             Type type,
                                             JsonDeserializationContext context) {
            try {
                synchronized (dateFormat) {
                    // DateFormat.parse(String) throws ParseException when TolerantDateFormat
                    // returns null. That exception is rethrown as Gson's JsonSyntaxException with
                    // the input text as its message.
                    return dateFormat.parse(jsonElement.getAsString());
                }
            } catch (ParseException e) {
                throw new JsonSyntaxException(jsonElement.getAsString(), e);
            }
        }
    }

    /**
     * A DateFormat that formats with one delegate and parses with a list of delegates, returning
     * the first successful result.
     */
    public static class TolerantDateFormat extends DateFormat {
        private DateFormat serializer;
        private DateFormat[] deserializers;

        public TolerantDateFormat(DateFormat serializer, DateFormat ... deserializers) {
            this.serializer = serializer;
            this.deserializers = deserializers;
        }

        @Override
        public StringBuffer format(Date date, StringBuffer stringBuffer, FieldPosition fieldPosition) {
            return serializer.format(date, stringBuffer, fieldPosition);
        }

        @Override
        public Date parse(String string, ParsePosition position) {
            // All delegates share the same ParsePosition. A failed SimpleDateFormat parse leaves
            // the index where it was, so each attempt starts at the same place. For example, a
            // value with ".123Z" after the seconds fails the first two patterns at the '.' and is
            // then read by the third. Trailing text after a match is not rejected.
            for(int i=0;i<deserializers.length;i++) {
                Date d = deserializers[i].parse(string, position);
                if(d != null) return d;
            }
            return null;
        }
    }
}
