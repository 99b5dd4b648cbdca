package fr.rendatec.strasbourg.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import fr.rendatec.strasbourg.MainActivity;
import fr.rendatec.strasbourg.R;
import fr.rendatec.strasbourg.StandIn;
import fr.rendatec.strasbourg.util.BookmarkUtils;
import fr.rendatec.strasbourg.views.RouteGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookmarksFragmentTest {

    @Test
    public void listsOpensAndDeletes() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BookmarkUtils.addBookmark(activity, BookmarkUtils.buildStopKey("106A", false), "Place des Arts");
        BookmarkUtils.addBookmark(activity, BookmarkUtils.buildStopKey("102", true), "Place du Marché");
        BookmarkUtils.addBookmark(activity, BookmarkUtils.buildStopKey("107B", false), "Les Tilleuls");
        java.lang.reflect.Field f = org.greenrobot.eventbus.EventBus.class.getDeclaredField("subscriptionsByEventType");
        f.setAccessible(true);
        for (Object e : ((java.util.Map<?, ?>) f.get(org.greenrobot.eventbus.EventBus.getDefault())).entrySet()) System.out.println("subs: " + ((java.util.Map.Entry<?, ?>) e).getKey() + " " + ((java.util.List<?>) ((java.util.Map.Entry<?, ?>) e).getValue()).size());
        shadowOf(activity).clickMenuItem(R.id.nav_bookmarks);
        StandIn.await(() -> current(activity) instanceof BookmarksFragment);
        BookmarksFragment bookmarks = (BookmarksFragment) current(activity);
        ListView list = ((fr.rendatec.strasbourg.views.TitledListView) bookmarks.requireView()).getListView();
        StandIn.await(() -> list.getCount() == 3);
        layout(activity);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getChildAt(i);
            RouteGridView grid = row.findViewById(R.id.route_icons);
            StandIn.await(() -> grid.getChildCount() > 0 && !(grid.getChildAt(0) instanceof android.widget.ProgressBar));
            System.out.println("row: " + ((TextView) row.findViewById(R.id.stop_item_name)).getText() + " " + ((TextView) row.findViewById(R.id.bookmark_short_stop_code)).getText() + " icons " + grid.getChildCount());
        }
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        System.out.println("checked: " + java.util.Arrays.toString(list.getCheckedItemIds()));
        layout(activity);
        System.out.println("del: " + activity.findViewById(R.id.delete));
        activity.findViewById(R.id.delete).performClick();
        StandIn.await(() -> list.getCount() == 1);
        System.out.println("left: " + list.getCount() + " " + BookmarkUtils.findBookmarkId(activity, BookmarkUtils.buildStopKey("102", true)));
        layout(activity);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        StandIn.await(() -> current(activity) instanceof ResultsFragment);
        System.out.println("now: " + ((TextView) current(activity).requireView().findViewById(R.id.title)).getText());
    }

    private static void layout(MainActivity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    private static androidx.fragment.app.Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }
}
