/*
 * Lists incidents from a live Realm collection, one cell each with the description, the resolution
 * time and badges for the affected lines. Line names are resolved through the shared lineMap of
 * route records, and the badges are drawn by DeviationViews, as in the deviation list. Tapping a
 * cell posts its incident identifier in a TitleHolder on the default EventBus.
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

import fr.rendatec.strasbourg.R;
import fr.rendatec.strasbourg.entities.Incident;
import fr.rendatec.strasbourg.entities.Line;
import fr.rendatec.strasbourg.model.TitleHolder;
import fr.rendatec.strasbourg.records.CursorMapper;
import fr.rendatec.strasbourg.util.DeviationViews;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class IncidentAdapter extends RealmRecyclerViewAdapter<Incident, IncidentAdapter.ViewHolder>  {

    /**
     * The HH:mm pattern gives 24-hour time, for example 14:05 rather than 2:05 PM. Joda formatters
     * are immutable, so one static instance serves every bind.
     */
    private static final DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("HH:mm");
    private final Context context;
    private final ConcurrentHashMap<String, CursorMapper.RouteRecord> lineMap;

    public IncidentAdapter(Context context, OrderedRealmCollection<Incident> data, ConcurrentHashMap<String, CursorMapper.RouteRecord> lineMap) {
        // true lets the Realm adapter refresh the list by itself whenever the incident results
        // change.
        super(data, true);
        this.lineMap = lineMap;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(IncidentAdapter.ViewHolder viewHolder, int position) {
        // With no collection attached there is nothing to show, so the holder is left untouched.
        if (getData() == null) {
            return;
        }
        Incident incident = getData().get(position);
        List<CursorMapper.RouteRecord> dLines = new ArrayList<>();
        // Upper-casing matches the map's keys. Unknown lines are dropped, so an incident with no
        // known line gets an empty badge row.
        for (Line line : incident.getLines()) {
            CursorMapper.RouteRecord recordLine = lineMap.get(line.getName().toUpperCase());
            if (recordLine != null) {
                dLines.add(recordLine);
            }
        }

        viewHolder.incidentId = incident.getIdentifier();
        viewHolder.text.setText(incident.getDescription());
        // Only the resolution instant is shown, as hour and minute in the device's default time
        // zone, with no date.
        viewHolder.date.setText(timeFormatter.print(new DateTime(incident.getResolvedAt())));
        DeviationViews.bindDeviationIcons(viewHolder.lines, dLines);
    }

    @Override
    public IncidentAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View cells = LayoutInflater.from(context).inflate(R.layout.cell_incident, viewGroup, false);
        return new IncidentAdapter.ViewHolder(cells);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public String incidentId;
        @BindView(R.id.incidentText)TextView text;
        @BindView(R.id.incidentDate)TextView date;
        @BindView(R.id.incidentLines)LinearLayout lines;

        /**
         * Created once per holder. It reads incidentId at click time, so it reports the incident
         * bound last.
         */
        private final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new TitleHolder(incidentId));
            }
        };

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(clickListener);
        }
    }
}
