package dradadex.adapters;

import dradadex.MessageBuffer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * Thread of a UDP adapter that receives datagrams on the adapter's socket, counts them, restores
 * each into a message and writes it into the buffer, until told to die. It never closes the
 * socket.
 */
public class UnicastReceiver extends AdapterThread {

	private MessageBuffer buffer;
	private UDP_UnicastAdapter adapter;

	public UnicastReceiver(MessageBuffer buffer, UDP_UnicastAdapter adapter) {
		this.buffer = buffer;
		this.adapter = adapter;
	}

	public void run() {
		try {
			DatagramSocket sock = adapter.USock;
			byte[] data = new byte[adapter.MaximumPacketLength];
			// A short timeout lets a die take effect soon
			sock.setSoTimeout(200);
			while (!dying) {
				DatagramPacket packet = new DatagramPacket(data, data.length);
				try {
					sock.receive(packet);
				} catch (SocketTimeoutException e) {
					continue;
				}
				adapter.UReceivedPackets++;
				adapter.UReceivedBytes += packet.getLength();
				byte[] msg = Arrays.copyOfRange(data, packet.getOffset(), packet.getOffset() + packet.getLength());
				buffer.writeMessage(adapter.Node.restoreMessage(msg));
			}
		} catch (IOException e) {
			adapter.property.err.println("UnicastReceiver stopped by exception: " + e);
		} finally {
			reportDead(adapter.deathGuard);
		}
	}
}
