/*
 * Shows the saved bookmarks as a list in which each row carries a grid of route icons. One loader
 * (id 1280) feeds the bookmark rows, sorted by "ordre", into a SimpleCursorAdapter that this
 * fragment binds through setViewValue. Each row's route grid gets its own loader, whose id is the
 * row's _id plus 1281, and onLoadFinished uses the routeViews map to find that grid. A tap posts
 * the bookmark's ident on the EventBus. A long press starts a selection mode that can delete the
 * checked bookmarks.
 */
package fr.rendatec.strasbourg.fragments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import fr.rendatec.strasbourg.R;
import fr.rendatec.strasbourg.contentproviders.BookmarksContentProvider;
import fr.rendatec.strasbourg.contentproviders.TransportsContentProvider;
import fr.rendatec.strasbourg.model.TextValue;
import fr.rendatec.strasbourg.records.CursorMapper;
import fr.rendatec.strasbourg.records.CursorMapper.RouteRecord;
import fr.rendatec.strasbourg.records.FragmentMenuHelper;
import fr.rendatec.strasbourg.util.AdPreferences;
import fr.rendatec.strasbourg.util.BookmarkUtils;
import fr.rendatec.strasbourg.util.DensityUtils;
import fr.rendatec.strasbourg.views.CircleTextDrawable;
import fr.rendatec.strasbourg.views.RouteGridView;
import fr.rendatec.strasbourg.views.TitledListView;

import org.greenrobot.eventbus.EventBus;

