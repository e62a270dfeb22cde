package dradadex;

import dradadex.util.XmlUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A small HTTP/1.0 server for the statistics of one I_Stats: a GET path is the XPath of the
 * statistics to return as XML ("/" alone: the whole tree).
 */
public class HTTP_Server {

	private ServerSocket serverSocket;
	private I_Stats stats;

	/** Listens on the port of the loopback address; HTTP_ServerClientSocketManager answers. */
	public HTTP_Server(int port, I_Stats stats) throws IOException {
		this.stats = stats;
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread manager = new Thread(new HTTP_ServerClientSocketManager(this));
		manager.setDaemon(true);
		manager.start();
	}

	public Socket acceptConnection() throws IOException {
		return serverSocket.accept();
	}

	/** The whole reply to a request line: 200 and the XML, 404 for no such statistic, else 400. */
	public String processQuery(StringTokenizer requestLine) {
		if (requestLine.countTokens() < 2 || !requestLine.nextToken().equals("GET"))
			return reply("400 Bad Request", "");
		String path = requestLine.nextToken();
		if (path.equals("/"))
			path = "/" + stats.getStatsName();
		try {
			Document doc = XmlUtil.createDocument();
			Element[] result = stats.getStats(doc, XmlUtil.createXPath(path));
			// One element is the document; several are put under one element.
			Node top = doc;
			if (result.length != 1)
				top = doc.appendChild(doc.createElement(stats.getStatsName()));
			for (int i = 0; i < result.length; i++)
				top.appendChild(result[i]);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			XmlUtil.writeXml(doc, out);
			return reply("200 OK", out.toString("UTF-8"));
		}
		catch (DradaDexStatsException e) {
			if (e.getCode() == DradaDexStatsException.NO_SUCH_STATISTIC)
				return reply("404 Not Found", "");
			return reply("400 Bad Request", "");
		}
		catch (Exception e) {
			// A path that is no XPath
			return reply("400 Bad Request", "");
		}
	}

	private String reply(String status, String xml) {
		return "HTTP/1.0 " + status + "\r\nContent-Type: text/xml\r\nContent-Length: " + xml.length()
				+ "\r\n\r\n" + xml;
	}
}
