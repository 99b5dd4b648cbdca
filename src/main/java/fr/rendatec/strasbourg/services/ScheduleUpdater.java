/*
 * Fetches upcoming departures for a stop from the web service and stores them through the schedule
 * content provider, posting ScheduleStatusEvent updates on the EventBus. A caller first calls
 * register with a Context; after that, each TitledRange posted on the EventBus triggers
 * updateSchedules, until unregister detaches it. Each call is filed in pendingRequests under a key
 * made from the stop code and the requested time, so a new request for the same key cancels the
 * one in flight. A good response replaces the stored rows for the stop in one batch, and the
 * update ends with a final status event.
 */
package fr.rendatec.strasbourg.services;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;

import com.squareup.moshi.Moshi;

import fr.rendatec.strasbourg.Defaults;
import fr.rendatec.strasbourg.contentproviders.ScheduleContentProvider;
import fr.rendatec.strasbourg.model.TitledRange;
import fr.rendatec.strasbourg.rest.HoplaWebService;
import fr.rendatec.strasbourg.rest.adapter.DateAdapter;
import fr.rendatec.strasbourg.rest.dto.ScheduleItemDto;
import fr.rendatec.strasbourg.rest.dto.SchedulesDto;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

public class ScheduleUpdater {

    /**
     * Set by register and cleared by unregister. It also supplies the ContentResolver for the
     * batch write.
     */
    private Context context;
    /**
     * In-flight calls keyed by buildKey. An entry is removed when its callback runs or when a
     * newer request for the same key replaces it.
     */
    private Map<String, Call<SchedulesDto>> pendingRequests = new HashMap<>();
    private HoplaWebService webService;

    public ScheduleUpdater() {
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(Defaults.baseUrl("hopla", "https://api.hopla-strasbourg.app/v1/"));

        Moshi.Builder moshiBuilder = new Moshi.Builder();
        moshiBuilder.add(new DateAdapter());
        retrofitBuilder.addConverterFactory(MoshiConverterFactory.create(moshiBuilder.build()));

        webService = retrofitBuilder.build().create(HoplaWebService.class);
    }

    /**
     * Example: title "123" with start 8 and end 5 gives "123-08:05". With start or end null, the
     * current clock time is used instead, so the key changes from minute to minute.
     */
    private static String buildKey(TitledRange range) {
        StringBuilder sb = new StringBuilder();
        sb.append(range.getTitle());
        sb.append("-");
        sb.append(formatTime(range.getStart(), range.getEnd()));
        return sb.toString();
    }

    /**
     * start sets the hour and end sets the minute. Unless both are non-null, the current time is
     * formatted unchanged.
     */
    private static String formatTime(Integer start, Integer end) {
        Calendar now = Calendar.getInstance();
        if (start != null && end != null) {
            now.set(Calendar.HOUR_OF_DAY, start);
            now.set(Calendar.MINUTE, end);
        }
        // Pattern HH always gives a 24-hour, two-digit hour, such as 08:05. The fixed locale keeps
        // the output the same on any device.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.FRENCH);

        return sdf.format(now.getTime());
    }

    private void removeRequest(String key, Call<SchedulesDto> call) {
        Timber.d("Fin d'une commande");
        // Only while it is still this call's entry: a newer request may have taken the key.
        if (pendingRequests.get(key) == call) {
            pendingRequests.remove(key);
        }
    }

