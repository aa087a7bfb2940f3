/*
 * Plain JUnit test of the Gson converter factory the Retrofit clients use. It serializes a map
 * into a JSON request body and checks its text and content type. It then parses a mapping
 * response. Finally it checks that a converter built on a lenient Gson still rejects data after
 * the first JSON value.
 */
package app.network.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;

import org.junit.Test;

import retrofit2.Converter;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.Map;

import app.model.MappingResponse;

public class GsonConverterTest {

    /**
     * These converters need no annotations, so one empty array fills both the parameter-annotation
     * and method-annotation slots.
     */
    private static final Annotation[] NONE = new Annotation[0];

    @Test
    @SuppressWarnings("unchecked")
    public void convertsBodiesAndRefusesTrailingContent() throws Exception {
        GsonConverterFactory factory = GsonConverterFactory.createDefault();
        RequestBody request = ((Converter<Object, RequestBody>) factory.requestBodyConverter(Map.class, NONE, NONE, null))
                .convert(Collections.singletonMap("ingredients", Collections.singletonList("200 g Rindfleisch")));
        Buffer buffer = new Buffer();
        request.writeTo(buffer);
        assertEquals("{\"ingredients\":[\"200 g Rindfleisch\"]}", buffer.readUtf8());
        assertEquals("application/json; charset=UTF-8", request.contentType().toString());

        String json = "{\"mappings\":[{\"ingredient\":\"200 g Rindfleisch\",\"category\":\"Fleisch\",\"index\":2}]}";
        MappingResponse response = (MappingResponse) factory.responseBodyConverter(MappingResponse.class, NONE, null)
                .convert(ResponseBody.create(null, json));
        assertEquals("Fleisch", response.getMappings().get(0).getCategory());
        assertEquals(2, response.getMappings().get(0).getIndex());

        Converter<ResponseBody, ?> lenient = GsonConverterFactory.create(new GsonBuilder().setLenient().create())
                .responseBodyConverter(MappingResponse.class, NONE, null);
        // The trailing " {}" is a second top-level value. setLenient does not stop the converter
        // from throwing JsonIOException for it.
        assertThrows(JsonIOException.class, () -> lenient.convert(ResponseBody.create(null, json + " {}")));
    }
}
