/*
 * Opens TimetableDialogFragment, found by the tag "timetableDialog", in three ways: from the
 * results menu, through MainActivity.onStopCodeSelected, and with the base URL on a closed port.
 * The tests check the sheets listed for a stop and the download of a sheet into files/pdf under
 * the name from TimetableItem.buildFilename. They also check the chooser that opens the sheet
 * through a content URI. ShadowToast confirms the toasts for download start, download failure and
 * list errors.
 */
package fr.rendatec.strasbourg.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.moshi.Moshi;

import fr.rendatec.strasbourg.MainActivity;
import fr.rendatec.strasbourg.R;
import fr.rendatec.strasbourg.StandIn;
import fr.rendatec.strasbourg.model.NamedToggle;
import fr.rendatec.strasbourg.model.TimetableItemHolder;
import fr.rendatec.strasbourg.rest.dto.TimetableItem;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TimetableDialogFragmentTest {

    @Test
    public void stopCodeItemListsTheSheetsUnderLineHeadersAndOpensTheDownloadedSheet() {
        MainActivity activity = start();
        // Results for 102A must be showing for the stop-code menu item to be clicked.
        EventBus.getDefault().post(new NamedToggle("102A", false));
        StandIn.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof ResultsFragment);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_stop_code));

        // All 15 sheets listed carry stop code 102A.
        StandIn.await(() -> dialog(activity) != null && list(activity).getCount() == 15);
        ListView list = list(activity);
        for (int i = 0; i < list.getCount(); i++) {
            assertEquals("102A", ((TimetableItem) list.getItemAtPosition(i)).getCodeArret().getValue());
        }
        // The texts are read from the laid-out dialog window and compared exactly, spacing
        // included.
        List<String> texts = texts(dialog(activity).requireDialog().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Tram A") && texts.contains("Vers  Campus Sud"));

        TimetableItem item = (TimetableItem) list.getItemAtPosition(0);
        // The expected path, files/pdf plus buildFilename, is computed before the tap so the wait
        // can watch the file's size.
        File pdf = new File(activity.getFilesDir(), "pdf/" + item.buildFilename());
        list.performItemClick(null, 0, 0);
        // The first tap starts a download and shows the download-started toast.
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.timetable_download_started)));
        // Waits until the file has content and an activity start is queued.
        StandIn.await(() -> pdf.length() > 0 && shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        Uri uri = view.getData();
        // The viewer intent holds a content URI under this authority with a path ending in the
        // file's name. It also carries the PDF type and the read-grant flag that lets the
        // receiving app open the file.
        assertEquals("com.example.strasbourg.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/" + pdf.getName()));
        assertEquals("application/pdf", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A later tap reuses the file: the viewer opens at once, and no download starts.
        int toasts = ShadowToast.shownToastCount();
        // The second tap queues the viewer again without adding a toast.
        list.performItemClick(null, 0, 0);
        assertTrue(shadowOf(activity).getNextStartedActivity() != null);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void showsNoSheetForAStopWithoutAndAToastForAFailedDownload() throws IOException {
        MainActivity activity = start();
        // Calls the activity directly, so no results screen is needed.
        activity.onStopCodeSelected("555A");
        // For 555A, the empty-state view shows and the loading view is hidden.
        StandIn.await(() -> dialog(activity) != null && dialog(activity).ui_noTimetableAvailable.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, dialog(activity).ui_loading.getVisibility());

        // A sheet the server does not have.
        TimetableItem missing = new Moshi.Builder().build().adapter(TimetableItem.class).fromJson("{\"url\":{\"value\":\"Z-555A-0-S.pdf\"}}");
        // Posting a TimetableItemHolder starts a download. Both the started and failed toasts
        // appear, and no file remains under files/pdf.
        EventBus.getDefault().post(new TimetableItemHolder(missing));
        StandIn.await(() -> ShadowToast.showedToast(activity.getString(R.string.timetable_download_failed)));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.timetable_download_started)));
        assertFalse(new File(activity.getFilesDir(), "pdf/" + missing.buildFilename()).exists());
    }

    @Test
    public void closesTheDialogWithAToastWhenTheListFails() throws IOException {
        int closedPort;
        // Binding to port 0 picks a free port. Closing the socket leaves nothing expected to
        // listen there, so connections fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The base URL is changed before the activity is built.
        StandIn.pointAt("http://127.0.0.1:" + closedPort + "/");
        try {
            MainActivity offline = start();
            offline.onStopCodeSelected("102A");
            // A failed list shows timetable_list_error and removes the dialog.
            StandIn.await(() -> ShadowToast.showedToast(offline.getString(R.string.timetable_list_error)) && dialog(offline) == null);
        } finally {
            // Restores the base URL from StandIn.start() in finally, so later tests are not left
            // on the closed port.
            StandIn.pointAt(StandIn.start().baseUrl());
        }
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static TimetableDialogFragment dialog(MainActivity activity) {
        return (TimetableDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("timetableDialog");
    }

    private static ListView list(MainActivity activity) {
        // The list views hold a wrapper; getWrappedList gives the plain ListView that the tests
        // click.
        return dialog(activity).ui_list.getWrappedList();
    }

    /** The texts shown once the window is laid out. */
    private static List<String> texts(View root) {
        // A width of exactly 480 px and a height of at most 800 px give the tree a size before it
        // is read; the layout then uses the measured height.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 480, root.getMeasuredHeight());
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // TextView is checked first, so buttons and edit fields add their text too. Other groups
        // are walked depth-first, children in order.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
