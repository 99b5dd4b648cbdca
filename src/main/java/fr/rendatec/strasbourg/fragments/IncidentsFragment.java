/*
 * Shows the stored traffic incidents in a swipe-to-refresh list, with options to refresh and to
 * open the incident feed in a browser. onCreate builds the web service client and caches route
 * records from the content provider. onViewCreated creates the sorted Realm query and the adapter,
 * then starts a first fetch. onRefresh writes each fetched batch into Realm, and the Realm change
 * listener passes the new results to the adapter. The fragment is registered on the default
 * EventBus between onAttach and onDetach, and a TitleHolder event opens a confirmation dialog.
 */
package fr.rendatec.strasbourg.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;

import fr.rendatec.strasbourg.Defaults;
import fr.rendatec.strasbourg.R;
import fr.rendatec.strasbourg.contentproviders.TransportsContentProvider;
import fr.rendatec.strasbourg.model.EmptyState;
import fr.rendatec.strasbourg.model.KeyedBundle;
import fr.rendatec.strasbourg.model.TitleHolder;
import fr.rendatec.strasbourg.records.CursorMapper;
import fr.rendatec.strasbourg.entities.Incident;
import fr.rendatec.strasbourg.entities.Line;
import fr.rendatec.strasbourg.fragments.adapters.IncidentAdapter;
import fr.rendatec.strasbourg.rest.HoplaWebService;
import fr.rendatec.strasbourg.rest.adapter.DateAdapter;
import fr.rendatec.strasbourg.rest.dto.IncidentDto;
import fr.rendatec.strasbourg.util.CursorUtils;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class IncidentsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RealmChangeListener<RealmResults<Incident>> {

    /**
     * Live query created once in onViewCreated; its change listener is removed in onDestroyView so
     * onChange no longer reaches the adapter.
     */
    private RealmResults<Incident> incidents;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.list)
    RecyclerView recyclerView;
    @BindView(R.id.no_alerts)
    TextView noAlerts;

    private IncidentAdapter adapter;
    private Unbinder binding;
    private HoplaWebService webService;
    /**
     * Holds the most recent enqueued request so onDestroyView can cancel it.
     */
    private Call<List<IncidentDto>> call;

    /**
     * Cache of routes indexed by their upper-cased short name.
     */
    private ConcurrentHashMap<String, CursorMapper.RouteRecord> linesByName = new ConcurrentHashMap<>();

    public IncidentsFragment() {
        // Required empty public constructor
    }

    /**
     * The incident title holds the DTO's ref, as set in onRefresh, and it is appended to the
     * status URL.
     */
    private void openIncidentTweet(Incident incident, MaterialDialog dialog, DialogAction which) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://twitter.com/CTS_Infostrafic/status/" + incident.getTitle()));
        startActivity(intent);
    }

    // -- Fragment implementation ---------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(Defaults.baseUrl("hopla", "https://api.transit-service.example/v1/"));
        com.squareup.moshi.Moshi.Builder jsonBuilder = new com.squareup.moshi.Moshi.Builder();
        // The adapter is added before build() so the converter parses responses with it.
        jsonBuilder.add(new DateAdapter());
        builder.addConverterFactory(retrofit2.converter.moshi.MoshiConverterFactory.create(jsonBuilder.build()));
        Retrofit retrofit = builder.build();
        webService = retrofit.create(HoplaWebService.class);

        // Build a map of lines by name
        final Cursor cursor = requireContext().getContentResolver().query(TransportsContentProvider.routesUri, null, null, null, null);
        // A null cursor skips the loop. Keys are upper-cased, so "a" and "A" share one entry and
        // the later row wins. Callers must upper-case a name before looking it up.
        while (cursor != null && cursor.moveToNext()) {
            final CursorMapper.RouteRecord record = CursorMapper.readRoute(cursor);
            linesByName.put(record.shortName.toUpperCase(), record);
        }
        CursorUtils.close(cursor);

        // Report the displayed content
        Bundle params = new Bundle();
        params.putString("item_id", "list");
        params.putString("content_type", "incidents");
        // Reports the shown content as a KeyedBundle named "select_content" on the default bus.
        EventBus.getDefault().post(new KeyedBundle("select_content", params));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_incidents, container, false);
        binding = ButterKnife.bind(this, view);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_primary, R.color.color_accent, R.color.color_primary_dark);
        return view;
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.incidents, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            // The refresh is posted to the bus as an EmptyState event rather than calling
            // onRefresh here.
            EventBus.getDefault().post(new EmptyState());
            return true;
        } else if (item.getItemId() == R.id.action_twitter) {
            // Open twitter
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/cts_infostrafic")));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling makes Retrofit call onFailure with a canceled call. That path returns before
        // touching views that unbind is about to null.
        if (call != null && (!call.isCanceled() || call.isExecuted())) {
            call.cancel();
        }
        if (incidents != null) {
            incidents.removeChangeListener(this);
        }
        // Nulls the three bound view fields, so later callbacks must not rely on them.
        binding.unbind();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The adapter and query outlive a recreated view, so the query and the first fetch run
        // only once. Later calls only attach the existing adapter to the new RecyclerView.
        if (adapter == null) {
            incidents = Realm.getDefaultInstance().where(Incident.class).findAll()
                    .sort("resolvedAt", Sort.DESCENDING);
            adapter = new IncidentAdapter(getContext(), incidents, linesByName);
            incidents.addChangeListener(this);
            // Shows the spinner for the first fetch; onResponse or onFailure hides it again.
            swipeRefreshLayout.setRefreshing(true);
            onRefresh();
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    // -- Swipe refresh layout implementation ---------------------------------------------------

    @Override
    public void onChange(final RealmResults<Incident> news) {
        // Called after each Realm write that changes the query's results, such as the transaction
        // in onRefresh.
        adapter.updateData(news);
    }

    /**
     * Refresh the list of incidents.
     */
    @Override
    public void onRefresh() {
        // A Retrofit Call can run only once, so each refresh enqueues a fresh clone.
        call = webService.incidents().clone();
        call.enqueue(new Callback<List<IncidentDto>>() {
            @Override
            public void onResponse(final Call<List<IncidentDto>> call, final Response<List<IncidentDto>> response) {
                // On Android, Retrofit delivers this callback on the main thread, so views can be
                // changed directly.
                swipeRefreshLayout.setRefreshing(false);
                if (response.isSuccessful() && response.body() != null) {
                    // An empty but successful body shows the no-alerts text; any other size hides
                    // it.
                    noAlerts.setVisibility(response.body().size() != 0 ? View.GONE : View.VISIBLE);
                    final Realm store = Realm.getDefaultInstance();
                    store.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            // One timestamp is used for the whole batch. For example, if A and B
                            // are stored and the response holds B and C, then B is overwritten and
                            // C inserted, both stamped now. A keeps its older stamp and is deleted
                            // below.
                            final Date now = new Date();
                            for (final IncidentDto dto : response.body()) {
                                final Incident incident = new Incident();
                                incident.assignIdentifier(dto.getId());
                                incident.setTitle(dto.getRef());
                                incident.setDescription(dto.getText());
                                incident.setResolvedAt(dto.getPostedAt());
                                incident.setCreatedAt(dto.getCreatedAt());
                                incident.setUpdatedAt(dto.getUpdatedAt());
                                incident.setExpiresAt(now);
                                final RealmList<Line> lines = new RealmList<Line>();
                                // Null or empty line lists give the incident an empty list.
                                if (dto.getLines() != null && dto.getLines().size() > 0) {
                                    for (final String line : dto.getLines()) {
                                        lines.add(new Line(line));
                                    }
                                }
                                incident.assignLines(lines);
                                // Inserts the incident, or overwrites the stored row with the same
                                // primary key.
                                realm.copyToRealmOrUpdate(incident);
                            }

                            final RealmQuery<Incident> outdated = realm.where(Incident.class);
                            outdated.lessThan("expiresAt", now);
                            outdated.findAll().deleteAllFromRealm();
                        }
                    });
                    // Closes the Realm instance opened above for this write.
                    store.close();
                } else {
                    // Failed HTTP statuses only log; the spinner is already hidden and no snackbar
                    // is shown.
                    timber.log.Timber.e("Call to WS 'deviations' unsuccessful: %s", response.message()); //$NON-NLS-1$
                }
            }

            @Override
            public void onFailure(final Call<List<IncidentDto>> call, final Throwable t) {
                timber.log.Timber.e(t, "Unable to retrieve 'incidents' from webservice"); //$NON-NLS-1$
                // Cancellation from onDestroyView ends here, before the now-null views are used.
                if (call.isCanceled()) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                // The indefinite snackbar stays until dismissed or until its retry action is used.
                final Snackbar snack = Snackbar.make(swipeRefreshLayout, "Impossible de récupérer les alertes trafic", Snackbar.LENGTH_INDEFINITE);
                snack.setAction("Réessayer", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Guards against the view having been destroyed, and its fields nulled,
                        // before the retry tap.
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(true);
                            onRefresh();
                        }
                    }
                });
                snack.show();
            }
        });
    }

    // -- Event listener ------------------------------------------------------------------------

    @Subscribe
    public void onIncidentClickEvent(final TitleHolder holder) {
        // Looks up the incident whose identifier equals the event's title. With no match, nothing
        // is shown.
        RealmQuery<Incident> query = Realm.getDefaultInstance().where(Incident.class);
        query.equalTo("identifier", holder.getTitle());
        final Incident incident = query.findFirst();
        if (incident != null) {
            new MaterialDialog.Builder(requireContext())
                    .title(R.string.title_confirm_details)
                    .content(R.string.msg_confirm_details_twitter)
                    .positiveText(android.R.string.yes)
                    .negativeText(android.R.string.cancel)
                    .onPositive((dialog, which) -> openIncidentTweet(incident, dialog, which))
                    .show();
        }
    }
}
