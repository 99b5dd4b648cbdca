/*
 * Works on the EventBus for TimetableDialogFragment, fetching timetable lists and PDF sheets. A
 * Caption with a stop code is answered from timetablesByStop or, when no search for that code is
 * running, by an asynchronous search whose filtered result is cached and posted as a
 * TimetableGroup. A TimetableItemHolder is answered with PositionedItem events: 0 when the PDF is
 * already on disk, otherwise 10 at once and then 0 after a successful write or 1 on failure. Both
 * Retrofit clients are built in onCreate, and the instance is retained across activity recreation.
 */
package fr.rendatec.strasbourg.fragments;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import okhttp3.ResponseBody;

import fr.rendatec.strasbourg.Defaults;
import fr.rendatec.strasbourg.model.Caption;
import fr.rendatec.strasbourg.model.PositionedItem;
import fr.rendatec.strasbourg.model.TimetableGroup;
import fr.rendatec.strasbourg.model.TimetableItemHolder;
import fr.rendatec.strasbourg.rest.TimetablePdfService;
import fr.rendatec.strasbourg.rest.TimetableSearchService;
import fr.rendatec.strasbourg.rest.adapter.DateAdapter;
import fr.rendatec.strasbourg.rest.dto.TimetableItem;
import fr.rendatec.strasbourg.rest.dto.TimetableResponse;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * A timetable fragment to send, receive and bind to timetable Events
 */
public class TimetableFragment extends Fragment {

  private TimetableSearchService searchService;
  private TimetablePdfService pdfService;
  /**
   * Stop codes with a search in flight; a second Caption for the same code starts no new request,
   * and each code is removed on success or failure.
   */
  private List<String> pendingStops = new ArrayList<>();
  /**
   * Filtered search results per stop code; an empty successful result is cached too, so that code
   * is not searched again.
   */
  private Map<String, List<TimetableItem>> timetablesByStop = new HashMap<>();

  /**
   * Static builder of this fragment
   */
  public static Fragment newInstance() {
    return new TimetableFragment();
  }

  @Override
  public void onDetach() {
    EventBus.getDefault().unregister(this);
    super.onDetach();
  }

  @Subscribe
  public void onEvent(final TimetableItemHolder stopHolder) {
    String filename = stopHolder.getItem().buildFilename();
    final File cacheDir = new File(requireContext().getFilesDir() + "/pdf/");

    if (!cacheDir.exists()) {
      cacheDir.mkdirs();
    }
    final File pdf = new File(cacheDir, filename);

    // An existing file is answered with 0 and no network call, which is why a partly written file
    // must not be left behind.
    if (pdf.exists()) {
      EventBus.getDefault().post(new PositionedItem(0, stopHolder.getItem()));
    } else {
      // 10 is posted before the request starts; the dialog shows a toast for it, and a 0 or 1
      // follows from the callback.
      EventBus.getDefault().post(new PositionedItem(10, stopHolder.getItem()));

      Call<ResponseBody> pdfLink =
          pdfService.download(stopHolder.getItem().getUrl().getValue());
      Call<ResponseBody> clone = pdfLink.clone();
      // On Android, Retrofit delivers these callbacks on the main thread, so the EventBus posts
      // happen there.
      clone.enqueue(
          new retrofit2.Callback<ResponseBody>() {

            @Override
            public void onFailure(Call<ResponseBody> call,
                          Throwable error) {
              Timber.e(
                  error,
                  "Error during PDF download");
              postFailure();
            }

            // All three failure paths post 1, which the dialog shows as a toast.
            private void postFailure() {
              EventBus.getDefault().post(
                  new PositionedItem(1, stopHolder.getItem()));
            }

            @Override
            public void onResponse(Call<ResponseBody> call,
                          Response<ResponseBody> response) {
              if (response.isSuccessful()) {
                Timber.d("Server contacted and has file");
                try {
                  // The file is written, and 0 posted, only while getContext() is non-null;
                  // otherwise no event follows the earlier 10.
                  if (getContext() != null) {
                    try (FileOutputStream fos = new FileOutputStream(pdf)) {
                      // The whole body is read into memory before being written out.
                      fos.write(response.body().bytes());
                    }
                    EventBus.getDefault().post(
                        new PositionedItem(0, stopHolder.getItem()));
                  }
                } catch (IOException error) {
                  Timber.e(
                      error, "Unable to download timetables for url %s",
                      stopHolder.getItem().getUrl().getValue());
                  // A partly written file would be taken for the sheet next time.
                  pdf.delete();
                  postFailure();
                }
              } else {
                Timber.e("Unable to download timetables PDF: %s", response.message());
                postFailure();
              }
            }
          });
    }
  }

