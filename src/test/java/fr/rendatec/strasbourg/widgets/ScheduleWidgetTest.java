/*
 * Drives the schedule home-screen widget end to end under Robolectric. Widgets are bound from each
 * provider's appwidget meta-data and configured through the three list screens of
 * WidgetConfigActivity. Providers then request departures through a ScheduleUpdater on the
 * EventBus and redraw once each stop's status is in. A loopback ServerSocket that accepts
 * connections and never answers holds a request open, so a test can see the in-between state
 * before the socket closes. A provider stays registered on the bus while any of its stops still
 * waits, and the tests use StandIn.await to wait for that to end.
 */
package fr.rendatec.strasbourg.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fr.rendatec.strasbourg.R;
import fr.rendatec.strasbourg.StandIn;
import fr.rendatec.strasbourg.contentproviders.ScheduleContentProvider;
import fr.rendatec.strasbourg.fragments.StopsFragment;
import fr.rendatec.strasbourg.fragments.TransportsFragment;
import fr.rendatec.strasbourg.fragments.TripListFragment;
import fr.rendatec.strasbourg.services.ScheduleUpdater;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

/**
 * The home-screen widget: the launcher (Robolectric's AppWidgetManager) binds a widget id to a
 * provider as the provider's meta-data describes it, starts WidgetConfigActivity, and shows what
 * the provider draws and what ListWidgetService lists.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleWidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its Robolectric shadow binds ids, creates widgets and returns the view last drawn for an id.
     */
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    /**
     * The updater that provider requests normally reach. Tests unregister it while an updater
     * aimed at the silent socket takes its place, then register it again.
     */
    private ScheduleUpdater updater;

    @Before
    public void freshBus() {
        // A new bus with a ScheduleUpdater of the test's own, registered as HoplaApplication does,
        // so that a test can swap it for one pointed at a server that does not answer.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        updater = new ScheduleUpdater();
        updater.register(app);
    }

    @Test
    public void configuresAWidgetThenShowsTheStopsNextDepartures() throws Exception {
        // 42 is just the id given to the bound widget; bind returns it unchanged.
        int id = bind(42, ScheduleAppWidgetProviderDark.class);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, WidgetConfigActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // The configure intent carries the widget id, and setup runs the activity to resumed so
        // that its first list screen starts loading.
        WidgetConfigActivity activity = Robolectric.buildActivity(WidgetConfigActivity.class, configure).setup().get();

        // The three screens come in order: line, then direction by trip headsign, then stop. Each
        // pick waits for its own screen and list.
        pick(activity, TransportsFragment.class, "route_short_name", "A");
        pick(activity, TripListFragment.class, "trip_headsign", "Campus Sud");
        pick(activity, StopsFragment.class, "stop_code", "102A");

        // Picking the stop ends configuration. The activity finishes with RESULT_OK and the widget
        // id in its result, and the stop code is saved for that id.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals("102A", WidgetPreferences.getStopCode(app, id));

        // The update broadcast reaches the provider, which asks the stand-in server through the
        // ScheduleUpdater and redraws the widget once the departures are stored.
        BroadcastReceiver provider = manifestReceiver(ScheduleAppWidgetProviderDark.class);
        // Done when the title shows the stop name with its code and the provider has left the bus,
        // which happens only once its stop has a status.
        StandIn.await(() -> "Place du Marché (102A)".equals(text(id, R.id.title)) && !EventBus.getDefault().isRegistered(provider));
        View widget = shadowOf(manager).getViewFor(id);
        // The progress spinner is hidden once the answer is drawn.
        assertEquals(View.GONE, widget.findViewById(R.id.refreshProgress).getVisibility());

        // Builds the list rows the way the host does, from the service intent on the widget's list
        // view.
        RemoteViewsService.RemoteViewsFactory rows = listFactory(id);
        // onDataSetChanged loads the rows; the counts are read only after it.
        rows.onDataSetChanged();
        try (Cursor stored = app.getContentResolver().query(Uri.withAppendedPath(ScheduleContentProvider.CONTENT_URI, "102A"), null, null, null, "sequence")) {
            // Three departures are stored for 102A, and the rows match the stored rows one to one
            // in sequence order.
            assertEquals(3, rows.getCount());
            assertEquals(stored.getCount(), rows.getCount());
            for (int i = 0; stored.moveToNext(); i++) {
                View row = rows.getViewAt(i).apply(app, null);
                assertEquals(stored.getString(stored.getColumnIndex("destination")), ((TextView) row.findViewById(R.id.destination)).getText().toString());
                // The time reads as hours and minutes, as minutes, as under a minute, or as a
                // dash, for example "1 h 05" or "12 min".
                assertTrue(((TextView) row.findViewById(R.id.time)).getText().toString().matches("\\d+ h \\d\\d|\\d+ min|< 1 min|-"));
            }
        }
    }

    @Test
    public void configurationWithoutAWidgetIdFinishesAtOnce() {
        // With no EXTRA_APPWIDGET_ID in the intent, the activity cancels at once.
        WidgetConfigActivity activity = Robolectric.buildActivity(WidgetConfigActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void showsEachStatusAndStaysRegisteredUntilEveryRequestHasAUsableStatus() throws Exception {
        int[] ids = {bind(10, ScheduleAppWidgetProviderLight.class), bind(11, ScheduleAppWidgetProviderLight.class),
                bind(12, ScheduleAppWidgetProviderLight.class), bind(13, ScheduleAppWidgetProviderLight.class)};
        // By the later checks, 102A has departures, 999 is an unknown stop, 107B has no buses at
        // this time and 555 draws a server error.
        String[] stops = {"102A", "999", "107B", "555"};
        for (int i = 0; i < ids.length; i++) WidgetPreferences.saveStopCode(app, ids[i], stops[i]);
        ScheduleAppWidgetProviderLight provider = new ScheduleAppWidgetProviderLight();

        // A server that takes the request and never answers, until it goes away.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            updater.unregister();
            // The updater built between the two pointAt calls is the one that talks to the silent
            // socket; StandIn is then pointed back at a running server for whatever is built next.
            StandIn.pointAt("http://127.0.0.1:" + silent.getLocalPort() + "/");
            ScheduleUpdater silentUpdater = new ScheduleUpdater();
            silentUpdater.register(app);
            StandIn.pointAt(StandIn.start().baseUrl());
            // onReceive is called directly on an instance made by the test, with the update action
            // and the first two ids.
            provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {ids[0], ids[1]}));

            // 999 is answered at once, 102A is still out: the provider listens on.
            assertEquals(app.getString(R.string.error_unknown_stop), text(ids[1], R.id.empty_list_text));
            assertEquals(app.getString(R.string.refreshing), text(ids[0], R.id.empty_list_text));
            // The spinner stays visible while the 102A request is still out.
            assertEquals(View.VISIBLE, shadowOf(manager).getViewFor(ids[0]).findViewById(R.id.refreshProgress).getVisibility());
            // Still registered, because one of its stops has no usable status yet.
            assertTrue(EventBus.getDefault().isRegistered(provider));
            // Closing the socket breaks the open connection, so the waiting request fails and 102A
            // gets the network error.
            silent.close();
            StandIn.await(() -> !EventBus.getDefault().isRegistered(provider));
            assertEquals(app.getString(R.string.error_network_problem), text(ids[0], R.id.empty_list_text));
            assertEquals(View.GONE, shadowOf(manager).getViewFor(ids[0]).findViewById(R.id.refreshProgress).getVisibility());
            // The normal updater is restored for the rest of the test.
            silentUpdater.unregister();
            updater.register(app);
        }

        // With the server back, the refresh button of 102A, then an update of the two other stops.
        shadowOf(manager).getViewFor(ids[0]).findViewById(R.id.refreshButton).performClick();
        BroadcastReceiver manifestProvider = manifestReceiver(ScheduleAppWidgetProviderLight.class);
        StandIn.await(() -> !EventBus.getDefault().isRegistered(manifestProvider)
                && !app.getString(R.string.error_network_problem).equals(text(ids[0], R.id.empty_list_text)));
        try (Cursor stored = app.getContentResolver().query(Uri.withAppendedPath(ScheduleContentProvider.CONTENT_URI, "102A"), null, null, null, null)) {
            // After the refresh, three departures are stored for 102A.
            assertEquals(3, stored.getCount());
        }
        // onUpdate for the two other stops; the provider leaves the bus only once both stops have
        // a status.
        provider.onUpdate(app, manager, new int[] {ids[2], ids[3]});
        StandIn.await(() -> !EventBus.getDefault().isRegistered(provider));
        assertEquals(app.getString(R.string.no_buses_at_this_time), text(ids[2], R.id.empty_list_text));
        assertEquals(app.getString(R.string.error_server_response), text(ids[3], R.id.empty_list_text));

        // A widget whose configuration was given up keeps its first layout: no stop selected.
        int unset = shadowOf(manager).createWidget(ScheduleAppWidgetProviderLight.class, R.layout.widget_schedule_light);
        assertEquals(app.getString(R.string.select_stop), text(unset, R.id.title));
        assertEquals(app.getString(R.string.no_stop_selected), text(unset, R.id.empty_list_text));
        // Its provider never registers on the bus, since there is no stop to wait for.
        assertFalse(EventBus.getDefault().isRegistered(shadowOf(manager).getAppWidgetProviderFor(unset)));
    }

    @Test
    public void eachProviderWaitsForTheStatusOfItsOwnStop() throws Exception {
        // Two providers of different classes, each with its own stop.
        int light = bind(20, ScheduleAppWidgetProviderLight.class);
        int dark = bind(21, ScheduleAppWidgetProviderDark.class);
        WidgetPreferences.saveStopCode(app, light, "112B");
        WidgetPreferences.saveStopCode(app, dark, "104A");
        ScheduleAppWidgetProviderLight lightProvider = new ScheduleAppWidgetProviderLight();
        ScheduleAppWidgetProviderDark darkProvider = new ScheduleAppWidgetProviderDark();

        // Both refresh buttons, then both answers: a server that goes away without answering.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            updater.unregister();
            StandIn.pointAt("http://127.0.0.1:" + silent.getLocalPort() + "/");
            new ScheduleUpdater().register(app);
            StandIn.pointAt(StandIn.start().baseUrl());
            // A refresh click carries only the stop code, so each provider has to pick out the
            // answer for its own stop.
            lightProvider.onReceive(app, new Intent("ACTION_REFRESH_BUTTON_CLICK").putExtra("EXTRA_STOP_CODE", "112B"));
            darkProvider.onReceive(app, new Intent("ACTION_REFRESH_BUTTON_CLICK").putExtra("EXTRA_STOP_CODE", "104A"));
        }
        // Each provider leaves the bus only after its own stop gets the network error.
        StandIn.await(() -> !EventBus.getDefault().isRegistered(lightProvider) && !EventBus.getDefault().isRegistered(darkProvider));
        for (int id : new int[] {light, dark}) {
            assertEquals(app.getString(R.string.error_network_problem), text(id, R.id.empty_list_text));
            assertEquals(View.GONE, shadowOf(manager).getViewFor(id).findViewById(R.id.refreshProgress).getVisibility());
        }
    }

    /** Binds a widget id to a provider as the launcher does, from the provider's meta-data. */
    private int bind(int id, Class<?> providerClass) throws Exception {
        ComponentName provider = new ComponentName(app, providerClass);
        // Reads the provider's appwidget-provider XML from the meta-data of its manifest receiver.
        XmlResourceParser xml = app.getPackageManager().getReceiverInfo(provider, PackageManager.GET_META_DATA)
                .loadXmlMetaData(app.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        // Skips ahead to the first start tag, the root element whose attributes carry
        // initialLayout.
        while (xml.next() != XmlResourceParser.START_TAG) {
        }
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = provider;
        // Reads initialLayout from the android namespace, or 0 if the attribute is missing.
        info.initialLayout = xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
        // Binding with this info lets the shadow inflate the initial layout for the id.
        shadowOf(manager).addBoundWidget(id, info);
        return id;
    }

    /** Waits for the screen's list, then clicks the row whose column holds the value. */
    private static void pick(WidgetConfigActivity activity, Class<? extends Fragment> screen, String column, String value) {
        // Waits until the fragment in the container is of the expected class, is resumed, and its
        // list has rows.
        StandIn.await(() -> screen.isInstance(current(activity)) && current(activity).isResumed() && list(activity).getCount() > 0);
        ListView list = list(activity);
        for (int i = 0; i < list.getCount(); i++) {
            // Each item is the cursor moved to that position, so the column is read from that row.
            Cursor row = (Cursor) list.getItemAtPosition(i);
            if (value.equals(row.getString(row.getColumnIndexOrThrow(column)))) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                StandIn.await(() -> true);
                return;
            }
        }
        // If no row holds the value, the test fails with the column and value in the message.
        fail("no row " + column + "=" + value);
    }

    private static Fragment current(WidgetConfigActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private static ListView list(WidgetConfigActivity activity) {
        // requireView throws if the fragment has no view yet.
        return current(activity).requireView().findViewById(R.id.list);
    }

    private String text(int id, int viewId) {
        View widget = shadowOf(manager).getViewFor(id);
        // Gives null when no view has been drawn for the id.
        return widget == null ? null : ((TextView) widget.findViewById(viewId)).getText().toString();
    }

    private BroadcastReceiver manifestReceiver(Class<?> type) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            // Returns the first registered receiver of that class; if there is none, an
            // AssertionError names the class.
            if (type.isInstance(wrapper.broadcastReceiver)) return wrapper.broadcastReceiver;
        }
        throw new AssertionError(type);
    }

    /** The list factory the host gets from ListWidgetService for the intent the widget's list carries. */
    private RemoteViewsService.RemoteViewsFactory listFactory(int id) {
        ListView list = shadowOf(manager).getViewFor(id).findViewById(R.id.scheduled_trips);
        // The intent given to the list's remote adapter is read by reflection through
        // getRemoteViewsServiceIntent.
        Intent intent = ReflectionHelpers.callInstanceMethod(list.getAdapter(), "getRemoteViewsServiceIntent");
        RemoteViewsService service = Robolectric.buildService(ListWidgetService.class, intent).create().get();
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(intent);
        // The service is created with that intent and the factory's onCreate is called, as the
        // host does before it asks for data.
        factory.onCreate();
        return factory;
    }
}
