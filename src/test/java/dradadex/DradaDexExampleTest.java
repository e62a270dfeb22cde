/*
 * Runs DradaDexExample on its own thread, with System.in and System.out swapped for a pipe and a
 * buffer. It does so over UDP, and over SSL with a keystore made by keytool, then checks both the
 * printout and what HTTP_Server answers on a free port. A last test sends HTTP_Server bad
 * requests.
 */
package dradadex;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The example as its command runs it, and HTTP_Server answering for its receiving node adapter.
 */
public class DradaDexExampleTest {

	static String privateFile() {
		return TestFiles.writeFile("example-private.xml",
			"<Private><KeyStorePassword>changeit</KeyStorePassword></Private>").getPath();
	}

	static int freePort() throws Exception {
		// Port 0 lets the system pick a free port, and the socket is closed before the number is
		// returned so that the example can bind it.
		try (ServerSocket free = new ServerSocket(0)) {
			return free.getLocalPort();
		}
	}

	// The reply code to a request, and with a 200 the body, as "code body"
	static String query(int port, String method, String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		c.setRequestMethod(method);
		int code = c.getResponseCode();
		// Any code other than 200 gives just the code, such as "404", since getInputStream throws
		// for error replies.
		return code + (code == 200 ? " " + new String(c.getInputStream().readAllBytes()) : "");
	}

	/**
	 * Runs the example with "hello world" until its standard input ends; queries its HTTP server
	 * once the statistics are printed; returns what it printed.
	 */
	static String run(String config, String kind) throws Exception {
		int port = freePort();
		PipedOutputStream stdin = new PipedOutputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = System.in;
		PrintStream out = System.out;
		// Both streams are swapped before the example starts so that it reads the pipe and prints
		// into bytes, and finally restores them.
		System.setIn(new PipedInputStream(stdin));
		System.setOut(new PrintStream(bytes, true));
		try {
			String[] args = {config, privateFile(), kind, "" + port, "hello", "world"};
			Thread main = new Thread(() -> {
				try {
					DradaDexExample.main(args);
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			main.start();
			String node = "NodeAdpt" + kind.toUpperCase();
			// Waits up to 150 × 100 ms = 15 s for the closing tag of the adapter's element, such
			// as </NodeAdptUDP>, in the printout.
			for (int i = 0; i < 150 && !bytes.toString().contains("</" + node + ">"); i++)
				Thread.sleep(100);
			// The reply is a whole document holding just the counter: 2, one for each of the two
			// words sent.
			assertEquals("200 <?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<UPacketsReceived>2</UPacketsReceived>\n",
				query(port, "GET", "/" + node + "/UPacketsReceived"));
			assertTrue(query(port, "GET", "/").contains("<UBytesReceived>10</UBytesReceived>"));
			// Closing the pipe ends the example's standard input, and join then waits up to 10 s
			// for main to finish.
			stdin.close();
			main.join(10000);
			assertFalse(main.isAlive());
			return bytes.toString();
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
	}

	@Test(timeout = 30000)
	public void exampleOverUDP() throws Exception {
		String out = run(TestFiles.defaultConfigFile().getPath(), "udp");
		assertTrue(out.startsWith("Naming BindingTimeout: 60000\n"));
		for (String line : new String[] {"receiving node adapter received: hello",
				"receiving node adapter received: world", "receiving socket adapter received: hello",
				"receiving socket adapter received: world", "receiving node adapter: timer example expired",
				"<UPacketsReceived>2</UPacketsReceived>"})
			assertTrue(line, out.contains(line));
	}

	@Test(timeout = 60000)
	public void exampleOverSSL() throws Exception {
		// writeFile only supplies a path; the empty file is deleted so that keytool creates the
		// keystore itself.
		File keystore = TestFiles.writeFile("example.jks", "");
		keystore.delete();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
			"-keyalg", "RSA", "-alias", "dradadex", "-keystore", keystore.getPath(), "-storepass", "changeit",
			"-keypass", "changeit", "-dname", "CN=dradadex", "-validity", "2").redirectErrorStream(true).start();
		// The output is read to its end so that the process cannot block on a full pipe before
		// waitFor.
		p.getInputStream().readAllBytes();
		assertEquals(0, p.waitFor());
		// A copy of the default config, with its keystore location pointed at the new file.
		String config = new String(Files.readAllBytes(TestFiles.defaultConfigFile().toPath()))
			.replace(">dradadex.jks<", ">" + keystore.getPath() + "<");
		String out = run(TestFiles.writeFile("example-ssl.xml", config).getPath(), "ssl");
		assertTrue(out.contains("receiving socket adapter received: world"));
		assertTrue(out.contains("<UPacketsReceived>2</UPacketsReceived>"));
	}

	@Test(timeout = 10000)
	public void httpServerRepliesToBadRequests() throws Exception {
		int port = freePort();
		new HTTP_Server(port, new dradadex.adapters.UDP_UnicastAdapter(TestFiles.defaultConfig(), null, null,
			"NodeAdptUDP"));
		assertEquals("404", query(port, "GET", "/NodeAdptUDP/Nothing"));
		// An existing path asked for with POST gets 400, not 404.
		assertEquals("400", query(port, "POST", "/NodeAdptUDP/UPacketsReceived"));
		// A path that is no XPath
		assertEquals("400", query(port, "GET", "/[["));
		// Several elements come under one
		assertTrue(query(port, "GET", "/NodeAdptUDP/RecvBuf/*").matches("(?s)200 .*<NodeAdptUDP>\\s*<Capacity>.*"));
	}
}
