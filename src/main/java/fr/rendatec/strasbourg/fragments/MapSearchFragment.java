/*
 * Shows a dialog listing locations that match a search string and hands the tapped one to the
 * target fragment. newInstance stores the terms in the arguments. onCreate builds the adapter
 * without a cursor, and onCreateView attaches it to the list and starts the loader. onCreateLoader
 * turns the terms into a provider URI, and onLoadFinished gives the resulting cursor to the
 * adapter, replacing the spinner with the list. A click dismisses the dialog and passes the row,
 * read through CursorMapper, to the target's MapSearchFragmentListener.
 */
package fr.rendatec.strasbourg.fragments;

import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import fr.rendatec.strasbourg.R;
import fr.rendatec.strasbourg.contentproviders.LocationsContentProvider;
import fr.rendatec.strasbourg.records.CursorMapper;
import fr.rendatec.strasbourg.records.CursorMapper.LocationRecord;

public class MapSearchFragment extends DialogFragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Argument key for the search terms; onCreateLoader reads it from getArguments(), so the
	 * fragment must be created through newInstance.
	 */
	private static final String EXTRA_ARGS_SEARCH_TERMS = "fr.rendatec.strasbourg.MapSearchFragment.EXTRA_ARGS_SEARCH_TERMS";
	private SimpleCursorAdapter adapter = null;
	private View contentView = null;
	private View loadingView = null;

	public MapSearchFragment() {
	}

	public static MapSearchFragment newInstance(String searchTerms) {
		MapSearchFragment instance = new MapSearchFragment();
		Bundle args = new Bundle();
		args.putString(EXTRA_ARGS_SEARCH_TERMS, searchTerms);
		instance.setArguments(args);
		return instance;
	}

	/**
	 * Dismisses first, then moves the adapter's current cursor to the clicked position and maps
	 * that row; nothing is sent when the cursor is null or the position is out of range, and the
	 * target is cast to MapSearchFragmentListener to receive the record.
	 */
	private void notifyItemSelected(int position) {
		Cursor cursor;
		LocationRecord record;

		dismiss();
		Fragment targetFragment = getTargetFragment();
		if (targetFragment == null) {
			timber.log.Timber.e("Le fragment cible doit implémenter MapSearchFragmentListener");
		} else {
			cursor = adapter.getCursor();
			if (cursor != null) {
				// Déplace le curseur sur l'élément sélectionné
				if (cursor.moveToPosition(position)) {
					record = CursorMapper.readLocation(cursor);
					((MapSearchFragmentListener) targetFragment).onLocationSelected(record);
				}
			}
		}

	}

	public interface MapSearchFragmentListener {
		/**
		 * Appelé quand l'utilisateur appuie sur un élément de la liste de
		 * recherche
		 * 
		 * @param record
		 *            Lieu correspondant à l'élément sélectionné
		 */
		void onLocationSelected(LocationRecord record);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_map_search_list, container, false);
		loadingView = view.findViewById(R.id.spinner);
		contentView = view.findViewById(R.id.content);
		// The spinner stays visible and the content hidden until onLoadFinished swaps them.
		loadingView.setVisibility(View.VISIBLE);
		contentView.setVisibility(View.GONE);
		TextView titleView = view.findViewById(R.id.list_title);
		titleView.setText(R.string.map_search_sublist_title);

		ListView list = view.findViewById(R.id.list);
		// The adapter was created in onCreate, which runs before this method, and it holds no
		// cursor until the load finishes.
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		list.setEmptyView(view.findViewById(2131296434));
		LoaderManager.getInstance(this).initLoader(4096, null, this);
		return view;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The no-title feature has to be requested on the window before the dialog gets its
		// content, which is why it comes right after super creates the dialog.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String lookUpTerms = getArguments().getString(EXTRA_ARGS_SEARCH_TERMS);
		// The search terms are appended to the provider's URI as its last path; projection,
		// selection, arguments and sort order are all left null, so the URI is the only input the
		// provider gets.
		Uri uri = Uri.withAppendedPath(LocationsContentProvider.CONTENT_URI, lookUpTerms);
		return new CursorLoader(requireContext(), uri, null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		adapter.swapCursor(data);
		loadingView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		notifyItemSelected(position);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference so it no longer reads the cursor the loader is releasing.
		adapter.swapCursor(null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new SimpleCursorAdapter(requireContext(), R.layout.simple_list_item_locations, null, new String[] { "address" },
				new int[] { android.R.id.text1 }, 2);
	}

}
