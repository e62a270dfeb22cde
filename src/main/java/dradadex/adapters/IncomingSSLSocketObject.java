package dradadex.adapters;

import java.io.IOException;

import javax.net.ssl.SSLSocket;

/**
 * A connection accepted by an SSL adapter's SSLServer; its SSLReceiver reads the messages.
 */
public class IncomingSSLSocketObject {

	SSLSocket socket;
	private SSL_UnicastAdapter adapter;
	private volatile boolean closed = false;

	public IncomingSSLSocketObject(SSLSocket socket, SSL_UnicastAdapter adapter) {
		this.socket = socket;
		this.adapter = adapter;
	}

	// Closes the connection (which ends a read in progress) and tells the adapter's Stop
	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
		}
		synchronized (adapter.deathGuard) {
			closed = true;
			adapter.deathGuard.notifyAll();
		}
	}

	public boolean isClosed() { return closed; }
}
