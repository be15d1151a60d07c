/*
 * Reports whether the device has an active network that is connected, using the
 * ConnectivityManager obtained from the given Context.
 */
package com.garbenia.busnow.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the manager gives null, which counts as not connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
