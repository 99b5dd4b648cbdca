/*
 * Lists transport routes from a loader over the routes provider, narrowed by a text filter, and
 * posts the user's choice on the EventBus. onItemSelected stores the filter and restarts the same
 * loader with it in a Bundle, and onCreateLoader turns that Bundle into LIKE clauses. The adapter
 * built in onCreate binds row text directly and sends icons and the route type through
 * setViewValue. A click records the row id, and postSelectionEvent sends it as a PageCounter,
 * either at once or when action mode ends.
 */
package fr.rendatec.strasbourg.fragments;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import org.greenrobot.eventbus.EventBus;

import fr.rendatec.strasbourg.R;
import fr.rendatec.strasbourg.contentproviders.TransportsContentProvider;
import fr.rendatec.strasbourg.fragments.listeners.ItemSelectionListener;
import fr.rendatec.strasbourg.model.PageCounter;
import fr.rendatec.strasbourg.util.AppSupport;
import fr.rendatec.strasbourg.util.DensityUtils;
import fr.rendatec.strasbourg.views.CircleTextDrawable;
import fr.rendatec.strasbourg.views.TitledListView;

/**
 * Lists the transport routes, filterable by route name.
 */
public class TransportsFragment extends ActionModeFragment implements LoaderManager.LoaderCallbacks<Cursor>, SimpleCursorAdapter.ViewBinder, AdapterView.OnItemClickListener, ItemSelectionListener {
	private TitledListView titledListView;
	private SimpleCursorAdapter adapter = null;
	private int iconSize = 0;
	/**
	 * Row _id of the last clicked route; 0 means no route was clicked, which postSelectionEvent
	 * reports as a checked counter instead of a count.
	 */
	private int selectedId = 0;
	private String filter = null;

	public static TransportsFragment newInstance(boolean startActionMode) {
		TransportsFragment instance = new TransportsFragment();
		Bundle arguments = new Bundle();
		arguments.putBoolean("START_ACTION_MODE", startActionMode);
		instance.setArguments(arguments);
		return instance;
	}

	/**
	 * Example: clicking the row whose _id is 7 posts a counter with count 7; with no click yet,
	 * selectedId stays 0 and the counter is only marked checked.
	 */
	private void postSelectionEvent() {
		PageCounter counter = new PageCounter();
		if (selectedId > 0) counter.setCount(selectedId);
		else
			counter.setChecked(true);
		EventBus.getDefault().post(counter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.transports_list, container, false);
		titledListView = layout.findViewById(2131296504);
		// savedInstanceState doubles as the loader arguments: on first creation it is null and
		// every route loads unfiltered, while after recreation it holds the STATE_FILTER saved in
		// onSaveInstanceState.
		LoaderManager.getInstance(this).restartLoader(32, savedInstanceState, this);
		titledListView.getListView().setAdapter(adapter);
		titledListView.getListView().setOnItemClickListener(this);
		titledListView.getTitleView().setText(R.string.transport_list_header);
		titledListView.getEmptyView().setText(R.string.empty_transport_list);
		return layout;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("STATE_FILTER", getFilter());
		super.onSaveInstanceState(outState);
	}

	public String getFilter() {
		return filter;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		adapter.swapCursor(cursor);
		// Update emptyView
		if (cursor == null) titledListView.getEmptyView().setText(R.string.filtered_transport_list_empty);

	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		super.onDestroyActionMode(mode);
		postSelectionEvent();

	}

	/**
	 * With arguments, the long name must contain the filter and the short name must start with it,
	 * so filter "A" gives "%A%" and "A%". A saved null filter falls back to "%", giving "%%%" and
	 * "%%", which match any non-null name. Rows sort by route_order, then put numeric short names
	 * before others (the CAST yields 0 for text), then order them by number so 2 comes before 10,
	 * then by text.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		final String searchText;
		final String matchesOrSelection;
		final String[] selectionArgs;
		if (args != null) {
			searchText = args.getString("STATE_FILTER", "%");
			matchesOrSelection =  "route_long_name LIKE ? OR route_short_name LIKE ?";
			selectionArgs = new String[]{"%" + searchText + "%", searchText + "%"};
		} else {
			matchesOrSelection = null;
			selectionArgs = null;
		}
		return new CursorLoader(requireContext(), TransportsContentProvider.routesUri,
				new String[]{"_id", "route_short_name", "route_long_name", "route_type",
						"route_color", "route_text_color"}, matchesOrSelection,
				selectionArgs, "route_order ASC, CAST(route_short_name AS INT) == 0, CAST(route_short_name AS INT), route_short_name");
	}

	@Override
	public void onItemSelected(String filter) {
		this.filter = filter;
		// The filter field is updated even when the fragment is not attached, but the loader
		// restarts only while it is added; reusing the same loader id makes the new query replace
		// the old one.
		if (isAdded()) {
			Bundle newState = new Bundle();
			newState.putString("STATE_FILTER", filter);
			LoaderManager.getInstance(this).restartLoader(32, newState, this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// For a CursorAdapter the id is the row's _id column.
		selectedId = (int) id;
		// While action mode is active the selection is not posted here; onDestroyActionMode posts
		// it once the mode ends.
		if (isActionModeActive()) finishActionMode();
		else
			postSelectionEvent();
	}

	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		if(view instanceof ImageView) {
			ImageView iconView = (ImageView) view;
			// Recycled rows keep their CircleTextDrawable, so one is created and sized to iconSize
			// only the first time an icon view is bound.
			if(!(iconView.getDrawable() instanceof CircleTextDrawable)) {
				CircleTextDrawable icon = new CircleTextDrawable();
				icon.setBounds(0, 0, this.iconSize, this.iconSize);
				iconView.setImageDrawable(icon);
			}
			CircleTextDrawable icon = (CircleTextDrawable)(iconView.getDrawable());
			icon.setText(cursor.getString(cursor.getColumnIndex("route_short_name")));
			try {
				// Colors are stored as hex without '#', so FF0000 becomes #FF0000. An unparsable
				// value is logged and leaves the drawable's previous colors, and a bad circle
				// color also skips the text color.
				icon.setCircleColor(Color.parseColor("#"+cursor.getString(cursor.getColumnIndex("route_color"))));
				icon.setTextColor(Color.parseColor("#"+cursor.getString(cursor.getColumnIndex("route_text_color"))));
			} catch(IllegalArgumentException e) {
				timber.log.Timber.e(e, "Erreur de couleur");
			}
			view.invalidate();
			return true;
		} else if(columnIndex == cursor.getColumnIndex("route_type")) {
			String transportType = AppSupport.transportTypeName(cursor.getInt(columnIndex));
			TextView textView = (TextView) view;
			// line1 is bound to route_short_name first and to route_type after it, so this puts
			// the type name before the freshly bound short name, giving "<type> 12". Because the
			// short name is bound again on every pass, the prefix does not pile up on recycled
			// rows.
			textView.setText(transportType+" "+textView.getText());
			return true;
		}
		// Any other view falls back to the adapter's default text binding.
		return false;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 48dp converted to pixels for this device, used as the bounds of the icon drawable.
		iconSize = DensityUtils.dpToPx(48, requireContext());
		// route_short_name appears twice: once as text on line1 and once for the icon, which
		// setViewValue draws.
		adapter = new SimpleCursorAdapter(requireContext(), R.layout.simple_transport_list_item, null, new String[]{
			"route_short_name", "route_long_name", "route_type", "route_short_name"
		}, new int[]{
			R.id.line1, R.id.line2, R.id.line1, R.id.icon
		}, 2);
		adapter.setViewBinder(this);
	}
}
