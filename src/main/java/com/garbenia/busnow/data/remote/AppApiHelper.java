/*
 * Makes blocking HTTP calls with OkHttp and turns the JSON replies into model objects. The bus
 * call builds a JSON request with Jackson, posts it, and reads the reply with Gson into a Bus. The
 * stop call fetches with GET and maps each array entry to a BusStop. Network failures are logged
 * rather than thrown, so callers get a null object or a placeholder stop instead.
 */
package com.garbenia.busnow.data.remote;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garbenia.busnow.data.remote.model.Bus;
import com.garbenia.busnow.data.remote.model.BusStop;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.codehaus.jackson.map.ObjectMapper;

public class AppApiHelper implements ApiHelper {

    /**
     * Content type sent with every POST body; the JSON is encoded as UTF-8.
     */
    private final MediaType TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Jackson writes the request maps to JSON, while Gson below reads the replies.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Shared between both API calls and overwritten by each; starts empty.
     */
    private String requestJsonData = "";
    private Gson gson;

    public AppApiHelper() {
        gson = new Gson();
    }

    /**
     * Serialises a flat string map, e.g. a map with key IMEI and value 123 becomes {"IMEI":"123"}.
     */
    private String convertJson(HashMap<String, String> requestData) throws IOException {
        return objectMapper.writeValueAsString(requestData);
    }

    /**
     * Posts the JSON text and parses the reply as an object; a failed request gives an empty
     * reply, which is not an object, so that case and any other failure are logged and yield null.
     */
    private JsonObject requestBody(String json, String url) {
        JsonObject jsonBody = null;
        RequestBody body = RequestBody.create(TYPE_JSON, json);
        try {
            String response = post(url, body);
            jsonBody = new JsonParser().parse(response).getAsJsonObject();
        } catch (Exception e) {
            Log.e("ResponseError", "requestBody: " + e);
        }
        return jsonBody;
    }

    /**
     * Blocking GET; an I/O failure leaves the empty default, so callers cannot tell it from an
     * empty body.
     */
    private String get(String url) {
        String responseBody = "";
        Request request = new Request.Builder()
                .url(url)
                .build();
        try {
            Response response = client.newCall(request).execute();
            responseBody = response.body().string();
            // An HTTP error page counts as no answer.
            if (!response.isSuccessful()) {
                responseBody = "";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return responseBody;
    }

    /**
     * Same as get but sends the body with POST, with the same empty-string result on failure.
     */
    private String post(String url, RequestBody body) {
        String responseBody = "";
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        try {
            Response response = client.newCall(request).execute();
            responseBody = response.body().string();
            // An HTTP error page counts as no answer.
            if (!response.isSuccessful()) {
                responseBody = "";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return responseBody;
    }

    private String asyncPost(String url, RequestBody body) {
        final String[] responseBody = {""};

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    responseBody[0] = result;
                }
            }
        });

        return responseBody[0];
    }


    /**
     * Posts the identifier as a one-entry JSON object to the device-detail endpoint and converts
     * the parsed reply to a Bus with Gson.
     */
    @Override
    public Bus getBusDetailApiCall(String IMEI) {
        HashMap<String, String> requestData = new HashMap<>();
        requestData.put("IMEI", IMEI);
        try {
            requestJsonData = convertJson(requestData);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null here when the request or the parsing failed.
        JsonObject jsonObject = requestBody(requestJsonData, ApiEndPoint.URL_DEVICE_DETAIL);
        return gson.fromJson(jsonObject, Bus.class);
    }

    /**
     * Fetches the stop list with a GET; the reply must be a JSON object whose bus_stop array holds
     * one object per stop, converted in order.
     */
    @Override
    public ArrayList<BusStop> getBusStopApiCall() {
        HashMap<String, String> requestData = new HashMap<>();
        try {
            requestJsonData = convertJson(requestData);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String responseBody = get(ApiEndPoint.URL_BUS_STOP_LIST);

        // no response: return a single placeholder stop with ID "-1"
        if(responseBody == null || "".equals(responseBody.trim())){
            // Returning a one-item list rather than an empty one keeps the result non-empty even
            // when the server gives nothing.
            ArrayList<BusStop> stationList = new ArrayList<>();
            BusStop busStationDetail = new BusStop();
            busStationDetail.setBusStopID("-1");
            stationList.add(busStationDetail);
            return stationList;
        }

        // Unlike the empty case, malformed or non-object JSON is not caught here and reaches the
        // caller as an exception.
        JsonObject jsonObject = new JsonParser().parse(responseBody).getAsJsonObject();
        ArrayList<BusStop> stationList = new ArrayList<>();
        // Requires a bus_stop array; a missing key gives null here, and the size call below then
        // throws.
        JsonArray stationJsonArr = jsonObject.getAsJsonArray("bus_stop");
        for (int idx = 0; idx < stationJsonArr.size(); idx++) {
            JsonElement busStationElement = stationJsonArr.get(idx);
            BusStop busStationDetail = gson.fromJson(busStationElement, BusStop.class);
            stationList.add(busStationDetail);
        }

        return stationList;
    }
}
