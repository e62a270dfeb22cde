package dradadex.adapters;

import dradadex.DradaDexWarningRuntimeException;
import dradadex.INETv4OnePort;
import dradadex.INETv4TwoPorts;
import dradadex.I_Message;
import dradadex.I_NetworkAddress;
import dradadex.util.XmlUtil;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * A connection an SSL adapter opened to another node, stored in the adapter's outgoings under the
 * address. Each message goes as a 4-byte length and the bytes.
 */
public class OutgoingSSLSocketObject {

	private I_NetworkAddress address;
	private SSL_UnicastAdapter adapter;
	private Socket plain;
	private DataOutputStream out;
	// When the last send ended, and when the send in progress began (0: none), for the monitor
	volatile long lastUse;
	volatile long sendStart = 0;

	public OutgoingSSLSocketObject(I_NetworkAddress address, SSL_UnicastAdapter adapter) throws IOException {
		this.address = address;
		this.adapter = adapter;
		InetAddress host;
		int port;
		// Of a physical address a node adapter uses the node adapter port, a socket adapter the
		// socket adapter port
		if (address instanceof INETv4OnePort) {
			host = ((INETv4OnePort) address).getInetAddress();
			port = ((INETv4OnePort) address).getPort();
		} else if (address instanceof INETv4TwoPorts) {
			host = ((INETv4TwoPorts) address).getInetAddress();
			if (adapter.AdptIndicator.equals("nodeadpt"))
				port = ((INETv4TwoPorts) address).getNodeAdptPort();
			else
				port = ((INETv4TwoPorts) address).getScktAdptPort();
		} else
			throw new DradaDexWarningRuntimeException("Destination address has incorrect format.");

		// The client context: the same keystore and password as the adapter's server socket
		SSLContext context;
		try {
			char[] passphrase = adapter.config.getPrivateTextAttribute(XmlUtil.createXPath(
				SSL_UnicastAdapter.PRIVATE_PROPERTY_NAME_PREFIX + SSL_UnicastAdapter.KEYSTOREPASSWORD_PROPERTY_SUFFIX)).toCharArray();
			String location = adapter.config.getTextAttribute(XmlUtil.createXPath(
				SSL_UnicastAdapter.PUBLIC_SECURITY_PROPERTY_NAME_PREFIX + SSL_UnicastAdapter.KEYSTORELOCATION_PROPERTY_SUFFIX));
			KeyStore ks = KeyStore.getInstance("JKS");
			try (FileInputStream in = new FileInputStream(location)) {
				ks.load(in, passphrase);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
			kmf.init(ks, passphrase);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
			tmf.init(ks);
			context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}

		// The TLS socket is layered on a plain one, which close() shuts even while a send blocks
		plain = new Socket(host, port);
		try {
			SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket(plain, host.getHostAddress(), port, true);
			socket.setEnabledCipherSuites(new String[] { adapter.defaultCipherSuite });
			socket.startHandshake();
			out = new DataOutputStream(socket.getOutputStream());
		} catch (IOException e) {
			plain.close();
			throw e;
		}
		lastUse = System.currentTimeMillis();
		adapter.outgoings.put(address, this);
	}

	public synchronized void send(I_Message m) throws IOException {
		byte[] data = m.toByteArray();
		sendStart = System.currentTimeMillis();
		try {
			out.writeInt(data.length);
			out.write(data);
			out.flush();
		} finally {
			sendStart = 0;
			lastUse = System.currentTimeMillis();
		}
		synchronized (adapter) {
			adapter.USentPackets++;
			adapter.USentBytes += data.length;
		}
	}

	// Removes the connection from outgoings, closes it and tells the adapter's Stop
	public void close() {
		synchronized (adapter.outgoings) {
			if (adapter.outgoings.get(address) == this)
				adapter.outgoings.remove(address);
		}
		try {
			plain.close();
		} catch (IOException e) {
		}
		synchronized (adapter.deathGuard) {
			adapter.deathGuard.notifyAll();
		}
	}
}
