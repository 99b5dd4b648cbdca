/*
 * Checks the deviations screen against the server that StandIn starts: the list shown after the
 * refresh, the text, dates and icons of each row, and the details screen that one row opens. Two
 * deviations are stored in Realm before the activity starts, so the test can see how the refresh
 * treats rows already stored. The helpers read a RecyclerView row and a TextView's text, and
 * format dates in the local zone as the rows show them.
 */
package fr.rendatec.strasbourg.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.view.IconicsImageView;

import fr.rendatec.strasbourg.MainActivity;
import fr.rendatec.strasbourg.R;
import fr.rendatec.strasbourg.StandIn;
import fr.rendatec.strasbourg.entities.Deviation;

import io.realm.Realm;
import io.realm.RealmList;

import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviationsFragmentTest {

    /**
     * The full Pont Neuf description is over 140 characters, so its row shows a cut version and
     * the details screen the whole text.
     */
    private static final String PONT_NEUF = "Les trams C et F ne desservent pas l'arrêt Pont Neuf en direction de Gare "
            + "Centrale et de Cité Jardin. Reportez-vous à l'arrêt Place du Marché.";

    @Test
    public void listsTheDeviationsAndOpensTheDetailsOfOne() {
        // Stored before the activity exists: stale-d, which the server no longer sends, and d1
        // under a title that the server's data replaces.
        storeDeviation("stale-d", "Ancienne déviation");
        storeDeviation("d1", "Ancien titre");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.nav_deviations));
        // The wait also needs the refresh spinner stopped, so the refresh has finished writing to
        // Realm before rows are read.
        StandIn.await(() -> current(activity) instanceof DeviationsFragment && current(activity).isResumed()
                && !((SwipeRefreshLayout) activity.findViewById(R.id.refreshable_list)).isRefreshing());
        RecyclerView list = current(activity).requireView().findViewById(R.id.list);

        // Rows are replaced by identifier, those no longer sent are dropped, the newest comes first.
        assertNull(Realm.getDefaultInstance().where(Deviation.class).equalTo("identifier", "stale-d").findFirst());
        // Three rows in all, the stored stale-d not among them.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Réfection de chaussée à Neudorf", text(row(list, 0), R.id.deviationName));
        View pontNeuf = row(list, 1);
        assertEquals("Travaux Pont Neuf", text(pontNeuf, R.id.deviationName));
        // Over 140 characters, the description is cut to 140 and marked; shorter ones stay whole.
        assertEquals(PONT_NEUF.substring(0, 140) + "...", text(pontNeuf, R.id.deviationText));
        // Row 0's description is 117 characters, under the limit, so it is shown whole and
        // unmarked.
        assertEquals(117, text(row(list, 0), R.id.deviationText).length());
        // The Pont Neuf row shows a single end date after Jusqu'au, while row 0 shows a range;
        // each date goes through localDate first.
        assertEquals("Jusqu'au " + localDate("2037-12-17T23:59:00+01:00"), text(pontNeuf, R.id.deviationDate));
        assertEquals("Du " + localDate("2037-09-06T21:00:00+02:00") + " au " + localDate("2037-09-18T05:00:00+02:00"),
                text(row(list, 0), R.id.deviationDate));
        // The icon depends on the deviation: road for Pont Neuf, bullhorn for the third row.
        assertEquals(FontAwesome.Icon.faw_road, ((IconicsImageView) pontNeuf.findViewById(R.id.deviationTypeIcon)).getIcon().getIcon());
        // One child view per line concerned; Pont Neuf concerns trams C and F.
        assertEquals(2, ((LinearLayout) pontNeuf.findViewById(R.id.deviationLines)).getChildCount());
        // The third row may not be bound yet, so the list is scrolled to it and the test waits for
        // its view holder.
        list.scrollToPosition(2);
        StandIn.await(() -> list.findViewHolderForAdapterPosition(2) != null);
        assertEquals(FontAwesome.Icon.faw_bullhorn, ((IconicsImageView) row(list, 2).findViewById(R.id.deviationTypeIcon)).getIcon().getIcon());

        // The tap opens DeviationDetailsFragment with the uncut description and the same two
        // lines.
        pontNeuf.performClick();
        StandIn.await(() -> current(activity) instanceof DeviationDetailsFragment && current(activity).isResumed());
        View details = current(activity).requireView();
        assertEquals("Travaux Pont Neuf", text(details, R.id.deviation_title));
        assertEquals(PONT_NEUF, text(details, R.id.deviation_description));
        assertEquals(2, ((LinearLayout) details.findViewById(R.id.deviation_lines_container)).getChildCount());
    }

    /**
     * The title also serves as description; the deviation is created now, expires at the epoch and
     * has no lines. copyToRealmOrUpdate replaces any stored deviation with the same identifier.
     */
    private static void storeDeviation(String id, String title) {
        Realm.getDefaultInstance().executeTransaction(realm -> {
            Deviation deviation = new Deviation();
            deviation.assignIdentifier(id);
            deviation.setTitle(title);
            deviation.setDescription(title);
            deviation.setCreatedAt(new Date());
            deviation.setExpiresAt(new Date(0));
            deviation.assignLines(new RealmList<>());
            realm.copyToRealmOrUpdate(deviation);
        });
    }

    /**
     * Needs a bound row: for a position with no view holder, findViewHolderForAdapterPosition
     * gives null.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Converts the instant to the system zone before formatting. Example:
     * 2037-12-17T23:59:00+01:00 stays 17/12/2037 in a zone at +01:00, but becomes 18/12/2037 at
     * +02:00.
     */
    private static String localDate(String iso) {
        return OffsetDateTime.parse(iso).atZoneSameInstant(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    /**
     * The fragment in the main container, or null before one is added; the instanceof checks treat
     * null as not shown.
     */
    private static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }
}
