/*
 * Receives one location result: coordinates, city number, city name and detailed address.
 */
package com.zaldevel.baseclass;

public interface GetLocationInterface {
    void onGetBaiduLoc(double lat, double lng, String cityno, String cityname, String detailaddr);
}
