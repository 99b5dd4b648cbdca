/*
 * Lists the trips of one route, loaded by a CursorLoader from the trips URI with the route id as a
 * query parameter and sorted by headsign. Text from the journey screen's inputs arrives through
 * onItemSelected and restarts the loader with a headsign LIKE filter. A click stores the trip id
 * and reports it as an ItemCounter event, either directly or when the action mode ends; ending
 * without a picked trip reports a checked counter instead.
 */
package fr.rendatec.strasbourg.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ActionMode;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import fr.rendatec.strasbourg.R;
import fr.rendatec.strasbourg.contentproviders.TransportsContentProvider;
import fr.rendatec.strasbourg.fragments.listeners.ItemSelectionListener;
import fr.rendatec.strasbourg.model.ItemCounter;
import fr.rendatec.strasbourg.util.RequestCodes;
import fr.rendatec.strasbourg.views.TitledListView;

import org.greenrobot.eventbus.EventBus;

public class TripListFragment extends ActionModeFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, ItemSelectionListener {

    /**
     * Read from ROUTE_ID in onCreate, before onCreateView starts the loader.
     */
    private int routeId = 0;
    private TitledListView titledList;
    private SimpleCursorAdapter adapter = null;
    /**
     * Stays 0 until a row is clicked; postTripSelection reports only ids above 0.
     */
    private int tripId = 0;
    private String filter = null;

    @NonNull
    public static TripListFragment newInstance(int routeId, boolean startActive) {
        TripListFragment fragment = new TripListFragment();
        Bundle args = new Bundle();
        args.putInt("ROUTE_ID", routeId);
        args.putBoolean("START_ACTION_MODE", startActive);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * JourneyFragment loads the trip for an unchecked counter and only collapses its panels for a
     * checked one.
     */
    private void postTripSelection() {
        ItemCounter itemCounter = new ItemCounter();

        if (tripId > 0)
           itemCounter.setCount(tripId);
        else
            itemCounter.setChecked(true);

        EventBus.getDefault().post(itemCounter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_action_mode, container, false);
        titledList = view.findViewById(R.id.titledListView);
        // The saved state is passed as the loader args, so a filter saved under STATE_FILTER is
        // applied again after recreation; with no saved state the query has no filter.
        LoaderManager.getInstance(this).restartLoader(RequestCodes.toNotificationId(routeId), savedInstanceState, this);
        titledList.getListView().setAdapter(adapter);
        titledList.getListView().setOnItemClickListener(this);
        titledList.getTitleView().setText(R.string.trips);
        titledList.getEmptyView().setText(R.string.empty);
        return view;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        super.onDestroyActionMode(mode);
        postTripSelection();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Same key onCreateLoader reads from its args.
        outState.putString("STATE_FILTER", getFilter());
        super.onSaveInstanceState(outState);
    }

    public String getFilter()
    {
        return filter;
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {

        String selection = null;
        String[] argGroup = null;

        if (bundle != null) {

            // The text is wrapped in %, so "gare" becomes "%gare%"; a missing or null value yields
            // "%%%", which matches any non-null headsign.
            argGroup = new String[]{"%" + bundle.getString("STATE_FILTER", "%") + "%"};

            selection = "trip_headsign LIKE ?";
        }

        Uri uri = TransportsContentProvider.tripsUri.buildUpon()
                .appendQueryParameter("routeId", String.valueOf(routeId)).build();

        return new CursorLoader(requireContext(), uri, new String[]{"_id", "trip_headsign", "firsts_stop_names"}, selection, argGroup, "trip_headsign");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {

        // swapCursor does not close the previous cursor, which stays with the loader; a null
        // cursor empties the list and shows the failure text.
        adapter.swapCursor(data);

        if (data == null) {
            titledList.getEmptyView().setText(R.string.loading_failure);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id is the _id column, narrowed to int.
        tripId = (int) id;

        // Finishing the action mode leads to onDestroyActionMode, which posts the selection, so it
        // is posted once on either path.
        if (isActionModeActive())
            finishActionMode();
        else
            postTripSelection();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        routeId = getArguments().getInt("ROUTE_ID");
        // Built here without a cursor so onCreateView can attach it at once; the flag makes the
        // adapter watch its cursor for content changes.
        adapter = new SimpleCursorAdapter(requireContext(), R.layout.item_return2, null, new String[]{
                "trip_headsign", "firsts_stop_names"}, new int[]{
                R.id.line1, R.id.line2}, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
    }

    @Override
    public void onItemSelected(String text) {
        // The filter is kept even when the fragment is not added, so onSaveInstanceState still
        // saves it; the query reruns only while added.
        filter = text;

        if (isAdded()) {

            Bundle bundle = new Bundle();
            bundle.putString("STATE_FILTER", text);
            LoaderManager.getInstance(this).restartLoader(RequestCodes.toNotificationId(routeId), bundle, this);
        }
    }

}
