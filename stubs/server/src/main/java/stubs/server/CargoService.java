// Stand-in for the cargo service's back-end server (CargoActivity, https://www.server.example:9028): keeps
// the orders sent with "cargo-register" and pushes the whole list as "Cargo" to every connected client.
package stubs.server;

import java.util.List;

public class CargoService extends OrderService {
    public CargoService() {
        super("cargo");
    }

    /**
     * CargoActivity.ReceiveItem(no, start, arrive, kind, price, card, time) from
     * id|start|arrive|cargo|paytype|fair|fair2|tonnage|cartype|uptp|phone|kind|tonnage2|date1|time1|date2|time2|memo|
     */
    @Override
    protected List<Object> row(int no, String[] f) {
        return List.of(no, f[1], f[2], f[11], f[5], f[4], f[13] + " " + f[14]);
    }
}
