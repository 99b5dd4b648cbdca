/*
 * Drives the map screen and the results screen's small map through MainActivity under Robolectric.
 * GoogleMap is a Mockito mock, and BitmapDescriptorFactory and CameraUpdateFactory are mocked
 * statically before the activity starts. The map mock keeps each marker's options and the marker
 * it returns in parallel lists, counts polylines since the last clear, and answers projection and
 * camera queries from the mutable visible and camera fields, so a test sets those fields before it
 * calls ready. ready hands the map to the fragment and captures the camera, map-click and
 * marker-click listeners, which the tests then call directly to play camera moves and taps.
 */
package fr.rendatec.strasbourg.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doCallRealMethod;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import fr.rendatec.strasbourg.MainActivity;
import fr.rendatec.strasbourg.R;
import fr.rendatec.strasbourg.StandIn;
import fr.rendatec.strasbourg.model.NamedToggle;
import fr.rendatec.strasbourg.util.AppSupport;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedConstruction;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The map screen with the Play services host stood in: a mocked GoogleMap handed to onMapReady, and
 * the two factories that need the host (icons, camera updates) answered by mocks.
 */
@RunWith(RobolectricTestRunner.class)
public class HoplaMapFragmentTest {

    /**
     * Default visible area, spanning latitudes 48.55 to 48.62 and longitudes 7.70 to 7.80; the
     * tests' stop coordinates fall inside it.
     */
    private static final LatLngBounds NETWORK = new LatLngBounds(new LatLng(48.55, 7.70), new LatLng(48.62, 7.80));

    private final GoogleMap map = mock(GoogleMap.class);
    /**
     * Parallel to markers: index i holds the options passed to the i-th addMarker call and the
     * mock marker returned for it, so iconAt and markerAt can map one onto the other.
     */
    private final List<MarkerOptions> added = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    /**
     * Every descriptor made by the mocked factory, in creation order, so tests can compare icons
     * by identity.
     */
    private final List<BitmapDescriptor> icons = new ArrayList<>();
    /** What the map shows: the lines drawn and the markers added since it was last cleared. */
    private int polylines;
    /**
     * Size of added at the last clear(), so the markers shown now are those from this index on.
     */
    private int cleared;
    private MockedStatic<BitmapDescriptorFactory> iconFactory;
    private MockedStatic<CameraUpdateFactory> cameras;
    /**
     * Read on every getVisibleRegion call, so reassigning it changes the area the fragment sees on
     * its next camera change.
     */
    private LatLngBounds visible = NETWORK;
    /**
     * Returned by getCameraPosition; stays null until a test sets it.
     */
    private CameraPosition camera;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Listeners captured by ready; each test calls them in place of the map host.
     */
    private GoogleMap.OnCameraChangeListener cameraChange;
    private GoogleMap.OnMapClickListener mapClick;
    private GoogleMap.OnMarkerClickListener markerClick;

    @Before
    public void standInTheHost() {
        iconFactory = mockStatic(BitmapDescriptorFactory.class);
        // Each call returns a new mock descriptor, so two markers share an icon only if the
        // fragment reuses the same descriptor object.
        iconFactory.when(() -> BitmapDescriptorFactory.fromBitmap(any())).thenAnswer(i -> {
            icons.add(mock(BitmapDescriptor.class));
            return icons.get(icons.size() - 1);
        });
        cameras = mockStatic(CameraUpdateFactory.class);
        Projection projection = mock(Projection.class);
        when(map.getProjection()).thenReturn(projection);
        // The visible region is built from the current visible bounds at call time, with both near
        // corners at the southwest point and both far corners at the northeast point.
        when(projection.getVisibleRegion()).thenAnswer(i ->
                new VisibleRegion(visible.southwest, visible.southwest, visible.northeast, visible.northeast, visible));
        when(projection.toScreenLocation(any())).thenReturn(new Point());
        when(map.getUiSettings()).thenReturn(mock(UiSettings.class));
        when(map.getCameraPosition()).thenAnswer(i -> camera);
        // Counts lines drawn; the null return is ignored by the fragment in these tests.
        when(map.addPolyline(any())).thenAnswer(i -> {
            polylines++;
            return null;
        });
        // clear() empties what the map shows: the line count restarts and the marker index of the
        // last clear is recorded.
        doAnswer(i -> {
            polylines = 0;
            cleared = added.size();
            return null;
        }).when(map).clear();
        // Each added marker is a new mock with an id from its index ("m0", "m1", ...) and the
        // position from its options, recorded in both lists at the same index.
        when(map.addMarker(any())).thenAnswer(i -> {
            MarkerOptions options = i.getArgument(0);
            Marker marker = mock(Marker.class);
            when(marker.getId()).thenReturn("m" + markers.size());
            when(marker.getPosition()).thenReturn(options.getPosition());
            added.add(options);
            markers.add(marker);
            return marker;
        });
        // Started only after the static mocks are in place, so icons made while the screens start
        // already come from the mocked factory.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void closeTheHost() {
        iconFactory.close();
        cameras.close();
        // Stopped, the activity leaves the shared EventBus to the next test.
        controller.pause().stop();
    }

