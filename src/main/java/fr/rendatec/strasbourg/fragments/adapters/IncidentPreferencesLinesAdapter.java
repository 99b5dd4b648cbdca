/*
 * Shows each line as a round badge in the line's own colors, checked when the device already has
 * that line. Tapping a badge flips its checked state and posts the new state with the line's short
 * name on the default EventBus. The adapter never writes to the device itself.
 */
package fr.rendatec.strasbourg.fragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import fr.rendatec.strasbourg.R;
import fr.rendatec.strasbourg.entities.Device;
import fr.rendatec.strasbourg.model.TextStatus;
import fr.rendatec.strasbourg.records.CursorMapper;
import fr.rendatec.strasbourg.views.CircleTextDrawable;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class IncidentPreferencesLinesAdapter extends RecyclerView.Adapter<IncidentPreferencesLinesAdapter.ViewHolder> {

    private final List<CursorMapper.RouteRecord> lines;
    /**
     * Source of each badge's checked state, replaceable through setDevice.
     */
    private Device device;
    private final LayoutInflater inflater;

    public IncidentPreferencesLinesAdapter(Context context, List<CursorMapper.RouteRecord> lines, Device device) {
        this.lines = lines;
        this.inflater = LayoutInflater.from(context);
        this.device = device;
    }

    @Override
    public void onBindViewHolder(IncidentPreferencesLinesAdapter.ViewHolder viewHolder, int position) {
        CursorMapper.RouteRecord line = lines.get(position);
        viewHolder.lineId = line.shortName;
        viewHolder.routeDrawable.setText(viewHolder.lineId);
        viewHolder.routeDrawable.setCircleColor(line.getColor());
        viewHolder.routeDrawable.setTextColor(line.getTextColor());
        // The checked state is recomputed from the device on every bind. A toggle that was not
        // recorded in the device is therefore replaced when the row rebinds.
        viewHolder.routeDrawable.setChecked(device.hasLine(line.shortName));
    }

    @Override
    public IncidentPreferencesLinesAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View cells = inflater.inflate(R.layout.cell_incident_prefs_line, viewGroup, false);
        return new IncidentPreferencesLinesAdapter.ViewHolder(cells);
    }

    /**
     * Only swaps the reference. Rows on screen keep their old state until RecyclerView binds them
     * again.
     */
    public void setDevice(Device device) {
        this.device = device;
    }

    @Override
    public int getItemCount() {
        // Returns zero rows while either lines or device is missing, which also keeps
        // onBindViewHolder from reading a null device.
        return lines == null || device == null?0:lines.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        @BindView(R.id.routeIcon)ImageView routeIcon;

        CircleTextDrawable routeDrawable;
        String lineId;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            routeIcon.setOnClickListener(this);
            // One drawable per holder, reused across binds. It is the icon's background, so
            // onBindViewHolder changes what the icon shows by changing the drawable.
            routeDrawable = new CircleTextDrawable();
            routeDrawable.setPressed(true);
            routeIcon.setBackground(routeDrawable);
        }

        @Override
        public void onClick(View v) {
            routeDrawable.toggle();
            // Posted after the toggle, so the event carries the new state: tapping a checked badge
            // sends false.
            EventBus.getDefault().post(new TextStatus(routeDrawable.isChecked(), lineId));
            // Forces the icon to redraw with the toggled background.
            v.invalidate();
        }
    }
}
