/*
 * Declares the two remote calls: one bus's details by device identifier, and all stops.
 */
package com.garbenia.busnow.data.remote;

import com.garbenia.busnow.data.remote.model.Bus;
import com.garbenia.busnow.data.remote.model.BusStop;

import java.util.ArrayList;

public interface ApiHelper {
    Bus getBusDetailApiCall(String IMEI);
    ArrayList<BusStop> getBusStopApiCall();
}
