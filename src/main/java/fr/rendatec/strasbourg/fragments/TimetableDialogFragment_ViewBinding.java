/*
 * Fills TimetableDialogFragment's list, loading and no-timetable views from an inflated view and
 * clears them again. findRequiredView throws if any of the three ids is missing from the layout,
 * and unbind nulls its target before clearing, so a second call throws IllegalStateException
 * instead of clearing twice.
 */
package fr.rendatec.strasbourg.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.rendatec.strasbourg.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class TimetableDialogFragment_ViewBinding implements Unbinder {
  private TimetableDialogFragment target;

  public TimetableDialogFragment_ViewBinding(TimetableDialogFragment target, View source) {
    this.target = target;

    target.ui_list = Utils.findRequiredViewAsType(source, R.id.list, "field 'ui_list'", StickyListHeadersListView.class);
    target.ui_loading = Utils.findRequiredView(source, R.id.loading, "field 'ui_loading'");
    target.ui_noTimetableAvailable = Utils.findRequiredView(source, R.id.noTimetable, "field 'ui_noTimetableAvailable'");
  }

  @Override
  public void unbind() {
    TimetableDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ui_list = null;
    target.ui_loading = null;
    target.ui_noTimetableAvailable = null;
  }
}
