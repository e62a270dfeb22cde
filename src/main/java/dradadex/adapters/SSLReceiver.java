package dradadex.adapters;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Thread that reads the messages of one incoming connection (each a 4-byte length and the bytes),
 * counts them and hands each, restored, to the adapter's callback. It closes the connection and
 * ends when the connection fails or ends, or when told to die.
 */
public class SSLReceiver extends AdapterThread {

	private IncomingSSLSocketObject incoming;
	private SSL_UnicastAdapter adapter;

	public SSLReceiver(IncomingSSLSocketObject incoming, SSL_UnicastAdapter adapter) {
		this.incoming = incoming;
		this.adapter = adapter;
	}

	public void run() {
		try {
			DataInputStream in = new DataInputStream(incoming.socket.getInputStream());
			while (!dying) {
				// The first read also runs the handshake, which refuses an untrusted peer
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				adapter.UReceivedPackets++;
				adapter.UReceivedBytes += data.length;
				adapter.callback.messageArrivedFromAdapter(adapter.callback.restoreMessage(data));
			}
		} catch (IOException e) {
			// The peer closed or was refused, or Stop closed the connection (a die takes effect so)
		} finally {
			incoming.close();
			reportDead(adapter.deathGuard);
		}
	}
}
