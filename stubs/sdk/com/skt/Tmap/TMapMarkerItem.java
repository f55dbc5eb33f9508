// Stand-in for the SK Tmap SDK's TMapMarkerItem (a map renderer and route server, not rebuilt).
package com.skt.Tmap;

import android.graphics.Bitmap;

public class TMapMarkerItem {

    Bitmap icon;
    float positionX;
    float positionY;
    TMapPoint point;
    String name;

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    /** Anchor of the icon, as fractions of its width and height. */
    public void setPosition(float x, float y) {
        positionX = x;
        positionY = y;
    }

    public void setTMapPoint(TMapPoint point) {
        this.point = point;
    }

    public void setName(String name) {
        this.name = name;
    }
}
