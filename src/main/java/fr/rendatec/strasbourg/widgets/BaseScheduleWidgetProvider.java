package fr.rendatec.strasbourg.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import fr.rendatec.strasbourg.R;

import fr.rendatec.strasbourg.contentproviders.TransportsContentProvider;
import fr.rendatec.strasbourg.model.TitledRange;
import fr.rendatec.strasbourg.services.ScheduleStatusEvent;
import fr.rendatec.strasbourg.services.ServiceStatus;
import fr.rendatec.strasbourg.util.CursorUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.HashSet;
import java.util.Set;

import timber.log.Timber;

/**
 * Shared base for both themed providers. It requests schedules per stop code and redraws the
 * widgets showing a stop when its status arrives. Bus registration lasts while pendingStops is
 * not empty.
 */
public abstract class BaseScheduleWidgetProvider extends AppWidgetProvider
{
    /**
     * Held only between a refresh and the end of pending statuses; handleStatus depends on it. It
     * is cleared when pendingStops empties.
     */
    private Context context = null;
    /**
     * Stops this provider asked for that have no usable status yet. Only a usable status for one of
     * them removes it: statuses of other stops, asked for by the other provider or the results
     * screen through the same ScheduleUpdater, leave it as it is.
     */
    private final Set<String> pendingStops = new HashSet<>();

    protected abstract boolean isBusRegistered();
    protected abstract void registerBus();
    protected abstract void unregisterBus();

    public BaseScheduleWidgetProvider() {
        super();
        Timber.d("Widget Constructor");
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Timber.d("Widget onDeleted");
    }

    @Override
    public void onDisabled(Context context) {
        Timber.d("Widget onDisabled");
    }

    @Override
    public void onEnabled(Context context) {
        Timber.d("Widget onEnabled");
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Update broadcasts are handled below: AppWidgetProvider would refresh the same widgets
        // again through onUpdate, and the second request would cancel the first.
        if (!AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) super.onReceive(context, intent);
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            // Update broadcasts without widget ids are ignored.
            if(appWidgetIds != null) {
                for(int appWidgetId : appWidgetIds) {
                    final String selectedStop = WidgetPreferences.getStopCode(context, appWidgetId);
                    refresh(context, selectedStop);
                }
            }
        } else if (AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED.equals(intent.getAction())) {
            // Refreshes when a widget's options change. If no stop is stored for the id, refresh
            // does nothing.
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            refresh(context, WidgetPreferences.getStopCode(context, appWidgetId));
        } else if ("ACTION_REFRESH_BUTTON_CLICK".equals(intent.getAction())) {
            // Manual refresh clicked on a widget
            String stopCode = intent.getStringExtra("EXTRA_STOP_CODE");
            refresh(context,stopCode);
            Timber.d("Widget refresh button pressed");
        }
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        this.context = context;
        Timber.d("Widget restored");
        // Old and new ids are parallel arrays: index i maps an old widget to its new id. Widgets
        // with no saved stop are skipped.
        for(int i=0;i<oldWidgetIds.length;i++) {
            String idStopCode = WidgetPreferences.getStopCode(context, oldWidgetIds[i]);
            if(idStopCode != null) {
                WidgetPreferences.saveStopCode(context, newWidgetIds[i], idStopCode);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        Timber.d("Widget onUpdate");
        for(int appWidgetId : appWidgetIds) {
            final String selectedStop = WidgetPreferences.getStopCode(context, appWidgetId);
            refresh(context, selectedStop);
        }
    }

    /**
     * Redraws only the widgets whose stored stop equals the event's stop code. It uses the context
     * saved by refresh, so refresh must have run first.
     */
    protected void handleStatus(ScheduleStatusEvent event) {
        ServiceStatus status = event.getStatus();
        Timber.d("Widget Service code received : %s", status);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()));
        for (int appWidgetId : appWidgetIds) {
            String stopName = WidgetPreferences.getStopCode(context, appWidgetId);
            if (event.getStopCode().equals(stopName)) {
                updateWidget(context, appWidgetManager, appWidgetId, event);
            }
        }

