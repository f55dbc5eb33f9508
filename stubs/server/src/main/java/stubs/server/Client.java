// Stand-in for the app's back-end servers: one client registered on a stub server's WebSocket.
package stubs.server;

import org.java_websocket.WebSocket;

public class Client {
    /** the registered client id */
    public final String id;
    final WebSocket socket;

    Client(String id, WebSocket socket) {
        this.id = id;
        this.socket = socket;
    }
}
