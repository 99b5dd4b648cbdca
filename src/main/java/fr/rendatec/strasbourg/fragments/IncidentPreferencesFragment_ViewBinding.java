/*
 * Links IncidentPreferencesFragment to its layout. It sets the switch and line-grid fields and
 * routes clicks on the switch and on the time-slot view to the fragment's handler methods. It also
 * keeps both clicked views, so unbind can remove their listeners. Every lookup is required, so a
 * missing id fails in the constructor.
 */
package fr.rendatec.strasbourg.fragments;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fr.rendatec.strasbourg.R;

public class IncidentPreferencesFragment_ViewBinding implements Unbinder {
  private IncidentPreferencesFragment target;

  /**
   * Kept only so unbind can clear the click listener on this view.
   */
  private View switchView;

  private View editTimeSlotView;

  public IncidentPreferencesFragment_ViewBinding(final IncidentPreferencesFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.notification_switch, "field 'activateNotificationSwitch' and method 'onNotificationSwitchClicked'");
    target.activateNotificationSwitch = Utils.castView(view, R.id.notification_switch, "field 'activateNotificationSwitch'", SwitchCompat.class);
    switchView = view;
    // ButterKnife's debouncing listener lets one click through and ignores others posted in the
    // same frame.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is cast to SwitchCompat because the handler takes that type.
        target.onNotificationSwitchClicked(Utils.castParam(p0, "doClick", 0, "onNotificationSwitchClicked", 0, SwitchCompat.class));
      }
    });
    target.notificationLines = Utils.findRequiredViewAsType(source, R.id.notification_lines, "field 'notificationLines'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.edit_time_slot, "method 'onEditTimeSlotClick'");
    editTimeSlotView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditTimeSlotClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    IncidentPreferencesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.activateNotificationSwitch = null;
    target.notificationLines = null;

    // Removing the listeners drops their references to the fragment, so the views no longer call
    // into it.
    switchView.setOnClickListener(null);
    switchView = null;

    editTimeSlotView.setOnClickListener(null);
    editTimeSlotView = null;
  }
}
