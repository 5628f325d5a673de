/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: one fix, as
 * LocationClient reports it from Android's LocationManager and Geocoder.
 */
package com.baidu.location;

public class BDLocation {
    /** The Baidu SDK's type code of a fix from the network. */
    public static final int TypeNetWorkLocation = 161;
    /** The Baidu SDK's type code of a GPS fix. */
    public static final int TypeGpsLocation = 61;

    double latitude;
    double longitude;
    float radius;
    int locType;
    String time = "";
    String addrStr;
    String country;
    String province;
    String city;
    String district;

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public float getRadius() { return radius; }
    public int getLocType() { return locType; }
    public String getTime() { return time; }
    public String getAddrStr() { return addrStr; }
    public String getCountry() { return country; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
}
