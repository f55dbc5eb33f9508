// Stand-in for the app's back-end servers: the base of every stub server (main, man, taxi, substitute,
// delivery, heavy, flower, quick, cargo). Keeps the registered clients, writes the JSON frames of the
// wire format, and answers "photo-find" from the photo store shared by all servers.
package stubs.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Service {
    static final String PHOTO_URL = "http://www.upload-server.example/bestserver/user_upload/";
    /** photos of all servers: {id, day, file} */
    static final List<String[]> photos = new CopyOnWriteArrayList<>();
    /** nicknames given at login: id -> nickname */
    static final Map<String, String> nicknames = new ConcurrentHashMap<>();

    final String name;
    private final Map<String, Client> clients = new ConcurrentHashMap<>();

    protected Service(String name) {
        this.name = name;
    }

    /** a client registered on this server's socket */
    protected void onRegister(Client c) {}

    /** a {"cmd":"send"} from c; photo-find is answered by the base class for every server */
    protected abstract void onMessage(Client c, String method, String content);

    void register(Client c) {
        clients.put(c.id, c);
        onRegister(c);
    }

    void drop(Client c) {
        clients.remove(c.id, c);
    }

    void dispatch(Client c, String method, String content) {
        if (method.equals("photo-find")) {
            findPhoto(c, content);
        } else {
            onMessage(c, method, content);
        }
    }

    private void findPhoto(Client c, String content) {
        String[] f = fields(content);
        String day = f.length > 1 ? f[1] : "";
        List<List<Object>> items = new ArrayList<>();
        for (String[] p : photos) {
            if (day.equals("special") || day.equals(p[1])) {
                items.add(List.of(PHOTO_URL + p[2], p[0], nicknames.getOrDefault(p[0], "")));
            }
        }
        sendItems(c, "FindPhoto", items);
    }

    protected void send(Client c, String event, String content) {
        write(c, new JSONObject().put("msg", event).put("content", content).toString());
    }

    protected void sendArgs(Client c, String event, String... args) {
        write(c, new JSONObject().put("msg", event).put("args", new JSONArray(args)).toString());
    }

    protected void sendItems(Client c, String event, List<List<Object>> items) {
        write(c, new JSONObject().put("msg", event).put("items", new JSONArray(items)).toString());
    }

    protected void broadcastItems(String event, List<List<Object>> items) {
        for (Client c : clients()) {
            sendItems(c, event, items);
        }
    }

    protected Collection<Client> clients() {
        return clients.values();
    }

    /** the connected client with that id, or null */
    protected Client client(String id) {
        return clients.get(id);
    }

    /** a small helper: splits a '|' line into its fields, keeping empty ones */
    protected static String[] fields(String line) {
        return line.split("\\|", -1);
    }

    private void write(Client c, String frame) {
        System.out.println(name + " -> " + c.id + " " + frame);
        if (c.socket.isOpen()) {
            c.socket.send(frame);
        }
    }
}
