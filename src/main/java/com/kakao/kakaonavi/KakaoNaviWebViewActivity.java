/*
 * Shows a title-less web page whose URL arrives as an intent extra, and closes at once if that
 * extra is absent. The inner chrome client asks the user through a dialog before a page gets the
 * device location. The inner view client catches a navigation to the market URL, hands it to the
 * system as a view intent and closes the activity, while any other URL loads in the web view as
 * usual.
 */
package com.kakao.kakaonavi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class KakaoNaviWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kakao_navi_web_view);

        String url = getIntent().getStringExtra(KakaoNaviProtocol.PROPERTY_WEB_URL);
        // Without a URL there is nothing to show, so the return skips the whole web view setup.
        if (url == null) {
            finish();
            return;
        }

        WebView webView = (WebView) findViewById(R.id.navi_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Geolocation only reaches a page through the chrome client set below, whose prompt grants
        // or denies each request.
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);

        webView.loadUrl(url);
        webView.setWebViewClient(new KakaoNaviWebViewClient());
        webView.setWebChromeClient(new KakaoNaviWebChromeClient());
    }

    /**
     * The dialog cannot be dismissed by back or outside taps, so the callback is always invoked
     * with either true or false.
     */
    public class KakaoNaviWebChromeClient extends WebChromeClient {

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // The user decides for each origin that asks, and the answer is not kept.
            new AlertDialog.Builder(KakaoNaviWebViewActivity.this)
                    .setMessage(origin + " 에서 현재 위치를 사용하려고 합니다.")
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.invoke(origin, true, false))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.invoke(origin, false, false))
                    .setCancelable(false)
                    .show();
        }

    }

    /**
     * Only an exact text match on the market URL is caught; the same URL with extra parameters
     * loads normally.
     */
    public class KakaoNaviWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (null != url && KakaoNaviProtocol.NAVI_MARKET_URL.equals(url)) {
                // Returning true stops the web view from loading the link itself, and finish
                // removes this page from the back stack.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                finish();
                return true;
            } else {
                // The default returns false, so the web view loads the URL itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        /**
         * Newer platform versions call this request-based variant instead of the string one, so
         * both need the same check.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri url = request.getUrl();
            if (null != url && KakaoNaviProtocol.NAVI_MARKET_URL.equals(request.getUrl().toString())) {
                startActivity(new Intent(Intent.ACTION_VIEW, url));
                finish();
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, request);
            }
        }
    }

}
