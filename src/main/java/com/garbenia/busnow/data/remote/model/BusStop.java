package com.garbenia.busnow.data.remote.model;

/**
 * One entry of bus_stop.php's "bus_stop" list; image is the address of the stop's photo.
 */
public class BusStop {

    private String busStopID;
    private String busStopName;
    private double latitude;
    private double longitude;
    private String image;

    public String getBusStopID() {
        return busStopID;
    }

    public void setBusStopID(String busStopID) {
        this.busStopID = busStopID;
    }

    public String getBusStopName() {
        return busStopName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getImage() {
        return image;
    }
}
