package fr.rendatec.strasbourg.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.LinearLayout;

import fr.rendatec.strasbourg.MainActivity;
import fr.rendatec.strasbourg.R;
import fr.rendatec.strasbourg.StandIn;
import fr.rendatec.strasbourg.model.NamedToggle;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultsFragmentTest {

    @Test
    public void showsDepartures() {
        System.out.println(System.currentTimeMillis() % 100000 + " start");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println(System.currentTimeMillis() % 100000 + " setup");
        EventBus.getDefault().post(new NamedToggle("102A", false));
        StandIn.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof ResultsFragment);
        ResultsFragment results = (ResultsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        View root = results.requireView();
        System.out.println(System.currentTimeMillis() % 100000 + " shown");
        ListView rows = root.findViewById(R.id.ui_lv_results);
        StandIn.await(() -> rows.getCount() > 0);
        System.out.println(System.currentTimeMillis() % 100000 + " title: " + ((TextView) root.findViewById(R.id.title)).getText() + " icons " + ((LinearLayout) root.findViewById(R.id.ui_connections)).getChildCount() + " rows " + rows.getCount() + " vis " + rows.getVisibility() + " err " + root.findViewById(R.id.ui_resErrorNetwork).getVisibility());
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            System.out.println(System.currentTimeMillis() % 100000 + " row: " + ((android.widget.ImageView) row.findViewById(R.id.listitem_schedule_shortname)).getDrawable() + " " + ((TextView) row.findViewById(R.id.listitem_schedule_destination)).getText() + " " + ((TextView) row.findViewById(R.id.listitem_schedule_time)).getText());
        }
        System.out.println(System.currentTimeMillis() % 100000 + " refreshing: " + ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) root.findViewById(R.id.ui_swipeRefreshLayout)).isRefreshing());
        shadowOf(activity).clickMenuItem(R.id.action_stop_bookmark);
        StandIn.await(() -> true);
        System.out.println(System.currentTimeMillis() % 100000 + " bookmark: " + fr.rendatec.strasbourg.util.BookmarkUtils.findBookmarkId(activity, fr.rendatec.strasbourg.util.BookmarkUtils.buildStopKey("102A", false)));
        shadowOf(activity).clickMenuItem(R.id.action_stop_bookmark);
        StandIn.await(() -> true);
        System.out.println(System.currentTimeMillis() % 100000 + " bookmark: " + fr.rendatec.strasbourg.util.BookmarkUtils.findBookmarkId(activity, fr.rendatec.strasbourg.util.BookmarkUtils.buildStopKey("102A", false)));
        shadowOf(activity).clickMenuItem(R.id.action_stop_code);
        StandIn.await(() -> true);
        System.out.println(System.currentTimeMillis() % 100000 + " dialog: " + activity.getSupportFragmentManager().findFragmentByTag("timetableDialog"));
        root.findViewById(R.id.ui_bt_fullscreen).performClick();
        StandIn.await(() -> true);
        System.out.println(System.currentTimeMillis() % 100000 + " now: " + activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer));
    }
}
