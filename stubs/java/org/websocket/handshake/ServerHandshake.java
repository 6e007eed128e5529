/**
 * Stand-in for the org.websocket ServerHandshake the app's WebSocket client receives in onOpen:
 * Java-WebSocket 1.3.9's server handshake under this package's name.
 */
package org.websocket.handshake;

public interface ServerHandshake extends org.java_websocket.handshake.ServerHandshake {
}
