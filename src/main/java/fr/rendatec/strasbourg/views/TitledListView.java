/*
 * Inflates a layout holding a title, a list and an empty-state text into this RelativeLayout and
 * gives callers the three views to fill. The list is wired to show the empty text whenever its
 * adapter has no items.
 */
package fr.rendatec.strasbourg.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.rendatec.strasbourg.R;

public class TitledListView extends RelativeLayout {

    private TextView titleView;
    private ListView listView;
    private TextView emptyView;

    public TitledListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Inflating with this view as the root attaches the layout's views as children, so the
        // findViewById lookups below search inside it.
        inflate(getContext(), R.layout.view_titled_listview, this);
        titleView = (TextView) findViewById(R.id.title);

        emptyView = (TextView) findViewById(R.id.empty_list_text);
        listView = (ListView) findViewById(R.id.list);
        listView.setEmptyView(emptyView);
    }

    public TextView getEmptyView() {
        return emptyView;
    }

    public ListView getListView() {
        return listView;
    }

    public TextView getTitleView() {
        return titleView;
    }

}
