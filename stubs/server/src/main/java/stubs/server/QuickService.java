// Stand-in for the quick (courier) service's back-end server (QuickActivity,
// https://unicall.example:9027): keeps the orders sent with "quick-register" and pushes the whole list as
// "Quick" to every connected client.
// The price is the server's own quote: 10000 won plus 1000 won per character of the start and arrival
// names.
package stubs.server;

import java.util.List;

public class QuickService extends OrderService {
    public QuickService() {
        super("quick");
    }

    /** QuickActivity.ReceiveItem(no, start, arrive, price, card) from id|start|arrive|card|old|phone| */
    @Override
    protected List<Object> row(int no, String[] f) {
        int price = 10000 + 1000 * (f[1].length() + f[2].length());
        return List.of(no, f[1], f[2], String.valueOf(price), f[3]);
    }
}
