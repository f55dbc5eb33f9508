// Stand-in for the Kakao Navi SDK's Location (the navigation app's SDK).
package com.kakao.kakaonavi;

/** A named destination; x is the longitude and y the latitude. */
public class Location {

    final String name;
    final double x;
    final double y;

    private Location(Builder builder) {
        name = builder.name;
        x = builder.x;
        y = builder.y;
    }

    public static Builder newBuilder(String name, double x, double y) {
        return new Builder(name, x, y);
    }

    public static class Builder {

        private final String name;
        private final double x;
        private final double y;

        private Builder(String name, double x, double y) {
            this.name = name;
            this.x = x;
            this.y = y;
        }

        public Location build() {
            return new Location(this);
        }
    }
}
