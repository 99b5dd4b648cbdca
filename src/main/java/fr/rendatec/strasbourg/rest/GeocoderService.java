/*
 * Retrofit definition of a single GET to geocode/json. It passes an API key, an address, a sensor
 * flag, a language and bounds as query parameters, and parses the reply into GeocoderMapper.
 */
package fr.rendatec.strasbourg.rest;

import fr.rendatec.strasbourg.rest.dto.GeocoderMapper;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GeocoderService {

    @GET("geocode/json")
    Call<GeocoderMapper> geocode(@Query("key") String key,
                                                  @Query("address") String address,
                                                  @Query("sensor") boolean sensor,
                                                  @Query("language") String language,
                                                  @Query("bounds") String bounds);
}
