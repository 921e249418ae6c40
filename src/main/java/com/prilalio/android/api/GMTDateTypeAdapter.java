/*
 * Lets Gson convert java.util.Date to and from JSON strings in one fixed pattern in UTC, and
 * PrilaLioApi registers it for Date. Both directions share one SimpleDateFormat, so each use of it
 * is locked.
 */
package com.prilalio.android.api;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

class GMTDateTypeAdapter implements JsonDeserializer<Date>, JsonSerializer<Date> {
  private final DateFormat dateFormat;

  GMTDateTypeAdapter() {
    // The day field is a single d, so formatting writes no leading zero and parsing accepts one or
    // two digits. The quoted Z is literal text, so the zone comes from setTimeZone and never from
    // the input.
    dateFormat = new SimpleDateFormat("yyyy-MM-d'T'HH:mm:ss.SSS'Z'", Locale.US);   //This is the format I need
    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));                            //Dates are formatted and parsed in UTC
  }

  @Override
  public synchronized JsonElement serialize(Date date, Type type, JsonSerializationContext jsonSerializationContext) {
    // SimpleDateFormat keeps mutable state between calls, so format and parse lock the shared
    // instance.
    synchronized (dateFormat) {
      String dateFormatAsString = dateFormat.format(date);
      return new JsonPrimitive(dateFormatAsString);
    }
  }

  @Override
  public synchronized Date deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
    try {
      synchronized (dateFormat) {
        return dateFormat.parse(jsonElement.getAsString());
      }
    } catch (ParseException e) {
      // A string that does not match the pattern becomes Gson's JsonSyntaxException, carrying the
      // raw text and the parse error as its cause.
      throw new JsonSyntaxException(jsonElement.getAsString(), e);
    }
  }
}