    public void register(Context context) {
        Timber.d("Service registered");
        this.context = context;

        // EventBus throws if the same subscriber registers twice, so a repeated register call only
        // refreshes the context.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Clearing the context makes updateSchedules drop any event that still arrives, and
     * onResponse any response.
     */
    public void unregister() {
        Timber.d("Service unregistered");
        EventBus.getDefault().unregister(this);
        this.context = null;
    }

    @Subscribe
    public void updateSchedules(final TitledRange titledRange) {
        if (context == null) {
            return;
        }

        Timber.d("UpdateScheduleRequestEvent received");
        // UPDATING goes out before any other check, so stop code 999 also sees UPDATING followed
        // by STOP_CODE_UNKNOWN.
        EventBus.getDefault().post(ScheduleStatusEvent.updating(titledRange.getTitle()));
        // Stop code 999 is reported as unknown
        if (String.valueOf(999).equals(titledRange.getTitle())) {
            EventBus.getDefault().post(new ScheduleStatusEvent(ServiceStatus.SERVICE_STOP_CODE_UNKNOWN, titledRange.getTitle()));
            return;
        }

        final String key = buildKey(titledRange);
        Call<SchedulesDto> request = pendingRequests.get(key);
        // A call already in flight for the same stop and minute is cancelled. Its onFailure then
        // sees isCanceled() and posts nothing.
        if (request != null) {
            request.cancel();
            pendingRequests.remove(key);
        }

        // Example: start 8 and end 5 give today at 08:05, with the current seconds and millis
        // kept. Without start, the current moment is sent.
        DateTime date = DateTime.now();
        if (titledRange.getStart() != null) {
            date = date.withHourOfDay(titledRange.getStart()).withMinuteOfHour(titledRange.getEnd());
        }
        // date.toString() is the ISO 8601 form with millis and zone offset, and 3 is passed as
        // maxResults.
        request = webService.schedules(titledRange.getTitle(), date.toString(), 3);
        // Stored before enqueue, so the entry already exists whenever a callback runs.
        pendingRequests.put(key, request);
        request.enqueue(new Callback<SchedulesDto>() {
            @Override
            public void onFailure(Call<SchedulesDto> call, Throwable throwable) {
                Timber.e(throwable, "Unable to retrieve 'schedules' from webservice");
                removeRequest(key, call);
                // A cancelled call has been replaced by a newer request, which reports the status,
                // so this one stays silent.
                if (call.isCanceled()) {
                    return;
                }

                EventBus.getDefault().post(new ScheduleStatusEvent(ServiceStatus.SERVICE_NETWORK_ERROR, titledRange.getTitle()));
            }

            @Override
            public void onResponse(Call<SchedulesDto> call, Response<SchedulesDto> response) {
                removeRequest(key, call);
                // Checked after removeRequest, so the map entry is cleared even once the updater
                // has been unregistered.
                if (context == null) {
                    return;
                }
                ServiceStatus status;
                // An HTTP error or a missing body leaves the stored rows untouched and is reported
                // as a parsing error.
                if (!response.isSuccessful() || response.body() == null) {
                    Timber.e("Call to WS 'schedules' unsuccessful: %s", response.message());
                    status = ServiceStatus.SERVICE_PARSING_ERROR;
                } else {
                    // The delete comes first in the list, so the new rows replace, rather than add
                    // to, those already stored for the stop.
                    ArrayList<ContentProviderOperation> cpos = new ArrayList<>();
                    // Delete the stored schedules for this stop
                    cpos.add(ContentProviderOperation.newDelete(Uri.withAppendedPath(ScheduleContentProvider.CONTENT_URI, titledRange.getTitle())).build());
                    // Build another operation set for the insertion
                    if (response.body().getSchedules() == null || response.body().getSchedules().isEmpty()) {
                        // No schedule data
                        status = ServiceStatus.SERVICE_NO_RESULTS;
                    } else {
                        Timber.d("Ajout de %d items", response.body().getSchedules().size());
                        status = ServiceStatus.SERVICE_OK;
                        int order = 0;
                        for (ScheduleItemDto scheduleAdapter : response.body().getSchedules()) {
                            ContentValues cv = new ContentValues();
                            // sequence keeps the server's order: the first departure gets 0, the
                            // next gets 1, and so on.
                            cv.put("sequence", order);
                            cv.put("mode", scheduleAdapter.getMode());
                            cv.put("route_short_name", scheduleAdapter.getLine());
                            cv.put("destination", scheduleAdapter.getDestinationName());
                            cv.put("destination_via", scheduleAdapter.getDestinationVia());
                            // Stored as an ISO 8601 string in the default time zone, including
                            // millis and the zone offset.
                            cv.put("time", new DateTime(scheduleAdapter.getTime()).toString());
                            cv.put("realtime", scheduleAdapter.getRealtime());
                            cv.put("direction", scheduleAdapter.getDirection());
                            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Uri.withAppendedPath(ScheduleContentProvider.CONTENT_URI, titledRange.getTitle()));
                            builder.withValues(cv);
                            cpos.add(builder.build());
                            order++;
                        }
                    }
                    try {
                        // The authority must match the one ScheduleContentProvider is declared
                        // with.
                        context.getContentResolver().applyBatch(
                                "fr.rendatec.strasbourg.schedulecontentprovider", cpos);
                    } catch (OperationApplicationException | RemoteException e) {
                        Timber.e(e, "Unable to add schedule values to database: %s");
                        // A failed write is reported with the same status as a bad response.
                        status = ServiceStatus.SERVICE_PARSING_ERROR;
                    }
                }
                // Every path through onResponse that passes the context check ends here with
                // exactly one status event.
                EventBus.getDefault().post(new ScheduleStatusEvent(status, titledRange.getTitle()));
            }
        });
    }
}
