// Stand-in for the flower delivery service's back-end server (FlowerActivity,
// https://signal.example:9026): keeps the orders sent with "flower-register" and pushes the whole list as
// "Flower" to every connected client.
package stubs.server;

import java.util.ArrayList;
import java.util.List;

public class FlowerService extends Service {
    /** rows of FlowerActivity.ReceiveItem(no, start, arrive, time) */
    private final List<List<Object>> orders = new ArrayList<>();

    public FlowerService() {
        super("flower");
    }

    @Override
    protected synchronized void onRegister(Client c) {
        broadcastItems("Flower", orders);
    }

    @Override
    protected synchronized void onMessage(Client c, String method, String content) {
        if (method.equals("flower-register")) {
            // id|start|arrive|kind|date|time|
            String[] f = fields(content);
            orders.add(List.of(orders.size() + 1, f[1], f[2], f[4] + " " + f[5]));
            broadcastItems("Flower", orders);
        }
    }
}
