package app.network.converter;

import c.a.d.e_2;
import c.a.d.t;

import e.b0;
import e.h0;

import h.h_2;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

/**
 * Serializes a value into a JSON request body that is encoded as UTF-8.
 */
final class GsonRequestConverter<T> implements h_2<T, h0> {
    private static final b0 MEDIA_TYPE = b0.c("application/json; charset=UTF-8");
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private final t<T> adapter;
    private final e_2 gson;

    GsonRequestConverter(e_2 gson, t<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public h0 a(T value) throws IOException {
        f.c_2 buffer = new f.c_2();
        // The writer's charset must match the charset declared in MEDIA_TYPE, or the bytes and the
        // declared encoding disagree.
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(buffer.o0(), UTF_8);
        c.a.d.y.c_2 jsonWriter = this.gson.k(outputStreamWriter);
        this.adapter.d(jsonWriter, value);
        // Close before reading the buffer, because OutputStreamWriter can hold encoded bytes until
        // it is flushed.
        jsonWriter.close();
        return h0.d(MEDIA_TYPE, buffer.r0());
    }
}
