/*
 * Runs SSL adapters on the loopback address, with keystores generated by the JDK's keytool. It
 * covers messages between node adapters over one reused TLS connection, a node adapter paired with
 * a socket adapter, refusal of a peer whose certificate is not trusted, closing and reopening of
 * an idle connection, and timers followed by a full stop. Keystores are made once per class. Each
 * adapter reads a copy of the printed default configuration, with the keystore path and
 * MaxIdleTime replaced, plus a private file holding the keystore password. The tests inspect the
 * adapters' package-level connection maps and lists to see what opened and closed.
 */
package dradadex.adapters;

import static org.junit.Assert.*;

import dradadex.DradaDexConfig;
import dradadex.TestFiles;
import dradadex.adapters.UDP_UnicastAdapterTest.Callback;
import dradadex.adapters.UDP_UnicastAdapterTest.Msg;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSession;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SSL adapter's connections and threads, through real adapters on 127.0.0.1 with keystores
 * made by keytool.
 */
public class SSL_UnicastAdapterTest {

	/**
	 * Paths of the two keystores and of the private configuration file, set once by keystores()
	 * before any test.
	 */
	static String trusted, untrusted, privateFile;

	/**
	 * Runs keytool from the running JDK with the given arguments and the store password appended.
	 * It requires exit code 0.
	 */
	static void keytool(String... args) throws Exception {
		String[] cmd = new String[args.length + 3];
		cmd[0] = System.getProperty("java.home") + "/bin/keytool";
		System.arraycopy(args, 0, cmd, 1, args.length);
		cmd[args.length + 1] = "-storepass";
		cmd[args.length + 2] = "secret";
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// Output and errors share one stream, which is read to the end before waitFor, so keytool
		// cannot stall on a full pipe.
		p.getInputStream().readAllBytes();
		assertEquals(0, p.waitFor());
	}

	// A JKS keystore with one RSA key pair, which serves as key and trust store
	static String keystore(String name) throws Exception {
		// writeFile reserves the path in the shared temporary folder; the empty file is then
		// deleted so that keytool creates the store there itself.
		File f = TestFiles.writeFile(name, "");
		f.delete();
		// A certificate valid for two days is enough for one test run.
		keytool("-genkeypair", "-keyalg", "RSA", "-alias", "dradadex", "-dname", "CN=" + name, "-validity", "2",
			"-storetype", "JKS", "-keystore", f.getPath(), "-keypass", "secret");
		return f.getPath();
	}

	@BeforeClass
	public static void keystores() throws Exception {
		trusted = keystore("trusted.jks");
		// This one trusts the other's certificate, but is not trusted by it
		untrusted = keystore("untrusted.jks");
		// The trusted store's certificate goes through this file on its way into the untrusted
		// store.
		String cert = TestFiles.writeFile("trusted.cer", "").getPath();
		keytool("-exportcert", "-alias", "dradadex", "-keystore", trusted, "-file", cert);
		keytool("-importcert", "-noprompt", "-alias", "peer", "-keystore", untrusted, "-file", cert);
		privateFile = TestFiles.writeFile("private.xml",
			"<Private><KeyStorePassword>secret</KeyStorePassword></Private>").getPath();
	}

	// The default configuration with this keystore and MaxIdleTime
	static DradaDexConfig config(String keystore, int maxIdleTime) throws Exception {
		// The replaced texts must match the printed default exactly, or the copy keeps the default
		// keystore or idle time unchanged.
		String text = new String(Files.readAllBytes(TestFiles.defaultConfigFile().toPath()))
			.replace(">dradadex.jks<", ">" + keystore + "<")
			.replace("<MaxIdleTime>60000<", "<MaxIdleTime>" + maxIdleTime + "<");
		// The file name joins the keystore name and idle time, so different settings get different
		// files and equal ones rewrite the same file.
		File f = TestFiles.writeFile("ssl-" + new File(keystore).getName() + maxIdleTime + ".xml", text);
		return new DradaDexConfig(f.getPath(), privateFile);
	}

	/**
	 * Sets the callback, then starts the adapter, and returns it so that creation and start fit in
	 * one expression.
	 */
	static SSL_UnicastAdapter start(SSL_UnicastAdapter a, Callback cb) {
		a.setCallback(cb);
		a.Start();
		return a;
	}

	static SSL_UnicastAdapter node(String keystore, int maxIdleTime, Callback cb) throws Exception {
		return start(new SSL_UnicastAdapter(config(keystore, maxIdleTime), null, null, "NodeAdptSSL"), cb);
	}

	@Test(timeout = 20000)
	public void nodeAdaptersExchangeOverTls() throws Exception {
		Callback cb = new Callback();
		// Both adapters use the trusted store, which holds its own certificate, so each side
		// accepts the other.
		SSL_UnicastAdapter a = node(trusted, 60000, new Callback()), b = node(trusted, 60000, cb);
		a.sendUnicastMessage(b.createUnderlayAddress(), new Msg("first"));
		assertEquals("first", cb.next());
		// Outgoing connections are kept per underlay address, and the second send must reuse this
		// one.
		Object connection = a.outgoings.get(b.createUnderlayAddress());
		a.sendUnicastMessage(b.createUnderlayAddress(), new Msg("second!"));
		assertEquals("second!", cb.next());
		assertSame(connection, a.outgoings.get(b.createUnderlayAddress()));
		// A single incoming connection on b shows that both messages came over the same TLS
		// session.
		assertEquals(1, b.incomings.size());
		SSLSession session = ((IncomingSSLSocketObject) b.incomings.get(0)).socket.getSession();
		// The negotiated suite is b's default cipher suite, and b knows its peer's identity, so
		// the connecting side presented a certificate.
		assertEquals(b.defaultCipherSuite, session.getCipherSuite());
		assertNotNull(session.getPeerPrincipal());
		// Byte counts cover the payloads only: 'first' is 5 bytes and 'second!' is 7, 12 in all.
		assertEquals(2, a.getUSentPackets());
		assertEquals(12, a.getUSentBytes());
		assertEquals(2, b.getUReceivedPackets());
		assertEquals(12, b.getUReceivedBytes());
		a.Stop();
		b.Stop();
	}

