// Stand-in for the man-power (day labour) service's back-end server (ManActivity,
// https://www.signal.example:9021): keeps the requests sent with "man-register" and pushes the whole list
// as "Man" to every connected client.
package stubs.server;

import java.util.List;

public class ManService extends OrderService {
    public ManService() {
        super("man");
    }

    /** ManActivity.ReceiveItem(no, job, address, price) from id|location|job|fair|card|name|memo|phone| */
    @Override
    protected List<Object> row(int no, String[] f) {
        return List.of(no, f[2], f[1], f[3]);
    }
}
