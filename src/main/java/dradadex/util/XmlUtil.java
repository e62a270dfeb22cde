package dradadex.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xml.utils.PrefixResolverDefault;
import org.apache.xpath.XPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Static helpers for XML documents and XPaths: reading, writing, comments and schema elements.
 */
public class XmlUtil {

	/**
	 * A select XPath; a path that does not compile throws IllegalArgumentException.
	 */
	public static XPath createXPath(String path) {
		try {
			return new XPath(path, null, new PrefixResolverDefault(createDocument()), XPath.SELECT);
		} catch (TransformerException e) {
			throw new IllegalArgumentException("Bad XPath " + path + ": " + e.getMessage());
		}
	}

	/** An empty document. */
	public static Document createDocument() {
		return builder().newDocument();
	}

	/**
	 * Reads a file; XML that does not parse throws ParseException.
	 */
	public static Document createDocument(File file) throws IOException, ParseException {
		try {
			Document doc = builder().parse(file);
			removeBlanks(doc);
			return doc;
		} catch (SAXParseException e) {
			throw new ParseException(file + ": " + e.getMessage(), e.getLineNumber());
		} catch (SAXException e) {
			throw new ParseException(file + ": " + e.getMessage(), 0);
		}
	}

	/**
	 * Reads a stream labelled name; null when it does not parse.
	 */
	public static Document createDocument(InputStream in, String name) throws IOException {
		InputSource source = new InputSource(in);
		source.setSystemId(name);
		try {
			Document doc = builder().parse(source);
			removeBlanks(doc);
			return doc;
		} catch (SAXException e) {
			return null;
		}
	}

	/** Drops every comment below node. */
	public static void removeComments(Document doc, Node node) {
		Node child = node.getFirstChild();
		while (child != null) {
			Node next = child.getNextSibling();
			if (child.getNodeType() == Node.COMMENT_NODE)
				node.removeChild(child);
			else
				removeComments(doc, child);
			child = next;
		}
	}

	/** Writes the document indented. */
	public static void writeXml(Document doc, OutputStream out) throws IOException {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			// The declaration is written here so that the root element starts a line of its own.
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n".getBytes("UTF-8"));
			t.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "2");
			t.transform(new DOMSource(doc), new StreamResult(out));
		} catch (TransformerException e) {
			throw new IOException(e.getMessage());
		}
		out.flush();
	}

	/**
	 * One xsd:element; a null argument leaves its attribute out.
	 */
	public static Element[] createSchemaElement(Document doc, String name, String type,
			String minOccurs, String maxOccurs) {
		Element e = doc.createElement("xsd:element");
		String[] names = {"name", "type", "minOccurs", "maxOccurs"};
		String[] values = {name, type, minOccurs, maxOccurs};
		for (int i = 0; i < names.length; i++)
			if (values[i] != null)
				e.setAttribute(names[i], values[i]);
		return new Element[] {e};
	}

	private static DocumentBuilder builder() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	/** Drops whitespace-only text nodes, since readers count child nodes exactly. */
	private static void removeBlanks(Node node) {
		Node child = node.getFirstChild();
		while (child != null) {
			Node next = child.getNextSibling();
			if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().length() == 0)
				node.removeChild(child);
			else
				removeBlanks(child);
			child = next;
		}
	}
}
