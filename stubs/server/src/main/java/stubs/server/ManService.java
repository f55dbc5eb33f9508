// Stand-in for the man-power (day labour) service's back-end server (ManActivity,
// https://www.signal.example:9021): keeps the requests sent with "man-register" and pushes the whole list
// as "Man" to every connected client.
package stubs.server;

import java.util.ArrayList;
import java.util.List;

public class ManService extends Service {
    /** rows of ManActivity.ReceiveItem(no, job, address, price) */
    private final List<List<Object>> orders = new ArrayList<>();

    public ManService() {
        super("man");
    }

    @Override
    protected synchronized void onRegister(Client c) {
        broadcastItems("Man", orders);
    }

    @Override
    protected synchronized void onMessage(Client c, String method, String content) {
        if (method.equals("man-register")) {
            // id|location|job|fair|card|name|memo|phone|
            String[] f = fields(content);
            orders.add(List.of(orders.size() + 1, f[2], f[1], f[3]));
            broadcastItems("Man", orders);
        }
    }
}
