package fr.rendatec.strasbourg.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.d.b_2;
import androidx.loader.a.a_2;

import butterknife.BindView;
import butterknife.ButterKnife;

import fr.rendatec.strasbourg.R;
import fr.rendatec.strasbourg.contentproviders.TransportsContentProvider;
import fr.rendatec.strasbourg.model.TitledToggle;
import fr.rendatec.strasbourg.util.RequestCodes;
import fr.rendatec.strasbourg.views.TitledListView;

import org.greenrobot.eventbus.c_2;

/**
 * An interactive fragment to list all bus stops of this network.
 */
public class StopsFragment extends ActionModeFragment
    implements a_2.a_3<Cursor>,
        AdapterView.OnItemClickListener,
        FilterFragment.ItemSelectionListener {

  private a.d.a.d_2 adapter;
  @BindView
  TitledListView titledListView;
  private int routeId = -1;
  private int tripId = -1;
  private String stopCode;
  private int loaderId;
  private String stateFilter = null;

  /**
   * The bundle carries ROUTE_ID and TRIP_ID, where -1 means "not set" as g() tests, plus
   * START_ACTION_MODE, which ActionModeFragment reads in a1.
   */
  public static StopsFragment newInstance(int routeId, int tripId, boolean startActionMode) {
    StopsFragment stopsFragment = new StopsFragment();
    Bundle extras = new Bundle();
    extras.putInt("ROUTE_ID", routeId);
    extras.putInt("TRIP_ID", tripId);
    extras.putBoolean("START_ACTION_MODE", startActionMode);
    stopsFragment.J1(extras);
    return stopsFragment;
  }

  @Override
  public View D0(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(2131492930, container, false);
    ButterKnife.b(this, view);
    if (savedInstanceState != null) {
      stateFilter = savedInstanceState.getString("STATE_FILTER", null);
    }
    // The same loaderId is reused in onItemSelected, so a filter change restarts this loader
    // rather than creating a second one.
    loaderId = RequestCodes.combineRequestCode(routeId, tripId);
    // savedInstanceState is passed as the loader args, so a restored STATE_FILTER is applied when
    // the view is recreated; on a fresh start it is null and all stops are listed.
    a_2.c(this).f(loaderId, savedInstanceState, this);

    titledListView.getListView().setAdapter(adapter);
    titledListView.getListView().setOnItemClickListener(this);
    titledListView.getTitleView().setText(2131755259);
    titledListView.getEmptyView().setText(a0(2131755204));
    return view;
  }

  @Override
  public void X0(Bundle outState) {
    outState.putString("STATE_FILTER", stateFilter);
    super.X0(outState);
  }

  @Override
  public void f(androidx.loader.b.c_2<Cursor> loader, Cursor data) {
    adapter.l(data);
    // A null cursor switches the empty view to a different message.
    if (data == null) {
      titledListView.getEmptyView().setText(2131755100);
    }
  }

  @Override
  public void d(b_2 mode) {
    super.d(mode);
    postStopEvent();
  }

  @Override
  public androidx.loader.b.c_2<Cursor> g(int loaderId, Bundle args) {
    String selection = null;
    String[] selectionArgs = null;
    // Without args there is no WHERE clause. A missing filter defaults to "%", which matches
    // everything.
    if (args != null) {
      String stateFilter = args.getString("STATE_FILTER", "%");
      // Name is a substring match and code is a prefix match: filter "Gare" gives "%Gare%" and
      // "Gare%".
      selectionArgs = new String[] {"%" + stateFilter + "%", stateFilter + "%"};
      selection = "stop_name LIKE ? OR stop_code LIKE ?";
    }
    Uri uri;
    // Outside the trip view the code is cast to a number and aliased back to stop_code, so the
    // adapter and onItemClick still find the "stop_code" column.
    String stopCodeColumn = "CAST(stop_code as decimal) as stop_code";
    // tripId takes precedence over routeId; with neither set, the global stop list is queried.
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
    return new androidx
        .loader
        .b
        .b_2(
        C1(), uri, new String[] {"stops._id", "stop_name", stopCodeColumn}, selection, selectionArgs, "stop_name");
  }

  @Override
  public void onItemSelected(String stateFilter) {
    // Stored before the q0() check, so X0 still saves the filter when the loader is not restarted
    // now.
    this.stateFilter = stateFilter;
    if (q0()) {
      Bundle args = new Bundle();
      args.putString("STATE_FILTER", stateFilter);
      a_2.c(this).f(loaderId, args, StopsFragment.this);
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Code "999" only shows a toast; stopCode stays unchanged and no event is posted.
    Cursor cursor = (Cursor) parent.getItemAtPosition(position);
    String stopCodeTmp = cursor.getString(cursor.getColumnIndex("stop_code"));
    if ("999".equals(stopCodeTmp)) {
      Toast.makeText(H(), 2131755202, Toast.LENGTH_LONG).show();
    } else {
      stopCode = stopCodeTmp;
      // Finishing the action mode leads to d(), which posts the event. The event is therefore
      // posted once on either path.
      if (isActionModeActive()) {
        finishActionMode();
      } else {
        postStopEvent();
      }
    }
  }

  private void postStopEvent() {
    TitledToggle event = new TitledToggle();
    // With no stop clicked, closing the action mode posts an "all" toggle instead of a title.
    // Selected is true only outside the trip view.
    if (stopCode != null) {
      event.setTitle(stopCode);
      event.setSelected(tripId == -1);
    } else {
      event.setAll(true);
    }
    c_2.d().n(event);
  }

  @Override
  public void v(androidx.loader.b.c_2<Cursor> loader) {
    // Passing null drops the adapter's reference to the reset cursor.
    adapter.l(null);
  }

  @Override
  public void y0(Bundle savedInstanceState) {
    super.y0(savedInstanceState);
    // Read before D0, which needs both ids to build loaderId.
    routeId = F().getInt("ROUTE_ID");
    tripId = F().getInt("TRIP_ID");
    // The adapter exists before D0 attaches it. Columns stop_name and stop_code fill R.id.name and
    // R.id.code.
    adapter = new a.d.a.d_2(
        C1(),
        2131492942,
        null,
        new String[] {"stop_name", "stop_code"},
        new int[] {R.id.name, R.id.code},
        2);
  }
}
