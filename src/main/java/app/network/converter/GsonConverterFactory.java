package app.network.converter;

import c.a.d.e_2;

import e.h0;
import e.j0;

import h.h_2;
import h.u;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Objects;

/**
 * Builds the request and response converters, which all share the single e_2 instance held by this
 * factory.
 */
public final class GsonConverterFactory extends h_2.a_2 {
    private final e_2 gson;

    private GsonConverterFactory(e_2 gson) {
        this.gson = gson;
    }

    public static GsonConverterFactory createDefault() {
        return create(new e_2());
    }

    public static GsonConverterFactory create(e_2 gson) {
        // Rejects null here, so a missing instance fails when the factory is built rather than at
        // the first conversion.
        Objects.requireNonNull(gson, "gson == null");
        return new GsonConverterFactory(gson);
    }

    @Override
    public h_2<?, h0> c(Type type, Annotation[] annotationArr, Annotation[] annotationArr2, u retrofit) {
        return new GsonRequestConverter<>(this.gson, this.gson.f(c.a.d.x.a_2.b(type)));
    }

    @Override
    public h_2<j0, ?> d(Type type, Annotation[] annotationArr, u retrofit) {
        return new GsonResponseConverter<>(this.gson, this.gson.f(c.a.d.x.a_2.b(type)));
    }
}
