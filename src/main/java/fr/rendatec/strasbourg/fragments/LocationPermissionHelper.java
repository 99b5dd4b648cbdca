/*
 * Enables the my-location layer on a GoogleMap held by a HoplaMapFragment once location access is
 * granted, and otherwise asks the fragment to request that access.
 */
package fr.rendatec.strasbourg.fragments;

import android.Manifest;

import com.google.android.gms.maps.GoogleMap;

import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

final class LocationPermissionHelper {

  static void showLocationWhenPermitted(HoplaMapFragment fragment,
                                               GoogleMap gMap, boolean enableMyLocation) {
    // The direct path needs both coarse and fine location; if either is missing, the fragment
    // requests the whole array with request code 0, and the answer arrives through the fragment's
    // own permission callback.
    if (PermissionUtils
        .hasSelfPermissions(fragment.getActivity(), locationPermissions)) {
      fragment.setMyLocationEnabled(gMap, enableMyLocation);
    } else {
      new PermissionRequest(fragment, gMap, enableMyLocation);
      fragment.requestPermissions(locationPermissions, 0);
    }
  }

  private static final String[] locationPermissions =
      new String[] { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION };

  private static final class PermissionRequest {

    private PermissionRequest(HoplaMapFragment mapFragment,
        GoogleMap gMap, boolean enableMyLocation) {
      new WeakReference<HoplaMapFragment>(mapFragment);
    }

  }
}
