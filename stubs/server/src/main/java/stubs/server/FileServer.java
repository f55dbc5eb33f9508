// Stand-in for the app's back-end servers: the file servers (www.fairserver.example,
// www.upload-server.example, files.example) on plain HTTP port 80. A multipart POST to a .php
// path stores each "files" part in that path's folder; GET serves a stored file.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.Executors;

class FileServer {
    static final Path ROOT = Path.of("stubs/target/files");

    static void start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(StubServers.HOST, 80), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", FileServer::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host.contains(":")) {
            host = host.substring(0, host.indexOf(':'));
        }
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (exchange.getRequestMethod().equals("POST") && path.endsWith(".php")) {
            Path folder = ROOT.resolve(host + path.substring(0, path.lastIndexOf('/')));
            Files.createDirectories(folder);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            int stored = store(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), folder);
            StubServers.reply(exchange, 200, "text/plain", ("stored " + stored).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Path file = ROOT.resolve(host + path);
        if (exchange.getRequestMethod().equals("GET") && Files.isRegularFile(file)) {
            String type = URLConnection.guessContentTypeFromName(file.toString());
            StubServers.reply(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
        } else {
            StubServers.reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** stores every part named "files" of a multipart body; returns how many */
    private static int store(byte[] body, String boundary, Path folder) throws IOException {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int stored = 0;
        // the body starts with "--boundary"; look for the delimiter from just before it
        int at = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (at >= 0) {
            int partStart = at + delimiter.length - 2;
            if (partStart + 2 <= body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break;
            }
            int headersEnd = indexOf(body, headerEnd, partStart);
            int next = indexOf(body, delimiter, headersEnd);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
            String name = parameter(headers, "name");
            String fileName = parameter(headers, "filename");
            if ("files".equals(name) && fileName != null && !fileName.isEmpty()) {
                Path file = folder.resolve(Path.of(fileName).getFileName().toString());
                Files.write(file, Arrays.copyOfRange(body, headersEnd + headerEnd.length, next));
                System.out.println("file: stored " + file);
                stored++;
            }
            at = next + 2;
        }
        return stored;
    }

    private static String parameter(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = headers.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int start = i + key.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        if (from < 0) {
            return -1;
        }
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
