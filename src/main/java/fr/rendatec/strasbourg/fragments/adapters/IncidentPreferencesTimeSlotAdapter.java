/*
 * Lists a device's notification time slots, each shown as its enabled weekdays and an hour range.
 * Rows come straight from device.getTimeSlots() by position, so the item count and the binds read
 * the same list. The delete button posts the row's adapter position in an IndexValue on the
 * default EventBus. The adapter itself removes nothing.
 */
package fr.rendatec.strasbourg.fragments.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import fr.rendatec.strasbourg.R;
import fr.rendatec.strasbourg.entities.Device;
import fr.rendatec.strasbourg.entities.TimeSlot;
import fr.rendatec.strasbourg.model.IndexValue;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class IncidentPreferencesTimeSlotAdapter extends RecyclerView.Adapter<IncidentPreferencesTimeSlotAdapter.ViewHolder> {

    private final Context context;
    private Device device;
    private final LayoutInflater inflater;

    public IncidentPreferencesTimeSlotAdapter(Context context, Device device) {
        inflater = LayoutInflater.from(context);
        this.device = device;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(IncidentPreferencesTimeSlotAdapter.ViewHolder viewHolder, int position) {
        // A null slot at this position leaves the cell showing whatever text it had before.
        TimeSlot timeSlot = device.getTimeSlots().get(position);
        if (timeSlot != null) {
            List<String> daysNames = new ArrayList<>();
            // Days are listed from Monday to Sunday
            int[] daysDisplayOrder = new int[]{Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
            for (int day : daysDisplayOrder) {
                // isDayEnabled returns a Boolean, and comparing it with TRUE treats null as
                // disabled.
                if (Boolean.TRUE.equals(timeSlot.isDayEnabled(day))) {
                    // getWeekdays() is indexed by the Calendar day constants, so the Calendar
                    // value serves directly as the array index. Names follow the default locale.
                    daysNames.add(DateFormatSymbols.getInstance().getWeekdays()[day]);
                }
            }
            viewHolder.notificationDays.setText(context.getString(R.string.alarm_filter_days, TextUtils.join(", ", daysNames)));
            // The end hour is shown minus one, so a slot with start 7 and end 10 displays 7 and 9.
            viewHolder.notificationTime.setText(context.getString(R.string.alarm_filter_hours, timeSlot.getStartHour(), timeSlot.getEndHour() - 1));
        }
    }

    @Override
    public IncidentPreferencesTimeSlotAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View cells = inflater.inflate(R.layout.cell_incident_prefs_time_slot, viewGroup, false);
        return new IncidentPreferencesTimeSlotAdapter.ViewHolder(cells);
    }

    /**
     * Swaps the source device without notifying anyone, so rows refresh only when the caller
     * triggers it.
     */
    public void setDevice(Device device) {
        this.device = device;
    }

    @Override
    public int getItemCount() {
        // Returns zero rows when there is no device or it has no slot list, so onBindViewHolder
        // never runs against null.
        return device == null || device.getTimeSlots() == null?0:device.getTimeSlots().size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{


        @BindView(R.id.notification_time)TextView notificationTime;
        @BindView(R.id.notification_days)TextView notificationDays;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onClick(View v) {}

        @OnClick(R.id.selectorDelete)
        public void onDeleteClick(View v) {
            // getAdapterPosition returns -1 (NO_POSITION) while the holder has no current
            // position, and that value is posted as it is.
            EventBus.getDefault().post(new IndexValue(getAdapterPosition()));
        }
    }
}
