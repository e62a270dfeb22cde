/*
 * Checks DradaDexConfig's readers: yes/no strings in any case and a choice's alternative name are
 * read, while values of the wrong kind and paths read from the wrong file end in a
 * DradaDexFatalRuntimeException whose message names the path or the value.
 */
package dradadex;

import static org.junit.Assert.*;

import dradadex.util.XmlUtil;

import org.junit.Test;

/**
 * The configuration readers' rules.
 */
public class DradaDexConfigTest {

	@Test
	public void readersTakeTheirKindsAndRejectOthers() {
		DradaDexConfig config = TestFiles.defaultConfig();
		assertTrue(config.booleanFromYesNoString("yEs"));
		assertFalse(config.booleanFromYesNoString("NO"));
		assertFatal(() -> config.booleanFromYesNoString("maybe"), "maybe");
		// A choice gives the name of its alternative.
		assertEquals("INETv4TwoPorts", config.getTextAttribute(XmlUtil.createXPath("/Public/NodeAdapter/NodeAdptUDP/PhyAddr")));

		// A small public file with no private file (null). A is not a number, Z is zero, which a
		// positive reader refuses, and S, at 40000, is beyond a short's 32767.
		DradaDexConfig bad = new DradaDexConfig(TestFiles.writeFile("kinds.xml",
				"<Public><A>x1</A><Z>0</Z><S>40000</S></Public>").getPath(), null);
		// The same bad read is checked twice, once for its path and once for its value in the
		// message.
		assertFatal(() -> bad.getIntAttribute(XmlUtil.createXPath("/Public/A")), "/Public/A");
		assertFatal(() -> bad.getIntAttribute(XmlUtil.createXPath("/Public/A")), "x1");
		assertFatal(() -> bad.getPositiveIntAttribute(XmlUtil.createXPath("/Public/Z")), "/Public/Z");
		assertFatal(() -> bad.getNonNegativeShortAttribute(XmlUtil.createXPath("/Public/S")), "40000");
		// With no private file given, a private read fails and names its path.
		assertFatal(() -> bad.getPrivateTextAttribute(XmlUtil.createXPath("/Private/KeyStorePassword")), "/Private/KeyStorePassword");
	}

	@Test
	public void privateFileIsReadApart() {
		String priv = TestFiles.writeFile("private.xml", "<Private><KeyStorePassword>secret</KeyStorePassword></Private>").getPath();
		DradaDexConfig config = new DradaDexConfig(TestFiles.defaultConfigFile().getPath(), priv);
		assertEquals("secret", config.getPrivateTextAttribute(XmlUtil.createXPath("/Private/KeyStorePassword")));
		assertEquals("dradadex.jks", config.getTextAttribute(XmlUtil.createXPath("/Public/Security/KeyStoreLocation")));
		// Public reads do not reach into the private file, so the same path fails there.
		assertFatal(() -> config.getTextAttribute(XmlUtil.createXPath("/Private/KeyStorePassword")), "/Private/KeyStorePassword");
	}

	private static void assertFatal(Runnable read, String named) {
		try {
			read.run();
			fail("taken: " + named);
		} catch (DradaDexFatalRuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(named));
		}
	}
}
