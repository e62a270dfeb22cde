/*
 * Runs UDP adapters on the loopback address. It covers node adapters exchanging messages by
 * underlay and by physical address, a node adapter paired with a socket adapter, and a socket
 * adapter adopting a socket handed to it. It also covers timers that fire once unless cleared, a
 * restart after Stop, and the Timer class on its own. Msg, Callback and eachSideReached are shared
 * with the SSL test. Callback turns delivered bytes into strings and timer keys into queue
 * entries, which the tests poll with time limits.
 */
package dradadex.adapters;

import static org.junit.Assert.*;

import dradadex.INETv4OnePort;
import dradadex.INETv4TwoPorts;
import dradadex.I_AdapterCallback;
import dradadex.I_Message;
import dradadex.I_UnicastAdapter;
import dradadex.TestFiles;

import java.net.DatagramSocket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The UDP adapter's threads and Timer, through real adapters on 127.0.0.1.
 */
public class UDP_UnicastAdapterTest {

	// A message of plain bytes
	static class Msg implements I_Message {
		final byte[] b;
		Msg(String s) { b = s.getBytes(); }
		/**
		 * Keeps the given array itself, which is how restoreMessage wraps received bytes.
		 */
		Msg(byte[] b) { this.b = b; }
		public byte[] toByteArray() { return b; }
	}

	// Keeps what the adapter delivers
	static class Callback implements I_AdapterCallback {
		/**
		 * Filled from the adapter's threads and read on the test thread, so both are blocking
		 * queues.
		 */
		final LinkedBlockingQueue<String> msgs = new LinkedBlockingQueue<String>();
		final LinkedBlockingQueue<Object> timers = new LinkedBlockingQueue<Object>();
		/**
		 * Rebuilds a message from received bytes by wrapping them unchanged in a Msg.
		 */
		public I_Message restoreMessage(byte[] data) { return new Msg(data); }
		public void messageArrivedFromAdapter(I_Message m) { msgs.add(new String(m.toByteArray())); }
		public void timerExpired(Object key) { timers.add(key); }
		/**
		 * Waits up to two seconds for the next message and gives null if none came.
		 */
		String next() throws InterruptedException { return msgs.poll(2, TimeUnit.SECONDS); }
	}

	/**
	 * A node adapter on the default configuration, paired with the given socket adapter, or
	 * unpaired when it is null.
	 */
	static UDP_UnicastAdapter node(UDP_UnicastAdapter socketAdpt) {
		return new UDP_UnicastAdapter(TestFiles.defaultConfig(), socketAdpt, null, "NodeAdptUDP");
	}

	static UDP_UnicastAdapter start(UDP_UnicastAdapter a, Callback cb) {
		a.setCallback(cb);
		a.Start();
		return a;
	}

	@Test(timeout = 10000)
	public void nodeAdaptersExchangeMessages() throws Exception {
		Callback cb = new Callback();
		UDP_UnicastAdapter a = start(node(null), new Callback()), b = start(node(null), cb);
		a.sendUnicastMessage(b.createUnderlayAddress(), new Msg("by underlay"));
		// Both address kinds reach b's node adapter, in the order they were sent.
		a.sendUnicastMessage(b.createPhysicalAddress(), new Msg("by physical"));
		assertEquals("by underlay", cb.next());
		assertEquals("by physical", cb.next());
		assertEquals(2, a.getUSentPackets());
		// 22 bytes in all, since 'by underlay' and 'by physical' are 11 bytes each.
		assertEquals(22, a.getUSentBytes());
		assertEquals(2, b.getUReceivedPackets());
		assertEquals(22, b.getUReceivedBytes());
		a.Stop();
		b.Stop();
	}

	@Test(timeout = 10000)
	public void nodeAdapterWithSocketAdapter() throws Exception {
		UDP_UnicastAdapter sA = new UDP_UnicastAdapter(TestFiles.defaultConfig(), null, null, "SocketAdptUDP");
		UDP_UnicastAdapter nA = node(sA);
		UDP_UnicastAdapter sB = new UDP_UnicastAdapter(TestFiles.defaultConfig(), null, null, "SocketAdptUDP");
		UDP_UnicastAdapter nB = node(sB);
		INETv4TwoPorts phy = (INETv4TwoPorts) nA.createPhysicalAddress();
		// With a socket adapter attached, the physical address carries two different ports.
		assertNotEquals(phy.getNodeAdptPort(), phy.getScktAdptPort());
		eachSideReached(nA, sA, nB, sB);
	}

