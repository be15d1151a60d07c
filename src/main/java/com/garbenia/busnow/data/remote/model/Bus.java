package com.garbenia.busnow.data.remote.model;

/**
 * A bus's current position, as catch_bus.php gives it.
 */
public class Bus {

    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
