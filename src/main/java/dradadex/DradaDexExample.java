package dradadex;

import dradadex.adapters.SSL_UnicastAdapter;
import dradadex.adapters.UDP_UnicastAdapter;
import dradadex.util.XmlUtil;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.w3c.dom.Document;

/**
 * The example of the library: a sending and a receiving node, each a node adapter paired with a
 * socket adapter (UDP or SSL); the receiver's statistics are served over HTTP.
 * java -cp target/dradadex-3.0.jar dradadex.DradaDexExample dradadex.xml private.xml udp|ssl
 * httpPort words...; it stops when standard input ends.
 */
public class DradaDexExample implements I_AdapterCallback {

	// A message that is one text
	static class TextMessage implements I_Message {
		String text;

		TextMessage(String text) {
			this.text = text;
		}

		public byte[] toByteArray() {
			return text.getBytes(StandardCharsets.UTF_8);
		}
	}

	// Which adapter this callback is for
	private String adapterName;

	// Messages received and timers expired, counted for all adapters
	private AtomicInteger events;

	DradaDexExample(String adapterName, AtomicInteger events) {
		this.adapterName = adapterName;
		this.events = events;
	}

	public I_Message restoreMessage(byte[] data) {
		return new TextMessage(new String(data, StandardCharsets.UTF_8));
	}

	public void messageArrivedFromAdapter(I_Message m) {
		System.out.println(adapterName + " received: " + ((TextMessage) m).text);
		events.incrementAndGet();
	}

	public void timerExpired(Object key) {
		System.out.println(adapterName + ": timer " + key + " expired");
		events.incrementAndGet();
	}

	public static void main(String[] args) throws Exception {
		DradaDexConfig config = new DradaDexConfig(args[0], args[1]);
		System.out.println("Naming BindingTimeout: " + NamingPolicy.getInstance(config).getBindingTimeout());
		String kind = args[2].toUpperCase();
		String[] names = {"receiving node adapter", "receiving socket adapter", "sending node adapter",
				"sending socket adapter"};
		// Each node: its socket adapter first, then the node adapter that resets it to its port
		I_UnicastAdapter[] adapters = new I_UnicastAdapter[4];
		for (int i = 0; i < 4; i += 2) {
			if (kind.equals("SSL")) {
				adapters[i + 1] = new SSL_UnicastAdapter(config, null, null, "SocketAdptSSL");
				adapters[i] = new SSL_UnicastAdapter(config, adapters[i + 1], null, "NodeAdptSSL");
			} else {
				adapters[i + 1] = new UDP_UnicastAdapter(config, null, null, "SocketAdptUDP");
				adapters[i] = new UDP_UnicastAdapter(config, adapters[i + 1], null, "NodeAdptUDP");
			}
		}
		AtomicInteger events = new AtomicInteger();
		for (int i = 0; i < 4; i++) {
			adapters[i].setCallback(new DradaDexExample(names[i], events));
			adapters[i].Start();
		}
		I_UnicastAdapter receiver = adapters[0];
		new HTTP_Server(Integer.parseInt(args[3]), receiver);
		receiver.startTimer();
		receiver.setTimer("example", 1000);

		I_PhysicalAddress to = receiver.createPhysicalAddress();
		for (int i = 4; i < args.length; i++) {
			adapters[2].sendUnicastMessage(to, new TextMessage(args[i]));
			adapters[3].sendUnicastMessage(to, new TextMessage(args[i]));
		}
		// Waits, at most ten seconds, for each word at both receiving adapters and for the timer
		for (int i = 0; i < 100 && events.get() < 2 * (args.length - 4) + 1; i++)
			Thread.sleep(100);
		Document doc = XmlUtil.createDocument();
		doc.appendChild(receiver.getStats(doc, XmlUtil.createXPath("/" + receiver.getStatsName()))[0]);
		XmlUtil.writeXml(doc, System.out);

		while (System.in.read() != -1)
			;
		for (int i = 0; i < 4; i++) {
			adapters[i].stopTimer();
			adapters[i].Stop();
		}
	}
}
