/*
 * Binds IncidentsFragment's swipe layout, list and no-alerts text by id when constructed from the
 * inflated view, and nulls them again in unbind.
 */
package fr.rendatec.strasbourg.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.rendatec.strasbourg.R;

public class IncidentsFragment_ViewBinding implements Unbinder {

    private IncidentsFragment target;

    public IncidentsFragment_ViewBinding(IncidentsFragment target, View source) {
        this.target = target;

        // Each view is required; a missing id or wrong type fails at bind time.
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", RecyclerView.class);
        target.noAlerts = Utils.findRequiredViewAsType(source, R.id.no_alerts, "field 'noAlerts'", TextView.class);
    }

    @Override
    public void unbind() {
        IncidentsFragment target = this.target;
        // A second unbind throws, because the target was already cleared by the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.swipeRefreshLayout = null;
        target.recyclerView = null;
        target.noAlerts = null;

    }
}
