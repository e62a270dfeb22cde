/*
 * Checks the address objects a UDP node adapter builds from text, from their own byte form and
 * from its bound socket. It also checks the byte layout of the one-port and two-port addresses and
 * the three-way split of an address-and-ports string. Each adapter test builds its adapter from
 * the default configuration. It resets the adapter in a finally block, so the socket is released
 * even when an assertion fails.
 */
package dradadex;

import static org.junit.Assert.*;

import dradadex.adapters.UDP_UnicastAdapter;

import java.net.InetAddress;

import org.junit.Test;

/**
 * Tests of the addresses: as an adapter makes them, their byte forms and the string split.
 */
public class INETv4AddressTest {

	@Test
	public void adapterMakesAddressesFromStringsBytesAndItsSocket() throws Exception {
		// No socket adapter is given, so the adapter's own physical address below is expected to
		// carry a socket adapter port of 0.
		UDP_UnicastAdapter adapter = new UDP_UnicastAdapter(TestFiles.defaultConfig(), null, null, "NodeAdptUDP");
		try {
			I_PhysicalAddress phy = adapter.createPhysicalAddress("127.0.0.1:9000:9001");
			assertEquals("127.0.0.1:9000:9001", phy.toString());
			// Round trip: the bytes of an address, read back from offset 0, must give an address
			// equal to the first.
			assertEquals(phy, adapter.createPhysicalAddress(phy.getBytes(), 0));
			I_UnderlayAddress und = adapter.createUnderlayAddress("127.0.0.1:9000");
			assertEquals(und, adapter.createUnderlayAddress(und.getBytes(), 0));
			// A host under the reserved .invalid name cannot resolve, so creation gives null
			// instead of throwing.
			assertNull(adapter.createPhysicalAddress("no.such.host.invalid:1:2"));
			assertNull(adapter.createUnderlayAddress("no.such.host.invalid:1"));

			// Its own addresses: the socket's, with the socket adapter port 0 when there is none
			INETv4TwoPorts own = (INETv4TwoPorts) adapter.createPhysicalAddress();
			assertEquals("127.0.0.1", own.getInetAddress().getHostAddress());
			assertTrue(own.getNodeAdptPort() > 0);
			assertEquals(0, own.getScktAdptPort());
			// The underlay address of a node adapter carries the same port as the node adapter
			// port of its physical address.
			assertEquals(own.getNodeAdptPort(), ((INETv4OnePort) adapter.createUnderlayAddress()).getPort());
		} finally {
			adapter.Reset("");
		}
	}

	@Test
	public void wildcardSocketGivesAddressThatRoundTrips() {
		// A socket on all addresses reports the IPv6 wildcard; the address takes it as 0.0.0.0
		UDP_UnicastAdapter adapter = new UDP_UnicastAdapter(TestFiles.defaultConfig(), null, ":0:0", "NodeAdptUDP");
		try {
			I_PhysicalAddress own = adapter.createPhysicalAddress();
			assertTrue(own.toString().startsWith("0.0.0.0:"));
			// Parsing the printed form again must give an equal address, and so must reading its
			// bytes back.
			assertEquals(own, adapter.createPhysicalAddress(own.toString()));
			assertEquals(own, adapter.createPhysicalAddress(own.getBytes(), 0));
			I_UnderlayAddress und = adapter.createUnderlayAddress();
			assertEquals(und, adapter.createUnderlayAddress(und.getBytes(), 0));
		} finally {
			adapter.Reset("");
		}
	}

	@Test
	public void byteFormsAreBigEndianWithWholePortRange() throws Exception {
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		// The four address bytes come first, then the port with its high byte first, so 0x1234
		// ends as 0x12, 0x34.
		assertArrayEquals(new byte[] {127, 0, 0, 1, 0x12, 0x34}, new INETv4OnePort(lo, 0x1234).getBytes());
		// 65535 is 0xFF 0xFF and 0x8001 is 0x80 0x01, so a byte with its top bit set appears in
		// each port. The round trip shows that ports are read back as unsigned 16-bit values.
		INETv4TwoPorts two = new INETv4TwoPorts(new INETv4TwoPorts(lo, 65535, 0x8001).getBytes());
		assertEquals(65535, two.getNodeAdptPort());
		assertEquals(0x8001, two.getScktAdptPort());
		assertEquals(lo, two.getInetAddress());
	}

	@Test
	public void partsFromAddrAndPortsStringAreAlwaysThree() {
		assertArrayEquals(new String[] {"host", "1", "2"}, INETv4TwoPorts.getPartsFromAddrAndPortsString("host:1:2"));
		// Empty fields stay as empty strings, so ':1:' splits into '', '1', ''.
		assertArrayEquals(new String[] {"", "1", ""}, INETv4TwoPorts.getPartsFromAddrAndPortsString(":1:"));
		// Even an empty string gives three parts, all empty.
		assertArrayEquals(new String[] {"", "", ""}, INETv4TwoPorts.getPartsFromAddrAndPortsString(""));
	}
}
