/*
 * Tests XmlUtil by building a small DOM tree, writing it with indentation and reading it back both
 * from a file and from a stream, then checks that malformed XML and a malformed XPath are
 * rejected.
 */
package dradadex.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.ParseException;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import dradadex.TestFiles;

/**
 * Writing and reading documents, and XPaths.
 */
public class XmlUtilTest {

	@Test
	public void writtenDocumentReadsBackAsTheSameTree() throws Exception {
		Document doc = XmlUtil.createDocument();
		Element root = (Element) doc.appendChild(doc.createElement("Public"));
		Element choice = (Element) root.appendChild(doc.createElement("PhyAddr"));
		choice.appendChild(doc.createElement("INETv4TwoPorts")).appendChild(doc.createTextNode("127.0.0.1:0:0"));
		root.appendChild(doc.createElement("Debug")).appendChild(doc.createTextNode("No"));
		root.appendChild(doc.createComment("note"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XmlUtil.writeXml(doc, out);
		// Each nesting level is expected to add two spaces of indentation after a newline.
		assertTrue(out.toString("UTF-8").contains("\n  <PhyAddr>\n    <INETv4TwoPorts>"));

		File file = TestFiles.writeFile("tree.xml", out.toString("UTF-8"));
		// Reading from a file keeps the comment node, so the whole tree, comment included, must
		// compare equal.
		assertTrue(XmlUtil.createDocument(file).getDocumentElement().isEqualNode(root));
		Document streamed = XmlUtil.createDocument(Files.newInputStream(file.toPath()), "tree.xml");
		XmlUtil.removeComments(streamed, streamed);
		// The streamed copy had its comments stripped, so the trailing comment is dropped from the
		// original before comparing.
		root.removeChild(root.getLastChild());
		assertTrue(streamed.getDocumentElement().isEqualNode(root));
	}

	@Test
	public void badInputIsRefused() throws Exception {
		try {
			// Mismatched closing tag must raise ParseException.
			XmlUtil.createDocument(TestFiles.writeFile("broken.xml", "<Public><Debug>No</Public>"));
			fail();
		} catch (ParseException e) {
		}
		// The stream form signals unclosed input by returning null instead of throwing.
		assertNull(XmlUtil.createDocument(new ByteArrayInputStream("<a>".getBytes()), "broken"));
		try {
			// An unparsable expression must surface as IllegalArgumentException.
			XmlUtil.createXPath("/Public/[");
			fail();
		} catch (IllegalArgumentException e) {
		}
	}
}
