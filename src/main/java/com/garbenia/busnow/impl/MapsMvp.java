/*
 * Declares the view and presenter contracts for the map screen. The view does the screen work:
 * layout setup, permissions, drawing the map and markers, timer text, web pages, image download
 * and toasts. The presenter receives lifecycle events, permission results, button clicks, camera
 * moves, marker taps and map readiness. Marker lists and model lists are handed across together so
 * the view can draw, hide or show them.
 */
package com.garbenia.busnow.impl;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.garbenia.busnow.data.remote.model.Bus;
import com.garbenia.busnow.data.remote.model.BusStop;

import java.util.ArrayList;

public interface MapsMvp {
    interface MapsView {

        void setContentView();
        void findViews();
        void setOnClickListener();

        void initStatusBar();
        void requestPermissions();
        void showMyLocation(GoogleMap googleMap);
        void enableButton();
        void initMapFragment();
        void initMap(GoogleMap map);

        void showTimer(String text);

        void initBusStopLocation(GoogleMap googleMap, ArrayList<Marker> busStopMarkers, ArrayList<BusStop> busStops);
        void hideBusStopLocation(ArrayList<Marker> busStopMarkers);
        void showBusStopLocation(ArrayList<Marker> busStopMarkers);
        void showBusStopDetail(GoogleMap googleMap, Marker marker, ArrayList<Marker> busStopMarkers, ArrayList<BusStop> busStops);
        void showBusLocation(GoogleMap googleMap, ArrayList<Marker> busMarkers, ArrayList<Bus> buses);

        void showInfoWeb();
        void showTimeTableWeb();

        void downLoadImage();

        void toast(String msg);
    }

    interface MapsPresenter {
        void onCreate();
        void onResume();
        void onStop();
        void onPermissionsResult(int result);

        void showMyLocationClick();
        void showBusStopLocationClick();
        void showBusLocationClick();
        void onCameraMove();

        void showInfoWebClick();
        void showTimeTableWebClick();

        /**
         * Passes the tapped marker so the presenter decides what to show for it.
         */
        void onMarkerClick(Marker selectedMarker);

        void onMapReady(GoogleMap googleMap);
    }
}
