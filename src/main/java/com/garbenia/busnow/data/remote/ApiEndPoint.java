/*
 * Holds the server URLs the app uses: two data endpoints and five image files, all built on one
 * shared base address.
 */
package com.garbenia.busnow.data.remote;

public class ApiEndPoint {
    /**
     * Package-private; changing it moves every URL below, since each is built from it.
     */
    static final String DOMAIN_NAME = "http://transit-api.example/busnow1";

    public static final String URL_BUS_STOP_LIST = DOMAIN_NAME + "/bus_stop.php";
    public static final String URL_DEVICE_DETAIL = DOMAIN_NAME + "/catch_bus.php";

    public static final String URL_BUS_IMAGE = DOMAIN_NAME + "/app_img/icon_bus.png";
    public static final String URL_BUS_CENTER_IMAGE = DOMAIN_NAME + "/app_img/btn_check_bus.png";
    public static final String URL_INFO_IMAGE = DOMAIN_NAME + "/app_img/btn_info.png";
    public static final String URL_TIME_TABLE_IMAGE = DOMAIN_NAME + "/app_img/btn_timetable.png";
    public static final String URL_BUS_STOP_IMAGE = DOMAIN_NAME + "/app_img/icon_bus_stop.png";


}
