/*
 * Shows a list of service deviations, read from a local Realm store and refreshed from a web
 * service. onCreate builds the Retrofit client and an index of transport routes keyed by
 * upper-cased short name. onViewCreated opens a live query sorted newest first, gives it and that
 * index to the adapter, and starts the first fetch. Each fetch writes the received deviations to
 * Realm in one transaction and deletes the stored ones it did not receive; the query's change
 * listener then passes the new results to the adapter. onDestroyView cancels the pending request
 * and detaches the listener before the views are unbound.
 */
package fr.rendatec.strasbourg.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.snackbar.Snackbar;

import fr.rendatec.strasbourg.Defaults;
import fr.rendatec.strasbourg.R;
import fr.rendatec.strasbourg.contentproviders.TransportsContentProvider;
import fr.rendatec.strasbourg.entities.Deviation;
import fr.rendatec.strasbourg.entities.Line;
import fr.rendatec.strasbourg.fragments.adapters.DeviationAdapter;
import fr.rendatec.strasbourg.model.KeyedBundle;
import fr.rendatec.strasbourg.records.CursorMapper;
import fr.rendatec.strasbourg.rest.HoplaWebService;
import fr.rendatec.strasbourg.rest.adapter.DateAdapter;
import fr.rendatec.strasbourg.rest.dto.DeviationDto;
import fr.rendatec.strasbourg.util.CursorUtils;

import io.realm.RealmChangeListener;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Realm;
import io.realm.Sort;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import timber.log.Timber;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts both as the pull-to-refresh listener and as the listener of the Realm query, so a swipe and
 * a store change both reach this instance.
 */
public class DeviationsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RealmChangeListener<RealmResults<Deviation>> {

