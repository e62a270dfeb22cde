/*
 * Exercises a bounded message buffer: writes past the bound are refused, and writing the Capacity
 * statistic changes the bound. A timed read returns a message written by another thread, or null
 * when the wait runs out.
 */
package dradadex;

import static org.junit.Assert.*;

import dradadex.util.XmlUtil;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * Tests of the message buffer's bound and of its hand-over between threads.
 */
public class MessageBufferTest {

	/**
	 * Each call makes a distinct message with an empty byte form, so assertSame can tell the
	 * messages apart.
	 */
	private static I_Message message() {
		return () -> new byte[0];
	}

	@Test
	public void dropsWhenFullAndCapacityChangesTheBound() throws Exception {
		MessageBuffer buffer = new MessageBuffer(TestFiles.defaultConfig(), 2, "test buffer");
		buffer.setStatsName("RecvBuf");
		I_Message first = message();
		assertTrue(buffer.writeMessage(first));
		assertTrue(buffer.writeMessage(message()));
		// The third write into a buffer of 2 is dropped and reported as false.
		assertFalse(buffer.writeMessage(message()));
		assertEquals(2, buffer.numInQueue());
		assertSame(first, buffer.readMessage(0));

		Element three = XmlUtil.createDocument().createElement("value");
		three.setTextContent("3");
		buffer.setStats(XmlUtil.createDocument(), XmlUtil.createXPath("Capacity"), three);
		// One message is left after the read, so a bound of 3 takes two more and refuses the next.
		assertTrue(buffer.writeMessage(message()));
		assertTrue(buffer.writeMessage(message()));
		assertFalse(buffer.writeMessage(message()));
	}

	@Test
	public void readWaitsForAWriterOrGivesNull() throws Exception {
		MessageBuffer buffer = new MessageBuffer(TestFiles.defaultConfig(), 1, "test buffer");
		// With nothing written, the read gives null after waiting 50 ms.
		assertNull(buffer.readMessage(50));
		I_Message m = message();
		new Thread(() -> {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) { }
			buffer.writeMessage(m);
		}).start();
		// The writer sleeps 100 ms first, so this read has to wait and be woken by that write.
		assertSame(m, buffer.readMessage(5000));
	}
}
