/*
 * Looks up the route icon ImageView of a line-preference cell for the holder and clears that field
 * again in unbind, which throws if the binding was already released.
 */
package fr.rendatec.strasbourg.fragments.adapters;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.rendatec.strasbourg.R;

public class IncidentPreferencesLinesAdapter$ViewHolder_ViewBinding implements Unbinder {
  private IncidentPreferencesLinesAdapter.ViewHolder target;

  public IncidentPreferencesLinesAdapter$ViewHolder_ViewBinding(IncidentPreferencesLinesAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.routeIcon = Utils.findRequiredViewAsType(source, R.id.routeIcon, "field 'routeIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    IncidentPreferencesLinesAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.routeIcon = null;
  }
}
