/*
 * Posts codeSMS and locale as form-encoded fields to the timetable search page and parses the
 * reply into TimetableResponse.
 */
package fr.rendatec.strasbourg.rest;

import fr.rendatec.strasbourg.rest.dto.TimetableResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface TimetableSearchService {

    @POST("recherche_fichehoraire.jsp")
    @FormUrlEncoded
    Call<TimetableResponse> list(@Field("codeSMS") String codeSMS, @Field("locale") String locale);
}
