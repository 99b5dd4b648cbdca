/*
 * Fills StopsFragment's titled list from an inflated view and clears it again; the constructor
 * throws if the view lacks that id, and a second unbind throws IllegalStateException because the
 * target is nulled first.
 */
package fr.rendatec.strasbourg.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.rendatec.strasbourg.R;
import fr.rendatec.strasbourg.views.TitledListView;

public class StopsFragment_ViewBinding implements Unbinder {
  private StopsFragment target;

  public StopsFragment_ViewBinding(StopsFragment target, View source) {
    this.target = target;

    target.titledListView = Utils.findRequiredViewAsType(source, R.id.titledListView, "field 'titledListView'", TitledListView.class);
  }

  @Override
  public void unbind() {
    StopsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titledListView = null;
  }
}
