package dradadex;

import java.net.InetAddress;

/**
 * An underlay address: an IPv4 address and one port, as "host:port" or 6 bytes (4 address,
 * 2 port, big-endian).
 */
public class INETv4OnePort implements I_UnderlayAddress {

	// null when the host does not resolve; host keeps the text it was given
	private InetAddress address;
	private String host;
	private int port;

	public INETv4OnePort(byte[] data) {
		address = INETv4TwoPorts.addressFromBytes(data);
		port = INETv4TwoPorts.portFromBytes(data, 4);
	}

	public INETv4OnePort(String addrAndPort) {
		String[] parts = INETv4TwoPorts.getPartsFromAddrAndPortsString(addrAndPort);
		host = parts[0];
		address = INETv4TwoPorts.resolve(host);
		port = INETv4TwoPorts.portOf(parts[1]);
	}

	public INETv4OnePort(InetAddress address, int port) {
		this.address = INETv4TwoPorts.ipv4(address);
		this.port = port;
	}

	public InetAddress getInetAddress() {
		return address;
	}

	public int getPort() {
		return port;
	}

	public byte[] getBytes() {
		byte[] data = new byte[6];
		System.arraycopy(address.getAddress(), 0, data, 0, 4);
		INETv4TwoPorts.portToBytes(port, data, 4);
		return data;
	}

	public String toString() {
		return INETv4TwoPorts.hostString(address, host) + ":" + port;
	}

	public boolean equals(Object o) {
		return (o instanceof INETv4OnePort) && o.toString().equals(toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
