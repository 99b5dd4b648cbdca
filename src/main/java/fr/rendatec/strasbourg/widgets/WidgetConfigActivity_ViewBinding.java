/*
 * Binds the activity's toolbar field to the view with the toolbar id, failing if that view is
 * missing or of another type; unbind clears the field and throws if called a second time.
 */
package fr.rendatec.strasbourg.widgets;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import fr.rendatec.strasbourg.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public class WidgetConfigActivity_ViewBinding implements Unbinder {
  private WidgetConfigActivity target;

  public WidgetConfigActivity_ViewBinding(WidgetConfigActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    WidgetConfigActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
  }
}
