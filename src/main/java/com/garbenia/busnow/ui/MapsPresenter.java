/*
 * Drives a map screen that shows bus stops and live bus positions, passing work between a view and
 * a model that holds the map, markers and state flags. Setup runs as a chain: onCreate builds the
 * view and, when online, starts the map fragment; onMapReady stores the map and asks for
 * permissions; onPermissionsResult then loads the stops and starts two interval streams. One
 * stream counts an on-screen clock down each second, and the other fetches bus positions every 10
 * seconds and draws them on the main thread. Marker clicks and camera moves pause the bus refresh,
 * while the bus button, onResume and onStop restart or dispose the streams through the two
 * Disposable fields.
 */
package com.garbenia.busnow.ui;

import android.annotation.SuppressLint;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.garbenia.busnow.MyApplication;
import com.garbenia.busnow.data.remote.model.Bus;
import com.garbenia.busnow.data.remote.model.BusStop;
import com.garbenia.busnow.impl.MapsMvp;
import com.garbenia.busnow.util.NetworkUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class MapsPresenter implements MapsMvp.MapsPresenter {
    private MapsMvp.MapsView mapsView;
    private MapsModel mapsModel;
    /**
     * Handle of the one-second clock stream; it stays null until permissions succeed and is
     * replaced each time runTimerObservable runs.
     */
    private Disposable timer = null;
    /**
     * Handle of the ten-second bus refresh stream; other methods check whether it is disposed to
     * tell if live refresh is paused.
     */
    private Disposable refresh = null;

    public MapsPresenter(MapsMvp.MapsView mapsView, MapsModel mapsModel) {
        this.mapsView = mapsView;
        this.mapsModel = mapsModel;
    }

    @Override
    public void onCreate() {
        mapsView.initStatusBar();
        mapsView.setContentView();
        mapsView.findViews();
        mapsView.setOnClickListener();

        if (NetworkUtil.isConnected(MyApplication.getInstance())) {
            mapsView.initMapFragment();
            mapsView.downLoadImage();
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mapsModel.setMap(map);
        // onResume reads this flag together with isPermissionsSuccess, so the streams are
        // restarted only after the whole setup chain has run.
        mapsModel.setMapReady(true);
        // Permissions are requested only after the map is stored, because onPermissionsResult
        // passes mapsModel.getMap() to initMap.
        mapsView.requestPermissions();
    }

    @Override
    public void onPermissionsResult(int result) {
        // PERMISSIONS_FAILED means the permission request failed. Any other value starts the stop
        // loading, the clock and the bus refresh.
        if (result != MapsActivity.PERMISSIONS_FAILED) {
            mapsModel.setPermissionsSuccess(true);
            mapsView.initMap(mapsModel.getMap());
            getBusStopLocationObservable();
            runTimerObservable();
            runRefreshObservable();
        }
    }

    @SuppressLint("CheckResult")
    private void getBusStopLocationObservable() {
        if (!NetworkUtil.isConnected(MyApplication.getInstance())) {
            return;
        }
        // The model's blocking stop call runs on an io thread and the result is handled on the
        // main thread; the emitter sends one list and never completes.
        Observable.create((ObservableOnSubscribe<List<BusStop>>) oe
                -> oe.onNext(mapsModel.getBusStopsApiCall()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(e -> Log.e("MP", e.getMessage()))
                .subscribe(res -> {
                            // A first stop whose ID is "-1" marks a failed fetch, and the load is
                            // retried after 3000 ms through repeat. Only element 0 is checked, so
                            // the list must not be empty.
                            if (!res.get(0).getBusStopID().equals("-1")) {
                                if(mapsView != null && mapsModel != null) {
                                    mapsView.enableButton();
                                    // The view receives the model's stop markers and stops rather
                                    // than res, which is used only for the check above.
                                    mapsView.initBusStopLocation(mapsModel.getMap(), mapsModel.getBusStopMarkers(), mapsModel.getBusStops());
                                }
                            } else {
                                // Each retry creates its own java.util.Timer, whose thread calls
                                // repeat after 3000 ms.
                                new Timer().schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        repeat();
                                    }
                                }, 3000);
                            }
                        }
                        , err -> mapsView.toast("network error")
                );
    }

    @SuppressLint("CheckResult")
    final void repeat() {
        Observable.create((ObservableOnSubscribe<List<BusStop>>) oe
                -> oe.onNext(mapsModel.getBusStopsApiCall()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(e -> Log.e("MP", e.getMessage()))
                .subscribe(res -> {
                            if (!res.get(0).getBusStopID().equals("-1")) {
                                if(mapsView != null && mapsModel != null) {
                                    //Successed to connect
                                    mapsView.enableButton();
                                    //Show Arrow image of all bus stop location
                                    mapsView.initBusStopLocation(mapsModel.getMap(), mapsModel.getBusStopMarkers(), mapsModel.getBusStops());
                                }
                            } else {
                                new Timer().schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        repeat();
                                    }
                                }, 3000);
                            }
                        }
                        , err -> mapsView.toast("network error")
                );
    }

    private void runTimerObservable() {
        // Example: the count starts at 10, so the first tick shows "10" and stores 9. The tick
        // that shows "1" stores 0, and the next tick resets the count to 10 and shows "10". The
        // display cycles from 10 to 1, one step per second, matching the 10-second refresh period.
        mapsModel.setTimer(10);
        // With a delay of 0 the first tick fires at once; ticks arrive on the computation
        // scheduler and are moved to the main thread before they touch the view.
        timer = Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(e -> Log.e("MP", e.getMessage()))
                .subscribe(res -> {
                    if(mapsModel.getTimer() == 0){
                        mapsModel.setTimer(10);
                    }
                    //Set the time of onscreen clock
                    mapsView.showTimer(String.valueOf(mapsModel.getTimer()));
                    mapsModel.setTimer(mapsModel.getTimer() - 1);

                });
    }

    private void runRefreshObservable() {
        // There is no observeOn here, so updateBusLocationObservable is called on the interval's
        // thread. The first fetch happens immediately, then one every 10 seconds.
        refresh = Observable.interval(0, 10, TimeUnit.SECONDS)
                .doOnError(e -> Log.e("MP", e.getMessage()))
                .subscribe(res -> updateBusLocationObservable());
    }

    @SuppressLint("CheckResult")
    private void updateBusLocationObservable() {
        if (!NetworkUtil.isConnected(MyApplication.getInstance())) {
            return;
        }
        // Each call starts a new thread for the model's bus request and draws the result on the
        // main thread.
        Observable.create((ObservableOnSubscribe<ArrayList<Bus>>) emitter ->
                emitter.onNext(mapsModel.getBusesApiCall()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(e -> Log.e("MP", e.getMessage()))
                .subscribe(buses -> mapsView.showBusLocation(mapsModel.getMap(), mapsModel.getBusMarkers(), buses)
                        , err -> mapsView.toast("network error")
                );
    }

    @Override
    public void onMarkerClick(Marker marker) {
        // Stop refreshing bus locations when a marker is clicked
        if (refresh != null && !refresh.isDisposed()) {
            refresh.dispose();
        }
        //Show basic bus stop info by marker
        for (Marker sm : mapsModel.getBusStopMarkers()) {
            if (sm.equals(marker)) {
                mapsView.showBusStopDetail(mapsModel.getMap(), marker, mapsModel.getBusStopMarkers(), mapsModel.getBusStops());
            }
        }
    }

    @Override
    public void showMyLocationClick() {
        mapsView.showMyLocation(mapsModel.getMap());
    }

    @Override
    public void showTimeTableWebClick() {
        mapsView.showTimeTableWeb();
    }

    @Override
    public void showInfoWebClick() {
        mapsView.showInfoWeb();
    }

    @Override
    public void showBusStopLocationClick() {
        //Show or hide all bus stop arrow
        if (mapsModel.isBusStopMarkerVisibility()) {
            mapsModel.setBusStopMarkerVisibility(false);
            mapsView.hideBusStopLocation(mapsModel.getBusStopMarkers());
        } else {
            mapsModel.setBusStopMarkerVisibility(true);
            mapsView.showBusStopLocation(mapsModel.getBusStopMarkers());
        }
    }

    @Override
    public void showBusLocationClick() {
        // A disposed refresh means a marker click or camera move paused it. Restarting both
        // streams lines the countdown up with the refresh, whose first fetch fires at once.
        if (refresh.isDisposed()) {
            // If have cleared the refresh bus location thread,
            // rebuild both the refresh bus location and the timer
            runRefreshObservable();
            // The old clock is disposed before a new one starts, so only one stream updates the
            // displayed time.
            timer.dispose();
            runTimerObservable();
        }
    }

    @Override
    public void onCameraMove() {
        // Moving the camera pauses the bus refresh until showBusLocationClick or the next onResume
        // restarts it.
        if (refresh != null && !refresh.isDisposed()) {
            refresh.dispose();
        }
    }

    @Override
    public void onResume() {
        // Both flags are set before timer and refresh are first assigned, so the disposed checks
        // below run only after both streams exist.
        if (mapsModel.isMapReady() && mapsModel.isPermissionsSuccess()) {
            if (timer.isDisposed()) {
                runTimerObservable();
            }
            if (refresh.isDisposed()) {
                runRefreshObservable();
            }
        }
    }

    @Override
    public void onStop() {
        // Disposing both streams here means onResume finds them disposed and starts fresh ones.
        if (timer != null) {
            timer.dispose();
        }
        if (refresh != null && !refresh.isDisposed()) {
            refresh.dispose();
        }
    }
}
