/*
 * Lets the user switch incident notifications on or off and choose the lines to be notified about,
 * stored on a Device record. onCreate registers on the EventBus, builds the web service and loads
 * the ordered routes into the grid adapter. onViewCreated and BlankItem events load the device and
 * attach a Realm listener that keeps the switch, the grid's visibility and the adapter in step
 * with it. Switch clicks and TextStatus events send device updates, and a successful response is
 * passed to DeviceRepository.syncDevice. The EventBus registration and the device listener are
 * both released in onDestroy.
 */
package fr.rendatec.strasbourg.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;

import fr.rendatec.strasbourg.Defaults;
import fr.rendatec.strasbourg.R;
import fr.rendatec.strasbourg.contentproviders.TransportsContentProvider;
import fr.rendatec.strasbourg.entities.Device;
import fr.rendatec.strasbourg.fragments.adapters.IncidentPreferencesLinesAdapter;
import fr.rendatec.strasbourg.model.BlankItem;
import fr.rendatec.strasbourg.model.DividerItem;
import fr.rendatec.strasbourg.model.HeaderItem;
import fr.rendatec.strasbourg.model.TextStatus;
import fr.rendatec.strasbourg.records.CursorMapper;
import fr.rendatec.strasbourg.rest.HoplaWebService;
import fr.rendatec.strasbourg.rest.adapter.DateAdapter;
import fr.rendatec.strasbourg.rest.dto.DeviceDTO;
import fr.rendatec.strasbourg.util.CursorUtils;
import fr.rendatec.strasbourg.util.DeviceRepository;

import io.realm.RealmChangeListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class IncidentPreferencesFragment extends Fragment {

    @BindView(R.id.notification_switch)
    SwitchCompat activateNotificationSwitch;

    @BindView(R.id.notification_lines)
    RecyclerView notificationLines;

    private IncidentPreferencesLinesAdapter linesAdapter;
    /**
     * Filled once in onCreate and given to the adapter as its list of routes.
     */
    private List<CursorMapper.RouteRecord> lines = new ArrayList<>();
    private HoplaWebService webService;
    /**
     * The device currently observed. It is null until refreshDevice runs, and the web calls below
     * read its uuid.
     */
    private Device device;

    private Callback<DeviceDTO> deviceCallback = new Callback<DeviceDTO>() {
        @Override
        public void onFailure(Call<DeviceDTO> call, Throwable throwable) {
            Timber.e(throwable, "Unable to update device");
        }

        @Override
        public void onResponse(Call<DeviceDTO> call, final Response<DeviceDTO> response) {
            // Only status 200 counts as success. Another 2xx status, such as 204, passes
            // isSuccessful but is logged here and not synced.
            if (!response.isSuccessful() || response.code() != 200) {
                Timber.e("Unable to update the device: %s", response.message());
                return;
            }

            Timber.i("Device updated");

            DeviceRepository.syncDevice(response.body());
        }
    };

    private RealmChangeListener<Device> deviceListener = new RealmChangeListener<Device>() {
        @Override
        public void onChange(Device device) {
            // A BlankItem event can arrive after onCreate but before onCreateView binds the views,
            // so both view fields are checked. getEnabled is also checked for null before it is
            // unboxed.
            if (activateNotificationSwitch != null && notificationLines != null && device.getEnabled() != null) {
                activateNotificationSwitch.setChecked(device.getEnabled());
                notificationLines.setVisibility(device.getEnabled() ? View.VISIBLE : View.GONE);
            }

            if (linesAdapter != null) {
                // The adapter starts with a null device and gets the current one here on every
                // change.
                linesAdapter.setDevice(device);
                linesAdapter.notifyDataSetChanged();
            }
        }
    };

    private void refreshDevice() {
        // The listener moves to the device loaded now, so the previous one stops calling it.
        if (null != device) {
            device.removeChangeListener(deviceListener);
        }
        device = DeviceRepository.loadOrCreateDevice();
        if (null != device) {
            device.addChangeListener(deviceListener);
            // Calls the listener once directly, so the UI shows the loaded state without waiting
            // for a change.
            deviceListener.onChange(device);
        }

        // Without a registered token the device still has to be set up
        if (null == device || null == device.getToken()) {
            EventBus.getDefault().post(new HeaderItem());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_incident_preferences, container, false);
        ButterKnife.bind(this, view);

        notificationLines.setHasFixedSize(true);
        // Lays the line items out in six columns.
        notificationLines.setLayoutManager(new GridLayoutManager(requireContext(), 6));
        notificationLines.setAdapter(linesAdapter);

        // When the view is recreated and a device is already loaded, the switch and grid show its
        // state before onViewCreated reloads it.
        if (null != device && device.getEnabled() != null) {
            activateNotificationSwitch.setChecked(device.getEnabled());
            notificationLines.setVisibility(device.getEnabled() ? View.VISIBLE : View.GONE);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // Matches the register call in onCreate. Removing the listener stops callbacks to a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
        if (device != null) {
            device.removeChangeListener(deviceListener);
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        refreshDevice();
    }

    @OnClick(R.id.edit_time_slot)
    public void onEditTimeSlotClick(View view) {
        EventBus.getDefault().post(new DividerItem());
    }

    @Subscribe
    public void onNotificationLineState(TextStatus item) {
        Call<DeviceDTO> call;
        if (item.getVisible()) {
            // The item's visibility flag chooses add or remove, and its text names the line. The
            // device must already be loaded, because its uuid is read here.
            call = webService.addLine(device.getUuid(), item.getText());
        } else {
            call = webService.removeLine(device.getUuid(), item.getText());
        }
        call.enqueue(deviceCallback);
    }

    @OnClick(R.id.notification_switch)
    public void onNotificationSwitchClicked(SwitchCompat view) {
        // The info Snackbar appears only when switching on, but the request is sent in both
        // directions with the new checked state.
        if (view.isChecked()) {
            Snackbar.make(view, R.string.incidents_notifications_activation_info, Snackbar.LENGTH_LONG).show();
        }

        DeviceDTO dto = new DeviceDTO();
        dto.setEnabled(view.isChecked());

        webService.updateDevice(dto, device.getUuid()).enqueue(deviceCallback);
    }

    @Subscribe
    public void onTokenRefreshEvent(BlankItem item) {
        refreshDevice();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here, before any view exists, and unregistered in onDestroy, so the
        // @Subscribe handlers can run while no view is bound.
        EventBus.getDefault().register(this);

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(Defaults.baseUrl("hopla", "https://api.transit-app.example/v1/"));

        com.squareup.moshi.Moshi.Builder moshiBuilder = new com.squareup.moshi.Moshi.Builder();
        moshiBuilder.add(new DateAdapter());

        builder.addConverterFactory(retrofit2.converter.moshi.MoshiConverterFactory.create(moshiBuilder.build()));

        webService = builder.build().create(HoplaWebService.class);

        // Routes ordered by route order, then numeric short names before the other ones
        Cursor cursor = requireContext().getContentResolver().query(TransportsContentProvider.routesUri, null, null, null, "route_order ASC, CAST(route_short_name AS INT) == 0, CAST(route_short_name AS INT), route_short_name");
        while (null != cursor && cursor.moveToNext()) {
            CursorMapper.RouteRecord record = CursorMapper.readRoute(cursor);
            lines.add(record);
        }
        CursorUtils.close(cursor);

        // The device is passed as null; deviceListener supplies it once refreshDevice runs.
        linesAdapter = new IncidentPreferencesLinesAdapter(requireContext(), lines, null);
    }
}
