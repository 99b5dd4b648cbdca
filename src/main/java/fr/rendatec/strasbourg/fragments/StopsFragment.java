/*
 * Lists stops from the transports content provider in a titled list, narrowed to one trip, one
 * route or the whole network, and reports the chosen stop on the EventBus as a TitledToggle.
 * onCreate reads both ids and builds the adapter, onCreateView turns them into a loader id and
 * starts a CursorLoader, and onItemSelected restarts that loader with a text filter. A pick
 * finishes the inherited action mode, whose destroy callback posts the event; without action mode
 * the event is posted directly. The last filter is kept in saved state and reaches the loader as
 * its arguments.
 */
package fr.rendatec.strasbourg.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.loader.app.LoaderManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import fr.rendatec.strasbourg.R;
import fr.rendatec.strasbourg.contentproviders.TransportsContentProvider;
import fr.rendatec.strasbourg.model.TitledToggle;
import fr.rendatec.strasbourg.util.RequestCodes;
import fr.rendatec.strasbourg.views.TitledListView;

import org.greenrobot.eventbus.EventBus;

/**
 * An interactive fragment to list all bus stops of this network.
 */
public class StopsFragment extends ActionModeFragment
    implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener,
        fr.rendatec.strasbourg.fragments.listeners.ItemSelectionListener {

  private androidx.cursoradapter.widget.SimpleCursorAdapter adapter;
  @BindView(R.id.titledListView)
  TitledListView titledListView;
  /**
   * -1 means unset for both ids; onCreateLoader chooses the query by testing tripId first, then
   * routeId.
   */
  private int routeId = -1;
  private int tripId = -1;
  /**
   * Code of the last picked stop; while it is null, postStopEvent sends a checked toggle instead
   * of a titled one.
   */
  private String stopCode;
  /**
   * Computed once in onCreateView and reused by onItemSelected, so a filter change restarts the
   * same loader rather than adding another.
   */
  private int loaderId;
  /**
   * Last text filter; saved under STATE_FILTER so a recreated view hands it to the loader inside
   * the saved bundle.
   */
  private String stateFilter = null;

  /**
   * The bundle carries ROUTE_ID and TRIP_ID, where -1 means "not set" as onCreateLoader tests, plus
   * START_ACTION_MODE, which ActionModeFragment reads in onViewCreated.
   */
  public static StopsFragment newInstance(int routeId, int tripId, boolean startActionMode) {
    StopsFragment stopsFragment = new StopsFragment();
    Bundle extras = new Bundle();
    extras.putInt("ROUTE_ID", routeId);
    extras.putInt("TRIP_ID", tripId);
    extras.putBoolean("START_ACTION_MODE", startActionMode);
    stopsFragment.setArguments(extras);
    return stopsFragment;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(2131492930, container, false);
    ButterKnife.bind(this, view);
    if (savedInstanceState != null) {
      // Restores the field only; the loader gets the same value because the whole saved bundle is
      // passed as its arguments below.
      stateFilter = savedInstanceState.getString("STATE_FILTER", null);
    }
    loaderId = RequestCodes.combineRequestCode(routeId, tripId);
    // With no saved state the arguments are null, so onCreateLoader adds no selection and every
    // stop of the chosen scope is listed.
    LoaderManager.getInstance(this).restartLoader(loaderId, savedInstanceState, this);

    titledListView.getListView().setAdapter(adapter);
    titledListView.getListView().setOnItemClickListener(this);
    titledListView.getTitleView().setText(2131755259);
    titledListView.getEmptyView().setText(getString(2131755204));
    return view;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putString("STATE_FILTER", stateFilter);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
    adapter.swapCursor(data);
    // A null cursor replaces the empty-view text set in onCreateView with a different message.
    if (data == null) {
      titledListView.getEmptyView().setText(2131755100);
    }
  }

  @Override
  public void onDestroyActionMode(ActionMode mode) {
    super.onDestroyActionMode(mode);
    // Runs on every end of the action mode, including the one forced by onDestroyView, so closing
    // without a pick still posts a checked toggle with no title.
    postStopEvent();
  }

  @Override
  public androidx.loader.content.Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
    String selection = null;
    String[] selectionArgs = null;
    // A missing or null filter becomes %, giving the patterns %%% and %%, which match every row;
    // the filter 12 gives %12% for names anywhere and 12% for codes that start with 12.
    if (args != null) {
      String stateFilter = args.getString("STATE_FILTER", "%");
      selectionArgs = new String[] {"%" + stateFilter + "%", stateFilter + "%"};
      selection = "stop_name LIKE ? OR stop_code LIKE ?";
    }
    Uri uri;
    // Route and network lists cast the code to a number; the trip list keeps it as stored.
    String stopCodeColumn = "CAST(stop_code as decimal) as stop_code";
    if (tripId != -1) {
      uri =
          TransportsContentProvider.stopsUri
              .buildUpon()
              .appendQueryParameter("tripId", String.valueOf(tripId))
              .build();
      stopCodeColumn = "stop_code";
    } else if (routeId != -1) {
      uri =
          TransportsContentProvider.stopsUri
              .buildUpon()
              .appendQueryParameter("routeId", String.valueOf(routeId))
              .build();
    } else {
      uri =
          TransportsContentProvider.stopsUri.buildUpon().appendQueryParameter("global", "true").build();
    }
    // Rows are sorted by stop name in all three cases.
    return new androidx
        .loader
        .content
        .CursorLoader(
        requireContext(), uri, new String[] {"stops._id", "stop_name", stopCodeColumn}, selection, selectionArgs, "stop_name");
  }

  @Override
  public void onItemSelected(String stateFilter) {
    // Stored before the isAdded() check, so onSaveInstanceState still saves the filter when the
    // loader is not restarted now.
    this.stateFilter = stateFilter;
    if (isAdded()) {
      Bundle args = new Bundle();
      args.putString("STATE_FILTER", stateFilter);
      LoaderManager.getInstance(this).restartLoader(loaderId, args, this);
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Cursor cursor = (Cursor) parent.getItemAtPosition(position);
    String stopCodeTmp = cursor.getString(cursor.getColumnIndex("stop_code"));
    // Code 999 only shows a toast: stopCode keeps its previous value and the action mode stays
    // open.
    if ("999".equals(stopCodeTmp)) {
      Toast.makeText(getContext(), 2131755202, Toast.LENGTH_LONG).show();
    } else {
      stopCode = stopCodeTmp;
      // Finishing the action mode leads to onDestroyActionMode(), which posts the event. The
      // event is therefore posted once on either path.
      if (isActionModeActive()) {
        finishActionMode();
      } else {
        postStopEvent();
      }
    }
  }

  private void postStopEvent() {
    TitledToggle event = new TitledToggle();
    // A picked stop posts its code as title, marked selected only when the list was not limited to
    // a trip; with no pick, as when the action mode is closed without choosing, the toggle is only
    // checked.
    if (stopCode != null) {
      event.setTitle(stopCode);
      event.setSelected(tripId == -1);
    } else {
      event.setChecked(true);
    }
    EventBus.getDefault().post(event);
  }

  @Override
  public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
    // Drops the adapter's hold on the cursor the loader is about to close.
    adapter.swapCursor(null);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Read before onCreateView, which needs both ids to build loaderId.
    routeId = getArguments().getInt("ROUTE_ID");
    tripId = getArguments().getInt("TRIP_ID");
    // The adapter exists before onCreateView attaches it. Columns stop_name and stop_code fill
    // R.id.name and R.id.code.
    adapter = new androidx.cursoradapter.widget.SimpleCursorAdapter(
        requireContext(),
        2131492942,
        null,
        new String[] {"stop_name", "stop_code"},
        new int[] {R.id.name, R.id.code},
        2);
  }
}
