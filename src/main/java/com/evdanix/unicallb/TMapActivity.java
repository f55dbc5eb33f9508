package com.evdanix.unicallb;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.skt.Tmap.TMapData;
import com.skt.Tmap.TMapMarkerItem;
import com.skt.Tmap.TMapPoint;
import com.skt.Tmap.TMapPolyLine;
import com.skt.Tmap.TMapView;

import cz.msebera.android.httpclient.util.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows a map with a red marker at the geocoded `location` and a green marker that steps south
 * every 30 s, with a route drawn from the green marker to the red one.
 */
public class TMapActivity extends Activity {

    public static String location;
    public static double latPoint, lngPoint;
    TMapPoint tMapPointStart;
    TMapPoint tMapPointEnd;
    Timer timer;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tmap);

        // Without a location there is nothing to show: the screen closes after the toast. Missing
        // coordinates only show the toast, as they are overwritten just below either way.
        if((latPoint == 0 && lngPoint == 0) || TextUtils.isEmpty(location)) {
            showMsg("표시할 지도정보가 없습니다.");
            if (TextUtils.isEmpty(location)) {
                finish();
                return;
            }
        }

        // Any latPoint and lngPoint set before launch are replaced here, so the moving marker
        // always starts from these values.
        latPoint = 36.3623035;
        lngPoint = 127.3538899;

        LinearLayout linearLayoutTmap = (LinearLayout)findViewById(R.id.linearLayoutTmap);
        final TMapView tMapView = new TMapView(this);
        tMapView.setSKTMapApiKey( "YOUR_TMAP_API_KEY" );
        linearLayoutTmap.addView( tMapView );

        // Must run before markerItem1 reads tMapPointEnd. If geocoding fails or finds no match,
        // there is no point to show and the screen closes.
        Location();
        if (tMapPointEnd == null) {
            showMsg("표시할 지도정보가 없습니다.");
            finish();
            return;
        }
        TMapMarkerItem markerItem1 = new TMapMarkerItem();
        final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.redstar);
        final Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.greenstar);

        markerItem1.setIcon(bitmap);
        markerItem1.setPosition(0.5f, 1.0f);
        markerItem1.setTMapPoint(tMapPointEnd);
        markerItem1.setName("고객위치");
        tMapView.addMarkerItem("markerItem1", markerItem1);


        timer = new Timer();
        // TimerTask runs on the Timer's own background thread; the map view is changed on the UI thread.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {

                String joinReq = SubstituteActivity.connectionID +"|";
                ((SubstituteActivity)SubstituteActivity.sContext).sendMessageToServer("kakao-point", joinReq);

                // The float literal widens to about 0.0010000000475 as a double. After 10 ticks (5
                // minutes), latPoint is about 36.3523.
                latPoint -= 0.001f;
                tMapPointStart = new TMapPoint(latPoint, lngPoint);
                final TMapPoint driverPoint = tMapPointStart;
                runOnUiThread(() -> {
                    tMapView.setCenterPoint(driverPoint.getLongitude(), driverPoint.getLatitude());
                    tMapView.setZoomLevel(14);

                    TMapMarkerItem markerItem2 = new TMapMarkerItem();
                    markerItem2.setIcon(bitmap2);
                    markerItem2.setPosition(0.5f, 1.0f);
                    markerItem2.setTMapPoint(driverPoint);
                    markerItem2.setName("기사위치");
                    tMapView.addMarkerItem("markerItem2", markerItem2);
                });

                try {
                    // findPathData is a network call. Any exception is only printed, and the timer
                    // keeps running.
                    final TMapPolyLine tMapPolyLine = new TMapData().findPathData(tMapPointStart, tMapPointEnd);
                    tMapPolyLine.setLineColor(Color.BLUE);
                    tMapPolyLine.setLineWidth(4);
                    runOnUiThread(() -> tMapView.addTMapPolyLine("Line1", tMapPolyLine));
                } catch (Exception e) {
                    e.printStackTrace();
                }



            }
        };
        // The first run is immediate (delay 0), then it repeats every 30000 ms, i.e. 30 s.
        timer.schedule(task, 0, 30000);
    }


    /**
     * Takes at most one geocoder match in the Korean locale. `location` must be non-null. Without a
     * match tMapPointEnd stays null.
     */
    public void Location() {
        Geocoder geocoder = new Geocoder(this, Locale.KOREA);

        List<Address> address;

        try {
            address = geocoder.getFromLocationName(location, 1);
            if (address == null || address.isEmpty()) return;

            double lat = address.get(0).getLatitude();
            double lon = address.get(0).getLongitude();

            tMapPointEnd = new TMapPoint(lat, lon);

        } catch (IOException e) {
        }
    }

    @Override
    public void onBackPressed() {
        timer.cancel();
        finish();
    }

    @Override
    protected void onDestroy() {
        // However the screen ends (back, rotation, the system), its timer stops with it.
        if (timer != null) timer.cancel();
        super.onDestroy();
    }

    private void showMsg(String msg){
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

        }
    }
