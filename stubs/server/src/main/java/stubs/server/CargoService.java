// Stand-in for the cargo service's back-end server (CargoActivity, https://www.server.example:9028): keeps
// the orders sent with "cargo-register" and pushes the whole list as "Cargo" to every connected client.
package stubs.server;

import java.util.ArrayList;
import java.util.List;

public class CargoService extends Service {
    /** rows of CargoActivity.ReceiveItem(no, start, arrive, kind, price, card, time) */
    private final List<List<Object>> orders = new ArrayList<>();

    public CargoService() {
        super("cargo");
    }

    @Override
    protected synchronized void onRegister(Client c) {
        broadcastItems("Cargo", orders);
    }

    @Override
    protected synchronized void onMessage(Client c, String method, String content) {
        if (method.equals("cargo-register")) {
            // id|start|arrive|cargo|paytype|fair|fair2|tonnage|cartype|uptp|phone|kind|tonnage2|date1|time1|date2|time2|memo|
            String[] f = fields(content);
            orders.add(List.of(orders.size() + 1, f[1], f[2], f[11], f[5], f[4], f[13] + " " + f[14]));
            broadcastItems("Cargo", orders);
        }
    }
}
