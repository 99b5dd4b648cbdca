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

import org.greenrobot.eventbus.c_2;
import org.greenrobot.eventbus.m;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Requests timetables with a Caption event and reacts to the TimetableGroup and PositionedItem
 * events that TimetableFragment posts back.
 */
public class TimetableDialogFragment extends androidx.fragment.app.b_2
    implements android.widget.AdapterView.OnItemClickListener {

  @BindView
  StickyListHeadersListView ui_list;
  @BindView
  View ui_loading;
  @BindView
  View ui_noTimetableAvailable;
  private String stopCode;
  private TimetableItem[] timetableItems = new TimetableItem[0];
  private TimetableAdapter timetableAdapter = new TimetableAdapter();

  private void openTimetablePdf(TimetableItem timetableItem) {
    // This directory and buildFilename() must match what TimetableFragment writes, or the opened
    // file will not exist.
    File cacheDir = new File(C1().getFilesDir() + "/pdf/");
    File file = new File(cacheDir, timetableItem.buildFilename());
    // The authority must match the FileProvider declared for the app.
    Uri uri =
        FileProvider.e(C1(), "com.example.strasbourg.fileprovider", file);

    Intent target = new Intent(Intent.ACTION_VIEW);
    target.setDataAndType(uri, C1().getContentResolver().getType(uri));
    target.addFlags(0x40000000);
    // Lets the chosen viewer read the content URI.
    target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    Intent intent = Intent.createChooser(target, a0(2131755212));
    S1(intent);
  }

  public static TimetableDialogFragment newInstance(String stopCode) {
    TimetableDialogFragment fragment = new TimetableDialogFragment();

    Bundle args = new Bundle();
    args.putString("EXTRA_STOP_CODE", stopCode);

    fragment.J1(args);
    return fragment;
  }

  @Override
  public View D0(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(2131492929, container, false);
    ButterKnife.b(this, view);

    TextView title = (TextView) view.findViewById(R.id.list_title);
    title.setText(2131755265);

    ui_list.setOnItemClickListener(TimetableDialogFragment.this);
    ui_list.setAdapter(timetableAdapter);
    // The loading view stays as the empty view until a TimetableGroup for this stop arrives.
    ui_list.setEmptyView(ui_loading);
    // Answered with a TimetableGroup, either from the cache or after a network round trip.
    c_2.d().n(new Caption(stopCode));
    return view;
  }

  @Override
  public void H0() {
    c_2.d().u(this);
    super.H0();
  }

  @m
  public void onEvent(PositionedItem pitem) {
    int code = pitem.getPosition();
    // Events that arrive while H() is null are dropped.
    if (code < 0 || H() == null) {
      return;
    }
    switch (code) {
      // 0 means the PDF is on disk, 1 means the download failed, and 10 means a download has
      // started.
      case 0:
        openTimetablePdf(pitem.getItem());
        break;
      case 1:Toast.makeText(H(), 2131755272, Toast.LENGTH_SHORT).show();
        break;
      case 10:Toast.makeText(H(), 2131755095, Toast.LENGTH_SHORT).show();
        break;
      default:
    }
  }

  @m
  public void onEvent(TimetableGroup timetableGroup) {
    int code = timetableGroup.getKind();
    // Groups for other stops, and negative kinds, are ignored.
    if (code >= 0 && stopCode.equals(timetableGroup.getTitle())) {
      timetableAdapter.notifyDataSetInvalidated();
      /* This event has a code attached to it,
         relative to the remote REST service round trip.
         Other response codes errors are handled
      */
      if (code == 0) {
        timetableItems = timetableGroup.getItems();
        // An empty success swaps in the no-timetable view; otherwise the loading view stays hidden
        // behind the list.
        if (timetableItems.length == 0) {
          ui_list.setEmptyView(ui_noTimetableAvailable);
          ui_loading.setVisibility(View.GONE);
        }
      } else {
        timetableItems = new TimetableItem[0];
        Toast.makeText(C1(), 2131755271, Toast.LENGTH_SHORT).show();
        X1();
      }
      timetableAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // TimetableFragment answers with PositionedItem events for this item.
    c_2.d().n(new TimetableItemHolder((TimetableItem) timetableAdapter.getItem(position)));
  }

  @Override
  public void v0(Context activity) {
    super.v0(activity);
    c_2.d().s(this);
  }

  @Override
  public void y0(Bundle savedInstanceState) {
    super.y0(savedInstanceState);
    d2(true);
    e2(1, 0);

    // Needed before D0, which posts it in a Caption.
    stopCode = F().getString("EXTRA_STOP_CODE");
  }

  private class TimetableAdapter extends BaseAdapter implements se.emilsjolander.stickylistheaders.d_2 {

    @Override
    public View d(int position, View convertView, ViewGroup parent) {
      View view = convertView;
      if (view == null) {
        view = LayoutInflater.from(H()).inflate(2131492936, parent, false);
      }
      TextView title = (TextView) view.findViewById(2131296467);
      title.setText(timetableItems[position].getLigne().getValue());
      return view;
    }

    @Override
    public long e(int position) {
      String line = timetableItems[position].getLigne().getValue();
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
      // Positions are used as ids, so they change when timetableItems is replaced.
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;
      if (view == null) {
        view = LayoutInflater.from(H()).inflate(2131492943, parent, false);
      }
      TimetableItem timetableItem = timetableItems[position];

      TextView direction = (TextView) view.findViewById(R.id.line1);
      // Shows the destination, then the validity range as "start › end".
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
