// Stand-in for the SK Tmap SDK's TMapPolyLine (a map renderer and route server, not rebuilt).
package com.skt.Tmap;

import android.graphics.Color;

import java.util.ArrayList;

public class TMapPolyLine {

    int lineColor = Color.BLACK;
    float lineWidth = 1;
    final ArrayList<TMapPoint> points = new ArrayList<>();

    public void setLineColor(int color) {
        lineColor = color;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void addLinePoint(TMapPoint point) {
        points.add(point);
    }
}
