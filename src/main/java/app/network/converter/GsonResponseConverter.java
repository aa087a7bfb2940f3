package app.network.converter;

import c.a.d.e_2;
import c.a.d.k;
import c.a.d.t;

import e.j0;

import h.h_2;

import java.io.IOException;

/**
 * Parses a response body into T and requires the whole document to be consumed.
 */
final class GsonResponseConverter<T> implements h_2<j0, T> {
    private final t<T> adapter;
    private final e_2 gson;

    GsonResponseConverter(e_2 gson, t<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T a(j0 body) throws IOException {
        c.a.d.y.a_2 jsonReader = this.gson.j(body.o());
        try {
            T value = this.adapter.b(jsonReader);
            // Content after the first JSON value is rejected, not silently ignored.
            if (jsonReader.z0() == c.a.d.y.b_2.END_DOCUMENT) {
                return value;
            }
            throw new k("JSON document was not fully consumed.");
        } finally {
            // The body is closed on every path, including parse errors.
            body.close();
        }
    }
}
