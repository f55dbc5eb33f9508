// Stand-in for the heavy equipment (ladder truck) service's back-end server (HeavyActivity,
// https://signal.example:9025): keeps the orders sent with "heavy-register" and pushes the whole list as
// "Heavy" to every connected client.
package stubs.server;

import java.util.List;

public class HeavyService extends OrderService {
    public HeavyService() {
        super("heavy");
    }

    /**
     * HeavyActivity.ReceiveItem(no, address, kind, floor), the kind shown being the tonnage, from
     * id|location|date|time|card|tonnage|floor|
     */
    @Override
    protected List<Object> row(int no, String[] f) {
        return List.of(no, f[1], f[5], f[6]);
    }
}
