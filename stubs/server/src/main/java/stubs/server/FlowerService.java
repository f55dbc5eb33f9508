// Stand-in for the flower delivery service's back-end server (FlowerActivity,
// https://signal.example:9026): keeps the orders sent with "flower-register" and pushes the whole list as
// "Flower" to every connected client.
package stubs.server;

import java.util.List;

public class FlowerService extends OrderService {
    public FlowerService() {
        super("flower");
    }

    /** FlowerActivity.ReceiveItem(no, start, arrive, time) from id|start|arrive|kind|date|time| */
    @Override
    protected List<Object> row(int no, String[] f) {
        return List.of(no, f[1], f[2], f[4] + " " + f[5]);
    }
}
