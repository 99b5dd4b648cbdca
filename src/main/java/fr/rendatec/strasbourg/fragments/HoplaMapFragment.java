/*
 * Shows a Google map of transit stops and the drawn shapes of lines A to F, with a sliding panel
 * that lists the routes and trip headsigns at the selected stop. onCreate builds the MapView from
 * the saved camera and loads route colours, onCreateView puts that MapView into the inflated
 * layout, and onViewCreated picks the initial stop and asks for the map. onMapReady registers this
 * fragment as listener, draws the shapes and feeds the camera into onCameraChange, which reloads
 * the visible stop markers and then refreshes the panel. Marker clicks, map clicks and the
 * per-line show buttons change selectedStopId and selectedLineId, which every later marker query
 * and panel refresh reads. map is non-null only between onMapReady and onDestroyView.
 */
package fr.rendatec.strasbourg.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.Point;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import fr.rendatec.strasbourg.contentproviders.TransportsContentProvider;
import fr.rendatec.strasbourg.model.KeyedBundle;
import fr.rendatec.strasbourg.model.NamedToggle;
import fr.rendatec.strasbourg.records.CursorMapper;
import fr.rendatec.strasbourg.rest.dto.ShapePolyline;
import fr.rendatec.strasbourg.util.AppSupport;
import fr.rendatec.strasbourg.util.BookmarkUtils;
import fr.rendatec.strasbourg.util.CursorUtils;
import fr.rendatec.strasbourg.util.DensityUtils;
import fr.rendatec.strasbourg.util.MarkerBitmaps;
import fr.rendatec.strasbourg.util.PolylineDecoder;
import fr.rendatec.strasbourg.views.CircleTextDrawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import timber.log.Timber;
import fr.rendatec.strasbourg.R;
import org.greenrobot.eventbus.EventBus;
import android.util.SparseArray;

/**
 * The fragment is its own camera, click and marker listener, and MapSearchFragment reports a
 * chosen place back to it through onLocationSelected once it is set as that dialog's target
 * fragment.
 */
public class HoplaMapFragment extends Fragment implements GoogleMap.OnCameraChangeListener, View.OnClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, MapSearchFragment.MapSearchFragmentListener, OnMapReadyCallback {

    /**
     * Only shapes whose ref appears here are drawn by loadPolylines, and each such shape gets its
     * own z-index.
     */
    private static final List<String> LINE_CODES = Arrays.asList("A", "B", "C", "D", "E", "F");
    /**
     * Zoom threshold for loadStopMarkers: at zoom 14 or less the query adds route_type = 0, so
     * zoom 13 shows only type 0 stops, while zoom 15 shows every stop in view.
     */
    private static final int DEFAULT_ZOOM_LEVEL = 14;

    /**
     * These views are filled by ButterKnife.bind in onCreateView and are unusable before it.
     */
    @BindView(R.id.ui_panel_button_bookmark)
    ImageButton    ui_panelButtonBookmark;
    @BindView(R.id.ui_panel_text)
    TextView       ui_panelText;
    @BindView(R.id.hopla_infos)
    LinearLayout   ui_infosView;
    @BindView(R.id.ui_panel_handle)
    RelativeLayout ui_panelHandle;

    /**
     * Set in onCreate from 68 dp. It is used as the map's bottom padding while the panel is
     * collapsed and in the recentring sum when the panel anchors.
     */
    private int bottomPadding;

    // Map
    private MapView mapView;
    /**
     * Assigned in onMapReady and reset to null in onDestroyView, so code reached outside that span
     * checks it first.
     */
    private GoogleMap map   = null;
    // Sliding Panel
    private SlidingUpPanelLayout slidingPanel;

    // State management
    private CameraPosition                            cameraPosition = null;
    /**
     * Stop id to the marker drawn for it. loadStopMarkers adds entries, removeStaleMarkers prunes
     * them and clearStopMarkers and onDestroyView empty it, so a stop never gets two markers.
     */
    private Map<Integer, Marker>                      stopMarkers    = new HashMap<>();
    /**
     * Labelled icon per line id, built lazily by getStopMarkerIcon so each line's bitmap is made
     * once.
     */
    private SparseArray<BitmapDescriptor>          markerIcons    = new SparseArray<>();

    // Reusable hard markers
    private Marker searchMarker    = null;
    /**
     * The tapped stop marker, kept hidden while selectionMarker is drawn in its place, and shown
     * again when another is selected.
     */
    private Marker selectedMarker  = null;
    /**
     * Created in onMapReady at z-index 100. setSelectedMarker dereferences it, so it must exist
     * before any selection is made.
     */
    private Marker selectionMarker = null;


    // User selection management
    private int selectedLineId = 0,
                selectedStopId = 0;

