/*
 * Lists the device's time slots and handles deletion events from the list. The device is loaded in
 * onCreate, watched through a Realm listener, and shared with the adapter. A deletion never edits
 * local data: the remaining slots go to the web service, and only a successful reply is synced
 * into the store, which fires the listener. The bus registration and the listener both last from
 * onCreate to onDestroy.
 */
package fr.rendatec.strasbourg.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.rendatec.strasbourg.Defaults;
import fr.rendatec.strasbourg.R;
import fr.rendatec.strasbourg.entities.Device;
import fr.rendatec.strasbourg.entities.TimeSlot;
import fr.rendatec.strasbourg.fragments.adapters.IncidentPreferencesTimeSlotAdapter;
import fr.rendatec.strasbourg.model.IndexValue;
import fr.rendatec.strasbourg.rest.HoplaWebService;
import fr.rendatec.strasbourg.rest.adapter.DateAdapter;
import fr.rendatec.strasbourg.rest.dto.DeviceDTO;
import fr.rendatec.strasbourg.rest.dto.TimeSlotDTO;
import fr.rendatec.strasbourg.util.DeviceRepository;

import io.realm.RealmChangeListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import timber.log.Timber;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The device's alert time slots. Deleting one sends the remaining slots to the server, and the
 * returned device is synced locally; its Realm listener then redraws the list.
 */
public class TimeSlotsFragment extends Fragment {

    private IncidentPreferencesTimeSlotAdapter adapter;
    private HoplaWebService webService;
    private Device device;

    /**
     * Hands the changed device to the adapter and redraws every row.
     */
    private RealmChangeListener<Device> deviceListener = new RealmChangeListener<Device>() {
        @Override
        public void onChange(Device device) {
            adapter.setDevice(device);
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered in onCreate, so deletions are received even while the view is destroyed.
        EventBus.getDefault().register(this);

        Retrofit.Builder builder = new Retrofit.Builder();
        // The base URL can be overridden through the system property ending in url.hopla.
        builder.baseUrl(Defaults.baseUrl("hopla", "https://api.transit-app.example/v1/"));
        com.squareup.moshi.Moshi.Builder moshiBuilder = new com.squareup.moshi.Moshi.Builder();
        // DateAdapter handles the Date fields of the device DTOs.
        moshiBuilder.add(new DateAdapter());
        builder.addConverterFactory(retrofit2.converter.moshi.MoshiConverterFactory.create(moshiBuilder.build()));
        webService = builder.build().create(HoplaWebService.class);

        device = DeviceRepository.loadOrCreateDevice();
        // Attached before the adapter is built; removed in onDestroy.
        device.addChangeListener(deviceListener);
        adapter = new IncidentPreferencesTimeSlotAdapter(requireContext(), device);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_time_slots, container, false);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Detached so the store stops calling into a destroyed fragment.
        device.removeChangeListener(deviceListener);
        super.onDestroy();
    }

    @Subscribe
    public void onTimeSlotDeleted(IndexValue deleted) {
        // Every slot but the deleted index is sent: with three slots and index 1, slots 0 and 2 go
        // out; an index out of range sends all of them.
        List<TimeSlotDTO> remaining = new ArrayList<>();
        for (int i = 0; i < device.getTimeSlots().size(); i++) {
            if (i != deleted.getIndex()) {
                TimeSlot slot = device.getTimeSlots().get(i);
                // Days are passed Monday through Sunday to match the DTO constructor, each looked
                // up by its Calendar constant.
                remaining.add(new TimeSlotDTO(slot.isDayEnabled(Calendar.MONDAY), slot.isDayEnabled(Calendar.TUESDAY),
                        slot.isDayEnabled(Calendar.WEDNESDAY), slot.isDayEnabled(Calendar.THURSDAY),
                        slot.isDayEnabled(Calendar.FRIDAY), slot.isDayEnabled(Calendar.SATURDAY),
                        slot.isDayEnabled(Calendar.SUNDAY), slot.getStartHour(), slot.getEndHour()));
            }
        }
        webService.updateTimeSlots(remaining, device.getUuid()).enqueue(new Callback<DeviceDTO>() {
            @Override
            public void onFailure(Call<DeviceDTO> call, Throwable throwable) {
                Timber.e(throwable, "Unable to update the time slots");
            }

            @Override
            public void onResponse(Call<DeviceDTO> call, Response<DeviceDTO> response) {
                // A failed HTTP status only logs; the local device keeps the deleted slot.
                if (!response.isSuccessful()) {
                    Timber.e("Unable to update the time slots: %s", response.message());
                    return;
                }
                // Syncing the returned device changes it in the store, and the listener redraws
                // the list.
                DeviceRepository.syncDevice(response.body());
            }
        });
    }
}
