/*
 * Shows a time dialog and publishes the choice as a sticky TimeOfDay on EventBus, which
 * JourneyFragment receives and which the next dialog reads back as its start time. A TimeOfDay
 * built without arguments stands for "now".
 */
package fr.rendatec.strasbourg.fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import fr.rendatec.strasbourg.R;
import fr.rendatec.strasbourg.model.TimeOfDay;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // A stored time that is set wins over the clock, so the dialog reopens on the last choice.
        TimeOfDay timeOfDay = EventBus.getDefault().getStickyEvent(TimeOfDay.class);

        if (timeOfDay != null && timeOfDay.isTimeSet()) {
            hour = timeOfDay.getHour();
            minute = timeOfDay.getMinute();
        }

        TimePickerDialog timePickerDialog = new TimePickerDialog(requireContext(), this, hour, minute, DateFormat.is24HourFormat(requireContext()));
        // The neutral button resets to "now".
        timePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, requireContext().getString(R.string.now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventBus.getDefault().postSticky(new TimeOfDay());
            }
        });

        return timePickerDialog;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        // Picking the current hour and minute is also posted as "now", for example choosing 14:30
        // at 14:30.
        if (calendar.get(Calendar.HOUR_OF_DAY) == hourOfDay && calendar.get(Calendar.MINUTE) == minute)
            EventBus.getDefault().postSticky(new TimeOfDay());
        else
            EventBus.getDefault().postSticky(new TimeOfDay(hourOfDay, minute));
    }
}
