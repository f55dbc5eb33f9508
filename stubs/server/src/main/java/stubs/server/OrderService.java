// Stand-in for the app's back-end servers: the base of the ordering services' servers (flower, taxi,
// quick, man, cargo, heavy). Keeps the orders sent with "<name>-register", numbered from 1, and pushes
// the whole list as "<Name>" to every connected client when one registers and after each order.
package stubs.server;

import java.util.ArrayList;
import java.util.List;

public abstract class OrderService extends Service {
    private final String event;
    private final List<List<Object>> orders = new ArrayList<>();

    protected OrderService(String name) {
        super(name);
        event = Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    /** the list row of order number no, from the fields of its register line */
    protected abstract List<Object> row(int no, String[] f);

    @Override
    protected synchronized void onRegister(Client c) {
        broadcastItems(event, orders);
    }

    @Override
    protected synchronized void onMessage(Client c, String method, String content) {
        if (method.equals(name + "-register")) {
            orders.add(row(orders.size() + 1, fields(content)));
            broadcastItems(event, orders);
        }
    }
}