    @Test
    public void fullscreenMapSelectsTheStopFillsItsPanelAndShowsALine() {
        // Opens the results screen for platform 102A; its fullscreen button then opens the map
        // screen.
        EventBus.getDefault().post(new NamedToggle("102A", false));
        await(ResultsFragment.class).requireView().findViewById(R.id.ui_bt_fullscreen).performClick();
        HoplaMapFragment fragment = await(HoplaMapFragment.class);
        // Camera and visible area are set before ready, so the fragment reads them when it centres
        // on the stop.
        camera = CameraPosition.fromLatLngZoom(new LatLng(48.5832, 7.7463), 16f);
        visible = new LatLngBounds(new LatLng(48.575, 7.735), new LatLng(48.59, 7.76));
        ready(fragment);

        // Lines A-F in their route colours, the camera on the stop, and the stop selected.
        ArgumentCaptor<PolylineOptions> lines = ArgumentCaptor.forClass(PolylineOptions.class);
        // Six lines, each with more than one point, whose colours must match the six route colours
        // exactly as a set.
        verify(map, times(6)).addPolyline(lines.capture());
        Set<Integer> colours = new HashSet<>();
        for (PolylineOptions line : lines.getAllValues()) {
            assertTrue(line.getPoints().size() > 1);
            colours.add(line.getColor());
        }
        assertEquals(colours(new String[]{"E3001B", "0099D8", "F39200", "00963F", "9A8CC4", "95C11F"}), colours);
        cameras.verify(() -> CameraUpdateFactory.newCameraPosition(camera));
        // The first marker added is the selection marker; it is moved onto the stop's own marker
        // and shown, while the stop marker is hidden.
        Marker selection = markers.get(0);
        Marker stop = markerAt(48.5832, 7.7463);
        verify(selection).setPosition(stop.getPosition());
        verify(selection).setVisible(true);
        verify(stop).setVisible(false);

        // The panel: the stop's name, a header per route of the platform (A, B, C, D, F), a row per
        // headsign.
        View panel = fragment.requireView();
        assertEquals("Place du Marché", ((TextView) panel.findViewById(R.id.ui_panel_text)).getText().toString());
        LinearLayout rows = panel.findViewById(R.id.hopla_infos);
        // Five route headers plus the headsign rows make ten children, with the first header for
        // tram A and its first headsign right below it.
        assertEquals(10, rows.getChildCount());
        assertEquals("Tram A", ((TextView) rows.getChildAt(0).findViewById(R.id.route_name_text)).getText().toString());
        assertEquals(activity.getString(R.string.map_panel_headsign, "Campus Sud"), ((TextView) rows.getChildAt(1)).getText().toString());

        // The bookmark button toggles the stop's bookmark and its icon.
        ImageButton bookmark = panel.findViewById(R.id.ui_panel_button_bookmark);
        bookmark.performClick();
        // The bookmark state is read back through AppSupport, so the second click must both clear
        // the stored bookmark and switch the icon back.
        assertTrue(AppSupport.isStopBookmarked(activity, 3));
        assertEquals(R.drawable.ic_bookmark_on, shadowOf(bookmark.getDrawable()).getCreatedFromResId());
        bookmark.performClick();
        assertFalse(AppSupport.isStopBookmarked(activity, 3));
        assertEquals(R.drawable.ic_bookmark_off, shadowOf(bookmark.getDrawable()).getCreatedFromResId());

        // Showing line A frames its stops and then loads only them.
        rows.getChildAt(0).findViewById(R.id.btn_show_line).performClick();
        // The expected corners go through float, so they compare equal to the fragment's bounds
        // built from float coordinates; 40 is the padding passed with the bounds.
        cameras.verify(() -> CameraUpdateFactory.newLatLngBounds(new LatLngBounds(
                new LatLng((float) 48.5552, (float) 7.7043), new LatLng((float) 48.5962, (float) 7.7463)), 40));
        verify(stop).remove();
        // Counts only the markers added by the next camera change: twelve, the stops of line A
        // once only that line is loaded.
        int before = added.size();
        cameraChange.onCameraChange(camera);
        assertEquals(12, added.size() - before);

        // A map tap clears the selection; a tap on another stop and its notify button open its results.
        mapClick.onMapClick(camera.target);
        // The selection marker is hidden and the panel's route rows are removed.
        verify(selection).setVisible(false);
        assertEquals(0, rows.getChildCount());
        markerClick.onMarkerClick(markerAt(48.5878, 7.7561));
        assertEquals("Place des Arts", ((TextView) panel.findViewById(R.id.ui_panel_text)).getText().toString());
        // The schedules button leaves the map for the results screen, titled with the tapped stop.
        panel.findViewById(R.id.ui_panel_button_schedules).performClick();
        ResultsFragment results = await(ResultsFragment.class);
        assertEquals("Place des Arts", ((TextView) results.requireView().findViewById(R.id.title)).getText().toString());

        // Back on the map, whose view is made again around the same map that the host hands back:
        // each line once and one selected stop.
        activity.onBackPressed();
        // The same map mock comes back, so ready recaptures the listeners set on the new view.
        ready(await(HoplaMapFragment.class));
        // clear() resets the count, so six means the lines were drawn once since the last clear,
        // not added on top of the first six.
        assertEquals(6, polylines);
        List<Marker> selections = new ArrayList<>();
        // Only markers added since the last clear are still on the map; exactly one of them must
        // be a selection marker, and it is shown.
        for (int i = cleared; i < added.size(); i++) {
            if ("Selection Marker".equals(added.get(i).getTitle())) selections.add(markers.get(i));
        }
        assertEquals(1, selections.size());
        verify(selections.get(0)).setVisible(true);
    }

