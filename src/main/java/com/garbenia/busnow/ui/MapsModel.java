/*
 * Holds the map screen's state for the presenter: the ready map, the permission and
 * stop-visibility flags, a timer value, and the bus and stop lists with their markers. The marker
 * lists are created once and handed out by reference, so the view fills, clears and hides them in
 * place. Bus and stop data come from an AppDataManager.
 */
package com.garbenia.busnow.ui;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.garbenia.busnow.data.AppDataManager;
import com.garbenia.busnow.data.DataManager;
import com.garbenia.busnow.data.remote.model.Bus;
import com.garbenia.busnow.data.remote.model.BusStop;

import java.util.ArrayList;

public class MapsModel {

	private ArrayList<Bus> buses;
	private ArrayList<BusStop> busStops;
	private ArrayList<Marker> busMarkers;
	private ArrayList<Marker> busStopMarkers;

	private boolean mapReady;
	private boolean permissionsSuccess;
	private boolean busStopMarkerVisibility;
	private int timer;

	private GoogleMap map;
	private DataManager dataManager;

	/**
	 * Device identifier sent unchanged with every bus request.
	 */
	private static final String IMEI = "YOUR_DEVICE_IMEI";

	public MapsModel() {
		this.buses = new ArrayList<>();
		this.busStops = new ArrayList<>();
		this.busMarkers = new ArrayList<>();
		this.busStopMarkers = new ArrayList<>();

		this.mapReady = false;
		this.permissionsSuccess = false;
		this.busStopMarkerVisibility = false;

		// Starts at 10; only setTimer changes it.
		this.timer = 10;

		this.dataManager = new AppDataManager();
	}

	public boolean isMapReady() {
		return mapReady;
	}

	public void setMapReady(boolean mapReady) {
		this.mapReady = mapReady;
	}

	public boolean isPermissionsSuccess() {
		return permissionsSuccess;
	}

	public void setPermissionsSuccess(boolean permissionsSuccess) {
		this.permissionsSuccess = permissionsSuccess;
	}

	public boolean isBusStopMarkerVisibility() {
		return busStopMarkerVisibility;
	}

	public void setBusStopMarkerVisibility(boolean busStopMarkerVisibility) {
		this.busStopMarkerVisibility = busStopMarkerVisibility;
	}

	public int getTimer() {
		return timer;
	}

	public void setTimer(int timer) {
		this.timer = timer;
	}

	public GoogleMap getMap() {
		return map;
	}

	public void setMap(GoogleMap map) {
		this.map = map;
	}

	public ArrayList<Marker> getBusMarkers() {
		return busMarkers;
	}

	public ArrayList<Marker> getBusStopMarkers() {
		return busStopMarkers;
	}

	public ArrayList<BusStop> getBusStops() {
		return this.busStops;
	}

	public ArrayList<BusStop> getBusStopsApiCall() {
		// Replaces the list reference rather than filling the old list. A list fetched earlier
		// through getBusStops keeps the old stops.
		this.busStops = this.dataManager.getBusStopApiCall();
		return this.busStops;
	}

	public ArrayList<Bus> getBusesApiCall() {
		// The same list is cleared and refilled, so anyone holding it sees the update. After each
		// call it holds exactly one entry, which is whatever the data manager returned.
		this.buses.clear();
		this.buses.add(this.dataManager.getBusDetailApiCall(IMEI));
		return this.buses;
	}
}
