// Stand-in for the heavy equipment (ladder truck) service's back-end server (HeavyActivity,
// https://signal.example:9025): keeps the orders sent with "heavy-register" and pushes the whole list as
// "Heavy" to every connected client.
package stubs.server;

import java.util.ArrayList;
import java.util.List;

public class HeavyService extends Service {
    /** rows of HeavyActivity.ReceiveItem(no, address, kind, floor); the kind shown is the tonnage */
    private final List<List<Object>> orders = new ArrayList<>();

    public HeavyService() {
        super("heavy");
    }

    @Override
    protected synchronized void onRegister(Client c) {
        broadcastItems("Heavy", orders);
    }

    @Override
    protected synchronized void onMessage(Client c, String method, String content) {
        if (method.equals("heavy-register")) {
            // id|location|date|time|card|tonnage|floor|
            String[] f = fields(content);
            orders.add(List.of(orders.size() + 1, f[1], f[5], f[6]));
            broadcastItems("Heavy", orders);
        }
    }
}
