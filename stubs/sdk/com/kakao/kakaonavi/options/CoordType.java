// Stand-in for the Kakao Navi SDK's CoordType option (the navigation app's SDK).
package com.kakao.kakaonavi.options;

public enum CoordType {
    WGS84
}