    @BindView(R.id.refreshable_list)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.list)
    RecyclerView recyclerView;

    /**
     * Live Realm query, kept in a field so onDestroyView can remove the change listener from it.
     */
    private RealmResults<Deviation> deviations;
    private DeviationAdapter adapter;
    /**
     * Filled once in onCreate, and this same map instance is handed to the adapter; a route whose
     * upper-cased short name matches an earlier one replaces that entry.
     */
    private ConcurrentHashMap<String, CursorMapper.RouteRecord> transportsByKey = new ConcurrentHashMap<>();
    /**
     * Latest request started by onRefresh, kept so onDestroyView can cancel it.
     */
    private Call<List<DeviationDto>> call;
    private Unbinder unbinder;
    private HoplaWebService webService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deviations, container, false);

        // Binding fills the two @BindView fields; the returned Unbinder is released in
        // onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorRealmRed, R.color.colorRealmBlue, R.color.colorRealmPurple);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels an outstanding request, so its failure callback returns early instead of
        // touching views that are about to be unbound.
        if (call != null && (!call.isCanceled() || call.isExecuted())) {
            call.cancel();
        }

        if (deviations != null) {
            // After this, store changes no longer call onChange on this fragment.
            deviations.removeChangeListener(this);
        }
        unbinder.unbind();
    }

    @Override
    public void onChange(RealmResults<Deviation> elements) {
        // Runs after each committed transaction that changes the query's results, such as the one
        // in onResponse.
        adapter.updateData(elements);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The adapter outlives the fragment's view, so the query, the listener and the automatic
        // first fetch happen only on the first view creation. Later views reuse the same adapter.
        if (null == adapter) {
            Realm realm = Realm.getDefaultInstance();
            deviations = realm.where(Deviation.class).sort("createdAt", Sort.DESCENDING).findAll();
            adapter = new DeviationAdapter(getContext(), deviations, transportsByKey);
            deviations.addChangeListener(this);

            // The spinner is shown by hand because this fetch is started in code, not by a swipe.
            swipeRefreshLayout.setRefreshing(true);

            onRefresh();
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        // A Retrofit Call can be executed only once, so each refresh, including a retry from the
        // Snackbar, enqueues a fresh clone.
        call = webService.deviations().clone();
        call.enqueue(new Callback<List<DeviationDto>>() {
            @Override
            public void onFailure(Call<List<DeviationDto>> call, Throwable t) {
                Timber.e(t, "Unable to retrieve 'deviations' from webservice");
                // A request cancelled in onDestroyView ends here, after logging, without touching
                // the views.
                if (call.isCanceled()) {
                    return;
                }

                swipeRefreshLayout.setRefreshing(false);
                // The indefinite Snackbar stays until the user taps retry, which shows the spinner
                // and fetches again.
                Snackbar snackbar = Snackbar.make(swipeRefreshLayout, "Impossible de récupérer les déviations", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("Réessayer", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        swipeRefreshLayout.setRefreshing(true);
                        onRefresh();
                    }
                });
                snackbar.show();
            }

            @Override
            public void onResponse(Call<List<DeviationDto>> call, final Response<List<DeviationDto>> response) {
                // Stops the spinner for any HTTP response. An unsuccessful response or one with no
                // body is only logged and leaves the stored deviations unchanged.
                swipeRefreshLayout.setRefreshing(false);

                if (!response.isSuccessful() || null == response.body()) {
                    Timber.e("Call to WS 'deviations' unsuccessful: %s", response.message());
                    return;
                }

                Realm realm = Realm.getDefaultInstance();
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // One timestamp serves the whole batch. Every received deviation gets
                        // expiresAt = now, so the strict lessThan query below matches only rows
                        // from earlier fetches. Example: stored ids 1, 2, 3 and a response with 2,
                        // 3 leaves only 1 with an older expiresAt, so only 1 is deleted.
                        final Date now = new Date();

                        for (DeviationDto dto : response.body()) {
                            Deviation deviation = new Deviation();
                            deviation.assignIdentifier(dto.getId());
                            deviation.setTitle(dto.getTitle());
                            deviation.setDescription(dto.getDescription());
                            deviation.setStartDate(dto.getStartDate());
                            deviation.setEndDate(dto.getEndDate());
                            deviation.setType(dto.getCategory());
                            deviation.setActive(dto.getExergue());
                            deviation.setSeverity(dto.getPosition());
                            deviation.setCreatedAt(dto.getCreatedAt());
                            deviation.setUpdatedAt(dto.getUpdatedAt());
                            deviation.setExpiresAt(now);

                            RealmList<Line> lines = new RealmList<>();
                            // A null or empty line list from the service gives an empty RealmList,
                            // so the deviation gets no lines.
                            if (null != dto.getLines() && dto.getLines().size() > 0) {
                                for (String lineDTO : dto.getLines()) {
                                    lines.add(new Line(lineDTO));
                                }
                            }
                            deviation.assignLines(lines);

                            // copyToRealmOrUpdate inserts or overwrites by primary key, so an
                            // already stored deviation is updated rather than duplicated.
                            realm.copyToRealmOrUpdate(deviation);
                        }

                        // Remove the deviations that were not part of this response
                        RealmResults<Deviation> elements = realm.where(Deviation.class).lessThan("expiresAt", now).findAll();
                        elements.deleteAllFromRealm();
                    }
                });
                // Closes the instance opened for this transaction; the data stay visible through
                // the fragment's own query.
                realm.close();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(Defaults.baseUrl("hopla", "https://api.transit-app.example/v1/"));

        com.squareup.moshi.Moshi.Builder moshiBuilder = new com.squareup.moshi.Moshi.Builder();
        // Registering DateAdapter on Moshi makes the DTO date fields deserialize through it.
        moshiBuilder.add(new DateAdapter());

        builder.addConverterFactory(retrofit2.converter.moshi.MoshiConverterFactory.create(moshiBuilder.build()));

        webService = builder.build().create(HoplaWebService.class);

        // Index the transport routes by their upper-cased short name
        Cursor cursor = requireContext().getContentResolver().query(TransportsContentProvider.routesUri, null, null, null, null);
        while (null != cursor && cursor.moveToNext()) {
            CursorMapper.RouteRecord record = CursorMapper.readRoute(cursor);
            transportsByKey.put(record.shortName.toUpperCase(), record);
        }
        CursorUtils.close(cursor);

        Bundle bundle = new Bundle();
        bundle.putString("item_id", "list");
        bundle.putString("content_type", "deviations");
        // Posts a "select_content" event, carrying item and content-type keys, on the default
        // EventBus.
        EventBus.getDefault().post(new KeyedBundle("select_content", bundle));
    }
}
