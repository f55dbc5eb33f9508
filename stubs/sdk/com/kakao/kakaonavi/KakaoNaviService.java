// Stand-in for the Kakao Navi SDK's KakaoNaviService (the navigation app's SDK); hands over to KakaoNaviWebViewActivity.
package com.kakao.kakaonavi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class KakaoNaviService {

    private KakaoNaviService() {
    }

    /**
     * Opens the navigation app with the destination as a navi://destination?... URI, or, when the
     * app is not installed, KakaoNaviWebViewActivity with a web page for the destination.
     */
    public static void shareDestination(Context context, KakaoNaviParams params) {
        Intent intent;
        if (context.getPackageManager().getLaunchIntentForPackage(KakaoNaviProtocol.NAVI_PACKAGE) != null) {
            intent = new Intent(Intent.ACTION_VIEW, destination(params, "navi", "destination", ""));
            intent.setPackage(KakaoNaviProtocol.NAVI_PACKAGE);
        } else {
            intent = new Intent(context, KakaoNaviWebViewActivity.class);
            intent.putExtra(KakaoNaviProtocol.PROPERTY_WEB_URL,
                    destination(params, "https", "navi.example", "destination").toString());
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static Uri destination(KakaoNaviParams params, String scheme, String authority, String path) {
        return new Uri.Builder()
                .scheme(scheme)
                .authority(authority)
                .path(path)
                .appendQueryParameter("name", params.destination.name)
                .appendQueryParameter("x", String.valueOf(params.destination.x))
                .appendQueryParameter("y", String.valueOf(params.destination.y))
                .appendQueryParameter("coord", params.options.coordType.name())
                .appendQueryParameter("vehicle", params.options.vehicleType.name())
                .appendQueryParameter("rp", params.options.rpOption.name())
                .build();
    }
}
