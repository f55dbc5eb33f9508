/*
 * String constants: an app package name, the market details URL for that package, and the
 * intent-extra key that holds the page URL to load.
 */
package com.kakao.kakaonavi;

class KakaoNaviProtocol {

    static final String NAVI_PACKAGE = "com.locnall.KimGiSa";

    static final String NAVI_MARKET_URL = "market://details?id=com.locnall.KimGiSa";

    static final String PROPERTY_WEB_URL = "com.kakao.kakaonavi.web_url";
}
