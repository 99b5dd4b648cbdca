/*
 * Retrofit definition of the device, alert, deviation and schedule endpoints. The four device
 * calls name the device by its uuid path segment, and each of them answers with a DeviceDTO.
 */
package fr.rendatec.strasbourg.rest;

import fr.rendatec.strasbourg.rest.dto.DeviationDto;
import fr.rendatec.strasbourg.rest.dto.DeviceDTO;
import fr.rendatec.strasbourg.rest.dto.IncidentDto;
import fr.rendatec.strasbourg.rest.dto.SchedulesDto;
import fr.rendatec.strasbourg.rest.dto.TimeSlotDTO;

import retrofit2.http.PUT;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface HoplaWebService {

    /**
     * HoplaFirebaseMessagingService uses this call to send a new push token under the uuid of the
     * stored device.
     */
    @POST("devices/{uuid}")
    Call<DeviceDTO> updateDevice(@Body DeviceDTO deviceDTO, @Path("uuid") String uuid);

    @PUT("devices/{uuid}/time-slots")
    Call<DeviceDTO> updateTimeSlots(@Body List<TimeSlotDTO> timeslots, @Path("uuid") String uuid);

    @PUT("devices/{uuid}/lines/{line}")
    Call<DeviceDTO> addLine(@Path("uuid") String uuid, @Path("line") String line);

    @DELETE("devices/{uuid}/lines/{line}")
    Call<DeviceDTO> removeLine(@Path("uuid") String uuid, @Path("line") String line);

    @GET("alerts")
    Call<List<IncidentDto>> incidents();

    @GET("deviations")
    Call<List<DeviationDto>> deviations();

    /**
     * Retrofit leaves out a null date or maxResults query parameter. ScheduleUpdater passes an ISO
     * 8601 date and 3.
     */
    @GET("schedules/{stopCode}")
    Call<SchedulesDto> schedules(@Path("stopCode") String stopCode, @Query("date") String date,
                                @Query("maxResults") Integer maxResults);
}
