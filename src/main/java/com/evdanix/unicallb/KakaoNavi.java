/*
 * Hands a destination to Kakao Navi, using a place name and coordinates that other code stores in
 * static fields before launching this screen. If both coordinates are zero or the name is empty,
 * it shows a toast and closes. Otherwise it shares the destination with WGS84 coordinates and
 * shortest-route options.
 */
package com.evdanix.unicallb;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.kakao.kakaonavi.KakaoNaviParams;
import com.kakao.kakaonavi.KakaoNaviService;
import com.kakao.kakaonavi.Location;
import com.kakao.kakaonavi.NaviOptions;
import com.kakao.kakaonavi.options.CoordType;
import com.kakao.kakaonavi.options.RpOption;
import com.kakao.kakaonavi.options.VehicleType;

import cz.msebera.android.httpclient.util.TextUtils;

public class KakaoNavi extends Activity {
    /**
     * These are static, so values set for one launch remain for later launches until overwritten.
     * A point of exactly 0,0 counts as unset.
     */
    public static double latPoint, lngPoint;
    public static String location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kakao_navi);

        // Without a destination there is nothing to share: the message shows and the screen closes.
        if ((latPoint == 0 && lngPoint == 0) || TextUtils.isEmpty(location)) {
            showMsg("표시할 지도정보가 없습니다.");
            finish();
            return;
        }

        // The builder takes longitude before latitude.
        Location destination = Location.newBuilder(location, lngPoint, latPoint).build();

        NaviOptions options = NaviOptions.newBuilder().setCoordType(CoordType.WGS84)
                .setVehicleType(VehicleType.FIRST)
                .setRpOption(RpOption.SHORTEST)
                .build();

        // The activity is not finished after sharing, so it stays open.
        KakaoNaviService.shareDestination(this, KakaoNaviParams.newBuilder(destination).setNaviOptions(options).build());
    }

    private void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
