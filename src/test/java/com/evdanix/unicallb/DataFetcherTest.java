/*
 * Runs a local HttpServer whose reply depends on the first path segment: a complete room reply,
 * one without wss_url, a FULL result, or HTML. Each MainDataFetcher or TaxiDataFetcher request
 * adds "ready" or "error" under its fetcher and reply name to a sorted set. Each test then
 * compares that set with the answers it expects.
 */
package com.evdanix.unicallb;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.TreeSet;

/** The room request's answers to a bad reply, from a small server of the test's own. */
public class DataFetcherTest extends AppTestBase {
    /**
     * Carries every key of GOOD except wss_url.
     */
    private static final String LACKS_WSS_URL =
            "{\"result\":\"SUCCESS\",\"client_id\":\"1\",\"connection_id\":\"2\",\"wss_post_url\":\"https://h:1/message\"}";
    private static final String GOOD =
            "{\"result\":\"SUCCESS\",\"client_id\":\"1\",\"connection_id\":\"2\",\"wss_url\":\"wss://h:2/ws\",\"wss_post_url\":\"https://h:1/message\"}";
    private static final String FULL = "{\"result\":\"FULL\"}";
    private static final String NOT_JSON = "<html>room full</html>";

    private HttpServer server;
    private String url;
    /**
     * Callbacks may come in any order; the set compares by content alone.
     */
    private final Set<String> events = new TreeSet<>();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, which is read back into url once the server
        // has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Any path not starting with good, lacks or full gets the HTML body, so the name
            // "text" in the tests yields NOT_JSON.
            String reply = path.startsWith("/good") ? GOOD : path.startsWith("/lacks") ? LACKS_WSS_URL
                    : path.startsWith("/full") ? FULL : NOT_JSON;
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void mainFetch(String reply) {
        // The reply name becomes the first path segment, e.g. url/lacks/join/1, which selects
        // LACKS_WSS_URL.
        new MainDataFetcher(url + "/" + reply + "/join/1", "1", new MainDataFetcher.MainDataFetcherEvents() {
            @Override
            public void onSignalingParametersReady(AppRTCClient.SignalingParameters params) {
                events.add("main " + reply + " ready");
            }

            @Override
            public void onSignalingParametersError(String description) {
                events.add("main " + reply + " error");
            }
        }).makeRequest();
    }

    private void taxiFetch(String reply) {
        new TaxiDataFetcher(url + "/" + reply + "/join/1", "1", new TaxiDataFetcher.TaxiDataFetcherEvents() {
            @Override
            public void onSignalingParametersReady(AppRTCClientT.SignalingParameters params) {
                events.add("taxi " + reply + " ready");
            }

            @Override
            public void onSignalingParametersError(String description) {
                events.add("taxi " + reply + " error");
            }
        }).makeRequest();
    }

    @Test
    public void replyLackingKeyOrNotJsonGivesErrorOnly() {
        for (String reply : new String[] {"good", "lacks", "text"}) {
            mainFetch(reply);
            taxiFetch(reply);
        }
        // Two fetchers times three replies make six fetches. Six distinct strings mean each fetch
        // has answered.
        waitUntil("six answers", () -> events.size() == 6);
        // A further 200 ms lets a second, late answer from any fetch enter the set, where the
        // equality check below would catch it.
        settle(200);
        assertEquals(Set.of("main good ready", "main lacks error", "main text error",
                "taxi good ready", "taxi lacks error", "taxi text error"), events);
    }

    @Test
    public void roomResultOtherThanSuccessGivesError() {
        // Only the main fetcher is asked. A result other than SUCCESS must end in an error.
        mainFetch("full");
        waitUntil("the answer", () -> events.contains("main full error"));
    }
}
