/*
 * Holds one position as a Serializable object: coordinates, long and short names, address, city
 * number and the time it was set, all filled through its setters.
 */
package com.zaldevel.commutils;

import java.io.Serializable;
import java.util.Date;

/**
 * 当前位置
 */
public class SerializableLocation implements Serializable {
    private double latitude, longitude;
    private String longName, address, cityNo, shortName;
    /**
     * Date is Serializable as well, so the object can be written out whole together with this
     * time.
     */
    private Date lastupdatetime;

    public void setLatitude(double latitude) { this.latitude = latitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public void setLongName(String longName) { this.longName = longName; }
    public void setAddress(String address) { this.address = address; }
    public void setCityNo(String cityNo) { this.cityNo = cityNo; }
    public void setShortName(String shortName) { this.shortName = shortName; }
    public void setLastupdatetime(Date lastupdatetime) { this.lastupdatetime = lastupdatetime; }
}
