package dradadex;

import dradadex.util.XmlUtil;

import java.io.File;
import java.io.PrintWriter;

import javax.xml.transform.TransformerException;

import org.apache.xml.utils.PrefixResolverDefault;
import org.apache.xpath.XPath;
import org.apache.xpath.XPathContext;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The configuration: the public file (root Public) and an optional private file (root Private),
 * read by XPath. A missing or wrong value throws DradaDexFatalRuntimeException.
 */
public class DradaDexConfig {

	/** Logging and error output, both flushing. */
	public PrintWriter log = new PrintWriter(System.out, true);
	public PrintWriter err = new PrintWriter(System.err, true);

	private Document publicDoc;
	private Document privateDoc;

	public DradaDexConfig(String fileName, String privateFileName) {
		publicDoc = read(fileName);
		if (privateFileName != null)
			privateDoc = read(privateFileName);
	}

	private static Document read(String fileName) {
		try {
			return XmlUtil.createDocument(new File(fileName));
		} catch (Exception e) {
			throw new DradaDexFatalRuntimeException("Cannot read configuration " + fileName + ": " + e.getMessage());
		}
	}

	/**
	 * The text of the selected element; of an element holding only a child element (a choice),
	 * that child's name.
	 */
	public String getTextAttribute(XPath xpath) {
		return text(publicDoc, xpath);
	}

	public String getPrivateTextAttribute(XPath xpath) {
		return text(privateDoc, xpath);
	}

	private static String text(Document doc, XPath xpath) {
		Node node = null;
		if (doc != null) {
			try {
				node = xpath.execute(new XPathContext(), doc, new PrefixResolverDefault(doc)).nodelist().item(0);
			} catch (TransformerException e) {
				// nothing selected: reported below
			}
		}
		if (node == null)
			throw new DradaDexFatalRuntimeException("No configuration value at " + xpath.getPatternString());
		Node child = node.getFirstChild();
		if (child != null && child.getNodeType() == Node.ELEMENT_NODE)
			return child.getNodeName();
		return node.getTextContent().trim();
	}

	public int getIntAttribute(XPath xpath) {
		return (int) number(xpath, Integer.MIN_VALUE, Integer.MAX_VALUE);
	}

	public int getPositiveIntAttribute(XPath xpath) {
		return (int) number(xpath, 1, Integer.MAX_VALUE);
	}

	public int getNonNegativeIntAttribute(XPath xpath) {
		return (int) number(xpath, 0, Integer.MAX_VALUE);
	}

	public short getNonNegativeShortAttribute(XPath xpath) {
		return (short) number(xpath, 0, Short.MAX_VALUE);
	}

	public long getNonNegativeLongAttribute(XPath xpath) {
		return number(xpath, 0, Long.MAX_VALUE);
	}

	/** The selected whole number, which must lie in [min, max]. */
	private long number(XPath xpath, long min, long max) {
		String value = getTextAttribute(xpath);
		long n;
		try {
			n = Long.parseLong(value);
		} catch (NumberFormatException e) {
			n = min - 1;
		}
		if (n < min || n > max)
			throw new DradaDexFatalRuntimeException("Configuration value at " + xpath.getPatternString()
					+ " is not a whole number from " + min + " to " + max + ": " + value);
		return n;
	}

	/** Yes or No, in any case. */
	public boolean booleanFromYesNoString(String value) {
		if ("yes".equalsIgnoreCase(value))
			return true;
		if ("no".equalsIgnoreCase(value))
			return false;
		throw new DradaDexFatalRuntimeException("Configuration value is not Yes or No: " + value);
	}
}