	@Test
	public void socketAdapterAdoptsItsFirstSocket() throws Exception {
		UDP_UnicastAdapter s = new UDP_UnicastAdapter(TestFiles.defaultConfig(), null, null, "SocketAdptUDP");
		DatagramSocket sock = new DatagramSocket();
		// Reset with a socket reports true, and the adapter's info becomes that socket's local
		// port as text.
		assertTrue(s.Reset(sock));
		assertEquals("" + sock.getLocalPort(), s.getInfo());
		sock.close();
	}

	/**
	 * nA paired with sA: its physical address carries both ports, and nB and sB sending to it
	 * reach nA and sA; then all four stop. Shared with the SSL test.
	 */
	static void eachSideReached(I_UnicastAdapter nA, I_UnicastAdapter sA, I_UnicastAdapter nB, I_UnicastAdapter sB)
			throws InterruptedException {
		Callback na = new Callback(), sa = new Callback();
		INETv4TwoPorts phy = (INETv4TwoPorts) nA.createPhysicalAddress();
		// The node adapter port of the physical address is nA's underlay port, and its socket
		// adapter port is the port sA reports in getInfo.
		assertEquals(((INETv4OnePort) nA.createUnderlayAddress()).getPort(), phy.getNodeAdptPort());
		assertEquals(Integer.parseInt((String) sA.getInfo()), phy.getScktAdptPort());
		I_UnicastAdapter[] all = { nA, sA, nB, sB };
		Callback[] cbs = { na, sa, new Callback(), new Callback() };
		// Each adapter gets its own callback before it starts; only nA's and sA's are read later.
		for (int i = 0; i < 4; i++) {
			all[i].setCallback(cbs[i]);
			all[i].Start();
		}
		// Both messages go to one physical address, yet sB's reaches sA and nB's reaches nA, so
		// the sender's kind picks which of the two ports is used.
		sB.sendUnicastMessage(phy, new Msg("to socket adapter"));
		nB.sendUnicastMessage(phy, new Msg("to node adapter"));
		assertEquals("to socket adapter", sa.next());
		assertEquals("to node adapter", na.next());
		for (I_UnicastAdapter a : all)
			a.Stop();
	}

	@Test(timeout = 10000)
	public void timersFireOnceUnlessCleared() throws Exception {
		Callback cb = new Callback();
		UDP_UnicastAdapter a = node(null);
		a.startTimer();
		start(a, cb);
		a.setTimer("fires", 100);
		a.setTimer("cleared", 100);
		// getTimer gives the time left, which is above 0 and no more than the 100 ms set.
		long left = a.getTimer("fires");
		assertTrue(left > 0 && left <= 100);
		a.clearTimer("cleared");
		assertEquals(-1, a.getTimer("cleared"));
		assertEquals("fires", cb.timers.poll(2, TimeUnit.SECONDS));
		// A timer that has fired is removed and reports -1, as a cleared one does.
		assertEquals(-1, a.getTimer("fires"));
		// 400 ms is well past the cleared timer's 100 ms, so silence shows it will not fire.
		assertNull(cb.timers.poll(400, TimeUnit.MILLISECONDS));
		a.stopTimer();
		a.Stop();
	}

	@Test(timeout = 10000)
	public void stopEndsThreadsAndStartAgainWorks() throws Exception {
		Callback cb = new Callback();
		UDP_UnicastAdapter a = node(null);
		a.startTimer();
		start(a, cb);
		// The timer is stopped first, then the adapter.
		a.stopTimer();
		a.Stop();
		// After Stop, both sending and setting a timer throw IllegalStateException.
		try {
			a.sendUnicastMessage(a.createUnderlayAddress(), new Msg("x"));
			fail();
		} catch (IllegalStateException e) { }
		try {
			a.setTimer("k", 10);
			fail();
		} catch (IllegalStateException e) { }
		// startTimer and Start bring both back, and the adapter can then send to its own underlay
		// address.
		a.startTimer();
		a.Start();
		a.sendUnicastMessage(a.createUnderlayAddress(), new Msg("again"));
		a.setTimer("k", 10);
		assertEquals("again", cb.next());
		assertEquals("k", cb.timers.poll(2, TimeUnit.SECONDS));
		a.stopTimer();
		a.Stop();
	}

	@Test(timeout = 5000)
	public void timerTakesEarliestAndReplacesByKey() throws Exception {
		Timer t = new Timer();
		// An empty Timer gives null once the 50 ms wait runs out.
		assertNull(t.takeExpired(50));
		t.setTimer("late", 10000);
		t.setTimer("early", 10000);
		// Setting a key again replaces its entry, so early now expires after 50 ms instead of
		// 10000.
		t.setTimer("early", 50);
		assertEquals("early", t.takeExpired(1000));
		// The fired entry is removed, and late, still about 10 s away, is not returned in 50 ms.
		assertNull(t.takeExpired(50));
		// The replacements left late alone, with more than 9000 ms still to go.
		assertTrue(t.getTimer("late") > 9000);
	}
}
