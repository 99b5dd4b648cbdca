/*
 * Shows a live Realm list of deviations as cards and reports taps on them. Each bind matches the
 * deviation's line names against the shared lineMap of route records and shortens the description.
 * It then hands the icon, the dates and the line badges to the DeviationViews helpers. A tap posts
 * the row's deviation identifier on the default EventBus.
 */
package fr.rendatec.strasbourg.fragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mikepenz.iconics.view.IconicsImageView;

import fr.rendatec.strasbourg.R;
import fr.rendatec.strasbourg.entities.Deviation;
import fr.rendatec.strasbourg.entities.Line;
import fr.rendatec.strasbourg.model.NameHolder;
import fr.rendatec.strasbourg.records.CursorMapper;
import fr.rendatec.strasbourg.util.DeviationViews;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

public class DeviationAdapter extends RealmRecyclerViewAdapter<Deviation, DeviationAdapter.ViewHolder> {

    private final Context context;
    /**
     * Route records keyed by upper-case line name. The map is held by reference, so entries the
     * caller adds later show up on the next bind.
     */
    private final ConcurrentHashMap<String, CursorMapper.RouteRecord> lineMap;

    public DeviationAdapter(Context context, OrderedRealmCollection<Deviation> data, ConcurrentHashMap<String, CursorMapper.RouteRecord> lineMap) {
        // Passing true makes the Realm adapter watch the collection and notify the RecyclerView
        // itself when deviations change.
        super(data, true);
        this.lineMap = lineMap;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(DeviationAdapter.ViewHolder viewHolder, int position) {
        // getData() is null once the adapter has no collection, and binding then leaves the holder
        // as it was.
        if (getData() == null) {
            return;
        }
        Deviation deviation = getData().get(position);
        List<CursorMapper.RouteRecord> dLines = new ArrayList<>();
        // Names are upper-cased before lookup, so a line named "c" finds the record stored under
        // "C". Lines without a record get no badge.
        for (Line line : deviation.getLines()) {
            CursorMapper.RouteRecord recordLine = lineMap.get(line.getName().toUpperCase());
            if (recordLine != null) {
                dLines.add(recordLine);
            }
        }

        // Kept on the holder so a click reports the item bound last, even after the holder is
        // recycled for another row.
        viewHolder.deviationId = deviation.getIdentifier();
        viewHolder.title.setText(deviation.getTitle());
        String description = deviation.getDescription();
        // Descriptions over 140 characters are cut. A 200-character text shows its first 140
        // characters plus "...", 143 in all, while one of exactly 140 stays whole.
        if (deviation.getDescription().length() > 140) {
            description = deviation.getDescription().substring(0, 140) + "...";
        }
        viewHolder.description.setText(description);

        DeviationViews.setDeviationIcon(context, viewHolder.icon, deviation);
        DeviationViews.setDeviationDates(viewHolder.date, deviation);
        DeviationViews.bindDeviationIcons(viewHolder.lines, dLines);
    }

    @Override
    public DeviationAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View cells = LayoutInflater.from(context).inflate(R.layout.cell_deviation, viewGroup, false);
        return new ViewHolder(cells);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        String deviationId;
        @BindView(R.id.deviationName)TextView title;
        @BindView(R.id.deviationText)TextView description;
        @BindView(R.id.deviationTypeIcon)IconicsImageView icon;
        @BindView(R.id.deviationDate)TextView date;
        @BindView(R.id.deviationLines)LinearLayout lines;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The event carries only the identifier, wrapped in a NameHolder.
            EventBus.getDefault().post(new NameHolder(deviationId));
        }
    }
}
