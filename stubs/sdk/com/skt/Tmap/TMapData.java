// Stand-in for the SK Tmap SDK's TMapData route search (a map renderer and route server, not rebuilt).
package com.skt.Tmap;

public class TMapData {

    /** The route is a straight line from start to end. */
    public TMapPolyLine findPathData(TMapPoint start, TMapPoint end) {
        TMapPolyLine line = new TMapPolyLine();
        line.addLinePoint(start);
        line.addLinePoint(end);
        return line;
    }
}
