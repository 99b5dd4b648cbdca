/*
 * Shows the upcoming departures for one stop, with its route icons, a small map and error or
 * refresh states. In onCreate the display settings come from a sticky event, and the stop row and
 * its routes are read through the content resolver; hasStation, station and routesByName then
 * steer everything onCreateView builds. onCreateView starts a CursorLoader on the schedule
 * provider, then either restores the saved state or calls onRefresh, which posts a TitledRange
 * request on the EventBus. ScheduleStatusEvent messages come back through onEvent into setState,
 * which switches the spinner, list and error views. Loaded cursors reach the list through the
 * adapter, and setViewValue draws each row's route icon and time.
 */
package fr.rendatec.strasbourg.fragments;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import fr.rendatec.strasbourg.R;
import fr.rendatec.strasbourg.contentproviders.ScheduleContentProvider;
import fr.rendatec.strasbourg.contentproviders.TransportsContentProvider;
import fr.rendatec.strasbourg.model.KeyedBundle;
import fr.rendatec.strasbourg.model.TimeOfDay;
import fr.rendatec.strasbourg.model.TitledRange;
import fr.rendatec.strasbourg.records.CursorMapper;
import fr.rendatec.strasbourg.services.ScheduleStatusEvent;
import fr.rendatec.strasbourg.util.BookmarkUtils;
import fr.rendatec.strasbourg.util.CursorUtils;
import fr.rendatec.strasbourg.util.DensityUtils;
import fr.rendatec.strasbourg.util.MarkerBitmaps;
import fr.rendatec.strasbourg.util.RequestCodes;
import fr.rendatec.strasbourg.util.TimeFormatter;
import fr.rendatec.strasbourg.views.CircleTextDrawable;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;

/**
 * Display the schedule results for a given stop code.
 */
