// Stand-in for the Kakao Navi SDK's NaviOptions (the navigation app's SDK).
package com.kakao.kakaonavi;

import com.kakao.kakaonavi.options.CoordType;
import com.kakao.kakaonavi.options.RpOption;
import com.kakao.kakaonavi.options.VehicleType;

/**
 * Holds the coordinate type, vehicle type and RpOption chosen on its builder, defaulting to WGS84,
 * FIRST and SHORTEST.
 */
public class NaviOptions {

    final CoordType coordType;
    final VehicleType vehicleType;
    final RpOption rpOption;

    private NaviOptions(Builder builder) {
        coordType = builder.coordType;
        vehicleType = builder.vehicleType;
        rpOption = builder.rpOption;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private CoordType coordType = CoordType.WGS84;
        private VehicleType vehicleType = VehicleType.FIRST;
        private RpOption rpOption = RpOption.SHORTEST;

        private Builder() {
        }

        public Builder setCoordType(CoordType coordType) {
            this.coordType = coordType;
            return this;
        }

        public Builder setVehicleType(VehicleType vehicleType) {
            this.vehicleType = vehicleType;
            return this;
        }

        public Builder setRpOption(RpOption rpOption) {
            this.rpOption = rpOption;
            return this;
        }

        public NaviOptions build() {
            return new NaviOptions(this);
        }
    }
}
