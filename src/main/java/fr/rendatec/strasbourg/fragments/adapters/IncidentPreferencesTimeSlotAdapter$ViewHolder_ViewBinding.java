/*
 * Connects a time-slot cell to its holder. Both text fields are looked up by id, and the delete
 * view is kept so its click handler can reach onDeleteClick. unbind clears the fields, detaches
 * that handler and drops the view, and can run only once.
 */
package fr.rendatec.strasbourg.fragments.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fr.rendatec.strasbourg.R;

public class IncidentPreferencesTimeSlotAdapter$ViewHolder_ViewBinding implements Unbinder {
  private IncidentPreferencesTimeSlotAdapter.ViewHolder target;

  /**
   * Held only so unbind can remove the listener installed on it.
   */
  private View deleteView;

  public IncidentPreferencesTimeSlotAdapter$ViewHolder_ViewBinding(IncidentPreferencesTimeSlotAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.notificationDays = Utils.findRequiredViewAsType(source, R.id.notification_days, "field 'notificationDays'", TextView.class);
    target.notificationTime = Utils.findRequiredViewAsType(source, R.id.notification_time, "field 'notificationTime'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.selectorDelete, "method 'onDeleteClick'");
    deleteView = view;
    // The debouncing listener ignores further clicks, across all such listeners, until the main
    // thread re-enables them. A quick double tap therefore posts one delete event.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDeleteClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    IncidentPreferencesTimeSlotAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.notificationDays = null;
    target.notificationTime = null;

    // Removing the listener cuts the link from the view back to the holder.
    deleteView.setOnClickListener(null);
    deleteView = null;
  }
}
