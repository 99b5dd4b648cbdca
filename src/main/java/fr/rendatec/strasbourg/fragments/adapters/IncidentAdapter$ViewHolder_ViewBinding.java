/*
 * Binds the incident row holder's text, date and line container fields to their views by id,
 * failing on a missing view, and clears all three in unbind.
 */
package fr.rendatec.strasbourg.fragments.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.rendatec.strasbourg.R;

public class IncidentAdapter$ViewHolder_ViewBinding implements Unbinder {
  private IncidentAdapter.ViewHolder target;

  public IncidentAdapter$ViewHolder_ViewBinding(IncidentAdapter.ViewHolder target, View source) {
    this.target = target;

    target.text = Utils.findRequiredViewAsType(source, R.id.incidentText, "field 'text'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.incidentDate, "field 'date'", TextView.class);
    target.lines = Utils.findRequiredViewAsType(source, R.id.incidentLines, "field 'lines'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    IncidentAdapter.ViewHolder target = this.target;
    // Guards against a second unbind, since the first one nulls the stored target before clearing
    // the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
    target.date = null;
    target.lines = null;
  }
}