    /**
     * Route short name to parsed colour, filled by loadRouteColors and read by loadPolylines using
     * each shape's ref as the key.
     */
    private Map<String, Integer> routeColors = new HashMap<>();
    /**
     * Both icons are set only when the availability check in onCreate returns 0; otherwise they
     * stay null.
     */
    private BitmapDescriptor     stopIcon      = null;
    private BitmapDescriptor     selectedIcon  = null;

    /**
     * Keeps its own flags across callbacks so that each ANCHORED transition is paired with one
     * later COLLAPSED transition.
     */
    private SlidingUpPanelLayout.PanelSlideListener panelListener = new SlidingUpPanelLayout.SimplePanelSlideListener() {
        // Makes the handle background switch only on the first nonzero offset after offset 0, not
        // on every slide event.
        boolean isExpanded = false;
        // Set when the anchored recentring has run, so that the collapse branch undoes it once.
        boolean wasAnchored = false;
        // Screen position of the selected marker measured at anchoring time; the collapse branch
        // scrolls back relative to it.
        public Point anchorPoint = null;
        @Override
        public void onPanelSlide(View view, float slideOffset) {
            // At offset 0 the handle turns white; the first nonzero offset after that restores the
            // drawable resource.
            if (slideOffset == 0){
                isExpanded = true;
                ui_panelHandle.setBackgroundColor(Color.WHITE);
            } else if (isExpanded) {
                isExpanded = false;
                ui_panelHandle.setBackgroundResource(2131230827);
            }
        }

        @Override
        public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
            if (map == null){
                return;
            }
            if (newState == SlidingUpPanelLayout.PanelState.ANCHORED && !wasAnchored && selectedStopId > 0) {
                // Target point is the horizontal centre and the middle of the strip above the
                // anchored panel (35% of the height, plus bottomPadding), matching the 0.65 anchor
                // set in onCreateView. Example: width 1080, height 1000, bottomPadding 170 gives
                // halfWidth 540 and halfHeight round(520 / 2) = 260.
                int halfWidth = (int) Math.round(mapView.getWidth()/2f);
                int halfHeight = (int) Math.round(((mapView.getHeight() * 0.35f) + bottomPadding)/2f);
                Marker marker = stopMarkers.get(selectedStopId);
                if (marker != null){
                    anchorPoint = map.getProjection().toScreenLocation(marker.getPosition());
                    // scrollBy moves the camera by the pixel gap, so the marker lands on the
                    // target point. A marker at (700, 800) gives scrollBy(160, 540) and ends at
                    // (540, 260).
                    map.animateCamera(CameraUpdateFactory.scrollBy(anchorPoint.x - halfWidth, anchorPoint.y - halfHeight), 300, null);
                }
                // Disable location when anchored
                LocationPermissionHelper.showLocationWhenPermitted(HoplaMapFragment.this, map, false);
                map.getUiSettings().setMyLocationButtonEnabled(false);
                // Set even when the marker is missing, so the next collapse restores the location
                // layer and button.
                wasAnchored = true;
            }
            // Scrolls by the marker's current screen position minus anchorPoint, which undoes the
            // anchored shift. This is skipped while a line is selected, because selectLine
            // collapses the panel and animates to the line bounds itself.
            if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED && wasAnchored && anchorPoint != null && selectedStopId > 0){
                if (selectedLineId == 0) {
                    Marker marker = stopMarkers.get(selectedStopId);
                    if (marker != null) {
                        Point markerPoint = map.getProjection().toScreenLocation(marker.getPosition());
                        map.animateCamera(CameraUpdateFactory.scrollBy(markerPoint.x - anchorPoint.x, markerPoint.y - anchorPoint.y), 300, null);
                    }
                }
                // Re-Enable location when collapsed
                LocationPermissionHelper.showLocationWhenPermitted(HoplaMapFragment.this, map, true);
                map.getUiSettings().setMyLocationButtonEnabled(true);
                wasAnchored = false;
            }
            // Padding keeps the map's controls and centring above the collapsed panel strip; a
            // hidden panel needs none.
            if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED){
                map.setPadding(0, 0, 0, bottomPadding);
            } else if (newState == SlidingUpPanelLayout.PanelState.HIDDEN){
                map.setPadding(0, 0, 0, 0);
            }
        }
    };

    /**
     * getInfoWindow returns a zero-sized FrameLayout, so showInfoWindow on any marker displays
     * nothing visible. Because that view is non-null, getInfoContents is not consulted.
     */
    private GoogleMap.InfoWindowAdapter infoWindowAdapter = new GoogleMap.InfoWindowAdapter() {
        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            FrameLayout frameLayout = new FrameLayout(requireContext());
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(0,0));
            return frameLayout;
        }
    };


    /**
     * A positive id with a ready map removes every stop marker, collapses the panel and animates
     * to the line's bounds with 40 px padding. The camera move then reaches onCameraChange, whose
     * marker query filters on routes._id. An id of 0 is only stored.
     */
    private void selectLine(int lineId) {
        selectedLineId = lineId;
        if (map != null) {
            if (selectedLineId > 0) {
                clearStopMarkers();
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(getLineBounds(selectedLineId), 40));
            }
        }
    }

    /** Remove all stopMarkers from the map */
    private void clearStopMarkers() {
        // Each marker is removed from the map before the index is cleared, so no marker is left on
        // the map without an entry.
        for (Marker marker : stopMarkers.values()) {
            marker.remove();
        }
        stopMarkers.clear();
    }

    /**
     * Parses the shapes.json asset into ref-keyed ShapePolyline objects. Each polyline string of a
     * listed line is split on ':' into encoded segments, and each segment is decoded and drawn 2
     * dp wide in the route colour or the fallback colour.
     */
    private void loadPolylines(){
        if (map == null){
            return;
        }
        InputStream is = null;
        try {
            is = requireContext().getAssets().open("shapes.json");
            ObjectMapper mapper = new ObjectMapper();
            Map<String, ShapePolyline> shapes = mapper.readValue(is, new TypeReference<Map<String, ShapePolyline>>(){});

            int width = DensityUtils.dpToPx(2, requireContext());
            // Incremented once per drawn shape, so all segments of a shape share one z and later
            // shapes are drawn over earlier ones.
            int z = 0;

            for (ShapePolyline shape : shapes.values()) {
                if (LINE_CODES.contains(shape.getRef())){

                    for (String polyline : shape.getPolylines()) {
                        for (String stringPolyline : polyline.split(":")) {
                            // The try is per segment, so one undecodable segment is logged and
                            // skipped while the rest of the shape is still drawn.
                            try {
                                int color = -12303292;
                                // Shape refs are looked up as route short names, so a line without
                                // a matching route keeps the fallback colour.
                                if (routeColors.containsKey(shape.getRef())){
                                    color = routeColors.get(shape.getRef());
                                }
                                map.addPolyline(new PolylineOptions()
                                        .addAll(PolylineDecoder.decode(stringPolyline))
                                        .width(width)
                                        .color(color)
                                        .zIndex(z)
                                );
                            }catch (Exception e){
                                Timber.e(e, "Unable to decode polyline [%s] : %s", shape.getRef(), stringPolyline);
                            }
                        }
                    }
                    z++;
                }
            }

        } catch (IOException e) {
            Timber.e(e, "Unable to open polyline file");
        }finally {
            // Runs whether parsing succeeded or threw, so the asset stream is always closed.
            CursorUtils.close(is);
        }
    }

    /**
     * Reads the row the caller's cursor is positioned on, which must carry nb_routes, line_id,
     * route_short_name, route_color and route_text_color.
     */
    private BitmapDescriptor getStopMarkerIcon(Cursor c){
        // Use the default icon if the stop has more than 1 route
        BitmapDescriptor icon = stopIcon;
        // A stop served by exactly one route gets that line's labelled icon. Any other count keeps
        // stopIcon, which stays null when the check in onCreate did not return 0.
        if (c.getInt(c.getColumnIndex("nb_routes")) == 1){

            // Only the first row seen for a line builds the bitmap. Colours are stored as hex
            // without '#', so "FF0000" becomes parseColor("#FF0000").
            int         lineId = c.getInt(c.getColumnIndex("line_id"));
            if (markerIcons.get(lineId, null) == null) {

                String shortName     = c.getString(c.getColumnIndex("route_short_name"));
                String lineColor     = c.getString(c.getColumnIndex("route_color"));
                String textLineColor = c.getString(c.getColumnIndex("route_text_color"));

                icon = BitmapDescriptorFactory.fromBitmap(MarkerBitmaps.createLabeledMarker(
                        requireContext(),
                        shortName,
                        Color.parseColor("#" + textLineColor),
                        Color.parseColor("#" + lineColor)));
                markerIcons.put(lineId, icon);
            }
            // Reading back from the cache makes the freshly built and the cached path return the
            // same descriptor.
            icon = markerIcons.get(lineId);
        }
        return icon;
    }

    /**
     * Takes min and max of the line's stop coordinates as the south-west and north-east corners.
     * Stops spanning latitudes 48.55 to 48.60 and longitudes 7.70 to 7.78 give SW (48.55, 7.70)
     * and NE (48.60, 7.78). The result is null when the query returns no cursor or no row.
     */
    private LatLngBounds getLineBounds(int lineId) {
        Cursor cursor = requireContext().getContentResolver().query(
                TransportsContentProvider.stopsRoutesUri,
                new String[]{
                        "min(stop_lat) AS minLat",
                        "min(stop_lon) AS minLon",
                        "max(stop_lat) AS maxLat",
                        "max(stop_lon) AS maxLon"
                },
                "routes._id = ?",
                new String[]{String.valueOf(lineId)}, null);

        LatLngBounds bounds = null;

        if (cursor != null && cursor.moveToFirst()) {

            float min_lat = cursor.getFloat(cursor.getColumnIndex("minLat"));
            float min_lon = cursor.getFloat(cursor.getColumnIndex("minLon"));
            float max_lat = cursor.getFloat(cursor.getColumnIndex("maxLat"));
            float max_lon = cursor.getFloat(cursor.getColumnIndex("maxLon"));

            bounds = new LatLngBounds(new LatLng(min_lat, min_lon), new LatLng(max_lat, max_lon));
        }
        CursorUtils.close(cursor);
        return bounds;
    }

    /**
     * Linear scan comparing marker ids. It returns -1 for markers that are not stop markers, such
     * as the search marker, and updateInfoPanel then treats -1 as no selection and hides the
     * panel.
     */
    private int findStopIdForMarker(Marker marker){
        for (Map.Entry<Integer, Marker> entry : stopMarkers.entrySet()) {
            if (marker.getId().equals(entry.getValue().getId())){
                return entry.getKey();
            }
        }
        return -1;
    }

    /**
     * @return Loads a camera position from the preferences or create a default
     */
    private CameraPosition loadCameraPosition() {
        // Keys and file name must match saveCameraPosition. With nothing saved, the camera starts
        // at zoom 16 on 48.5831, 7.74788.
        SharedPreferences preferences = requireContext().getSharedPreferences(
                getString(2131755042), Context.MODE_PRIVATE);

        float zoom = preferences.getFloat("strasbourg-zoom", 16.0f);
        float lat  = preferences.getFloat("strasbourg-latitude", 48.583100f);
        float lng  = preferences.getFloat("strasbourg-logitude", 7.747880f);

        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.zoom(zoom);
        builder.target(new LatLng(lat, lng));

        return builder.build();
    }

    /**
     * Reads every route row; a later row with the same short name overwrites an earlier one.
     * Colours are stored without '#'.
     */
    private void loadRouteColors() {
        Cursor cursor = requireContext().getContentResolver().query(
                TransportsContentProvider.routesUri,
                new String[]{"routes._id", "route_color", "route_short_name"},
                null, null, null
        );
        if (cursor != null){
            int routeColorIndex = cursor.getColumnIndex("route_color");
            int routeNameIndex = cursor.getColumnIndex("route_short_name");
            while (cursor.moveToNext()){
                routeColors.put(cursor.getString(routeNameIndex), Color.parseColor("#" + cursor.getString(routeColorIndex)));
            }
        }
        CursorUtils.close(cursor);
    }

    /**
     * onViewCreated reads this stop id only when there is no saved state; a positive id becomes
     * the initial selection.
     */
    public static Fragment newInstance(int stopId) {
        Bundle args = new Bundle();
        args.putInt("fr.rendatec.strasbourg.HoplaMapFragment.EXTRA_ARGS_STOP_ID", stopId);

        Fragment fragment = new HoplaMapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Removes through the iterator so the map can change during the loop. The selected stop keeps
     * its marker even when the query no longer returns it, so the selection survives panning away.
     */
    private void removeStaleMarkers(List<Integer> remainingStops){
        for (Iterator<Map.Entry<Integer, Marker>> it = stopMarkers.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, Marker> entry = it.next();
            if (!remainingStops.contains(entry.getKey()) && selectedStopId != entry.getKey()){
                Marker marker = entry.getValue();
                marker.remove();
                it.remove();
            }
        }
    }

    /**
     * The doubles are narrowed to float, which at this latitude keeps positions to within about
     * half a metre.
     */
    private void saveCameraPosition(CameraPosition position){

        SharedPreferences preferences = requireContext().getSharedPreferences(getString(2131755042), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat("strasbourg-zoom", position.zoom);
        editor.putFloat("strasbourg-latitude", (float) position.target.latitude);
        editor.putFloat("strasbourg-logitude", (float) position.target.longitude);
        // apply writes asynchronously, so onDestroy does not wait on disk.
        editor.apply();
    }

    /**
     * The previous marker is shown again, then the new one is hidden under the selection marker.
     * With null, the selection marker itself is hidden. marker is reassigned so that the single
     * setVisible(false) at the end covers both cases.
     */
    private void setSelectedMarker(Marker marker){
        if (selectedMarker != null){
            selectedMarker.setVisible(true); // Reset previous
        }
        selectedMarker = marker;
        if (selectedMarker != null){
            selectedMarker.setTitle("selected-marker");
            selectionMarker.setPosition(selectedMarker.getPosition());  // Move selection marker to this position
            selectionMarker.setVisible(true);                 // Make selection marker visible
            marker = selectedMarker;
        } else {
            marker = selectionMarker;
        }
        marker.setVisible(false);  // Hide the marker since we replace it with selection marker
    }

    /**
     * Returns early until a camera position is known, which is why onMapReady's first call can be
     * a no-op. Queries every route and trip row at stops sharing the selected stop's exact
     * coordinates, ordered by route_short_name.
     */
    private void updateInfoPanel(){
        if (cameraPosition == null){
            return;
        }
        if (selectedStopId > 0) {
            // The icon reflects whether the stop is currently bookmarked.
            ui_panelButtonBookmark.setImageResource(
                    AppSupport.isStopBookmarked(requireContext(), selectedStopId) ? 2131230873 : 2131230871);
            Cursor cursor = requireContext().getContentResolver().query(
                    TransportsContentProvider.stopsRoutesUri,
                    new String[]{
                            "stops._id AS stop_id",
                            "tripsums._id AS trip_id",
                            "routes._id AS line_id",
                            "route_color",
                            "route_text_color",
                            "route_short_name",
                            "route_type",
                            "stop_name",
                            "trip_headsign"},
                    "stop_lat = (SELECT stop_lat"
                            + " FROM stops S1 WHERE S1._id = ?) AND "
                            + "stop_lon = (SELECT stop_lon"
                            + " FROM stops S2 WHERE S2._id = ?)",
                    new String[]{String.valueOf(selectedStopId), String.valueOf(selectedStopId)},
                    "route_short_name");

            // With no cursor the previous rows and panel state stay as they were.
            if (cursor != null) {

                ui_infosView.removeAllViews();

                String shortName = null;
                String routeShortName = null;

                LayoutInflater layoutInflater = LayoutInflater.from(requireContext());
                while (cursor.moveToNext()) {

                    // Every row carries the stop name, so the first is enough for the panel title.
                    if (cursor.isFirst()) {
                        ui_panelText.setText(cursor.getString(cursor.getColumnIndex("stop_name")));
                    }

                    routeShortName = cursor.getString(cursor.getColumnIndex("route_short_name"));
                    // Grouping relies on the sort order: a header is added whenever the short name
                    // differs from the previous row's. Rows A/x, A/y, B/z give header A, two trip
                    // rows, header B, one trip row.
                    if (!routeShortName.equals(shortName)) {
                        shortName = routeShortName;

                        View hItemHolder = layoutInflater.inflate(2131493046, ui_infosView, false);
                        TextView textView = (TextView) hItemHolder.findViewById(2131296511);
                        textView.setText(
                                String.format(
                                        "%s %s",
                                        AppSupport.transportTypeName(cursor.getInt(cursor.getColumnIndex("route_type"))),
                                        shortName));

                        Drawable icon = new CircleTextDrawable(
                                shortName,
                                Color.parseColor("#" + cursor.getString(cursor.getColumnIndex("route_color"))),
                                Color.parseColor("#" + cursor.getString(cursor.getColumnIndex("route_text_color")))
                        );
                        icon.setBounds(0, 0, (int) requireContext().getResources().getDimension(2131165347), (int) requireContext().getResources().getDimension(2131165347));
                        ImageButton iconButton = (ImageButton) hItemHolder.findViewById(2131296510);
                        iconButton.setImageDrawable(icon);

                        ImageButton btnShow = (ImageButton) hItemHolder.findViewById(2131296366);
                        btnShow.setOnClickListener(this);
                        // The line id is stored as a view tag; onClick reads it back and passes it
                        // to selectLine.
                        btnShow.setTag(2131296264, cursor.getInt(cursor.getColumnIndex("line_id")));
                        ui_infosView.addView(hItemHolder);
                    }

                    View hItem = layoutInflater.inflate(2131493045, ui_infosView, false);
                    TextView textView = (TextView) hItem.findViewById(2131296425);
                    textView.setText(getString(2131755124, cursor.getString(cursor.getColumnIndex("trip_headsign"))));
                    ui_infosView.addView(hItem);
                }
                // Brings a hidden panel back as collapsed, and leaves an anchored or expanded
                // panel untouched.
                if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
            CursorUtils.close(cursor);
        } else {
            // Reached for 0 and for the -1 from findStopIdForMarker.
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            ui_infosView.removeAllViews();
        }
    }

    /** Load available stop stopMarkers in the current map bounds */
    private void loadStopMarkers(CameraPosition position) {

        List<Integer> availableStopIds = new ArrayList<>();
        LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
        Cursor cursor = null;
        try {
            String sel = null;
            String[] selArgs = null;

            // Filter the search if a line has been selected
            if (selectedLineId > 0) {
                sel = "routes._id = ?";
                selArgs = new String[]{String.valueOf(selectedLineId)};
            } else {
                if (position.zoom <= DEFAULT_ZOOM_LEVEL) {
                    sel = "(stop_lat BETWEEN ? AND ?) AND "
                            + "(stop_lon BETWEEN ? AND ?) AND route_type = ?";
                    selArgs = new String[]{
                            String.valueOf(bounds.southwest.latitude),
                            String.valueOf(bounds.northeast.latitude),
                            String.valueOf(bounds.southwest.longitude),
                            String.valueOf(bounds.northeast.longitude),
                            String.valueOf(0)};
                } else {
                    sel = "(stop_lat BETWEEN ? AND ?) AND (stop_lon BETWEEN ? AND ?)";
                    selArgs = new String[]{
                            String.valueOf(bounds.southwest.latitude),
                            String.valueOf(bounds.northeast.latitude),
                            String.valueOf(bounds.southwest.longitude),
                            String.valueOf(bounds.northeast.longitude)};
                }
            }
            // nb_routes is what getStopMarkerIcon compares with 1 to choose between the shared and
            // the per-line icon.
            cursor = requireContext().getContentResolver().query(
                    TransportsContentProvider.markersUri,
                    new String[]{
                            "stops._id",
                            "stop_name",
                            "routes._id AS line_id",
                            "route_short_name",
                            "COUNT(DISTINCT routes._id) AS nb_routes",
                            "stop_lat",
                            "stop_lon",
                            "route_text_color",
                            "route_color",
                    },
                    sel,
                    selArgs,
                    null);


            // Every returned id is recorded so removeStaleMarkers keeps it, but a marker is
            // created only for a stop that has none, so panning does not redraw existing markers.
            while (cursor != null && cursor.moveToNext()) {
                int stopId = cursor.getInt(cursor.getColumnIndex("_id"));
                availableStopIds.add(stopId);
                if (!stopMarkers.containsKey(stopId)) {
                    Marker marker = map.addMarker(new MarkerOptions()
                            .position(new LatLng(
                                    cursor.getFloat(cursor.getColumnIndex("stop_lat")),
                                    cursor.getFloat(cursor.getColumnIndex("stop_lon"))))
                            .icon(getStopMarkerIcon(cursor)));

                    stopMarkers.put(stopId, marker);
                }
            }
        } catch (SQLException e) {
            // After a query error, removeStaleMarkers still runs with the ids collected so far.
            Timber.e(e, "Erreur durant l'affichage des marqueurs");
        } finally {
            CursorUtils.close(cursor);
        }
        removeStaleMarkers(availableStopIds);
    }

    /*** CALLBACKS ****/

    @Override
    public void onMapClick(LatLng latLng) {
        // While the panel is anchored, a tap only collapses it and keeps the current selections.
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED){
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            return;
        }
        if (selectedLineId > 0) {
            selectedLineId = 0;
            // Clearing the line and rerunning the camera callback makes loadStopMarkers query by
            // visible bounds again.
            onCameraChange(cameraPosition);
        }
        if (selectedStopId > 0) {
            selectedStopId = 0;
            setSelectedMarker(null);
        }
        updateInfoPanel();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The search action is a SearchView. Submitting opens MapSearchFragment as a dialog only
        // if none with that tag is showing, so repeated submits open one dialog.
        inflater.inflate(2131558402, menu);
        final MenuItem menuItem = menu.findItem(2131296541);
        SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setQueryHint(requireContext().getString(2131755248));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                if (requireFragmentManager().findFragmentByTag("fr.rendatec.strasbourg.HoplaMapFragment.dialog-search") == null) {
                    MapSearchFragment searchFragment = MapSearchFragment.newInstance(query);
                    searchFragment.setTargetFragment(HoplaMapFragment.this, -1);
                    searchFragment.show(requireFragmentManager(), "fr.rendatec.strasbourg.HoplaMapFragment.dialog-search");
                }
                // Returning true marks the submit as handled by this listener.
                return true;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search view removes the marker placed by onLocationSelected.
                if (searchMarker != null) {
                    searchMarker.remove();
                }
                return false;
            }
        });
        SearchView.SearchAutoComplete edit = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        edit.setHintTextColor(Color.parseColor("#FFFFFF"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        slidingPanel = (SlidingUpPanelLayout) inflater.inflate(2131492925, container, false);
        // Binds the @BindView fields against the inflated root.
        ButterKnife.bind(this, slidingPanel);

        RelativeLayout mapHolder = (RelativeLayout) slidingPanel.findViewById(2131296459);
        // mapView must already have been built by onCreate. Index 0 puts it beneath the holder's other
        // children.
        mapHolder.addView(mapView, 0);

        slidingPanel.addPanelSlideListener(panelListener);

        ImageButton notifyButton = (ImageButton) slidingPanel.findViewById(2131296614);
        notifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks up the selected stop by id, appended to the stops URI, and posts its
                // stop_code with false on the EventBus; nothing is posted when no row is found.
                Cursor cursor = requireContext().getContentResolver().query(
                        Uri.withAppendedPath(TransportsContentProvider.stopsUri, String.valueOf(selectedStopId)),
                        null,
                        null,
                        null,
                        null
                );
                if (cursor != null && cursor.moveToFirst()){
                    String stopCode = cursor.getString(cursor.getColumnIndex("stop_code"));
                    EventBus.getDefault().post(new NamedToggle(stopCode, false));
                }
                CursorUtils.close(cursor);
            }
        });
        ui_panelButtonBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggleStopBookmark returns the new state, which picks the icon.
                ui_panelButtonBookmark.setImageResource(
                        BookmarkUtils.toggleStopBookmark(requireContext(), selectedStopId) ? 2131230873 : 2131230871);
            }
        });
        // Anchored, the panel covers 65% of the height; panelListener's 0.35 factor depends on
        // this value.
        slidingPanel.setAnchorPoint(0.65f);
        slidingPanel.setDragView(ui_panelText);
        return slidingPanel;
    }

    @Override
    public void onDestroy() {

        // Make sure we save the camera position
        if (cameraPosition != null) {
            // The camera saved here is restored by loadCameraPosition in the next onCreate.
            saveCameraPosition(cameraPosition);
        }
        if (mapView != null) {
            // The MapView lives as long as the fragment, so it is destroyed here rather than in
            // onDestroyView.
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        // The MapView outlives the view, so it is detached from the old holder; otherwise adding
        // it to the next holder would fail because a view can have only one parent.
        if (mapView != null) {
            ViewGroup container = (ViewGroup) slidingPanel.findViewById(2131296459);
            container.removeView(mapView);
        }
        // The next view hands the same map to onMapReady again, which adds the lines and markers
        // anew: the map and the marker maps are emptied here.
        if (map != null) {
            map.clear();
        }
        stopMarkers.clear();
        // The marker object belongs to the cleared map, so keeping it would point at a removed
        // marker.
        selectedMarker = null;
        map = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        if (mapView != null) {
            // MapView requires its host to forward pause, resume, save-state and low-memory
            // events.
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (mapView != null) {
            mapView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The map's own state goes into a nested bundle that onCreate reads back for
        // mapView.onCreate.
        if (mapView != null) {
            Bundle mapViewSaveState = new Bundle();
            mapView.onSaveInstanceState(mapViewSaveState);
            // Nested bundle that onCreate reads back and passes to mapView.onCreate.
            outState.putBundle("fr.rendatec.strasbourg.HoplaMapFragment.BUNDLE_KEY_MAP_STATE", mapViewSaveState);
        }
        // Add Stop ID as the required next extra arg
        outState.putInt("fr.rendatec.strasbourg.HoplaMapFragment.EXTRA_ARGS_STOP_ID", selectedStopId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Saved state takes priority over arguments, and a missing key reads as -1. Only a
        // positive id becomes the selection.
        int stopId = 0;
        Bundle args = getArguments();
        if (savedInstanceState != null) {
            stopId = savedInstanceState.getInt("fr.rendatec.strasbourg.HoplaMapFragment.EXTRA_ARGS_STOP_ID", -1);
        } else if (args != null) {
            stopId = args.getInt("fr.rendatec.strasbourg.HoplaMapFragment.EXTRA_ARGS_STOP_ID", -1);

            // This becomes the initial stop to select
            Cursor cursor = requireContext().getContentResolver().query(
                    Uri.withAppendedPath(TransportsContentProvider.stopsUri, String.valueOf(stopId)),
                    null,
                    null,
                    null,
                    null
            );
            if (cursor != null && cursor.moveToFirst()) {
                cameraPosition = CameraPosition.fromLatLngZoom(
                        new LatLng(
                                cursor.getDouble(cursor.getColumnIndex("stop_lat")),
                                cursor.getDouble(cursor.getColumnIndex("stop_lon"))),
                        16f);
            }
            CursorUtils.close(cursor);
        }
        if (stopId > 0) {
            selectedStopId = stopId;
        }
        // The map arrives in onMapReady.
        mapView.getMapAsync(this);
    }

    @Override
    public void onLocationSelected(CursorMapper.LocationRecord locationRecord) {
        // Search results arriving without a ready map are dropped.
        if (map == null) {
            return;
        }
        // Only remove if any previous remains
        if (searchMarker != null) {
            searchMarker.remove();
        }
        // Use address unless feature name is available
        String title   = null,
                subTitle = null;

        // A feature name becomes the title with the address below; otherwise the address is the
        // title with the country below.
        if (locationRecord.featureName != null) {
            title = locationRecord.featureName;
            subTitle = locationRecord.address;
        } else {
            title = locationRecord.address;
            subTitle = locationRecord.country;
        }

        searchMarker = map.addMarker(
                new MarkerOptions()
                        .icon(selectedIcon)
                        .position(new LatLng(locationRecord.latitude, locationRecord.longitude))
                        .title(title)
                        .snippet(subTitle)
        );

        // The info window is shown only when the animation finishes; it goes through
        // infoWindowAdapter.
        map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(locationRecord.latitude, locationRecord.longitude)), new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                searchMarker.showInfoWindow();
            }

            @Override
            public void onCancel() {
            }
        });

    }

    @Override
    public void onCameraChange(CameraPosition position) {
        // Called by the map after camera moves and directly by onMapClick and onMapReady, so
        // markers and panel always follow the latest position.
        cameraPosition = position;
        loadStopMarkers(cameraPosition);
        updateInfoPanel();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        // While anchored, a marker tap only collapses the panel, and returning true suppresses the
        // map's default marker handling.
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED){
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            return true;
        }
        // Taps on the selection marker, which sits on top at z 100, are ignored.
        if (marker != null && !marker.equals(selectionMarker)) {
            setSelectedMarker(marker);

            selectionMarker.showInfoWindow();

            // Non-stop markers give -1, so the panel hides.
            selectedStopId = findStopIdForMarker(marker);
            updateInfoPanel();
        }
        // Returning false lets the map apply its default marker handling, such as centring on the
        // marker.
        return false;
    }


    @Override
    public void onClick(View v) {

        // Only the per-line show buttons built in updateInfoPanel are handled here.
        if (v.getId() == 2131296366){
            selectLine((int) v.getTag(2131296264));
        }
    }

    @Override
    public void onLowMemory() {
        if (mapView != null) {
            mapView.onLowMemory();
        }
        super.onLowMemory();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The selection marker is created before anything can trigger setSelectedMarker, and route
        // colours from onCreate are ready before loadPolylines draws.
        this.map = googleMap;
        map.setOnCameraChangeListener(this);
        map.setOnMapClickListener(this);
        map.setOnMarkerClickListener(this);
        map.setInfoWindowAdapter(infoWindowAdapter);
        map.getUiSettings().setMyLocationButtonEnabled(true);
        // Starts unpadded; panelListener sets the padding as the panel changes state.
        map.setPadding(0, 0, 0, 0);

        LocationPermissionHelper.showLocationWhenPermitted(this, map, true);

        // Reusable markers
        selectionMarker = map.addMarker(
                new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromBitmap(MarkerBitmaps.createDefaultMarker(requireContext())))
                        .position(new LatLng(0, 0))
                        .visible(false)
                        .title("Selection Marker")
                        .zIndex(100f));

        loadPolylines();
        updateInfoPanel();

        if (cameraPosition != null) {
            // Uses the stop position from onViewCreated, or the last known camera when the view
            // was recreated.
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }

        // Move the camera and load markers if the map was initialised for a specific stop
        if (selectedStopId > 0) {
            // Called directly so the selected stop's marker exists in stopMarkers before the
            // lookup below, which then selects it as if tapped.
            onCameraChange(map.getCameraPosition());
            Marker marker = stopMarkers.get(selectedStopId);
            if (marker != null) {
                onMarkerClick(marker);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Computed once per fragment; used for the panel-related map padding.
        bottomPadding = DensityUtils.dpToPx(68, requireContext());

        Context context = requireContext();
        GoogleMapOptions mapOptions = new GoogleMapOptions();
        mapOptions.camera(loadCameraPosition());
        mapOptions.compassEnabled(true);
        mapOptions.scrollGesturesEnabled(true);
        mapOptions.rotateGesturesEnabled(true);
        mapOptions.zoomGesturesEnabled(true);
        mapOptions.tiltGesturesEnabled(true);
        mapOptions.zoomControlsEnabled(false);
        mapOptions.mapToolbarEnabled(true);

        // Built here rather than in onCreateView so it survives view recreation. It starts from
        // the saved camera with zoom buttons off and all gestures on.
        mapView = new MapView(context, mapOptions);

        Bundle mapViewSaveState = (savedInstanceState != null ? savedInstanceState.getBundle("fr.rendatec.strasbourg.HoplaMapFragment.BUNDLE_KEY_MAP_STATE") : null);
        // Restores the map state nested by onSaveInstanceState, or starts fresh.
        mapView.onCreate(mapViewSaveState);
        // Initialises the maps library before the BitmapDescriptorFactory calls below.
        MapsInitializer.initialize(requireContext());


        // Colours must be loaded before onMapReady draws the polylines.
        loadRouteColors();

        if (com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(requireContext()) == 0) {
            stopIcon = BitmapDescriptorFactory.fromBitmap(MarkerBitmaps.createAlternateMarker(requireContext()));
            selectedIcon = BitmapDescriptorFactory.fromBitmap(MarkerBitmaps.createDefaultMarker(requireContext()));
        }

        // Required for onCreateOptionsMenu to be called.
        setHasOptionsMenu(true);

        Bundle params = new Bundle();
        params.putString("item_id", "list");
        params.putString("content_type", "map");

        // Posts a select_content event with item_id list and content_type map on the EventBus.
        EventBus.getDefault().post(new KeyedBundle("select_content", params));
    }

    public void setMyLocationEnabled(GoogleMap map, boolean enabled){
        // Passes the flag straight to the given map.
        map.setMyLocationEnabled(enabled);
    }
}
