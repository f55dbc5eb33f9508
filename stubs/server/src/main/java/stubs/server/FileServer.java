// Stand-in for the app's back-end servers: the file servers (www.fairserver.example,
// www.upload-server.example, files.example) on HTTP port 80 and HTTPS port 443. A multipart POST
// to a .php path, over HTTPS only, stores each "files" part in that path's folder; GET serves a
// stored file.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import jakarta.mail.BodyPart;
import jakarta.mail.MessagingException;
import jakarta.mail.internet.ContentDisposition;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Executors;
import javax.net.ssl.SSLContext;

/**
 * Runs one handler on a plain listener and a TLS listener. The request's Host, stripped of its
 * port, plus the URL path picks a location under ROOT, so each host name gets its own tree. A POST
 * to a .php path writes its multipart parts into the folder holding that script path. Any other
 * request is answered from the file at the exact path, or with 404.
 */
class FileServer {
    /**
     * This path is relative, so it resolves against the process's working directory; an upload for
     * host h to /a/b.php lands in ROOT/h/a.
     */
    static final Path ROOT = Path.of("stubs/target/files");

    static void start(SSLContext ssl) throws IOException {
        HttpsServer secure = HttpsServer.create(new InetSocketAddress(StubServers.HOST, 443), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // Both servers get their own cached thread pool and the same context, so a plain-port
        // request reaches handle too, and the HTTPS check is made inside it.
        for (HttpServer server : new HttpServer[] {HttpServer.create(new InetSocketAddress(StubServers.HOST, 80), 0), secure}) {
            server.setExecutor(Executors.newCachedThreadPool());
            server.createContext("/", FileServer::handle);
            server.start();
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        // Example: Host "files.example:443" becomes "files.example", so both ports share one
        // folder per host.
        if (host.contains(":")) {
            host = host.substring(0, host.indexOf(':'));
        }
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (exchange.getRequestMethod().equals("POST") && path.endsWith(".php")) {
            // The secure server hands over an HttpsExchange, which is how a plain-port upload is
            // told apart and refused.
            if (!(exchange instanceof HttpsExchange)) {
                StubServers.reply(exchange, 403, "text/plain", "uploads over HTTPS only".getBytes(StandardCharsets.UTF_8));
                return;
            }
            // Example: a POST to /server/user_upload/up.php on files.example stores into
            // ROOT/files.example/server/user_upload, the same folder that MainService's
            // MESSAGE_URL points GETs at.
            Path folder = ROOT.resolve(host + path.substring(0, path.lastIndexOf('/')));
            Files.createDirectories(folder);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            int stored = store(body, type, folder);
            StubServers.reply(exchange, 200, "text/plain", ("stored " + stored).getBytes(StandardCharsets.UTF_8));
            return;
        }
        // Any other method, or a POST not ending in .php, falls through to here and gets 404
        // unless it is a GET for an existing regular file.
        Path file = ROOT.resolve(host + path);
        if (exchange.getRequestMethod().equals("GET") && Files.isRegularFile(file)) {
            byte[] content = Files.readAllBytes(file);
            // Content sniffing comes first. The guess from the file name's extension is the
            // fallback, then application/octet-stream.
            String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(content));
            if (type == null) {
                type = URLConnection.guessContentTypeFromName(file.toString());
            }
            StubServers.reply(exchange, 200, type == null ? "application/octet-stream" : type, content);
        } else {
            StubServers.reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** stores every part named "files" of a multipart body; returns how many */
    private static int store(byte[] body, String type, Path folder) throws IOException {
        int stored = 0;
        try {
            MimeMultipart parts = new MimeMultipart(new ByteArrayDataSource(body, type));
            for (int i = 0; i < parts.getCount(); i++) {
                BodyPart part = parts.getBodyPart(i);
                // Only the first Content-Disposition header is read; its name parameter tells
                // which form field the part is.
                String name = new ContentDisposition(part.getHeader("Content-Disposition")[0]).getParameter("name");
                String fileName = part.getFileName();
                if ("files".equals(name) && fileName != null && !fileName.isEmpty()) {
                    // Only the last path element of the client's file name is kept, so "a/b.png"
                    // is written as folder/b.png. A file of the same name already there is
                    // overwritten.
                    Path file = folder.resolve(Path.of(fileName).getFileName().toString());
                    Files.write(file, part.getInputStream().readAllBytes());
                    System.out.println("file: stored " + file);
                    stored++;
                }
            }
        } catch (MessagingException e) {
            // The exception is wrapped so that a malformed multipart body leaves handle as an
            // IOException, like the other I/O failures.
            throw new IOException(e);
        }
        return stored;
    }
}
