// Stand-in for the Google Maps SDK class of this name (see README): it keeps the map's state and draws no map.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
