// Stand-in for the SK Tmap SDK's TMapPoint (a map renderer and route server, not rebuilt).
package com.skt.Tmap;

public class TMapPoint {

    private final double latitude;
    private final double longitude;

    public TMapPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
