// Stand-in for the Google Maps SDK class of this name (see README): it keeps the map's state and draws no map.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    private final FrameLayout view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private boolean myLocationEnabled;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnCameraMoveListener onCameraMoveListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private View infoWindow;

    GoogleMap(FrameLayout view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** The app's own camera moves; they don't call the camera-move listener. */
    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.apply.apply(cameraPosition);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Stores the flag with no permission check; the Maps SDK throws a SecurityException when
        // location permission is missing.
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** The device's last known location while the my-location layer is on, else null. */
    public Location getMyLocation() {
        if (!myLocationEnabled) return null;
        LocationManager locationManager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** Called by Marker.remove. */
    public void removeMarker(Marker marker) {
        hideInfoWindow(marker);
        markers.remove(marker);
    }

    /** Called by Marker.showInfoWindow: the adapter's view for the marker, shown over the map. */
    public void showInfoWindow(Marker marker) {
        if (infoWindowMarker != null) hideInfoWindow(infoWindowMarker);
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        // Returns when the adapter gives null; the Maps SDK would then try getInfoContents and
        // finally its default window, which this stub never does.
        if (window == null) return;
        infoWindowMarker = marker;
        infoWindow = window;
        view.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Called by Marker.hideInfoWindow. */
    public void hideInfoWindow(Marker marker) {
        if (marker != infoWindowMarker) return;
        view.removeView(infoWindow);
        infoWindowMarker = null;
        infoWindow = null;
    }

    // What the user sees and does on the map: for the host (the start and the tests).

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public View getInfoWindow() {
        return infoWindow;
    }

    public void tapMarker(Marker marker) {
        // The listener's result is ignored; in the Maps SDK a false result or a missing listener
        // also centres the camera and opens the marker's info window.
        if (onMarkerClickListener != null) onMarkerClickListener.onMarkerClick(marker);
    }

    public void tapInfoWindow() {
        if (onInfoWindowClickListener != null && infoWindowMarker != null) onInfoWindowClickListener.onInfoWindowClick(infoWindowMarker);
    }

    /** The user panning the map to a new target. */
    public void pan(LatLng target) {
        cameraPosition = new CameraPosition(target, cameraPosition.zoom);
        if (onCameraMoveListener != null) onCameraMoveListener.onCameraMove();
    }
}
