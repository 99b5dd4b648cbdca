/*
 * Looks up five required views by id in the given view and stores them into the matching fields of
 * the DeviationDetailsFragment; unbind nulls them again.
 */
package fr.rendatec.strasbourg.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mikepenz.iconics.view.IconicsImageView;

import fr.rendatec.strasbourg.R;

public class DeviationDetailsFragment_ViewBinding implements Unbinder {
  private DeviationDetailsFragment target;

  /**
   * Each lookup expects a view with that id and type; the quoted field description is used in the
   * error raised when a view is absent.
   */
  public DeviationDetailsFragment_ViewBinding(DeviationDetailsFragment target, View source) {
    this.target = target;

    target.deviationIcon = Utils.findRequiredViewAsType(source, R.id.deviation_icon, "field 'deviationIcon'", IconicsImageView.class);
    target.deviationTitle = Utils.findRequiredViewAsType(source, R.id.deviation_title, "field 'deviationTitle'", TextView.class);
    target.deviationDate = Utils.findRequiredViewAsType(source, R.id.deviation_date, "field 'deviationDate'", TextView.class);
    target.deviationDescription = Utils.findRequiredViewAsType(source, R.id.deviation_description, "field 'deviationDescription'", TextView.class);
    target.deviationLines = Utils.findRequiredViewAsType(source, R.id.deviation_lines_container, "field 'deviationLines'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    DeviationDetailsFragment target = this.target;
    // Clearing the target first makes a second unbind throw instead of silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deviationIcon = null;
    target.deviationTitle = null;
    target.deviationDate = null;
    target.deviationDescription = null;
    target.deviationLines = null;
  }
}
