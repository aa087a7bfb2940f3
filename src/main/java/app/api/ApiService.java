package app.api;

import e.h0;

import app.meta.a_2;
import app.meta.f_2;
import app.meta.o;
import app.meta.y;

import app.model.AppSettings;
import app.model.CategoryResponse;
import app.model.MappingResponse;

import h.d_2;

/**
 * Every method takes its endpoint string as an argument, and none declares a fixed path.
 */
public interface ApiService {

    @f_2
    d_2<AppSettings> fetchSettings(@y String EndPoint);

    @o
    d_2<MappingResponse> postSearch(@y String EndPoint, @a_2 h0 ingredients);

    @f_2
    d_2<CategoryResponse> fetchCategories(@y String EndPoint);

}