public class ResultsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, SimpleCursorAdapter.ViewBinder, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Argument keys written by newInstance and read by loadStationData; STOP_CODE is also the key
     * of the loader's argument bundle.
     */
    private static final String STOP_CODE = "fr.rendatec.strasbourg.ResultsFragment.STOP_CODE";
    private static final String IS_GLOBAL = "fr.rendatec.strasbourg.ResultsFragment.IS_GLOBAL";
    /**
     * Saved-state keys written in onSaveInstanceState and read back in onCreateView.
     */
    private static final String LAST_STATE = "resultstate";
    private static final String LAST_DATE = "date";

    @BindView(R.id.ui_resErrorNetwork) View ui_resErrorNetwork;
    @BindView(R.id.ui_resErrorServer) View ui_resErrorServer;
    @BindView(R.id.ui_resErrorStopCodeUnknown) View ui_resErrorStopCodeUnknown;
    @BindView(R.id.ui_connections) LinearLayout ui_connections;
    @BindView(R.id.ui_maj_lbl) TextView ui_maj_lbl;
    @BindView(R.id.ui_header_time) TextView ui_header_time;
    @BindView(R.id.ui_result_header) ViewGroup ui_result_header;
    @BindView(R.id.ui_emptyView) View ui_emptyView;
    @BindView(R.id.ui_swipeRefreshLayout) SwipeRefreshLayout ui_swipeRefreshLayout;
    @BindView(R.id.ui_lv_results) ListView ui_lv_results;

    /**
     * True only when loadStationData found a stop row; it gates the menu, the adapter, the loader,
     * the map and both click handlers.
     */
    private boolean hasStation = false;
    private CursorMapper.StopRecord station = null;
    /**
     * Routes serving this stop, keyed by upper-cased short name; filled once in onCreate, then
     * read by addConnectionIcons and setViewValue.
     */
    private final Map<String,CursorMapper.RouteRecord> routesByName = new HashMap<>();
    private SimpleCursorAdapter adapter = null;
    /**
     * Built in onCreate only when there is a station and Play services are available; otherwise it
     * stays null, which is why every lifecycle forwarder checks it.
     */
    private MapView mapView;
    /**
     * Starts as null, so the first setState call always applies its visibility changes.
     */
    private ViewState state = null;
    /**
     * Pixel side of every route icon, 24dp converted in onCreate.
     */
    private int iconSize = 0;
    private String stopCode;
    private boolean isGlobal;
    private TimeOfDay settings;
    private boolean useWaitingTime;
    /**
     * Stays true until the first non-UPDATING state; while true, the list and header stay
     * invisible and onLoadFinished keeps the empty view hidden.
     */
    private boolean initialLoad = true;
    private ResultsFragmentListener listener;

    private enum ViewState {
        UPDATING,
        RESULTS,
        STOP_CODE_UNKNOWN,
        NETWORK_ERROR,
        SERVER_ERROR;

        /**
         * The three error states share one rule in setState: they hide the list and header.
         */
        public static boolean isErrorState(ViewState state) {
            return state == STOP_CODE_UNKNOWN
                    || state == NETWORK_ERROR
                    || state == SERVER_ERROR;
        }
    }

    /**
     * Listener events used by the results fragment.
     */
    public interface ResultsFragmentListener {
        /**
         * Called when the user asks for the fullscreen view of the station.
         *
         * @param station the id of the station
         */
        void onRouteRequested(int station);

        /**
         * Called when the user selects the stop code action for the current stop code.
         *
         * @param stopCode the current stop code
         */
        void onStopCodeSelected(String stopCode);
    }

    /**
     * Drives the refresh spinner, the list and the three error views from the old and new state
     * together. Example: NETWORK_ERROR then UPDATING keeps the network error visible and the list
     * hidden under the spinner; a later RESULTS hides the error and shows the list.
     */
    private void setState(final ViewState newState) {
        if (state == newState) {
            return; // Nothing to do!
        }
        // Cleared before hideList is computed, so the first RESULTS state already shows the list.
        if (newState != ViewState.UPDATING) {
            initialLoad = false; // Transitioning to non-updating state means the initial load is finished.
        }
        ui_swipeRefreshLayout.setRefreshing(newState == ViewState.UPDATING);
        // The list stays hidden during the first load, in any error state, and while retrying
        // after an error, so stale rows never appear beside an error message.
        boolean hideList = initialLoad || ViewState.isErrorState(newState) || (ViewState.isErrorState(state) && newState == ViewState.UPDATING);
        ui_lv_results.setVisibility(hideList ? View.INVISIBLE : View.VISIBLE);
        ui_result_header.setVisibility(hideList ? View.INVISIBLE : View.VISIBLE);
        // Each error view stays visible while a retry runs from that same error, so the message
        // remains until the new status arrives.
        ui_resErrorNetwork.setVisibility(newState == ViewState.NETWORK_ERROR || (state == ViewState.NETWORK_ERROR && newState == ViewState.UPDATING) ? View.VISIBLE : View.GONE);
        ui_resErrorServer.setVisibility(newState == ViewState.SERVER_ERROR || (state == ViewState.SERVER_ERROR && newState == ViewState.UPDATING) ? View.VISIBLE : View.GONE);
        ui_resErrorStopCodeUnknown.setVisibility(newState == ViewState.STOP_CODE_UNKNOWN || (state == ViewState.STOP_CODE_UNKNOWN && newState == ViewState.UPDATING) ? View.VISIBLE : View.GONE);
        // Assigned last because the visibility rules above compare against the previous state.
        state = newState;
    }

    /**
     * Used by onCreateView when no station was loaded. It hides one view of the new layout and
     * then applies SERVER_ERROR, which also ends the initial load and hides the list and header.
     */
    private void showStationError(final View view) {
        view.findViewById(2131296634).setVisibility(View.INVISIBLE);
        setState(ViewState.SERVER_ERROR);
    }

    /**
     * Add to the toolbar a list of the connections that the station has.
     */
    private void addConnectionIcons(){
        // One circle icon per route; the order follows HashMap iteration, so it is not the order
        // the provider returned.
        for (final CursorMapper.RouteRecord route: routesByName.values()) {
            Drawable icon = new CircleTextDrawable(route.shortName,
                    route.getColor(),
                    route.getTextColor());
            // Square bounds of iconSize, matching the icons drawn in setViewValue.
            icon.setBounds(0, 0, iconSize, iconSize);
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_END);
            imageView.setImageDrawable(icon);
            imageView.setPadding(10, 0, 0, 0);
            ui_connections.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Returns the last sticky TimeOfDay posted on the default bus, or a fresh TimeOfDay when none
     * was posted. It is read only once in onCreate, so a later sticky post does not reach this
     * instance.
     */
    private TimeOfDay loadSettings() {
        EventBus bus = EventBus.getDefault();
        TimeOfDay stickyEvent = bus.getStickyEvent(TimeOfDay.class);
        if (stickyEvent != null) {
            return stickyEvent;
        }
        return new TimeOfDay();
    }

    /**
     * Load the stop data and routes data from the database.
     */
    private boolean loadStationData(){
        ContentResolver contentResolver = null;
        Cursor c = null;
        // Requires arguments set by newInstance; the global flag switches the stop query to
        // compare stop_code after a numeric cast instead of as text.
        stopCode = getArguments().getString(STOP_CODE);
        isGlobal = getArguments().getBoolean(IS_GLOBAL);
        try {
            contentResolver = requireContext().getContentResolver();
            // Get the stop information
            c = contentResolver.query(TransportsContentProvider.stopsUri,
                    null,
                    isGlobal ? "CAST(stop_code as decimal) = ?" : "stop_code = ?",
                            new String[]{stopCode},
                    null);
            // Translate from raw values in database to model stop entites.
            if (c != null
                    && c.moveToFirst()) {
                // Only the first matching row is mapped; any further matches are ignored.
                station = CursorMapper.readStop(c);
            }
            // Closed before the variable is reused for the routes query.
            CursorUtils.close(c);
            // Get the routes information
            Uri uri = TransportsContentProvider.routesUri.buildUpon()
                    .appendQueryParameter("stopCode", stopCode)
                    .appendQueryParameter("global", String.valueOf(isGlobal))
                    .build();
            // The routes provider receives the stop code and global flag as URI query parameters
            // instead of a selection.
            c = contentResolver.query(uri,
                    null,
                    null,
                    null,
                    null);
            while (c != null && c.moveToNext()) {
                // Translate from raw values in database to model route entites
                CursorMapper.RouteRecord row = CursorMapper.readRoute(c);
                // Keys are upper-cased so setViewValue can match the upper-cased schedule names; a
                // duplicate short name overwrites the earlier route.
                routesByName.put(row.shortName.toUpperCase(), row);
            }
            CursorUtils.close(c);
        } catch(Exception e) {
            // Any failure in either query returns false, even if the stop row was already read.
            Timber.e(e, "Unable to get the station data or the route data");
            return false;
        }

        // A stop code that matches no stop row gives no station, which counts as a failure too.
        return null != station;
    }

    /**
     * The fragment reads these arguments back in onCreate, so building it through this method is
     * required.
     */
    public static ResultsFragment newInstance(String stopCode, boolean isGlobal) {
        final Bundle args = new Bundle();
        args.putString(ResultsFragment.STOP_CODE, stopCode);
        args.putBoolean(ResultsFragment.IS_GLOBAL, isGlobal);
        final ResultsFragment fragment = new ResultsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Request a schedule reload.
     *
     * @param stopCode
     *      The stop code of the station to retrieve.
     */
    private void postScheduleRequest(final String stopCode) {
        // Updates the header first: the label shows the requested time in HH:mm, and the column
        // title shows whether a departure time was chosen. Then it posts a TitledRange with the
        // stop code, the time-set flag, the hour and the minute; status updates for the request
        // are handled in onEvent.
        EventBus bus = EventBus.getDefault();
        ui_maj_lbl.setText(new SimpleDateFormat("HH:mm", Locale.FRENCH).format(settings.toDate()));
        ui_header_time.setText(settings.isTimeSet() ? R.string.result_table_header_time_departure : R.string.result_table_header_time_now);
        bus.post(new TitledRange(stopCode, settings.isTimeSet(), settings.getHour(), settings.getMinute()));
    }

    /**
     * Without a station the menu is not inflated, so onPrepareOptionsMenu finds no bookmark item.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (hasStation) {
            // Inflate the menu; this adds items to the action bar if it is present.
            inflater.inflate(R.menu.menu_schedule, menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view;
        // With no container, no view is created and ButterKnife is never bound, which leaves the
        // view fields null.
        if (container == null) {
            // Currently in a layout without a container.
            return null;
        }
        view = inflater.inflate(R.layout.fragment_results, container, false);
        // Must run before setState or any other code touches the bound view fields.
        ButterKnife.bind(this, view);

        if (hasStation) {
            // Create the adapter for the schedule rows.
            adapter = new SimpleCursorAdapter(requireContext(),
                    R.layout.listitem_schedule,
                    null,
                    new String[] {"route_short_name", "destination", "time"},
                    new int[] {R.id.listitem_schedule_shortname, R.id.listitem_schedule_destination, R.id.listitem_schedule_time},
                    2);

            // The adapter flag 2 is CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER. The binder
            // handles the short name and time columns; the destination uses the default text
            // binding.
            adapter.setViewBinder(this);
            ui_swipeRefreshLayout.setOnRefreshListener(this);
            ui_swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorStrasbourgBlue, R.color.colorBackground);

            // Assign the adapter to the list
            ui_lv_results.setAdapter(adapter);
            ((TextView)view.findViewById(R.id.title)).setText(station.name);
            // Runs on a freshly inflated layout each time, so icons are not added twice.
            addConnectionIcons();


            // Create the loader
            Bundle args = new Bundle();
            args.putString(ResultsFragment.STOP_CODE, stopCode);
            // The loader id comes from the station id, so initLoader reuses the existing loader
            // when the view is recreated. The args carry the stop code to onCreateLoader.
            LoaderManager.getInstance(this).initLoader(RequestCodes.toRequestCode(station.id), args, this);

            // Refresh the display with the last value
            if (savedInstanceState != null
                    && savedInstanceState.getString(LAST_STATE) != null) {
                // The saved name comes from state.name() in onSaveInstanceState, so valueOf matches.
                // Restoring a non-UPDATING state also clears initialLoad.
                setState(ViewState.valueOf(savedInstanceState.getString(LAST_STATE)));
                // Restores the last update label instead of sending a new request.
                ui_maj_lbl.setText(savedInstanceState.getString(LAST_DATE));
            } else {
                // Without saved state, a new schedule request is sent at once.
                onRefresh();
            }

            // Setup the map with the data
            if (mapView != null) {
                // The MapView outlives the view because it is created in onCreate. It is detached
                // from its old parent first, since adding a view that already has a parent throws
                // IllegalStateException.
                if (mapView.getParent() != null) {
                    ((FrameLayout)mapView.getParent()).removeView(mapView);
                }
                MapsInitializer.initialize(requireContext());
                ((FrameLayout)view.findViewById(R.id.ui_mapview)).addView(mapView, 0);
                // The marker is added asynchronously once the map is ready, at the stop's
                // coordinates.
                mapView.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        final MarkerOptions options = new MarkerOptions();
                        options.position(new LatLng(station.latitude, station.longitude));
                        options.icon(BitmapDescriptorFactory.fromBitmap(MarkerBitmaps.createDefaultMarker(getContext())));
                        googleMap.addMarker(options);
                    }
                });
            }
        } else {
            // With no station, only the error view is set up; no adapter or loader exists in this
            // case.
            Timber.w("Unable to load station data to display the schedules");
            showStationError(view);
            ((TextView)view.findViewById(R.id.ui_resErrorServer)).setText(R.string.fragment_map_error_nomap);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // Unregistering here matches the registration in onCreate.
        if (mapView != null) {
            mapView.onDestroy();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh: {
                onRefresh();
                return true;
            }
            case R.id.action_stop_code: {
                listener.onStopCodeSelected(stopCode);
                return true;
            }
            case R.id.action_stop_bookmark: {
                // The key combines the stop code and the global flag, so the same code in each
                // mode is bookmarked separately.
                int bookmarkId = BookmarkUtils.findBookmarkId(requireContext(), BookmarkUtils.buildStopKey(stopCode, isGlobal));
                // A positive id means the stop is already bookmarked, so this toggles it.
                // Invalidating the menu lets onPrepareOptionsMenu redraw the star.
                if (bookmarkId > 0) {
                    BookmarkUtils.removeBookmark(requireContext(), bookmarkId);
                } else {
                    BookmarkUtils.addBookmark(requireContext(), BookmarkUtils.buildStopKey(stopCode, isGlobal), station.name);
                }
                requireActivity().invalidateOptionsMenu();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        // MapView needs each lifecycle call forwarded to it; onResume, onLowMemory and onDestroy
        // do the same.
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The item is null when the menu was not inflated because there is no station.
        MenuItem item = menu.findItem(R.id.action_stop_bookmark);
        if (item != null) {
            int bookmarkId = BookmarkUtils.findBookmarkId(requireContext(), BookmarkUtils.buildStopKey(stopCode, isGlobal));
            // A positive id means the stop is bookmarked, which shows the filled star.
            item.setIcon(bookmarkId > 0 ? R.drawable.ic_star_black_24dp : R.drawable.ic_star_border_black_24dp);
            item.setVisible(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save the current state and the last update of the time to refresh the display without
        // reloading the view.
        if (state != null
                && ui_maj_lbl != null) {
            // The enum name is stored so that ViewState.valueOf in onCreateView can read it back.
            savedInstanceState.putString(LAST_STATE, state.name());
            savedInstanceState.putString(LAST_DATE, ui_maj_lbl.getText().toString());
        }
        if (mapView != null) {
            mapView.onSaveInstanceState(savedInstanceState);
        }

    }

    /**
     * Callback once a loader is bound and results are available.
     *
     * @param loader The loader for this operation
     * @param data The data loaded by the loader
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Cursors come from the loader created in onCreateLoader.
        Timber.d("ContentProvider data loaded");

        // Show the empty view if there is no result, else hide it before swapping
        if (data.getCount() == 0 && !initialLoad) {
            // The empty view appears only after the initial load, so an empty cursor before the
            // first status does not show a "no results" message.
            ui_emptyView.setVisibility(View.VISIBLE);
        } else {
            ui_emptyView.setVisibility(View.GONE);
        }
        // The LoaderManager owns the cursor, so the old one is not closed here.
        adapter.swapCursor(data);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Appends the stop code to the schedule URI and sorts rows by the sequence column.
        return new CursorLoader(requireContext(),
                Uri.withAppendedPath(
                        ScheduleContentProvider.CONTENT_URI,
                        args.getString(STOP_CODE)),
                null,
                null,
                null,
                "sequence");
    }

    /**
     * Refresh the contents of the listview
     */
    @Override
    public void onRefresh() {
        // The state is set before the request is posted, so the spinner shows even if a status
        // arrives at once.
        setState(ViewState.UPDATING);
        postScheduleRequest(stopCode);
    }

    @Subscribe
    public void onEvent(ScheduleStatusEvent event) {
        Timber.d("Schedule service state changed to '%s' for stop code '%s'", event.getStatus().name(), event.getStopCode());
        final ViewState newState;
        // Both no-results and OK map to RESULTS; an empty schedule is then shown by
        // onLoadFinished's empty view. Statuses not listed leave the state unchanged.
        switch (event.getStatus()) {
            case SERVICE_UPDATING:
                newState = ViewState.UPDATING;
                break;
            case SERVICE_NETWORK_ERROR:
                newState = ViewState.NETWORK_ERROR;
                break;
            case SERVICE_STOP_CODE_UNKNOWN:
                newState = ViewState.STOP_CODE_UNKNOWN;
                break;
            case SERVICE_NO_RESULTS:
            case SERVICE_OK:
                newState = ViewState.RESULTS;
                break;
            case SERVICE_PARSING_ERROR:
                newState = ViewState.SERVER_ERROR;
                break;
            default:
                return;
        }
        setState(newState);
    }

    @OnClick(R.id.ui_bt_fullscreen)
    public void onFullscreenClick(View view) {
        // Does nothing without a station, because station would be null.
        if (hasStation) {
            listener.onRouteRequested(station.id);
        }
    }

    @Override
    public void onLowMemory() {
        if (mapView != null) {
            mapView.onLowMemory();
        }
        super.onLowMemory();
    }

    @OnClick(R.id.ui_bt_streetview)
    public void onStreetViewClick(View view) {

        if (hasStation) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Locale.ENGLISH keeps a dot as the decimal separator. In French, %f would print a
                // comma, which would clash with the comma between latitude and longitude; for
                // example, 48.58 is printed as 48.580000.
                intent.setData(Uri.parse(String.format(
                        Locale.ENGLISH,
                        "google.streetview:cbll=%f,%f&cbp=1,0,,0,1&mz=21",
                        station.latitude, station.longitude)));
                requireContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Raised when no installed app handles the street view URI.
                Toast.makeText(getContext(), R.string.fragment_map_error_nostreetview, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Tells the implementation to bind a view to a cursor column.
     *
     * @param view : The view to bind the data
     * @param cursor : Where to get the data from
     * @param columnIndex : The index of the field to bind from
     */
    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        // Display the time depending on the format required by the user, waiting time (delay) OR
        // time of day (h:mm)
        if (view.getId() == R.id.listitem_schedule_shortname) {
            // Upper-cased to match the keys of routesByName.
            String transportName = cursor.getString(columnIndex).toUpperCase();

            // Look for exact short name match
            CursorMapper.RouteRecord record = routesByName.get(transportName);

            // Look into route without last character
            if (record == null
                    && transportName.matches("^[0-9]+[A-Z]+$")) {
                // A name made of digits followed by letters is retried without its last character;
                // "10A" with no exact match tries "10", while "10AB" tries only "10A".
                record = routesByName.get(transportName.substring(0, transportName.length() - 1));
            }

            if (record != null) {
                Drawable icon = new CircleTextDrawable(transportName,
                        record.getColor(), record.getTextColor());
                icon.setBounds(0, 0, iconSize, iconSize);
                ((ImageView)view).setImageDrawable(icon);
            } else {
                // Routes not found get a gray circle with white text, so every row still has an
                // icon.
                Drawable icon = new CircleTextDrawable(transportName,
                        Color.GRAY, Color.WHITE); // Blank drawable
                icon.setBounds(0, 0, iconSize, iconSize);
                ((ImageView)view).setImageDrawable(icon);
            }
            // Returning true tells the adapter this view is fully bound.
            return true;
        } else if (view.getId() == R.id.listitem_schedule_time) {
            // Waiting time is shown only when no explicit time was chosen and the preference asks
            // for it; otherwise the clock time is shown.
            if (!settings.isTimeSet() && useWaitingTime) {
                ((TextView)view).setText(TimeFormatter.formatTimeUntil(getContext(), new DateTime(cursor.getString(columnIndex))));
            } else {
                ((TextView)view).setText(TimeFormatter.formatTime(new DateTime(cursor.getString(columnIndex))));
            }
            return true;
        }
        // False lets SimpleCursorAdapter apply its default text binding, which is used for the
        // destination.
        return false;
    }
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to a cursor the loader is about to release.
        setState(ViewState.UPDATING);
        adapter.swapCursor(null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement ResultsFragmentListener; otherwise attaching fails
            // with a message naming the context.
            listener = (ResultsFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ResultFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Computed before loadStationData, so icons built later always have a size.
        iconSize = DensityUtils.dpToPx(24, requireContext());

        // A missing preference defaults to "waiting-time", so waiting time is the default display.
        useWaitingTime = "waiting-time".equals(
                PreferenceManager.getDefaultSharedPreferences(requireContext())
                .getString("date-format", "waiting-time"));

        settings = loadSettings();
        // Loads the station data synchronously here, before onCreateView reads hasStation.
        hasStation = loadStationData();
        if (hasStation && MarkerBitmaps.isPlayServicesAvailable(getContext())) {
            final Context context = getContext();
            GoogleMapOptions googleMapOptions = new GoogleMapOptions();
            // The camera starts centered on the stop at zoom 16.
            googleMapOptions.camera(CameraPosition.fromLatLngZoom(new LatLng(station.latitude, station.longitude), 16.0F));
            googleMapOptions.zoomControlsEnabled(false);
            mapView = new MapView(context, googleMapOptions);
            // Passing the saved state lets the map restore what onSaveInstanceState stored.
            mapView.onCreate(savedInstanceState);
        }
        setHasOptionsMenu(true);
        // Registered from creation on, because onCreateView's first request may be answered at
        // once (stop code 999), before the fragment resumes.
        EventBus.getDefault().register(this);

        // Report the displayed content
        Bundle bundle = new Bundle();
        // Posts a "select_content" event naming the stop code and the schedules content type.
        bundle.putString("item_id", getArguments().getString(STOP_CODE));
        bundle.putString("content_type", "schedules");
        EventBus.getDefault().post(
                new KeyedBundle("select_content", bundle));
    }
}