  @Subscribe
  public void onEvent(final Caption caption) {
    final String stopCode = caption.getText();
    // A cached list, even an empty one, is answered at once.
    List<TimetableItem> timetableItems = timetablesByStop.get(stopCode);
    if (timetableItems != null) {
      EventBus.getDefault().post(
          TimetableGroup.ofItems(
              stopCode, timetableItems.toArray(new TimetableItem[timetableItems.size()])));
      return;
    }

    // While a search for this code runs, a repeated Caption is dropped; the running search's reply
    // is broadcast and reaches every subscriber anyway.
    if (!pendingStops.contains(stopCode)) {
      pendingStops.add(stopCode);
      Call<TimetableResponse> list =
          searchService.list(stopCode.replaceAll("[A-Za-z]", ""), "fr");
      Call<TimetableResponse> clone = list.clone();
      clone.enqueue(
          new retrofit2.Callback<TimetableResponse>() {

            @Override
            public void onFailure(Call<TimetableResponse> call,
                          Throwable error) {
              Timber.e(
                  error, "Unable to download timetables list");
              postEmptyTimetables();
            }

            @Override
            public void onResponse(Call<TimetableResponse> call,
                          Response<TimetableResponse> response) {
              // A missing body or a null map counts as a failure and posts an empty group.
              if (response.isSuccessful() && response.body() != null && response.body().getFichesHoraires() != null) {
                List<TimetableItem> timetables = new ArrayList<>();
                // Items from every dated map are merged and kept when their stop code starts with
                // the requested code, so a request for 12 also keeps items for 123.
                for (Map.Entry<String, Map<String, TimetableItem>> datedMap : response.body()
                    .getFichesHoraires().entrySet()) {
                  for (TimetableItem item : datedMap.getValue().values()) {
                    if (item.getCodeArret().getValue().startsWith(stopCode)) {
                      timetables.add(item);
                    }
                  }
                }

                timetablesByStop.put(stopCode, timetables);
                EventBus.getDefault().post(
                    TimetableGroup.ofItems(
                        stopCode, timetables.toArray(new TimetableItem[timetables.size()])));

                // Cleared only after caching, so later Captions for this code hit the cache.
                pendingStops.remove(stopCode);
              } else {
                Timber.e(
                    "Unable to download timetables list: %s", response.message());
                postEmptyTimetables();
              }
            }

            private void postEmptyTimetables() {
              // Nothing is cached on failure, so the next Caption for this code searches again.
              EventBus.getDefault().post(TimetableGroup.ofEmpty(stopCode));
              pendingStops.remove(stopCode);
            }
          });
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    EventBus.getDefault().register(this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Retrofit.Builder builder =
        new Retrofit.Builder();
    builder.baseUrl(Defaults.baseUrl("timetables", "https://www.cts-strasbourg.eu/system/modules/eu.cts.module.fichehoraire.horaire/actions/"));
    // Only the search client gets a Moshi converter with DateAdapter. The PDF client has none,
    // because the body is read as raw bytes.
    com.squareup.moshi.Moshi.Builder moshiBuilder =
        new com.squareup.moshi.Moshi.Builder();
    moshiBuilder.add(new DateAdapter());
    builder.addConverterFactory(retrofit2.converter.moshi.MoshiConverterFactory.create(moshiBuilder.build()));
    Retrofit retrofit = builder.build();
    searchService = retrofit.create(TimetableSearchService.class);

    builder =
        new Retrofit.Builder();
    builder.baseUrl(Defaults.baseUrl("timetable-pdf", "http://applis.cts-strasbourg.fr/CTS_FicheHoraire/fiches/Periode/"));
    retrofit = builder.build();
    pdfService = retrofit.create(TimetablePdfService.class);

    // Keeps both clients, the cache and the pending set across activity recreation, while onDetach
    // and onAttach still unregister and re-register the instance on the bus.
    setRetainInstance(true);
  }
}
