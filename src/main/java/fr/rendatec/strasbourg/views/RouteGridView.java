/*
 * Lays out one child view per adapter item in a horizontal row, rebuilding all children whenever
 * the adapter reports a change. It shows the given empty view instead when there is no adapter or
 * the adapter has no items. Setting the adapter only registers the observer; the row is first
 * filled by setEmptyView or by the adapter's next change notification.
 */
package fr.rendatec.strasbourg.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

public class RouteGridView extends LinearLayout {

    private Adapter adapter = null;
    private AdapterObserver observer = new AdapterObserver();
    private View emptyView = null;

    private class AdapterObserver extends DataSetObserver {
        public void onChanged() {
            refreshViews();
        }

        public void onInvalidated() {
            refreshViews();
        }
    }
    public RouteGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Every refresh drops all children and asks the adapter for new views with no recycled view,
     * so no state held in the old children is kept.
     */
    private void refreshViews() {
        removeAllViews();
        if((adapter == null) || (adapter.isEmpty())) {
            if(emptyView != null) {
                addView(emptyView, emptyView.getLayoutParams());
            }
            return;
        }
        for(int i=0;i<adapter.getCount();i++) {
            View v = adapter.getView(i, null, this);
            addView(v, generateDefaultLayoutParams());
        }
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /**
     * The new adapter must not be null, because its observer is registered without a check;
     * unregistering the previous adapter first stops its notifications from rebuilding this row.
     */
    public void setAdapter(Adapter adapter) {
        if(this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        this.adapter.registerDataSetObserver(observer);
    }

    public void setEmptyView(View v) {
        this.emptyView = v;
        refreshViews();
    }

}
