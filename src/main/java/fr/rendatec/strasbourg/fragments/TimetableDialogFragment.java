/*
 * Shows a dialog of timetable sheets for one stop, grouped under sticky headers, and opens a
 * sheet's PDF once it is on disk. It talks to TimetableFragment only through the EventBus:
 * onCreateView posts a Caption with the stop code, a TimetableGroup for that code fills the list,
 * a click posts a TimetableItemHolder, and PositionedItem events report the download. Registration
 * lasts from onAttach to onDetach. The loading view stays the empty view until a successful but
 * empty answer swaps in the no-timetable view.
 */
package fr.rendatec.strasbourg.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import fr.rendatec.strasbourg.R;
import fr.rendatec.strasbourg.model.Caption;
import fr.rendatec.strasbourg.model.PositionedItem;
import fr.rendatec.strasbourg.model.TimetableGroup;
import fr.rendatec.strasbourg.model.TimetableItemHolder;
import fr.rendatec.strasbourg.rest.dto.TimetableItem;

import java.io.File;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class TimetableDialogFragment extends androidx.fragment.app.DialogFragment
    implements android.widget.AdapterView.OnItemClickListener {

  @BindView(R.id.list)
  StickyListHeadersListView ui_list;
  @BindView(R.id.loading)
  View ui_loading;
  @BindView(R.id.noTimetable)
  View ui_noTimetableAvailable;
  private String stopCode;
  /**
   * Starts as an empty array rather than null so getCount returns 0 before the first
   * TimetableGroup arrives.
   */
  private TimetableItem[] timetableItems = new TimetableItem[0];
  private TimetableAdapter timetableAdapter = new TimetableAdapter();

  private void openTimetablePdf(TimetableItem timetableItem) {
    // Same pdf folder under getFilesDir that TimetableFragment writes into, so the name from
    // buildFilename finds the downloaded sheet.
    File cacheDir = new File(requireContext().getFilesDir() + "/pdf/");
    File file = new File(cacheDir, timetableItem.buildFilename());
    // The authority must match a FileProvider declared for the app, or getUriForFile throws; the
    // read grant added below lets the chosen viewer open the content uri.
    Uri uri =
        FileProvider.getUriForFile(requireContext(), "com.example.strasbourg.fileprovider", file);

    Intent target = new Intent(Intent.ACTION_VIEW);
    target.setDataAndType(uri, requireContext().getContentResolver().getType(uri));
    target.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    Intent intent = Intent.createChooser(target, getString(2131755212));
    startActivity(intent);
  }

  public static TimetableDialogFragment newInstance(String stopCode) {
    TimetableDialogFragment fragment = new TimetableDialogFragment();

    Bundle args = new Bundle();
    args.putString("EXTRA_STOP_CODE", stopCode);

    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(2131492929, container, false);
    ButterKnife.bind(this, view);

    TextView title = (TextView) view.findViewById(R.id.list_title);
    title.setText(2131755265);

    ui_list.setOnItemClickListener(this);
    ui_list.setAdapter(timetableAdapter);
    ui_list.setEmptyView(ui_loading);
    // Posted on each view creation; TimetableFragment answers from its cache or starts a search,
    // and the reply arrives in onEvent(TimetableGroup).
    EventBus.getDefault().post(new Caption(stopCode));
    return view;
  }

  @Override
  public void onDetach() {
    EventBus.getDefault().unregister(this);
    super.onDetach();
  }

  @Subscribe
  public void onEvent(PositionedItem pitem) {
    int code = pitem.getPosition();
    // Events that arrive while getContext() is null are dropped.
    if (code < 0 || getContext() == null) {
      return;
    }
    // These codes come from TimetableFragment: 0 means the PDF is on disk, 1 a failed download, 10
    // a download just started.
    switch (code) {
      case 0:
        openTimetablePdf(pitem.getItem());
        break;
      case 1:Toast.makeText(getContext(), 2131755272, Toast.LENGTH_SHORT).show();
        break;
      case 10:Toast.makeText(getContext(), 2131755095, Toast.LENGTH_SHORT).show();
        break;
      default:
    }
  }

  @Subscribe
  public void onEvent(TimetableGroup timetableGroup) {
    int code = timetableGroup.getKind();
    // Every group on the bus reaches this dialog, so only the one titled with this dialog's stop
    // code is used, and a negative kind is ignored.
    if (code >= 0 && stopCode.equals(timetableGroup.getTitle())) {
      timetableAdapter.notifyDataSetInvalidated();
      /* This event has a code attached to it,
         relative to the remote REST service round trip.
         Other response codes errors are handled
      */
      if (code == 0) {
        timetableItems = timetableGroup.getItems();
        // Only an empty successful result replaces the loading view with the no-timetable view.
        if (timetableItems.length == 0) {
          ui_list.setEmptyView(ui_noTimetableAvailable);
          ui_loading.setVisibility(View.GONE);
        }
      } else {
        // Any other non-negative kind clears the list, shows a toast and closes the dialog.
        timetableItems = new TimetableItem[0];
        Toast.makeText(requireContext(), 2131755271, Toast.LENGTH_SHORT).show();
        dismiss();
      }
      timetableAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The array entry at the clicked position is sent; TimetableFragment answers with the
    // PositionedItem events handled in onEvent.
    EventBus.getDefault().post(new TimetableItemHolder((TimetableItem) timetableAdapter.getItem(position)));
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    EventBus.getDefault().register(this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setCancelable(true);
    setStyle(STYLE_NO_TITLE, 0);

    // Needed before onCreateView, which posts it in a Caption.
    stopCode = getArguments().getString("EXTRA_STOP_CODE");
  }

  /**
   * Feeds timetableItems to the sticky list; the array is replaced whole by
   * onEvent(TimetableGroup), which then notifies this adapter.
   */
  private class TimetableAdapter extends BaseAdapter implements se.emilsjolander.stickylistheaders.StickyListHeadersAdapter {

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
      View view = convertView;
      if (view == null) {
        view = LayoutInflater.from(getContext()).inflate(2131492936, parent, false);
      }
      TextView title = (TextView) view.findViewById(2131296467);
      title.setText(timetableItems[position].getLigne().getValue());
      return view;
    }

    @Override
    public long getHeaderId(int position) {
      String line = timetableItems[position].getLigne().getValue();
      // The header id is the char code of the line value's last character, so rows whose lines end
      // in the same character share a header; a value ending in A gives 65.
      return line.subSequence(line.length() - 1, line.length()).charAt(0);
    }

    @Override
    public int getCount() {
      return timetableItems.length;
    }

    @Override
    public Object getItem(int position) {
      return timetableItems[position];
    }

    @Override
    public long getItemId(int position) {
      // Positions serve as ids, so ids are only stable until the array is replaced.
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;
      if (view == null) {
        view = LayoutInflater.from(getContext()).inflate(2131492943, parent, false);
      }
      TimetableItem timetableItem = timetableItems[position];

      TextView direction = (TextView) view.findViewById(R.id.line1);
      // The first line shows the destination, the second the start and end of validity joined by a
      // single right-pointing angle quotation mark.
      direction.setText(String.format(
          Locale.getDefault(), "Vers  %s", timetableItem.getLibelleDestination().getValue()));

      TextView dates = (TextView) view.findViewById(R.id.line2);
      dates.setText(String.format(
          Locale.getDefault(),
          "%s  \u203A  %s",
          timetableItem.getDateDebutValidite().getValue(),
          timetableItem.getDateFinValidite().getValue()));
      return view;
    }
  }
}
