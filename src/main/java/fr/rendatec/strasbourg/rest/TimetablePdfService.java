/*
 * Downloads the raw response body found at a path given relative to the base URL.
 */
package fr.rendatec.strasbourg.rest;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface TimetablePdfService {

    @GET("{value}")
    Call<ResponseBody> download(@Path("value") String value);
}
