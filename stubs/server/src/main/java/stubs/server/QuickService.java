// Stand-in for the quick (courier) service's back-end server (QuickActivity,
// https://unicall.example:9027): keeps the orders sent with "quick-register" and pushes the whole list as
// "Quick" to every connected client.
// The price is the server's own quote: 10000 won plus 1000 won per character of the start and arrival
// names.
package stubs.server;

import java.util.ArrayList;
import java.util.List;

public class QuickService extends Service {
    /** rows of QuickActivity.ReceiveItem(no, start, arrive, price, card) */
    private final List<List<Object>> orders = new ArrayList<>();

    public QuickService() {
        super("quick");
    }

    @Override
    protected synchronized void onRegister(Client c) {
        broadcastItems("Quick", orders);
    }

    @Override
    protected synchronized void onMessage(Client c, String method, String content) {
        if (method.equals("quick-register")) {
            // id|start|arrive|card|old|phone|
            String[] f = fields(content);
            int price = 10000 + 1000 * (f[1].length() + f[2].length());
            orders.add(List.of(orders.size() + 1, f[1], f[2], String.valueOf(price), f[3]));
            broadcastItems("Quick", orders);
        }
    }
}
