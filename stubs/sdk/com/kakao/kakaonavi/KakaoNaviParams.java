// Stand-in for the Kakao Navi SDK's KakaoNaviParams (the navigation app's SDK).
package com.kakao.kakaonavi;

/**
 * Holds a destination and options from its builder; options default to NaviOptions' defaults.
 */
public class KakaoNaviParams {

    final Location destination;
    final NaviOptions options;

    private KakaoNaviParams(Builder builder) {
        destination = builder.destination;
        options = builder.options;
    }

    public static Builder newBuilder(Location destination) {
        return new Builder(destination);
    }

    public static class Builder {

        private final Location destination;
        private NaviOptions options = NaviOptions.newBuilder().build();

        private Builder(Location destination) {
            this.destination = destination;
        }

        public Builder setNaviOptions(NaviOptions options) {
            this.options = options;
            return this;
        }

        public KakaoNaviParams build() {
            return new KakaoNaviParams(this);
        }
    }
}
