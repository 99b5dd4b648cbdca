/*
 * Walks the user from a transport list to a line's trips and then to a stop, swapping fragments as
 * each bus event arrives, and finally saves the chosen stop for the widget being configured.
 * Events arrive only between onResume and onPause. The result stays cancelled unless a stop is
 * picked; picking one also broadcasts an update so the widget is drawn at once.
 */
package fr.rendatec.strasbourg.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import fr.rendatec.strasbourg.R;

import fr.rendatec.strasbourg.fragments.StopsFragment;
import fr.rendatec.strasbourg.fragments.TransportsFragment;
import fr.rendatec.strasbourg.fragments.TripListFragment;
import fr.rendatec.strasbourg.model.ItemCounter;
import fr.rendatec.strasbourg.model.PageCounter;
import fr.rendatec.strasbourg.model.TitledToggle;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WidgetConfigActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Kept from the PageCounter event because the later ItemCounter event carries only the second
     * value that StopsFragment needs.
     */
    private int selectedLineId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_widget_config);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
        }

        // Set first so that leaving without picking a stop reports cancellation, and the host then
        // drops the new widget.
        setResult(RESULT_CANCELED);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If they gave us an intent without the widget id, just bail.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

        TransportsFragment fragment = TransportsFragment.newInstance(false);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The first fragment is added; each later step replaces whatever occupies the container.
        ft.add(R.id.fragmentContainer, fragment);
        ft.commit();
    }

    @Subscribe
    public void onEvent(PageCounter pageCounter) {
        // The page counter's value is stored as the selected line and also opens that line's trip
        // list.
        selectedLineId = pageCounter.getCount();
        TripListFragment fragment = TripListFragment.newInstance(pageCounter.getCount(), false);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragmentContainer, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }

    @Subscribe
    public void onEvent(TitledToggle titledToggle) {
        // The toggle's title is saved as this widget's stop code, which the provider reads back
        // when it refreshes.
        WidgetPreferences.saveStopCode(this, appWidgetId, titledToggle.getTitle());
        // The host sends no update after a configuration activity, so this broadcast, limited to
        // this widget id, makes the provider draw it immediately. It names this package, because
        // an implicit broadcast no longer reaches the providers declared in the manifest.
        Intent widgetIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        widgetIntent.setPackage(getPackageName());
        widgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { appWidgetId });
        sendBroadcast(widgetIntent);
        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }

    @Subscribe
    public void onEvent(ItemCounter itemCounter) {

        // Combines the line stored from the earlier PageCounter event with this item count to open
        // the stop list.
        StopsFragment fragment = StopsFragment.newInstance(selectedLineId, itemCounter.getCount(), false);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragmentContainer, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();

    }

    @Override
    protected void onPause() {
        // Unregistering before super stops events from reaching a paused activity. Register and
        // unregister must stay paired, because EventBus throws on a second registration of the
        // same subscriber.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }
}
