/*
 * Converts JSON values to and from numbers for Gson. On reading, each non-null value is taken as
 * text and parsed as an int, so both quoted and bare numbers are accepted.
 */
package com.quaviria.app.util;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class IntegerTypeAdapter extends TypeAdapter<Number> {

    @Override
    public void write(JsonWriter out, Number value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value);
        }

    }

    @Override
    public Number read(JsonReader in) throws IOException {
        Integer total = null;
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
        } else {
            try {
                String stringValue = in.nextString();
                // An empty string is read as 0 instead of failing to parse.
                if("".equals(stringValue)) {
                    total = 0;
                } else {
                    total = Integer.parseInt(stringValue);
                }
            } catch (NumberFormatException e) {
                // Non-integer text such as "1.5" or "abc" is rethrown as a JsonSyntaxException, so
                // Gson reports it as malformed input.
                throw new JsonSyntaxException(e);
            }
        }
        return total;
    }
}
