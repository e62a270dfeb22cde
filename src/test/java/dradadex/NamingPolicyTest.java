/*
 * Checks that the naming policy takes each of its settings from the printed default configuration.
 * It also checks that a configuration lacking a setting, or holding a negative radius, makes
 * construction fail with a fatal exception naming that setting's XPath. The failure cases build
 * fresh policies through the private constructor by reflection, each from a modified copy of the
 * default text.
 */
package dradadex;

import static org.junit.Assert.*;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The naming settings taken from the printed default configuration, and the faults that stop them.
 */
public class NamingPolicyTest {

	@Test
	public void takesThePrintedDefaultWhole() {
		NamingPolicy policy = NamingPolicy.getInstance(TestFiles.defaultConfig());
		assertEquals(3, policy.getQueryRadius());
		assertEquals(1000, policy.getEXPERIMENTqueryFrequency());
		assertFalse(policy.getDebug());
		assertEquals(60000, policy.getBindingTimeout());
		assertEquals(5000, policy.getCertificateRequestTimeout());
		assertEquals("SHA256withRSA", policy.getDigitalSignatureAlgorithm());
		assertTrue(policy.cachePulledBindings());
		assertEquals(0, policy.getEXPERIMENTQueryCount());
	}

	@Test
	public void missingPathOrNegativeRadiusIsFatal() throws Exception {
		String text = new String(Files.readAllBytes(TestFiles.defaultConfigFile().toPath()), "UTF-8");
		// Deleting the whole QueryCount element leaves its path absent; the PushRadius case keeps
		// the element but makes it -1.
		assertFatal(text.replace("<QueryCount>0</QueryCount>", ""), "/Public/NetworkService/Naming/QueryCount");
		assertFatal(text.replace("<PushRadius>3</PushRadius>", "<PushRadius>-1</PushRadius>"),
				"/Public/NetworkService/Naming/PushRadius");
	}

	/** A fresh policy, past the singleton, must fail naming the path. */
	private static void assertFatal(String configText, String path) throws Exception {
		// The bad text is written to a file and read with no private file, the same way the
		// default configuration is.
		DradaDexConfig config = new DradaDexConfig(TestFiles.writeFile("bad.xml", configText).getPath(), null);
		Constructor<NamingPolicy> make = NamingPolicy.class.getDeclaredConstructor(DradaDexConfig.class);
		make.setAccessible(true);
		try {
			make.newInstance(config);
			fail("taken: " + path);
		} catch (InvocationTargetException e) {
			assertTrue(e.getCause() instanceof DradaDexFatalRuntimeException);
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains(path));
		}
	}
}
