/*
 * Sets HoplaMapFragment's four panel and info view fields from an inflated layout by id and type,
 * and sets them back to null on unbind. Each lookup is required, so a missing id or a view of the
 * wrong type fails in the constructor.
 */
package fr.rendatec.strasbourg.fragments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.rendatec.strasbourg.R;

public class HoplaMapFragment_ViewBinding implements Unbinder {
  private HoplaMapFragment target;

  public HoplaMapFragment_ViewBinding(HoplaMapFragment target, View source) {
    this.target = target;

    target.ui_panelHandle = Utils.findRequiredViewAsType(source, R.id.ui_panel_handle, "field 'ui_panelHandle'", RelativeLayout.class);
    target.ui_panelText = Utils.findRequiredViewAsType(source, R.id.ui_panel_text, "field 'ui_panelText'", TextView.class);
    target.ui_panelButtonBookmark = Utils.findRequiredViewAsType(source, R.id.ui_panel_button_bookmark, "field 'ui_panelButtonBookmark'", ImageButton.class);
    target.ui_infosView = Utils.findRequiredViewAsType(source, R.id.hopla_infos, "field 'ui_infosView'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    HoplaMapFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so any later unbind call finds null and throws.
    this.target = null;

    target.ui_panelHandle = null;
    target.ui_panelText = null;
    target.ui_panelButtonBookmark = null;
    target.ui_infosView = null;
  }
}
