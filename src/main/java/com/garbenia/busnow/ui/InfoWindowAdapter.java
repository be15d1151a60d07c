/*
 * Supplies the whole info window for map markers: each call inflates a fresh layout with the
 * marker's title and one stop image shared by every marker. Because getInfoWindow returns a view,
 * getInfoContents is not consulted.
 */
package com.garbenia.busnow.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.garbenia.busnow.R;

public class InfoWindowAdapter implements GoogleMap.InfoWindowAdapter{

    private Context context;
    private Drawable busStopImage;
    public InfoWindowAdapter(Context context, Drawable busStopImage){
        this.context = context.getApplicationContext();
        this.busStopImage = busStopImage;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Anchor x 0.5 centres the window; y 2 puts it at twice the icon height from the icon's
        // top, so it sits below the marker.
        marker.setInfoWindowAnchor(0.5f, 2);
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_bus_stop_detail, null);

        TextView tvBusStopName = view.findViewById(R.id.tvBusStopName);
        ImageView imgBusStop = view.findViewById(R.id.imgBusStop);

        tvBusStopName.setText(marker.getTitle());
        imgBusStop.setImageDrawable(busStopImage);

        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