public class BookmarksFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<Cursor>, SimpleCursorAdapter.ViewBinder,
        AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

    /**
     * Holds the list, its title view and its empty view; bound in onCreateView.
     */
    @BindView(R.id.activity_main_favs)
    TitledListView titledListView;

    /**
     * Created in onCreate, which runs before onCreateView attaches it to the list.
     */
    private SimpleCursorAdapter adapter = null;
    /**
     * Non-null only while selection mode is active; the click handlers branch on it.
     */
    private ActionMode actionMode = null;
    private int iconSize = 0;

    // Here to keep references on route grids
    private SparseArray<View> routeViews = new SparseArray<>();

    /**
     * Drives the selection mode started by a long press and ended by finish or dismissal.
     */
    private ActionMode.Callback actionModeCallback
            = new ActionMode.Callback() {

        // Called when the action mode is created
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.main_select, menu);
            // In multiple-choice mode a tap toggles the row's checked state before onItemClick
            // runs.
            titledListView.getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

            return true;
        }

        // Updates the title with the number of selected items
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // CursorAdapter reports stable ids, so these are the bookmark _id values; for example,
            // 3 checked rows give the plural title for 3.
            int selectedItemCount = titledListView.getListView().getCheckedItemIds().length;
            mode.setTitle(getResources().getQuantityString(R.plurals.bookmark_selection_title,
                    selectedItemCount,
                    selectedItemCount));
            return true;
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
            case R.id.delete:
                // Deletes one row per checked id, matching on _id.
                for (long id : titledListView.getListView().getCheckedItemIds()) {
                    requireContext().getContentResolver().delete(BookmarksContentProvider.CONTENT_URI, "_id= ?", new String[]{String.valueOf(id)});
                }
                // Finishing calls onDestroyActionMode, which clears the selection.
                mode.finish(); // Action picked, so close the CAB
                return true;
            default:
                // Returning false lets other handlers process the item.
                return false;
            }
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            titledListView.getListView().clearChoices();
            // Visible rows are deactivated directly so their highlight goes at once.
            int childCount = titledListView.getListView().getChildCount();
            for (int i = 0; i < childCount; ++i) {
                titledListView.getListView().getChildAt(i).setActivated(false);
            }
            titledListView.getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
            // With this null again, taps open stops and a long press can start a new selection.
            actionMode = null;
        }
    };

    /**
     * Registered in onAttach and unregistered in onDetach.
     */
    private FragmentMenuHelper menuHelper = new FragmentMenuHelper(this);

    public static BookmarksFragment newInstance() {
        return new BookmarksFragment();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menuHelper.inflateMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bookmarks, container, false);

        ButterKnife.bind(this, view);

        // Starts or reuses the bookmark loader; its cursor reaches the adapter in onLoadFinished.
        LoaderManager.getInstance(this).initLoader(1280, null, this);

        titledListView.getListView().setItemsCanFocus(false);
        titledListView.getListView().setAdapter(adapter);
        titledListView.getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
        titledListView.getListView().setOnItemLongClickListener(this);
        titledListView.getTitleView().setText(R.string.favorites_list_title);
        titledListView.getEmptyView().setText(R.string.favorites_list_message);
        // Establish the click listener for the title
        titledListView.getTitleView().setOnClickListener(new View.OnClickListener() {
            // The counter belongs to the listener, so it restarts with each created view.
            private int clicks = 0;

            @Override
            public void onClick(View v) {
                // The old value is compared, so the 17th tap (old value 16) toggles the
                // preference; the counter then resets, and the next toggle needs 17 more taps.
                if (clicks++ > 15) {
                    // Toggle the ad display preference.
                    AdPreferences.toggleNoAds(getContext());
                    Toast.makeText(getContext(),
                            "Changement pris en compte.\nRedémarrez l'application pour appliquer la modification.",
                            Toast.LENGTH_SHORT)
                            .show();
                    clicks = 0;
                }
            }
        });
        titledListView.getListView().setOnItemClickListener(this);

        return titledListView;
    }

    @Override
    public void onDetach() {
        menuHelper.unregister();
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu helper is asked only when the superclass has not consumed the item.
        return super.onOptionsItemSelected(item) || menuHelper.handleMenuItem(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menuHelper.updateMenuIcon(menu);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Id 1280 is the bookmark list; ids above 1281 are route grids registered by setViewValue.
        if (loader.getId() == 1280) {
            adapter.swapCursor(data);
        } else if (loader.getId() > 1281) {
            View gridView = routeViews.get(loader.getId());
            if (gridView != null) {
                // Once the entry is removed, later deliveries for this id find no grid and are
                // ignored until setViewValue registers the grid again.
                routeViews.remove(loader.getId());
                // Only a null or open cursor is handed to the grid adapter.
                if (data == null || !data.isClosed()) {
                    ((CursorAdapter) ((RouteGridView) gridView).getAdapter()).swapCursor(data);
                }
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader;
        // Id 1280 queries every bookmark row, sorted by the "ordre" column.
        if (id == 1280) {
            // The root loader. Retrieves bookmarks
            loader = new CursorLoader(requireContext(), BookmarksContentProvider.CONTENT_URI, null, null, null, "ordre");
        } else if (id > 1281) {
            // Line grid loaders
            boolean isGlobalStop = args.getBoolean("isGlobalStop");
            // Adds the stop code and the global flag, as "true" or "false", as query parameters on
            // the routes URI.
            Uri localDetailsUri = TransportsContentProvider.routesUri.buildUpon()
                    .appendQueryParameter("stopCode", args.getString("stopCode"))
                    .appendQueryParameter("global", String.valueOf(isGlobalStop))
                    .build();
            loader = new CursorLoader(requireContext(), localDetailsUri, null, null, null, null);
        } else {
            // Any other id, 1281 included, gets no loader.
            loader = null;
        }
        return loader;
    }


    @Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		// In selection mode, refresh the title and leave it once nothing is checked
		if (actionMode != null) {
			// Invalidating reruns onPrepareActionMode, so the title shows the new checked count.
			actionMode.invalidate();
			if (titledListView.getListView().getCheckedItemIds().length == 0) {
				// Unchecking the last row ends selection mode.
				actionMode.finish();
			}
		} else {
			// The item is the adapter's cursor; it is moved to the tapped row before the ident
			// column is read.
			Cursor cursor = (Cursor) l.getItemAtPosition(position);
			if (cursor.moveToPosition(position)) {
				EventBus.getDefault().post(
						new TextValue(cursor.getString(cursor.getColumnIndex("ident"))));
			}
		}
	}

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (actionMode == null) {
            // onCreateActionMode switches the list to multiple choice before the click below is
            // replayed.
            actionMode = ((AppCompatActivity) requireActivity()).startSupportActionMode(actionModeCallback);
            // Reproduce the click effect to select the pressed item
            titledListView.getListView().performItemClick(view, position, id);
            return true;
        } else {
            // While already selecting, the long press is left unconsumed.
            return false;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only the bookmark list drops its cursor here.
        if (loader.getId() == 1280) {
            adapter.swapCursor(null);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        menuHelper.register(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        menuHelper.enableOptionsMenu(savedInstanceState);
        // Pixel size used as both width and height for route icons and the grid's progress bar.
        iconSize = DensityUtils.dpToPx(24, requireContext());
        // "name" fills the name view, and "ident" feeds both the route grid and the stop code;
        // each pair goes through setViewValue.
        adapter = new SimpleCursorAdapter(requireContext(),
                R.layout.bookmark_shortcut,
                null,
                new String[] { "name", "ident", "ident" },
                new int[] { R.id.stop_item_name, R.id.route_icons, R.id.bookmark_short_stop_code},
                SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        adapter.setViewBinder(this);
    }


    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        // The stop code shown is parsed out of the ident key.
        if (view.getId() == R.id.bookmark_short_stop_code) {
            ((TextView) view).setText(BookmarkUtils.parseStopCode(cursor.getString(columnIndex)));
            return true;
        } else if (view.getId() == R.id.stop_item_name) {
            ((TextView) view).setText(cursor.getString(columnIndex));
            return true;
        } else if (view.getId() == R.id.route_icons) {
            RouteGridView grid = (RouteGridView) view;

            // Set the empty view
            ProgressBar emptyView = new ProgressBar(getContext());
            // The progress bar is shown while the grid has no routes yet.
            emptyView.setLayoutParams(new ViewGroup.LayoutParams(iconSize, iconSize));
            grid.setEmptyView(emptyView);

            // Keep a cache of the views and since everything is inflated
            // beforehand it
            // gives us the ability to do async route loading for all
            int loaderId = cursor.getInt(cursor.getColumnIndex("_id")) + 1281;
            // For example, _id 5 gives loader id 1286; adding a key that already exists replaces
            // the earlier grid, so the latest bound view receives the routes.
            routeViews.append(loaderId, grid);

            // Set the adapter only once per grid
            if (grid.getAdapter() == null) {
                // The flag value 2 is CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER.
                grid.setAdapter(new CursorAdapter(getContext(), null, 2) {

                    @Override
                    public void bindView(View view, Context context, Cursor cursor) {
                        // Each route row becomes a circle drawable built from its short name and
                        // colors.
                        RouteRecord routeRecord = CursorMapper.readRoute(cursor);
                        CircleTextDrawable circleTextDrawable = new CircleTextDrawable(routeRecord.shortName,
                                routeRecord.getColor(),
                                routeRecord.getTextColor());
                        // Gives the drawable an iconSize square.
                        circleTextDrawable.setBounds(0, 0, iconSize, iconSize);
                        ((ImageView) view).setImageDrawable(circleTextDrawable);
                    }

                    @Override
                    public View newView(Context context, Cursor cursor, ViewGroup parent) {
                        // Icons are right-aligned, with 10 px of right padding separating
                        // neighbours.
                        ImageView imageView = new ImageView(getContext());
                        imageView.setScaleType(ImageView.ScaleType.FIT_END);
                        imageView.setPadding(0, 0, 10, 0);
                        return imageView;
                    }
                });
            }

            // Initializing loader
            Bundle args = new Bundle();
            // The ident key yields both the stop code and the global flag for the loader.
            String key = cursor.getString(cursor.getColumnIndex("ident"));
            args.putString("stopCode", BookmarkUtils.parseStopCode(key));
            args.putBoolean("isGlobalStop", BookmarkUtils.parseStopKeyFlag(key));
            // A new id creates the loader through onCreateLoader with these args; an existing id
            // reuses its loader, ignores the args and redelivers any loaded cursor.
            LoaderManager.getInstance(this).initLoader(loaderId, args, this);
            return true;
        } else {
            // Returning false leaves other views to the adapter's default binding.
            return false;
        }
    }
}
