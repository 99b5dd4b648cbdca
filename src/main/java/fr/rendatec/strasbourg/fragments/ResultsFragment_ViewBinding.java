/*
 * Binds the bound view fields and click handlers of ResultsFragment to a layout, for use by
 * ButterKnife.bind. The constructor looks up each required view in the source, assigns it to the
 * fragment field, and attaches debounced click listeners that call onStreetViewClick and
 * onFullscreenClick. unbind reverses this: it clears the fields and listeners, and a second call
 * throws.
 */
package fr.rendatec.strasbourg.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fr.rendatec.strasbourg.R;

public class ResultsFragment_ViewBinding implements Unbinder {
  private ResultsFragment target;

  private View streetViewButton;

  private View fullscreenButton;

  public ResultsFragment_ViewBinding(ResultsFragment target, View source) {
    this.target = target;

    // findRequiredView throws when the id is missing from the layout, naming the field in the
    // message.
    target.ui_resErrorNetwork = Utils.findRequiredView(source, R.id.ui_resErrorNetwork, "field 'ui_resErrorNetwork'");
    target.ui_resErrorServer = Utils.findRequiredView(source, R.id.ui_resErrorServer, "field 'ui_resErrorServer'");
    target.ui_resErrorStopCodeUnknown = Utils.findRequiredView(source, R.id.ui_resErrorStopCodeUnknown, "field 'ui_resErrorStopCodeUnknown'");
    // The typed lookups also check that the view has the expected class.
    target.ui_connections = Utils.findRequiredViewAsType(source, R.id.ui_connections, "field 'ui_connections'", LinearLayout.class);
    target.ui_maj_lbl = Utils.findRequiredViewAsType(source, R.id.ui_maj_lbl, "field 'ui_maj_lbl'", TextView.class);
    target.ui_header_time = Utils.findRequiredViewAsType(source, R.id.ui_header_time, "field 'ui_header_time'", TextView.class);
    target.ui_result_header = Utils.findRequiredViewAsType(source, R.id.ui_result_header, "field 'ui_result_header'", ViewGroup.class);
    target.ui_emptyView = Utils.findRequiredView(source, R.id.ui_emptyView, "field 'ui_emptyView'");
    target.ui_swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.ui_swipeRefreshLayout, "field 'ui_swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.ui_lv_results = Utils.findRequiredViewAsType(source, R.id.ui_lv_results, "field 'ui_lv_results'", ListView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.ui_bt_streetview, "method 'onStreetViewClick'");
    streetViewButton = view;
    // The debouncing listener drops a click that comes right after another, so a double tap does
    // not start the street view twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onStreetViewClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ui_bt_fullscreen, "method 'onFullscreenClick'");
    fullscreenButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onFullscreenClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    ResultsFragment target = this.target;
    // Target is cleared first, so a second unbind fails here instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ui_resErrorNetwork = null;
    target.ui_resErrorServer = null;
    target.ui_resErrorStopCodeUnknown = null;
    target.ui_connections = null;
    target.ui_maj_lbl = null;
    target.ui_header_time = null;
    target.ui_result_header = null;
    target.ui_emptyView = null;
    target.ui_swipeRefreshLayout = null;
    target.ui_lv_results = null;

    // Listeners are detached so the buttons no longer call into the fragment after unbinding.
    streetViewButton.setOnClickListener(null);
    streetViewButton = null;
    fullscreenButton.setOnClickListener(null);
    fullscreenButton = null;
  }
}
