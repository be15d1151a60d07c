// Stand-in for the Google Maps SDK class of this name (see README): it keeps the map's state and draws no map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(camera -> new CameraPosition(camera.target, zoom));
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(camera -> new CameraPosition(latLng, camera.zoom));
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(camera -> position);
    }
}
