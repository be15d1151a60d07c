/*
 * Passes both remote calls straight through to a network helper it creates itself, adding no
 * caching or checks of its own.
 */
package com.garbenia.busnow.data;

import com.garbenia.busnow.data.remote.ApiHelper;
import com.garbenia.busnow.data.remote.AppApiHelper;
import com.garbenia.busnow.data.remote.model.Bus;
import com.garbenia.busnow.data.remote.model.BusStop;

import java.util.ArrayList;

public class AppDataManager implements DataManager {

    private ApiHelper apiHelper;

    /**
     * The helper is built here, not passed in, so it cannot be swapped.
     */
    public AppDataManager() {
        apiHelper = new AppApiHelper();
    }

    @Override
    public Bus getBusDetailApiCall(String imei) {
        return apiHelper.getBusDetailApiCall(imei);
    }

    @Override
    public ArrayList<BusStop> getBusStopApiCall() {
        return apiHelper.getBusStopApiCall();
    }
}
