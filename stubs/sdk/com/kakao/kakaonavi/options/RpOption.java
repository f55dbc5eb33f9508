// Stand-in for the Kakao Navi SDK's RpOption option (the navigation app's SDK).
package com.kakao.kakaonavi.options;

public enum RpOption {
    SHORTEST
}