        // Registration is dropped, and the held context released, only once every stop asked for
        // has received a usable status.
        if(event.getStatus().isUsable()) {
            pendingStops.remove(event.getStopCode());
        }
        if(pendingStops.isEmpty()) {
            context = null;
            unregisterBus();
        }
    }

    private void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, ScheduleStatusEvent event) {
        AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(appWidgetId);

        // Each provider's own initial layout is used, which keeps the dark and light widgets on
        // their own layouts.
        int layout = info.initialLayout;

        // Get the layout for the App Widget and attach an on-click listener to the button
        RemoteViews views = new RemoteViews(context.getPackageName(), layout);

        String message;
        String stopCode = WidgetPreferences.getStopCode(context, appWidgetId);
        if(stopCode != null) {
            Intent intent = new Intent(context, getClass());
            intent.setAction("ACTION_REFRESH_BUTTON_CLICK");
            intent.putExtra("EXTRA_STOP_CODE", stopCode);
            // Extras are ignored when PendingIntents are matched. Encoding the intent into its
            // data makes each stop's refresh intent distinct under request code 0.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            views.setOnClickPendingIntent(R.id.refreshButton, pendingIntent);

            // load title
            Uri stopsUri = TransportsContentProvider.stopsUri;
            Cursor cursor = context.getContentResolver().query(stopsUri, null, "stop_code=?", new String[]{stopCode}, null);
            if(cursor != null) {
                if(cursor.moveToFirst()) {
                    // For example, name "X" and code "12" gives "X (12)".
                    views.setTextViewText(R.id.title, String.format("%s (%s)",
                            cursor.getString(cursor.getColumnIndex("stop_name")),
                            cursor.getString(cursor.getColumnIndex("stop_code"))));
                }
            }
            CursorUtils.close(cursor);

            Intent listIntent = new Intent(context, ListWidgetService.class);
            listIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            listIntent.putExtra("fr.example.hopla.services.ListWidgetService.EXTRA_STOP_CODE", stopCode);
            // The same data trick gives each widget and stop its own list factory, instead of a
            // cached one built for another stop.
            listIntent.setData(Uri.parse(listIntent.toUri(Intent.URI_INTENT_SCHEME)));
            views.setRemoteAdapter(R.id.scheduled_trips, listIntent);
            // The empty-list text carries the status message below, so it shows whenever the list
            // has no rows.
            views.setEmptyView(R.id.scheduled_trips, R.id.empty_list_text);
            views.setViewVisibility(R.id.scheduled_trips, View.VISIBLE);
            final ServiceStatus status = event.getStatus();
            // On failure, the spinner is hidden and the message depends on the kind of error.
            if(status.isFailure()) {
                views.setViewVisibility(R.id.refreshProgress, View.GONE);
                if(status == ServiceStatus.SERVICE_NETWORK_ERROR) {
                    message = context.getString(R.string.error_network_problem);
                } else if(status == ServiceStatus.SERVICE_PARSING_ERROR){
                    message = context.getString(2131755103);
                } else {
                    message = context.getString(2131755104);
                }
            } else if (status == ServiceStatus.SERVICE_UPDATING) {
                views.setViewVisibility(R.id.refreshProgress, View.VISIBLE);
                message = context.getString(R.string.refreshing);
            } else if (status == ServiceStatus.SERVICE_NO_RESULTS) {
                views.setViewVisibility(R.id.refreshProgress, View.GONE);
                message = context.getString(R.string.no_buses_at_this_time);
            } else {
                // Any other status hides the spinner; the list itself supplies the trips.
                views.setViewVisibility(R.id.refreshProgress, View.GONE);
                message = context.getString(R.string.refreshing);
            }
        } else {
            // No stop is saved yet, so the widget prompts the user to choose one.
            views.setTextViewText(R.id.title, context.getString(R.string.select_stop));
            views.setViewVisibility(R.id.scheduled_trips, View.VISIBLE);
            views.setViewVisibility(R.id.refreshProgress, View.GONE);
            message = context.getString(R.string.no_stop_selected);
        }

        views.setTextViewText(R.id.empty_list_text, message);

        appWidgetManager.updateAppWidget(appWidgetId, views);

        // Makes the host call onDataSetChanged on the list factory, which re-queries the schedule.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.scheduled_trips);
    }

    /**
     * A null stop code is ignored. Otherwise it stores the context, registers if needed and notes
     * the stop as pending before creating the TitledRange for the stop.
     */
    void refresh(Context context, String stopCode)
    {
        if(stopCode != null) {
            this.context = context;
            if(!isBusRegistered()) {
                registerBus();
            }
            pendingStops.add(stopCode);
            EventBus.getDefault().post(new TitledRange(stopCode));
        }
    }
}
