/*
 * Drives the statistics interface of a UDP node adapter. It reads counters by absolute, relative
 * and wildcard paths, checks the error codes for refused writes and unknown names, writes the one
 * writable value, and inspects the read and write schemas. JUnit makes a new instance for each
 * test, so every test gets a fresh adapter and document. The adapter is reset after each test to
 * free its socket, and all returned elements belong to the test's own document.
 */
package dradadex;

import static org.junit.Assert.*;

import dradadex.adapters.UDP_UnicastAdapter;
import dradadex.util.XmlUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Tests of the statistics tree through a real UDP adapter.
 */
public class StatsProcessorTest {

	private UDP_UnicastAdapter adapter;
	private Document doc = XmlUtil.createDocument();

	@Before
	public void makeAdapter() {
		adapter = new UDP_UnicastAdapter(TestFiles.defaultConfig(), null, null, "NodeAdptUDP");
	}

	@After
	public void closeSocket() {
		adapter.Reset("");
	}

	/**
	 * The path is compiled by XmlUtil and answered with elements owned by doc.
	 */
	private Element[] get(String path) throws DradaDexStatsException {
		return adapter.getStats(doc, XmlUtil.createXPath(path));
	}

	/**
	 * The new value travels as the text of a throwaway value element.
	 */
	private Element[] set(String path, String value) throws DradaDexStatsException {
		Element source = doc.createElement("value");
		source.setTextContent(value);
		return adapter.setStats(doc, XmlUtil.createXPath(path), source);
	}

	/**
	 * Returns the code of the stats exception the call must throw; assertThrows fails the test if
	 * nothing or another type is thrown.
	 */
	private static int code(ThrowingRunnable call) {
		return assertThrows(DradaDexStatsException.class, call).getCode();
	}

	@Test
	public void readsByAbsoluteRelativeAndWildcardPath() throws Exception {
		// Absolute paths start at the adapter's stat name, NodeAdptUDP here, and a fresh adapter
		// has sent nothing.
		Element[] sent = get("/NodeAdptUDP/UPacketsSent");
		assertEquals(1, sent.length);
		assertEquals("UPacketsSent", sent[0].getNodeName());
		assertEquals("0", sent[0].getTextContent());
		assertSame(doc, sent[0].getOwnerDocument());

		// A wildcard at the root lists the five children in their registration order: the receive
		// buffer, then the received counters, then the sent counters.
		Element[] all = get("*");
		String[] names = {"RecvBuf", "UPacketsReceived", "UBytesReceived", "UPacketsSent", "UBytesSent"};
		assertEquals(names.length, all.length);
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], all[i].getNodeName());

		Element[] buf = get("RecvBuf/*");
		assertEquals("Capacity", buf[0].getNodeName());
		// The receive buffer's default capacity is 100, and it holds nothing yet.
		assertEquals("100", buf[0].getTextContent());
		assertEquals("NumInQueue", buf[1].getNodeName());
		assertEquals("0", buf[1].getTextContent());

		// The path / gives the root element itself, named by the stat name.
		assertEquals("NodeAdptUDP", get("/")[0].getNodeName());
	}

	@Test
	public void refusedWriteAndUnknownName() {
		// Counters and the queue length are read-only, so writes to them fail with NOT_ALLOWED.
		assertEquals(DradaDexStatsException.NOT_ALLOWED, code(() -> set("UPacketsSent", "5")));
		assertEquals(DradaDexStatsException.NOT_ALLOWED, code(() -> set("RecvBuf/NumInQueue", "5")));
		assertEquals(DradaDexStatsException.NO_SUCH_STATISTIC, code(() -> get("NoSuchCounter")));
		// A path under another root name is not found, even when it is written.
		assertEquals(DradaDexStatsException.NO_SUCH_STATISTIC, code(() -> set("/Other/UPacketsSent", "5")));
	}

	@Test
	public void capacityIsWritable() throws Exception {
		// The write returns the updated element, and a later read by absolute path sees the new
		// bound.
		Element[] result = set("RecvBuf/Capacity", "7");
		assertEquals("Capacity", result[0].getNodeName());
		assertEquals("7", result[0].getTextContent());
		assertEquals("7", get("/NodeAdptUDP/RecvBuf/Capacity")[0].getTextContent());
	}

	@Test
	public void schemasNameLeavesByRegistration() throws Exception {
		Element leaf = adapter.getReadSchema(doc, XmlUtil.createXPath("UPacketsSent"))[0];
		// A leaf of the read schema is an xsd:element named after its statistic, occurring at most
		// once.
		assertEquals("xsd:element", leaf.getNodeName());
		assertEquals("UPacketsSent", leaf.getAttribute("name"));
		assertEquals("1", leaf.getAttribute("maxOccurs"));

		Element root = adapter.getReadSchema(doc, XmlUtil.createXPath("/NodeAdptUDP"))[0];
		assertEquals("NodeAdptUDP", root.getAttribute("name"));
		// The sequence sits two levels below the root element and has one entry for each of the
		// five statistics, starting with RecvBuf.
		Element sequence = (Element) root.getFirstChild().getFirstChild();
		assertEquals("xsd:sequence", sequence.getNodeName());
		assertEquals(5, sequence.getChildNodes().getLength());
		assertEquals("RecvBuf", ((Element) sequence.getFirstChild()).getAttribute("name"));

		// Only Capacity can be written
		NodeList written = adapter.getWriteSchema(doc, XmlUtil.createXPath("/NodeAdptUDP"))[0]
				.getElementsByTagName("xsd:element");
		// The write schema keeps just the path to Capacity: RecvBuf and Capacity itself, two
		// elements in all.
		assertEquals(2, written.getLength());
		assertEquals("RecvBuf", ((Element) written.item(0)).getAttribute("name"));
		assertEquals("Capacity", ((Element) written.item(1)).getAttribute("name"));
	}
}
