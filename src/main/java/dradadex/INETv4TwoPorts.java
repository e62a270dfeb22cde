package dradadex;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * A physical address: an IPv4 address, the node adapter port and the socket adapter port, as
 * "host:port1:port2" or 8 bytes (4 address, 2 + 2 ports, big-endian).
 */
public class INETv4TwoPorts implements I_PhysicalAddress {

	// null when the host does not resolve; host keeps the text it was given
	private InetAddress address;
	private String host;
	private int nodeAdptPort;
	private int scktAdptPort;

	public INETv4TwoPorts(byte[] data) {
		address = addressFromBytes(data);
		nodeAdptPort = portFromBytes(data, 4);
		scktAdptPort = portFromBytes(data, 6);
	}

	public INETv4TwoPorts(String addrAndPorts) {
		String[] parts = getPartsFromAddrAndPortsString(addrAndPorts);
		host = parts[0];
		address = resolve(host);
		nodeAdptPort = portOf(parts[1]);
		scktAdptPort = portOf(parts[2]);
	}

	public INETv4TwoPorts(InetAddress address, int nodeAdptPort, int scktAdptPort) {
		this.address = ipv4(address);
		this.nodeAdptPort = nodeAdptPort;
		this.scktAdptPort = scktAdptPort;
	}

	public InetAddress getInetAddress() {
		return address;
	}

	public int getNodeAdptPort() {
		return nodeAdptPort;
	}

	public int getScktAdptPort() {
		return scktAdptPort;
	}

	public byte[] getBytes() {
		byte[] data = new byte[8];
		System.arraycopy(address.getAddress(), 0, data, 0, 4);
		portToBytes(nodeAdptPort, data, 4);
		portToBytes(scktAdptPort, data, 6);
		return data;
	}

	/**
	 * Splits "host:port1:port2" into its three parts, "" for each one left out.
	 */
	public static String[] getPartsFromAddrAndPortsString(String addrAndPorts) {
		String[] parts = {"", "", ""};
		String[] given = addrAndPorts.split(":", 3);
		System.arraycopy(given, 0, parts, 0, given.length);
		return parts;
	}

	public String toString() {
		return hostString(address, host) + ":" + nodeAdptPort + ":" + scktAdptPort;
	}

	public boolean equals(Object o) {
		return (o instanceof INETv4TwoPorts) && o.toString().equals(toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}

	// Helpers shared with INETv4OnePort

	static InetAddress resolve(String host) {
		try {
			return InetAddress.getByName(host);
		} catch (UnknownHostException e) {
			return null;
		}
	}

	// An empty port part gives 0
	static int portOf(String part) {
		return part.equals("") ? 0 : Integer.parseInt(part);
	}

	// A socket bound to all addresses may report the IPv6 wildcard; as IPv4 that is 0.0.0.0
	static InetAddress ipv4(InetAddress address) {
		return address != null && address.isAnyLocalAddress() ? addressFromBytes(new byte[4]) : address;
	}

	static String hostString(InetAddress address, String host) {
		return address != null ? address.getHostAddress() : host;
	}

	static InetAddress addressFromBytes(byte[] data) {
		try {
			return InetAddress.getByAddress(new byte[] {data[0], data[1], data[2], data[3]});
		} catch (UnknownHostException e) {
			return null;
		}
	}

	static int portFromBytes(byte[] data, int offset) {
		return ((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff);
	}

	static void portToBytes(int port, byte[] data, int offset) {
		data[offset] = (byte) (port >> 8);
		data[offset + 1] = (byte) port;
	}
}
