/*
 * Links DeviationsFragment's swipe layout and list fields to the views of an inflated layout, and
 * clears them again on unbind. The constructor fails if either id is missing from the source view
 * or has another type.
 */
package fr.rendatec.strasbourg.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.rendatec.strasbourg.R;

public class DeviationsFragment_ViewBinding implements Unbinder {
  private DeviationsFragment target;

  public DeviationsFragment_ViewBinding(DeviationsFragment target, View source) {
    this.target = target;

    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshable_list, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    DeviationsFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.recyclerView = null;
  }
}
