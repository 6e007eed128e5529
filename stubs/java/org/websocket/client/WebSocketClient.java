/**
 * Stand-in for the org.websocket WebSocketClient the app subclasses: a thin subclass of
 * Java-WebSocket 1.3.9's client, which does all the work (connect when run as a Runnable, send,
 * close, state). It only hands the library's onOpen on to onOpen(org.websocket...ServerHandshake).
 */
package org.websocket.client;

import org.websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.Iterator;

public abstract class WebSocketClient extends org.java_websocket.client.WebSocketClient {
    public WebSocketClient(URI serverUri) {
        super(serverUri);
    }

    @Override
    public final void onOpen(final org.java_websocket.handshake.ServerHandshake handshake) {
        onOpen(new ServerHandshake() {
            @Override
            public short getHttpStatus() {
                return handshake.getHttpStatus();
            }

            @Override
            public String getHttpStatusMessage() {
                return handshake.getHttpStatusMessage();
            }

            @Override
            public Iterator<String> iterateHttpFields() {
                return handshake.iterateHttpFields();
            }

            @Override
            public String getFieldValue(String name) {
                return handshake.getFieldValue(name);
            }

            @Override
            public boolean hasFieldValue(String name) {
                return handshake.hasFieldValue(name);
            }

            @Override
            public byte[] getContent() {
                return handshake.getContent();
            }
        });
    }

    public abstract void onOpen(ServerHandshake handshake);
}
