package dradadex.adapters;

import java.io.IOException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

/**
 * Thread of an SSL adapter that accepts connections on its server socket until told to die; each
 * becomes an IncomingSSLSocketObject read by an SSLReceiver on its own thread. It never closes
 * the server socket.
 */
public class SSLServer extends AdapterThread {

	private SSLServerSocket serverSocket;
	private SSL_UnicastAdapter adapter;

	public SSLServer(SSLServerSocket serverSocket, SSL_UnicastAdapter adapter) {
		this.serverSocket = serverSocket;
		this.adapter = adapter;
	}

	public void run() {
		try {
			// A short timeout lets a die take effect soon
			serverSocket.setSoTimeout(200);
			while (!dying) {
				SSLSocket socket;
				try {
					socket = (SSLSocket) serverSocket.accept();
				} catch (SocketTimeoutException e) {
					continue;
				}
				IncomingSSLSocketObject incoming = new IncomingSSLSocketObject(socket, adapter);
				SSLReceiver receiver = new SSLReceiver(incoming, adapter);
				adapter.incomings.addElement(incoming);
				adapter.receivers.addElement(receiver);
				new Thread(receiver).start();
			}
		} catch (IOException e) {
			adapter.config.err.println("SSLServer stopped by exception: " + e);
		} finally {
			reportDead(adapter.deathGuard);
		}
	}
}
