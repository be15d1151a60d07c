/*
 * Data-layer contract offering exactly the remote API calls, adding none.
 */
package com.garbenia.busnow.data;

import com.garbenia.busnow.data.remote.ApiHelper;

public interface DataManager extends ApiHelper {

}
