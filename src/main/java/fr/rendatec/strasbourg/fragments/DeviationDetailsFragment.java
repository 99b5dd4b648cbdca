/*
 * A new instance stores the deviation id in its arguments. onCreate then looks up the Deviation in
 * the default Realm by "identifier" and queries the routes provider for every route whose short
 * name matches one of its lines. It maps each row into a RouteRecord and posts a "select_content"
 * KeyedBundle on the EventBus. onCreateView fills the bound views from these fields, and
 * onDestroyView releases the bindings.
 */
package fr.rendatec.strasbourg.fragments;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mikepenz.iconics.view.IconicsImageView;

import fr.rendatec.strasbourg.R;
import fr.rendatec.strasbourg.contentproviders.TransportsContentProvider;
import fr.rendatec.strasbourg.entities.Deviation;
import fr.rendatec.strasbourg.entities.Line;
import fr.rendatec.strasbourg.model.KeyedBundle;
import fr.rendatec.strasbourg.records.CursorMapper;
import fr.rendatec.strasbourg.records.CursorMapper.RouteRecord;
import fr.rendatec.strasbourg.util.CursorUtils;
import fr.rendatec.strasbourg.util.DeviationViews;

import io.realm.Realm;
import io.realm.RealmQuery;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one deviation and the routes of its lines. Both are loaded in onCreate and must be set before
 * onCreateView reads them.
 */
public class DeviationDetailsFragment extends Fragment {

	/**
	 * Argument key written by newInstance and read back in onCreate.
	 */
	private static final String EXTRA_DEVIATION_ID
			= "fr.example.strasbourg.DeviationDetailsFragment.EXTRA_DEVIATION_ID";
	/**
	 * Set from findFirst in onCreate; that call returns null when no Deviation matches, and the
	 * lines loop needs a match.
	 */
	private Deviation deviation;
	/**
	 * Filled once in onCreate and passed to DeviationViews.bindDeviationIcons.
	 */
	private List<RouteRecord> routes = new ArrayList<>();

	@BindView(R.id.deviation_icon)
	IconicsImageView deviationIcon;
	@BindView(R.id.deviation_title)
	TextView deviationTitle;
	@BindView(R.id.deviation_date)
	TextView deviationDate;
	@BindView(R.id.deviation_description)
	TextView deviationDescription;
	@BindView(R.id.deviation_lines_container)
	LinearLayout deviationLines;

	private Unbinder unbinder;

	public static DeviationDetailsFragment newInstance(final String deviationId) {
		DeviationDetailsFragment fragment = new DeviationDetailsFragment();

		Bundle args = new Bundle();
		args.putString(EXTRA_DEVIATION_ID, deviationId);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_deviation_details, container, false);
		// The unbinder is kept so onDestroyView can null the five view fields.
		unbinder = ButterKnife.bind(this, view);

		deviationTitle.setText(deviation.getTitle());
		deviationDescription.setText(deviation.getDescription());
		DeviationViews.setDeviationIcon(getContext(), deviationIcon, deviation);
		DeviationViews.setDeviationDates(deviationDate, deviation);
		DeviationViews.bindDeviationIcons(deviationLines, routes);

		return  view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unbinding nulls the view fields; a second call would throw.
		unbinder.unbind();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments is non-null only when the fragment was built through newInstance.
		String deviationId = getArguments().getString(EXTRA_DEVIATION_ID);

		Realm realm = Realm.getDefaultInstance();
		RealmQuery<Deviation> query = realm.where(Deviation.class);
		query.equalTo("identifier", deviationId);

		this.deviation = query.findFirst();

		// sqlEscapeString quotes each name and doubles inner quotes, so lines A and B give
		// "route_short_name IN ('A', 'B')".
		List<String> escapedLines = new ArrayList<>();
		for(Line line : deviation.getLines()) {
			escapedLines.add(DatabaseUtils.sqlEscapeString(line.getName()));
		}

		Cursor cursor = requireContext().getContentResolver().query(TransportsContentProvider.routesUri,
				null,
				"route_short_name IN (" + TextUtils.join(", ", escapedLines) + ")",
				null,
				null);
		// A null cursor skips the loop and leaves routes empty.
		while (cursor != null && cursor.moveToNext()) {
			routes.add(CursorMapper.readRoute(cursor));
		}
		CursorUtils.close(cursor);

		// Notify that this deviation was viewed
		Bundle params = new Bundle();
		// Names the viewed item and its content type for whichever subscriber handles KeyedBundle.
		params.putString("item_id", deviationId);
		params.putString("content_type", "deviations");
		EventBus.getDefault().post(new KeyedBundle("select_content", params));
	}
}
