// Stand-in for the Kakao Navi SDK's VehicleType option (the navigation app's SDK).
package com.kakao.kakaonavi.options;

public enum VehicleType {
    FIRST
}
