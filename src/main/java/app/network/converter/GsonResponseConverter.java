/*
 * Parses a response body into the target type with Gson and insists that the whole document is
 * consumed.
 */
package app.network.converter;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;

import okhttp3.ResponseBody;

import retrofit2.Converter;

import java.io.IOException;

final class GsonResponseConverter<T> implements Converter<ResponseBody, T> {
    private final TypeAdapter<T> adapter;
    private final Gson gson;

    GsonResponseConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody body) throws IOException {
        com.google.gson.stream.JsonReader jsonReader = this.gson.newJsonReader(body.charStream());
        try {
            T value = this.adapter.read(jsonReader);
            // Anything after the first value, such as a second object in {}{}, fails the read
            // instead of being ignored.
            if (jsonReader.peek() == com.google.gson.stream.JsonToken.END_DOCUMENT) {
                return value;
            }
            throw new JsonIOException("JSON document was not fully consumed.");
        } finally {
            // Closes the body even when parsing throws, releasing its stream.
            body.close();
        }
    }
}
