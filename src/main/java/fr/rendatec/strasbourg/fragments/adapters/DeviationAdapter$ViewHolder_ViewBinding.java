/*
 * Wires the deviation row's ViewHolder fields to the views of its inflated cell and later detaches
 * them. The constructor looks up each view by id under the source view and casts it to the field's
 * type, failing if the layout lacks one. unbind drops the target reference and nulls every field,
 * so it can run only once per binding.
 */
package fr.rendatec.strasbourg.fragments.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mikepenz.iconics.view.IconicsImageView;

import fr.rendatec.strasbourg.R;

public class DeviationAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DeviationAdapter.ViewHolder target;

  public DeviationAdapter$ViewHolder_ViewBinding(DeviationAdapter.ViewHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.deviationName, "field 'title'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.deviationText, "field 'description'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.deviationTypeIcon, "field 'icon'", IconicsImageView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.deviationDate, "field 'date'", TextView.class);
    target.lines = Utils.findRequiredViewAsType(source, R.id.deviationLines, "field 'lines'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    DeviationAdapter.ViewHolder target = this.target;
    // A second unbind call fails here because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.description = null;
    target.icon = null;
    target.date = null;
    target.lines = null;
  }
}
