// Stand-in for the substitute driver service's back-end server (SubstituteActivity and its screens,
// https://www.server.example:9023). Keeps the drivers' offers sent with "substitute-register" and each user's
// running order made with "substitute-call".
// Distance of a route: 1 km per character of the start and arrival names; fare: the offer's price for that
// route, or when there is none 15000 won plus 1000 won per km. The order's driver is the offer's phone, or
// the server's own driver 01099990000. The pass of an order is its 4-digit code 1000 + (no * 37) % 9000.
// The driver's point starts at Seoul City Hall, 37.5665|126.9780, and moves 0.001 south per "kakao-point".
package stubs.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SubstituteService extends Service {
    private static final String DRIVER = "01099990000";

    private static class Order {
        int no;
        String start, arrive, price, card, phone;
    }

    private final List<Order> offers = new ArrayList<>();
    private final Map<String, Order> running = new HashMap<>();
    private final Map<String, double[]> points = new HashMap<>();
    private int lastNo;

    public SubstituteService() {
        super("substitute");
    }

    @Override
    protected synchronized void onMessage(Client c, String method, String content) {
        String[] f = fields(content);
        switch (method) {
            case "substitute-register": { // id|start|arrive|price|card|phone|
                Order o = new Order();
                o.start = f[1];
                o.arrive = f[2];
                o.price = f[3];
                o.card = f[4];
                o.phone = f[5];
                offers.add(o);
                break;
            }
            case "substitute-start": // id|start|arrive|
                send(c, "Begin", distance(f[1], f[2]) + "|" + price(f[1], f[2]) + "|");
                break;
            case "substitute-call": { // id|arrive|start|price|card|
                Order offer = offer(f[2], f[1]);
                Order o = new Order();
                o.no = ++lastNo;
                o.start = f[2];
                o.arrive = f[1];
                o.price = f[3].isEmpty() || f[3].equals("null") ? price(o.start, o.arrive) : f[3];
                o.card = f[4].isEmpty() || f[4].equals("null") ? "X" : f[4];
                o.phone = offer != null ? offer.phone : DRIVER;
                running.put(f[0], o);
                points.remove(f[0]);
                break;
            }
            case "substitute-process": { // id|
                Order o = running.get(f[0]);
                if (o != null) {
                    send(c, "Process", o.no + "|" + o.start + "|" + o.arrive + "|" + o.price + "|" + o.card + "|"
                            + o.phone + "|" + (1000 + o.no * 37 % 9000) + "|");
                }
                break;
            }
            case "kakao-point": { // id|
                double[] p = points.computeIfAbsent(f[0], k -> new double[] {37.5665, 126.9780});
                send(c, "Kakaopoint", String.format(Locale.ROOT, "%.4f|%.4f|", p[0], p[1]));
                p[0] -= 0.001;
                break;
            }
        }
    }

    /** the latest offer for that route, or null */
    private Order offer(String start, String arrive) {
        Order found = null;
        for (Order o : offers) {
            if (o.start.equals(start) && o.arrive.equals(arrive)) {
                found = o;
            }
        }
        return found;
    }

    private static int distance(String start, String arrive) {
        return start.length() + arrive.length();
    }

    private String price(String start, String arrive) {
        Order offer = offer(start, arrive);
        if (offer != null && !offer.price.isEmpty()) {
            return offer.price;
        }
        return String.valueOf(15000 + 1000 * distance(start, arrive));
    }
}
