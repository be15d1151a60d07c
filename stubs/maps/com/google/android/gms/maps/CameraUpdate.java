// Stand-in for the Google Maps SDK class of this name (see README): it keeps the map's state and draws no map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.function.UnaryOperator;

public final class CameraUpdate {

    final UnaryOperator<CameraPosition> apply;

    CameraUpdate(UnaryOperator<CameraPosition> apply) {
        this.apply = apply;
    }
}
