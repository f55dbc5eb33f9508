// Stand-in for the SK Tmap SDK's TMapView (a map renderer and route server, not rebuilt): draws markers and lines plainly.
package com.skt.Tmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps its markers and lines and draws them in Web Mercator around the centre point: markers
 * as filled circles, lines as polylines. Its setters may be called from any thread.
 */
public class TMapView extends View {

    private final Map<String, TMapMarkerItem> markers = new ConcurrentHashMap<>();
    private final Map<String, TMapPolyLine> lines = new ConcurrentHashMap<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String apiKey;
    // Seoul until setCenterPoint is called.
    private volatile double centerLon = 126.9780;
    private volatile double centerLat = 37.5665;
    private volatile int zoomLevel = 15;

    public TMapView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(235, 235, 225));
    }

    public void setSKTMapApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setCenterPoint(double longitude, double latitude) {
        centerLon = longitude;
        centerLat = latitude;
        postInvalidate();
    }

    public void setZoomLevel(int zoomLevel) {
        this.zoomLevel = zoomLevel;
        postInvalidate();
    }

    public void addMarkerItem(String id, TMapMarkerItem marker) {
        markers.put(id, marker);
        postInvalidate();
    }

    public void addTMapPolyLine(String id, TMapPolyLine line) {
        lines.put(id, line);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (TMapPolyLine line : lines.values()) {
            Path path = new Path();
            boolean first = true;
            for (TMapPoint point : line.points) {
                if (point == null) continue;
                float x = x(point);
                float y = y(point);
                if (first) {
                    path.moveTo(x, y);
                    first = false;
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(line.lineColor);
            paint.setStrokeWidth(line.lineWidth);
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        for (TMapMarkerItem marker : markers.values()) {
            if (marker.point == null) continue;
            canvas.drawCircle(x(marker.point), y(marker.point), 12, paint);
        }
    }

    /** Width of the whole world in pixels at the current zoom level. */
    private double worldSize() {
        return 256 * Math.pow(2, zoomLevel);
    }

    private float x(TMapPoint point) {
        return (float) (getWidth() / 2.0 + (point.getLongitude() - centerLon) / 360 * worldSize());
    }

    private float y(TMapPoint point) {
        return (float) (getHeight() / 2.0 + (mercator(centerLat) - mercator(point.getLatitude())) / (2 * Math.PI) * worldSize());
    }

    private static double mercator(double latitude) {
        double rad = Math.toRadians(latitude);
        return Math.log(Math.tan(Math.PI / 4 + rad / 2));
    }
}
