// Stand-in for the delivery service's back-end server (DeliveryActivity and DeliveryAdminActivity,
// https://www.delivery-server.example:9024). Keeps the orders sent with "delivery-register", pushes them as
// "Delivery" to every connected client, and answers the admin screen's requests on the orders, the drivers
// (loaded at start from stubs/drivers.txt, one "phone|balance|state|penalty|" line each) and the wait time.
// The fee of an order is 3000 won plus 100 won per character of the start and arrival names; its expected
// arrival is the order time plus the wait time in minutes.
package stubs.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class DeliveryService extends Service {
    private static final DateTimeFormatter HHMM = DateTimeFormatter.ofPattern("HH:mm");
    /** how long DeliveryActivity highlights a new and a changed row */
    private static final long NEW_TIME = 2 * 60 * 1000, CHANGED_TIME = 3 * 60 * 1000;

    private static class Order {
        int no, price;
        String orderer, start, arrival, arrivalOld, time, expected, driver = "", state = "접수";
        long created, changed;
    }

    private static class Driver {
        int no;
        String phone, state, penalty;
        long balance;
    }

    private final List<Order> orders = new ArrayList<>();
    private final List<Driver> drivers = new ArrayList<>();
    private int waitTime = 20;

    public DeliveryService() {
        super("delivery");
        try {
            for (String line : Files.readAllLines(Path.of("stubs/drivers.txt"))) {
                if (line.isBlank()) {
                    continue;
                }
                String[] f = fields(line);
                Driver d = new Driver();
                d.no = drivers.size() + 1;
                d.phone = f[0];
                d.balance = Long.parseLong(f[1]);
                d.state = f[2];
                d.penalty = f[3];
                drivers.add(d);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    protected synchronized void onRegister(Client c) {
        broadcastItems("Delivery", deliveryRows());
    }

    @Override
    protected synchronized void onMessage(Client c, String method, String content) {
        String[] f = fields(content);
        switch (method) {
            case "delivery-register": { // id|start|arrive|card|old|phone|
                Order o = new Order();
                o.no = orders.size() + 1;
                o.orderer = f[5];
                o.start = f[1];
                o.arrival = f[2];
                o.arrivalOld = f[4];
                o.price = 3000 + 100 * (f[1].length() + f[2].length());
                o.time = LocalTime.now().format(HHMM);
                o.expected = LocalTime.now().plusMinutes(waitTime).format(HHMM);
                o.created = System.currentTimeMillis();
                orders.add(o);
                broadcastItems("Delivery", deliveryRows());
                return;
            }
            case "ReceiptList": // ReceiptList|filter|
                sendItems(c, "ReceiptList", receiptRows(f[1]));
                return;
            case "DriverList": // DriverList|filter|
                sendItems(c, "DriverList", driverRows(f[1]));
                return;
            case "WaitTime": // n|
                if (f[0].matches("\\d+")) {
                    waitTime = Integer.parseInt(f[0]);
                }
                send(c, "WaitTime", String.valueOf(waitTime));
                return;
            case "CancelReceipt": { // no|
                Order o = order(f[0]);
                if (o != null) {
                    o.state = "취소";
                    o.changed = System.currentTimeMillis();
                }
                break;
            }
            case "ChangeDriver": { // no|driver|
                Order o = order(f[0]);
                if (o != null) {
                    o.driver = f[1];
                    o.state = "배차";
                    o.changed = System.currentTimeMillis();
                }
                break;
            }
            case "ChangeArrival": { // no|arrival|
                Order o = order(f[0]);
                if (o != null) {
                    o.arrivalOld = o.arrival;
                    o.arrival = f[1];
                    o.changed = System.currentTimeMillis();
                }
                break;
            }
            case "PlusBalance": { // driver|amount|
                Driver d = driver(f[0]);
                if (d != null && f[1].matches("-?\\d+")) {
                    d.balance += Long.parseLong(f[1]);
                }
                break;
            }
            case "ChangePenalty": { // driver|n|
                Driver d = driver(f[0]);
                if (d != null && f[1].matches("\\d+")) {
                    d.penalty = f[1];
                }
                break;
            }
            default:
                return;
        }
        sendItems(c, "ReceiptList", receiptRows(""));
        sendItems(c, "DriverList", driverRows(""));
        broadcastItems("Delivery", deliveryRows());
    }

    private Order order(String no) {
        for (Order o : orders) {
            if (String.valueOf(o.no).equals(no)) {
                return o;
            }
        }
        return null;
    }

    private Driver driver(String phone) {
        for (Driver d : drivers) {
            if (d.phone.equals(phone)) {
                return d;
            }
        }
        return null;
    }

    /**
     * DeliveryActivity.ReceiveItem(no, departure, arrival, arrivalOld, start, arrive, newer, tim): start is
     * the order time, arrive the expected arrival or the state once cancelled; newer is 1 for a new row and 2
     * for a changed one while DeliveryActivity would still highlight it, else 0.
     */
    private List<List<Object>> deliveryRows() {
        long now = System.currentTimeMillis();
        List<List<Object>> rows = new ArrayList<>();
        for (Order o : orders) {
            int newer = o.changed > 0 && now - o.changed < CHANGED_TIME ? 2 : now - o.created < NEW_TIME ? 1 : 0;
            String arrive = o.state.equals("취소") ? o.state : o.expected;
            rows.add(List.of(o.no, o.start, o.arrival, o.arrivalOld, o.time, arrive, newer, o.created));
        }
        return rows;
    }

    /** DeliveryAdminActivity.ReceiptItem(no, name, price, driver, arrival, time, state) */
    private List<List<Object>> receiptRows(String filter) {
        List<List<Object>> rows = new ArrayList<>();
        for (Order o : orders) {
            List<Object> row = List.of(o.no, o.orderer, String.valueOf(o.price), o.driver, o.arrival, o.time, o.state);
            if (matches(row, filter)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** DeliveryAdminActivity.DriverItem(no, balance, state, ID, penalty) */
    private List<List<Object>> driverRows(String filter) {
        List<List<Object>> rows = new ArrayList<>();
        for (Driver d : drivers) {
            List<Object> row = List.of(d.no, String.valueOf(d.balance), d.state, d.phone, d.penalty);
            if (matches(row, filter)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** as the admin screen searches: an empty filter keeps every row, else any space-separated word does */
    private static boolean matches(List<Object> row, String filter) {
        if (filter.isEmpty()) {
            return true;
        }
        String text = row.subList(1, row.size()).toString().toLowerCase();
        for (String word : filter.toLowerCase().split(" ")) {
            if (text.contains(word)) {
                return true;
            }
        }
        return false;
    }
}
