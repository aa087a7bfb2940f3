/*
 * Declares Retrofit calls whose full address is passed at call time through @Url, not fixed in
 * annotations; postSearch sends a ready-built OkHttp body, while the GETs return converted models.
 */
package app.api;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

import app.model.AppSettings;
import app.model.RecipeResponse;
import app.model.MappingResponse;

import retrofit2.Call;

public interface ApiService {

    @GET
    Call<AppSettings> fetchSettings(@Url String EndPoint);

    @POST
    Call<MappingResponse> postSearch(@Url String EndPoint, @Body RequestBody ingredients);

    @GET
    Call<RecipeResponse> fetchCategories(@Url String EndPoint);

}