    @Test
    public void fullscreenMapSelectsAStopGivenByItsSecondPlatform() {
        // Platform 104B is the stop's second platform, yet the map must still find the stop and
        // select it.
        EventBus.getDefault().post(new NamedToggle("104B", false));
        await(ResultsFragment.class).requireView().findViewById(R.id.ui_bt_fullscreen).performClick();
        HoplaMapFragment fragment = await(HoplaMapFragment.class);
        camera = CameraPosition.fromLatLngZoom(new LatLng(48.57926, 7.7652), 16f);
        ready(fragment);

        Marker stop = markerAt(48.57926, 7.7652);
        assertNotNull(stop);
        // The selection marker moves onto that stop and the stop's own marker is hidden, as for a
        // first platform.
        verify(markers.get(0)).setPosition(stop.getPosition());
        verify(stop).setVisible(false);
    }

    @Test
    public void searchBoxListsThePlacesAndPickingOneMarksIt() {
        // Opened from the navigation menu, with no stop selected.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.nav_map));
        HoplaMapFragment fragment = await(HoplaMapFragment.class);
        ready(fragment);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("place des arts", true);

        String tag = "fr.rendatec.strasbourg.HoplaMapFragment.dialog-search";
        StandIn.await(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        Fragment search = activity.getSupportFragmentManager().findFragmentByTag(tag);
        ListView list = search.requireView().findViewById(R.id.list);
        StandIn.await(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 0, 0);

        ArgumentCaptor<MarkerOptions> place = ArgumentCaptor.forClass(MarkerOptions.class);
        // No camera change has loaded stops, so two markers were added: the first at startup and
        // the picked place's marker, which is the last value captured.
        verify(map, times(2)).addMarker(place.capture());
        assertEquals("Musée des Arts Décoratifs, 2 place des Arts, 67000 Strasbourg", place.getValue().getTitle());
        // Built from float values to match the position the fragment stores for the place.
        LatLng position = new LatLng((float) 48.5875, (float) 7.7570);
        assertEquals(position, place.getValue().getPosition());
        cameras.verify(() -> CameraUpdateFactory.newLatLng(position));
        verify(map).animateCamera(any(), any(GoogleMap.CancelableCallback.class));
        // Picking a result also closes the dialog.
        StandIn.await(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) == null);
    }