	@Test(timeout = 20000)
	public void nodeAdapterWithSocketAdapter() throws Exception {
		SSL_UnicastAdapter sA = new SSL_UnicastAdapter(config(trusted, 60000), null, null, "SocketAdptSSL");
		SSL_UnicastAdapter nA = new SSL_UnicastAdapter(config(trusted, 60000), sA, null, "NodeAdptSSL");
		SSL_UnicastAdapter sB = new SSL_UnicastAdapter(config(trusted, 60000), null, null, "SocketAdptSSL");
		SSL_UnicastAdapter nB = new SSL_UnicastAdapter(config(trusted, 60000), sB, null, "NodeAdptSSL");
		// Runs the same pairing checks as the UDP test through the shared eachSideReached helper,
		// which also stops all four adapters.
		UDP_UnicastAdapterTest.eachSideReached(nA, sA, nB, sB);
	}

	@Test(timeout = 20000)
	public void untrustedPeerIsRefused() throws Exception {
		Callback cb = new Callback(), ucb = new Callback();
		SSL_UnicastAdapter b = node(trusted, 60000, cb), u = node(untrusted, 60000, ucb);
		// Each direction has one end holding a certificate that b does not trust, so neither
		// handshake completes and nothing is delivered.
		u.sendUnicastMessage(b.createUnderlayAddress(), new Msg("from stranger"));
		b.sendUnicastMessage(u.createUnderlayAddress(), new Msg("to stranger"));
		// Waiting 500 ms on b covers both sends, so u's queue is then checked with almost no wait.
		assertNull(cb.msgs.poll(500, TimeUnit.MILLISECONDS));
		assertNull(ucb.msgs.poll(1, TimeUnit.MILLISECONDS));
		// A failed connection is not kept, and no packet counts as sent or received.
		assertTrue(u.outgoings.isEmpty() && b.outgoings.isEmpty());
		assertEquals(0, b.getUReceivedPackets() + u.getUReceivedPackets() + b.getUSentPackets());
		b.Stop();
		u.Stop();
	}

	@Test(timeout = 20000)
	public void idleConnectionIsClosedAndReopened() throws Exception {
		Callback cb = new Callback();
		// A MaxIdleTime of 300 ms lets the unused connection close while the test runs.
		SSL_UnicastAdapter a = node(trusted, 300, new Callback()), b = node(trusted, 300, cb);
		a.sendUnicastMessage(b.createUnderlayAddress(), new Msg("one"));
		assertEquals("one", cb.next());
		Object first = a.outgoings.get(b.createUnderlayAddress());
		// Waits until a has dropped its outgoing connection and b's receiver has ended; the
		// 20-second test timeout bounds the loop.
		while (!a.outgoings.isEmpty() || !((SSLReceiver) b.receivers.get(0)).isDead())
			Thread.sleep(50);
		a.sendUnicastMessage(b.createUnderlayAddress(), new Msg("two"));
		assertEquals("two", cb.next());
		// The next send opens a new connection, so b records a second incoming socket.
		assertNotSame(first, a.outgoings.get(b.createUnderlayAddress()));
		assertEquals(2, b.incomings.size());
		a.Stop();
		b.Stop();
	}

	@Test(timeout = 20000)
	public void timersThenStopClosesAll() throws Exception {
		Callback cb = new Callback();
		SSL_UnicastAdapter a = new SSL_UnicastAdapter(config(trusted, 60000), null, null, "NodeAdptSSL");
		// The timer is started before the adapter, and below it is stopped before the adapter.
		a.startTimer();
		start(a, cb);
		SSL_UnicastAdapter b = node(trusted, 60000, new Callback());
		a.setTimer("fires", 100);
		a.setTimer("cleared", 100);
		a.clearTimer("cleared");
		// A cleared key reports -1.
		assertEquals(-1, a.getTimer("cleared"));
		assertEquals("fires", cb.timers.poll(2, TimeUnit.SECONDS));
		// Only the uncleared timer fires, and nothing more arrives in the next 300 ms.
		assertNull(cb.timers.poll(300, TimeUnit.MILLISECONDS));
		// Connections both ways, then Stop
		a.sendUnicastMessage(b.createUnderlayAddress(), new Msg("x"));
		b.sendUnicastMessage(a.createUnderlayAddress(), new Msg("y"));
		assertEquals("y", cb.next());
		a.stopTimer();
		a.Stop();
		b.Stop();
		// After Stop, each side has no outgoing connection, its first incoming socket is closed
		// and its first receiver has ended.
		for (SSL_UnicastAdapter s : new SSL_UnicastAdapter[] { a, b }) {
			assertTrue(s.outgoings.isEmpty());
			assertTrue(((IncomingSSLSocketObject) s.incomings.get(0)).isClosed());
			assertTrue(((SSLReceiver) s.receivers.get(0)).isDead());
		}
		// A stopped adapter refuses to send and throws IllegalStateException.
		try {
			a.sendUnicastMessage(b.createUnderlayAddress(), new Msg("z"));
			fail();
		} catch (IllegalStateException e) { }
	}
}
