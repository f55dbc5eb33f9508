// Stand-in for the taxi service's back-end server (TaxiActivity, https://signal.example:9022): keeps the
// orders sent with "taxi-register" and pushes the whole list as "Taxi" to every connected client.
package stubs.server;

import java.util.ArrayList;
import java.util.List;

public class TaxiService extends Service {
    /** rows of TaxiActivity.ReceiveItem(no, depart, arrive, price, card, phone, time) */
    private final List<List<Object>> orders = new ArrayList<>();

    public TaxiService() {
        super("taxi");
    }

    @Override
    protected synchronized void onRegister(Client c) {
        broadcastItems("Taxi", orders);
    }

    @Override
    protected synchronized void onMessage(Client c, String method, String content) {
        if (method.equals("taxi-register")) {
            // id|arrive|start|price|card|date|time|
            String[] f = fields(content);
            orders.add(List.of(orders.size() + 1, f[2], f[1], f[3], f[4], f[0], f[5] + " " + f[6]));
            broadcastItems("Taxi", orders);
        }
    }
}