    @Test
    public void markersFollowTheVisibleAreaTheZoomAndTheRouteCount() {
        HoplaMapFragment fragment;
        // A host whose Play services check passes, so stops of several routes get the stop icon.
        try (MockedStatic<GoogleApiAvailability> services = mockStatic(GoogleApiAvailability.class)) {
            GoogleApiAvailability availability = mock(GoogleApiAvailability.class);
            services.when(GoogleApiAvailability::getInstance).thenReturn(availability);
            assertTrue(shadowOf(activity).clickMenuItem(R.id.nav_map));
            fragment = await(HoplaMapFragment.class);
        }
        BitmapDescriptor stopIcon = icons.get(0);
        ready(fragment);

        // Zoom 14: tram stops only, so the bus depot (999) is left out.
        cameraChange.onCameraChange(CameraPosition.fromLatLngZoom(NETWORK.getCenter(), 14f));
        // One marker from startup plus 28 tram stops in the network area.
        assertEquals(1 + 28, added.size());
        // One route: that line's labelled icon; several: the stop icon.
        BitmapDescriptor lineA = iconAt(48.5962, 7.7043);
        assertNotNull(lineA);
        assertNotSame(stopIcon, lineA);
        assertSame(stopIcon, iconAt(48.5832, 7.7463));

        // Above zoom 14 every route type loads; markers already shown stay as they are.
        cameraChange.onCameraChange(CameraPosition.fromLatLngZoom(NETWORK.getCenter(), 14.5f));
        // Above zoom 14 the bus depot at 48.6195, 7.7588 is added as the 30th marker; markers
        // already on the map are not added again.
        assertEquals(1 + 29, added.size());
        assertNotSame(stopIcon, iconAt(48.6195, 7.7588));

        // A smaller area removes the stale markers, except the selected stop's.
        Marker tilleuls = markerAt(48.5962, 7.7043);
        Marker arts = markerAt(48.5878, 7.7561);
        Marker marche = markerAt(48.5832, 7.7463);
        markerClick.onMarkerClick(tilleuls);
        // Shrunk to latitudes 48.585-48.59 and longitudes 7.75-7.76: Place des Arts (48.5878,
        // 7.7561) stays inside and is kept, Place du Marché (48.5832) falls below and is removed,
        // and Tilleuls (48.5962, 7.7043) is outside but kept because it was just selected.
        visible = new LatLngBounds(new LatLng(48.585, 7.75), new LatLng(48.59, 7.76));
        cameraChange.onCameraChange(CameraPosition.fromLatLngZoom(visible.getCenter(), 17f));
        // Still 30: moving into a smaller area adds no marker.
        assertEquals(1 + 29, added.size());
        verify(marche).remove();
        verify(arts, never()).remove();
        verify(tilleuls, never()).remove();
    }

    @Test
    public void cameraIsSavedWhenTheMapGoesAndReadBackNextTime() {
        assertTrue(shadowOf(activity).clickMenuItem(R.id.nav_map));
        HoplaMapFragment first = await(HoplaMapFragment.class);
        ready(first);
        // This camera change is what the fragment stores when the map is left.
        cameraChange.onCameraChange(CameraPosition.fromLatLngZoom(new LatLng(48.6003, 7.7712), 15f));
        activity.onBackPressed();
        await(JourneyFragment.class);

        // The map options built on the next visit are mocked, so the camera passed to them can be
        // checked; the float casts match values stored as float.
        try (MockedConstruction<GoogleMapOptions> options = mockConstruction(GoogleMapOptions.class)) {
            assertTrue(shadowOf(activity).clickMenuItem(R.id.nav_map));
            await(HoplaMapFragment.class);
            verify(options.constructed().get(0)).camera(
                    CameraPosition.fromLatLngZoom(new LatLng((float) 48.6003, (float) 7.7712), 15f));
        }
    }

