package fr.rendatec.strasbourg.fragments;

import android.Manifest;

import com.google.android.gms.maps.c_2;

import i.a.a_2;

import java.lang.ref.WeakReference;

final class LocationPermissionHelper {

  static void showLocationWhenPermitted(HoplaMapFragment fragment,
                                               c_2 gMap, boolean enableMyLocation) {
    // Coarse and fine location are checked and requested together; my-location is enabled only
    // when both are granted.
    if (a_2
        .b(fragment.A(), locationPermissions)) {
      fragment.setMyLocationEnabled(gMap, enableMyLocation);
    } else {
      new PermissionRequest(fragment, gMap, enableMyLocation);
      fragment.A1(locationPermissions, 0);
    }
  }

  private static final String[] locationPermissions =
      new String[] { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION };

  private static final class PermissionRequest {

    private PermissionRequest(HoplaMapFragment mapFragment,
        c_2 gMap, boolean enableMyLocation) {
      new WeakReference<HoplaMapFragment>(mapFragment);
    }

  }
}
