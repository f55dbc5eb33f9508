// Stand-in for the taxi service's back-end server (TaxiActivity, https://signal.example:9022): keeps the
// orders sent with "taxi-register" and pushes the whole list as "Taxi" to every connected client.
package stubs.server;

import java.util.List;

public class TaxiService extends OrderService {
    public TaxiService() {
        super("taxi");
    }

    /** TaxiActivity.ReceiveItem(no, depart, arrive, price, card, phone, time) from id|arrive|start|price|card|date|time| */
    @Override
    protected List<Object> row(int no, String[] f) {
        return List.of(no, f[2], f[1], f[3], f[4], f[0], f[5] + " " + f[6]);
    }
}
