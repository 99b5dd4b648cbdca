package fr.rendatec.strasbourg.fragments;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import f.d0;

import fr.rendatec.strasbourg.model.Caption;
import fr.rendatec.strasbourg.model.PositionedItem;
import fr.rendatec.strasbourg.model.TimetableGroup;
import fr.rendatec.strasbourg.model.TimetableItemHolder;
import fr.rendatec.strasbourg.rest.TimetablePdfService;
import fr.rendatec.strasbourg.rest.TimetableSearchService;
import fr.rendatec.strasbourg.rest.adapter.DateAdapter;
import fr.rendatec.strasbourg.rest.dto.TimetableItem;
import fr.rendatec.strasbourg.rest.dto.TimetableResponse;

import j.b_2;
import j.r;
import j.s;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import k.a.a_2;

import org.greenrobot.eventbus.c_2;
import org.greenrobot.eventbus.m;

/**
 * A timetable fragment to send, receive and bind to timetable Events
 */
public class TimetableFragment extends Fragment {

  private TimetableSearchService searchService;
  private TimetablePdfService pdfService;
  private List<String> pendingStops = new ArrayList<>();
  private Map<String, List<TimetableItem>> timetablesByStop = new HashMap<>();

  /**
   * Static builder of this fragment
   */
  public static Fragment newInstance() {
    return new TimetableFragment();
  }

  @Override
  public void H0() {
    c_2.d().u(this);
    super.H0();
  }

  /**
   * Replies with PositionedItem 0 once the PDF is on disk, 10 when a download starts, and 1 on any
   * failure.
   */
  @m
  public void onEvent(final TimetableItemHolder stopHolder) {
    String filename = stopHolder.getItem().buildFilename();
    final File cacheDir = new File(C1().getFilesDir() + "/pdf/");

    // The directory must match openTimetablePdf in TimetableDialogFragment.
    if (!cacheDir.exists()) {
      cacheDir.mkdirs();
    }
    final File pdf = new File(cacheDir, filename);

    // A file already on disk is reused without contacting the server.
    if (pdf.exists()) {
      c_2.d().n(new PositionedItem(0, stopHolder.getItem()));
    } else {
      c_2.d().n(new PositionedItem(10, stopHolder.getItem()));

      b_2<d0> pdfLink =
          pdfService.download(stopHolder.getItem().getUrl().getValue());
      b_2<d0> clone = pdfLink.clone();
      clone.j0(
          new j.d_2<d0>() {

            @Override
            public void a(b_2<d0> call,
                          Throwable error) {
              a_2.d(
                  error,
                  "Error during PDF download");
              postFailure();
            }

            private void postFailure() {
              c_2.d().n(
                  new PositionedItem(1, stopHolder.getItem()));
            }

            @Override
            public void b(b_2<d0> call,
                          r<d0> response) {
              if (response.e()) {
                a_2.a("Server contacted and has file");
                try {
                  // The file is written, and 0 posted, only while H() is non-null; otherwise no
                  // event follows the earlier 10.
                  if (H() != null) {
                    FileOutputStream fos = new FileOutputStream(pdf);
                    // The whole body is read into memory and written in one go.
                    fos.write(response.a().a());
                    fos.close();
                    c_2.d().n(
                        new PositionedItem(0, stopHolder.getItem()));
                  }
                } catch (IOException error) {
                  a_2.d(
                      error, "Unable to download timetables for url %s",
                      stopHolder.getItem().getUrl().getValue());
                  postFailure();
                }
              } else {
                a_2.c("Unable to download timetables PDF: %s", response.d());
                postFailure();
              }
            }
          });
    }
  }

  @m
  public void onEvent(final Caption caption) {
    final String stopCode = caption.getText();
    // Successful results are cached per stop for the life of this fragment; failures are not
    // cached.
    List<TimetableItem> timetableItems = timetablesByStop.get(stopCode);
    if (timetableItems != null) {
      c_2.d().n(
          TimetableGroup.ofItems(
              stopCode, timetableItems.toArray(new TimetableItem[timetableItems.size()])));
      return;
    }

    // pendingStops prevents a second request for a stop while one is in flight. Repeated captions
    // are simply dropped.
    if (!pendingStops.contains(stopCode)) {
      pendingStops.add(stopCode);
      b_2<TimetableResponse> list =
          searchService.list(stopCode.replaceAll("[A-Za-z]", ""), "fr");
      b_2<TimetableResponse> clone = list.clone();
      clone.j0(
          new j.d_2<TimetableResponse>() {

            @Override
            public void a(b_2<TimetableResponse> call,
                          Throwable error) {
              a_2.d(
                  error, "Unable to download timetables list");
              postEmptyTimetables();
            }

            @Override
            public void b(b_2<TimetableResponse> call,
                          r<TimetableResponse> response) {
              if (response.e() && response.a() != null && response.a().getFichesHoraires() != null) {
                List<TimetableItem> timetables = new ArrayList<>();
                // The response is a map of maps; all inner items are flattened into one list.
                for (Map.Entry<String, Map<String, TimetableItem>> datedMap : response.a()
                    .getFichesHoraires().entrySet()) {
                  for (TimetableItem item : datedMap.getValue().values()) {
                    if (item.getCodeArret().getValue().startsWith(stopCode)) {
                      timetables.add(item);
                    }
                  }
                }

                timetablesByStop.put(stopCode, timetables);
                c_2.d().n(
                    TimetableGroup.ofItems(
                        stopCode, timetables.toArray(new TimetableItem[timetables.size()])));

                // Removal from pendingStops happens on success and failure alike, so a failed stop
                // can be requested again.
                pendingStops.remove(stopCode);
              } else {
                a_2.c(
                    "Unable to download timetables list: %s", response.d());
                postEmptyTimetables();
              }
            }

            private void postEmptyTimetables() {
              // Always posted on failure, so the dialog does not wait forever.
              c_2.d().n(TimetableGroup.ofEmpty(stopCode));
              pendingStops.remove(stopCode);
            }
          });
    }
  }

  @Override
  public void v0(Context activity) {
    super.v0(activity);
    c_2.d().s(this);
  }

  @Override
  public void y0(Bundle savedInstanceState) {
    super.y0(savedInstanceState);

    s.b_2 builder =
        new s.b_2();
    builder.b("https://www.cts-strasbourg.eu/system/modules/eu.cts.module.fichehoraire.horaire/actions/");
    // Only the search client gets a Gson converter with DateAdapter. The PDF client has none,
    // because the body is read as raw bytes.
    b.d.a.s.a_2 gsonBuilder =
        new b.d.a.s.a_2();
    gsonBuilder.b(new DateAdapter());
    builder.a(j.v.a.a_2.f(gsonBuilder.c()));
    s retrofit = builder.d();
    searchService = retrofit.b(TimetableSearchService.class);

    builder =
        new s.b_2();
    builder.b("http://applis.cts-strasbourg.fr/CTS_FicheHoraire/fiches/Periode/");
    retrofit = builder.d();
    pdfService = retrofit.b(TimetablePdfService.class);

    P1(true);
  }
}
