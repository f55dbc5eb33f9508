// Stand-in for the app's back-end servers: starts all of them on 127.0.0.1. Each of the nine
// signalling servers has an HTTPS room server on its port (POST /join/<id>) and a WSS server on
// port + 10000; the file server answers plain HTTP on port 80.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

public class StubServers {
    static final String HOST = "127.0.0.1";
    private static final AtomicInteger connections = new AtomicInteger();

    public static void main(String[] args) throws Exception {
        SSLContext ssl = sslContext();
        Service[] services = {
            new MainService(), new ManService(), new TaxiService(), new SubstituteService(), new DeliveryService(),
            new HeavyService(), new FlowerService(), new QuickService(), new CargoService()
        };
        int[] ports = {6509, 9021, 9022, 9023, 9024, 9025, 9026, 9027, 9028};

        writePlaceholder();
        writeMusic();
        FileServer.start(ssl);
        CountDownLatch started = new CountDownLatch(services.length);
        for (int i = 0; i < services.length; i++) {
            startRoom(ports[i], ssl);
            startSocket(services[i], ports[i] + 10000, ssl, started);
        }
        started.await();
        System.out.println("stub servers ready");
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/target/keystore.p12")) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        return ssl;
    }

    /** the image the main server names for a trade item without its own image */
    private static void writePlaceholder() throws IOException {
        Path path = FileServer.ROOT.resolve("www.fairserver.example/bestserver/user_upload/" + MainService.NO_IMAGE);
        Files.createDirectories(path.getParent());
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, 0xcccccc);
            }
        }
        ImageIO.write(image, "png", path.toFile());
    }

    /** the sound of each genre MusicActivity plays: a one-second WAV tone, a semitone higher per genre */
    private static void writeMusic() throws IOException {
        String[] genres = {"classic", "pop", "dance", "rock", "moviemusic", "folk", "koreanfolk", "koreanclassic", "nursery", "national"};
        AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
        for (int g = 0; g < genres.length; g++) {
            Path path = FileServer.ROOT.resolve("files.example/server/music/" + genres[g] + "/" + genres[g] + ".mp3");
            Files.createDirectories(path.getParent());
            double pitch = 440 * Math.pow(2, g / 12.0);
            byte[] sound = new byte[2 * 8000];
            for (int i = 0; i < 8000; i++) {
                short sample = (short) (8000 * Math.sin(2 * Math.PI * pitch * i / 8000));
                sound[2 * i] = (byte) sample;
                sound[2 * i + 1] = (byte) (sample >> 8);
            }
            AudioInputStream in = new AudioInputStream(new ByteArrayInputStream(sound), format, 8000);
            AudioSystem.write(in, AudioFileFormat.Type.WAVE, path.toFile());
        }
    }

    private static void startRoom(int port, SSLContext ssl) throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(HOST, port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            String body = "{}";
            if (path.startsWith("/join/")) {
                String id = path.substring("/join/".length());
                String host = exchange.getRequestHeaders().getFirst("Host");
                if (host.startsWith("[")) {
                    host = host.substring(0, host.indexOf(']') + 1);
                } else if (host.contains(":")) {
                    host = host.substring(0, host.indexOf(':'));
                }
                body = new JSONObject().put("result", "SUCCESS").put("client_id", id)
                        .put("connection_id", String.valueOf(connections.incrementAndGet()))
                        .put("wss_url", "wss://" + host + ":" + (port + 10000) + "/ws")
                        .put("wss_post_url", "https://" + host + ":" + port + "/message").toString();
                System.out.println("room " + port + ": join " + id);
            }
            reply(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
        });
        server.start();
    }

    static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void startSocket(Service service, int port, SSLContext ssl, CountDownLatch started) {
        WebSocketServer server = new WebSocketServer(new InetSocketAddress(HOST, port)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {}

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                Client c = conn.getAttachment();
                if (c != null) {
                    System.out.println(service.name + ": " + c.id + " left");
                    synchronized (service) {
                        service.drop(c);
                    }
                }
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                System.out.println(service.name + " <- " + message);
                JSONObject frame = new JSONObject(message);
                synchronized (service) {
                    if ("register".equals(frame.optString("cmd"))) {
                        Client c = new Client(frame.getString("clientid"), conn);
                        conn.setAttachment(c);
                        service.register(c);
                    } else if ("send".equals(frame.optString("cmd")) && conn.getAttachment() != null) {
                        service.dispatch(conn.getAttachment(), frame.getString("msg"), frame.optString("content"));
                    }
                }
            }

            @Override
            public void onError(WebSocket conn, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        server.setReuseAddr(true);
        server.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
        server.start();
    }
}