    @Test
    public void resultsSmallMapMarksTheStation() {
        // The small map's view stood in too, calling back as a host with Play services would.
        try (MockedConstruction<MapView> views = mockConstruction(MapView.class, (view, context) -> {
            when(view.getLayoutParams()).thenReturn(new FrameLayout.LayoutParams(0, 0));
            // Runs the real method instead of the mock's no-op.
            doCallRealMethod().when(view).onCancelPendingInputEvents();
            doAnswer(i -> {
                ((OnMapReadyCallback) i.getArgument(0)).onMapReady(map);
                return null;
            }).when(view).getMapAsync(any());
        })) {
            EventBus.getDefault().post(new NamedToggle("102A", false));
            await(ResultsFragment.class);
        }
        ArgumentCaptor<MarkerOptions> station = ArgumentCaptor.forClass(MarkerOptions.class);
        // The small map adds exactly one marker, at the station of platform 102A, checked to four
        // decimal places.
        verify(map).addMarker(station.capture());
        assertEquals(48.5832, station.getValue().getPosition().latitude, 1e-4);
        assertEquals(7.7463, station.getValue().getPosition().longitude, 1e-4);
    }

    private BitmapDescriptor iconAt(double lat, double lon) {
        // The options at the same index as the marker found hold its icon; a missing marker gives
        // index -1 and this throws.
        return added.get(markers.indexOf(markerAt(lat, lon))).getIcon();
    }

    /** Hands the map to the fragment and keeps the listeners it registers, as the host would call them. */
    private void ready(HoplaMapFragment fragment) {
        fragment.onMapReady(map);
        ArgumentCaptor<GoogleMap.OnCameraChangeListener> camera = ArgumentCaptor.forClass(GoogleMap.OnCameraChangeListener.class);
        ArgumentCaptor<GoogleMap.OnMapClickListener> click = ArgumentCaptor.forClass(GoogleMap.OnMapClickListener.class);
        ArgumentCaptor<GoogleMap.OnMarkerClickListener> marker = ArgumentCaptor.forClass(GoogleMap.OnMarkerClickListener.class);
        // atLeastOnce because a map handed over twice has registered listeners twice; getValue
        // keeps the most recent, which belong to the current view.
        verify(map, atLeastOnce()).setOnCameraChangeListener(camera.capture());
        verify(map, atLeastOnce()).setOnMapClickListener(click.capture());
        verify(map, atLeastOnce()).setOnMarkerClickListener(marker.capture());
        cameraChange = camera.getValue();
        mapClick = click.getValue();
        markerClick = marker.getValue();
    }

    /** The latest marker added at that place. */
    private Marker markerAt(double lat, double lon) {
        // Searches from the newest marker, so a stop added again after a reload returns its
        // current marker; index 0 is never searched, so the first marker added is never returned.
        // Positions match within 1e-5 degrees, and null means no match.
        for (int i = added.size() - 1; i > 0; i--) {
            LatLng p = added.get(i).getPosition();
            if (Math.abs(p.latitude - lat) < 1e-5 && Math.abs(p.longitude - lon) < 1e-5) {
                return markers.get(i);
            }
        }
        return null;
    }

    private static Set<Integer> colours(String[] hex) {
        Set<Integer> colours = new HashSet<>();
        for (String h : hex) {
            // Color.parseColor needs the leading #, so "E3001B" is parsed as "#E3001B".
            colours.add(Color.parseColor("#" + h));
        }
        return colours;
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T await(Class<T> type) {
        // Waits until the container holds a fragment of the requested type and it is resumed, so
        // its view exists and the transaction is done.
        StandIn.await(() -> type.isInstance(current()) && current().isResumed());
        return (T) current();
    }

    private Fragment current() {
        // The fragment now in the activity's main container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }
}
