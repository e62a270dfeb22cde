/*
 * Drives the DradaDex configuration editor without showing its frame. It prints the default
 * configuration, builds an editing tree from a small schema, and edits nodes through the widgets
 * that selecting them shows. It also saves and reopens a document, resizes repeated elements from
 * their count node, refuses files that do not match the schema, and answers the About item.
 * Private methods and fields are reached by reflection through call and get. Tests that click File
 * menu items and answer the file chooser need a display, so they are skipped in a headless
 * environment.
 */
package dradadex.util;

import static org.junit.Assert.*;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.xpath.XPathAPI;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The configuration editor driven headless (no JFrame): its private File menu steps by reflection.
 */
public class DradadexConfiguratorTest {
	/**
	 * Each test gets a fresh folder, so names such as test.xsd and saved.xml can be created again
	 * without clashing.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// A text, a choice of two alternatives, and Peer repeated as PeerNum says.
	private static final String SCHEMA =
		"<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'><xs:element name='Public'>"
		+ "<xs:complexType><xs:sequence>"
		+ "<xs:element name='Name' default='a'><xs:simpleType><xs:restriction base='xs:string'/></xs:simpleType></xs:element>"
		+ "<xs:element name='Addr' default='B'><xs:complexType><xs:choice>"
		+ "<xs:element name='A' default='1'><xs:simpleType><xs:restriction base='xs:integer'/></xs:simpleType></xs:element>"
		+ "<xs:element name='B' default='x'><xs:simpleType><xs:restriction base='xs:string'/></xs:simpleType></xs:element>"
		+ "</xs:choice></xs:complexType></xs:element>"
		+ "<xs:element name='Peer' maxOccurs='4' default='No'><xs:simpleType><xs:restriction base='xs:string'>"
		+ "<xs:enumeration value='Yes'/><xs:enumeration value='No'/></xs:restriction></xs:simpleType></xs:element>"
		+ "<xs:element name='PeerNum' default='2'><xs:simpleType><xs:restriction base='xs:integer'>"
		+ "<xs:minInclusive value='1'/><xs:maxInclusive value='4'/></xs:restriction></xs:simpleType></xs:element>"
		+ "</xs:sequence></xs:complexType></xs:element></xs:schema>";

	// Tag repeated as TagNum says, a count with no facets, so its editor is the text field.
	private static final String TEXT_COUNT_SCHEMA =
		"<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'><xs:element name='Public'>"
		+ "<xs:complexType><xs:sequence>"
		+ "<xs:element name='Tag' maxOccurs='3' default='t'><xs:simpleType><xs:restriction base='xs:string'/></xs:simpleType></xs:element>"
		+ "<xs:element name='TagNum' default='1'><xs:simpleType><xs:restriction base='xs:integer'/></xs:simpleType></xs:element>"
		+ "</xs:sequence></xs:complexType></xs:element></xs:schema>";

	@Test
	public void printsDefaultConfiguration() throws Exception {
		// System.out is swapped for a buffer while the default is printed, and put back in
		// finally, so a failure cannot leave output captured.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			call(new DradadexConfigurator(), "printDefaultConfigulationFile");
		} finally {
			System.setOut(out);
		}
		// The captured text must parse as XML whose root is Public.
		Document doc = XmlUtil.createDocument(new ByteArrayInputStream(buf.toByteArray()), "default");
		assertEquals("Public", doc.getDocumentElement().getNodeName());
		assertEquals("60000", XPathAPI.eval(doc, "/Public/NetworkService/Naming/BindingTimeout").str());
		// The NodeAdptSSL physical address defaults to loopback with both ports 0.
		assertEquals("127.0.0.1:0:0",
			XPathAPI.eval(doc, "/Public/NodeAdapter/NodeAdptSSL/PhyAddr/INETv4TwoPorts").str());
		assertEquals("SocketAdptUDP", XPathAPI.eval(doc, "/Public/SocketAdapter/SocketAdptUDP/StatName").str());
		assertEquals("dradadex.jks", XPathAPI.eval(doc, "/Public/Security/KeyStoreLocation").str());
	}

	@Test
	public void editSaveAndReopen() throws Exception {
		// From the schema: Name with its default 'a', Addr showing its default branch B, and Peer
		// twice, because PeerNum defaults to 2.
		DradadexConfigurator conf = newTree();
		DefaultMutableTreeNode root = root(conf);
		assertEquals("[Name, Addr, Peer, Peer, PeerNum]", names(root));
		assertEquals("[B]", names(child(root, "Addr")));

		DefaultMutableTreeNode name = child(root, "Name");
		((JTextField)select(conf, name).widget).setText("hello");
		// Text set in the Name editor reaches the node's value child at once.
		assertEquals("hello", name.getFirstChild().toString());
		DefaultMutableTreeNode addr = child(root, "Addr");
		((JComboBox)select(conf, addr).widget).setSelectedItem("A");
		// Choosing A in the Addr combo box replaces the B branch with A.
		assertEquals("[A]", names(addr));

		File file = folder.newFile("saved.xml");
		// Saves the document built from the current tree.
		XmlUtil.writeXml((Document)call(conf, "createDocument", tree(conf)), new FileOutputStream(file));
		// Rebuilding from the schema resets the tree to its defaults, so any edits seen after the
		// reopen come from the file.
		call(conf, "buildTreeFromSchemaFile");
		assertEquals("a", child(root(conf), "Name").getFirstChild().toString());

		// Reopening restores the typed name and the chosen branch, with A holding its default
		// value 1.
		assertTrue(open(conf, file));
		assertEquals("hello", child(root(conf), "Name").getFirstChild().toString());
		assertEquals("[A]", names(child(root(conf), "Addr")));
		assertEquals("1", child(child(root(conf), "Addr"), "A").getFirstChild().toString());
	}

	@Test
	public void countNodeResizesCopies() throws Exception {
		DradadexConfigurator conf = newTree();
		JSpinner spinner = (JSpinner)select(conf, child(root(conf), "PeerNum")).widget;
		// The spinner holds Long values; raising PeerNum to 4 adds Peer copies up to the schema's
		// maxOccurs of 4.
		spinner.setValue(4L);
		assertEquals("[Name, Addr, Peer, Peer, Peer, Peer, PeerNum]", names(root(conf)));
		spinner.setValue(1L);
		// Lowering the count to 1 removes copies until one Peer remains.
		assertEquals("[Name, Addr, Peer, PeerNum]", names(root(conf)));
	}

	@Test
	public void countTypedOverItsTextKeepsTheNewValue() throws Exception {
		DradadexConfigurator conf = newTree(TEXT_COUNT_SCHEMA);
		DefaultMutableTreeNode count = child(root(conf), "TagNum");
		JTextField field = (JTextField)select(conf, count).widget;
		// Selecting all and replacing it in one edit, as typing over the text does, must leave the
		// count at the new value and not the old one.
		field.selectAll();
		field.replaceSelection("2");
		assertEquals("2", count.getFirstChild().toString());
		// A count of 2 gives two Tag copies, placed before TagNum.
		assertEquals("[Tag, Tag, TagNum]", names(root(conf)));
	}

	@Test
	public void refusesIncompatibleFileAndAnswersAbout() throws Exception {
		DradadexConfigurator conf = newTree();
		File bad = folder.newFile("bad.xml");
		// Nickname is not in the schema, so opening this file is refused.
		Files.writeString(bad.toPath(), "<Public><Nickname>z</Nickname></Public>");
		assertFalse(open(conf, bad));

		Field about = DradadexConfigurator.class.getDeclaredField("aboutitem");
		about.setAccessible(true);
		// The About item is taken from its private field and sent as the source of the click.
		conf.actionPerformed(new ActionEvent(about.get(conf), ActionEvent.ACTION_PERFORMED, ""));
		// The answer appears in the info field.
		assertTrue(((JTextField)get(conf, "infoField")).getText().startsWith("DradaDex configuration editor"));
	}

	@Test
	public void saveAfterRefusedOpenAsksForAFile() throws Exception {
		// File choosers open as real dialogs, so this test needs a display.
		Assume.assumeFalse("File dialogs need a display", GraphicsEnvironment.isHeadless());
		DradadexConfigurator conf = newTree();
		File good = folder.newFile("good.xml");
		XmlUtil.writeXml((Document)call(conf, "createDocument", tree(conf)), new FileOutputStream(good));
		File bad = folder.newFile("wrongroot.xml");
		Files.writeString(bad.toPath(), "<Config><Foo>1</Foo></Config>");
		// Opens a good file, then a file with the wrong root; after that refused open, Save still
		// shows a chooser, which is cancelled here.
		assertTrue(clickAndAnswer(conf, "openitem", good));
		assertTrue(clickAndAnswer(conf, "openitem", bad));
		assertTrue(clickAndAnswer(conf, "saveitem", null));
		// The refused file keeps its text, so Save did not write to it.
		assertEquals("<Config><Foo>1</Foo></Config>", Files.readString(bad.toPath()));
	}

	@Test
	public void schemaThatDoesNotParseIsNotTaken() throws Exception {
		File broken = folder.newFile("broken.xsd");
		Files.writeString(broken.toPath(), "<xs:schema");
		// A schema that does not parse, handed to the constructor, leaves no schema loaded.
		assertNull(get(new DradadexConfigurator(broken), "openedSchemaFile"));

		Assume.assumeFalse("File dialogs need a display", GraphicsEnvironment.isHeadless());
		DradadexConfigurator conf = new DradadexConfigurator();
		conf.initializeDisplay();
		// Through File > Load the broken file is chosen in the dialog, and the message names just
		// its file name.
		assertTrue(clickAndAnswer(conf, "loaditem", broken));
		assertEquals("Poor formated schema file: broken.xsd", ((JTextField)get(conf, "infoField")).getText());
		assertEquals("Schema file loaded: dradadex3.0.xsd", ((JTextField)get(conf, "schemafileLoadInfoField")).getText());
		assertNull(get(conf, "openedSchemaFile"));
	}

	private DradadexConfigurator newTree() throws Exception {
		return newTree(SCHEMA);
	}

	/** The configurator with the schema loaded and its tree built, as File > Load and New do. */
	private DradadexConfigurator newTree(String schemaText) throws Exception {
		// initializeDisplay builds the tree and the editors that the tests reach.
		DradadexConfigurator conf = new DradadexConfigurator();
		conf.initializeDisplay();
		File schema = folder.newFile("test.xsd");
		Files.writeString(schema.toPath(), schemaText);
		Field f = DradadexConfigurator.class.getDeclaredField("openedSchemaFile");
		f.setAccessible(true);
		// The parsed schema goes straight into the private field, so no chooser is shown.
		f.set(conf, XmlUtil.createDocument(schema));
		// buildTreeFromSchemaFile answers true once the tree is built.
		assertEquals(true, call(conf, "buildTreeFromSchemaFile"));
		return conf;
	}

	/** File > Open past its file chooser: false when the file is refused. */
	private boolean open(DradadexConfigurator conf, File file) throws Exception {
		// Follows File > Open's steps: reset the tree, check that the file fits the schema, then
		// load its values.
		Element rootElement = XmlUtil.createDocument(file).getDocumentElement();
		call(conf, "resetTreeNodeRecursively", tree(conf), root(conf));
		if (!(Boolean)call(conf, "isCompatible", tree(conf), root(conf), rootElement))
			return false;
		return (Boolean)call(conf, "loadXMLElementRecursively", tree(conf), root(conf), rootElement);
	}

	/**
	 * Clicks the File menu item on the event thread and answers its file dialog with the file, or
	 * cancels it when the file is null: false when no dialog came within five seconds.
	 */
	private static boolean clickAndAnswer(DradadexConfigurator conf, String item, File answer) throws Exception {
		// The click event carries the private menu item as its source.
		ActionEvent click = new ActionEvent(get(conf, item), ActionEvent.ACTION_PERFORMED, "");
		// The click runs later on the event thread, because a modal chooser blocks the handler
		// until answered; this thread meanwhile polls for the dialog.
		SwingUtilities.invokeLater(() -> conf.actionPerformed(click));
		// Polls every 50 ms up to 100 times, about five seconds in all.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					// The chooser is taken as the first component of the dialog's content pane.
					JFileChooser chooser = (JFileChooser)((JDialog)w).getContentPane().getComponent(0);
					// The answer is given on the event thread, where Swing components are to be
					// used.
					SwingUtilities.invokeAndWait(() -> {
						if (answer == null) {
							chooser.cancelSelection();
						} else {
							chooser.setSelectedFile(answer);
							chooser.approveSelection();
						}
					});
					// An empty task queued after the answer lets the event thread work through
					// what the answer set off before the caller checks results.
					SwingUtilities.invokeAndWait(() -> {});
					return true;
				}
			}
		}
		// With no dialog found, the event thread still runs what is queued before false is
		// returned.
		SwingUtilities.invokeAndWait(() -> {});
		return false;
	}

	/** Selects the node in the tree, which shows its editor. */
	private LabelComponent select(DradadexConfigurator conf, DefaultMutableTreeNode node) throws Exception {
		// Selecting the node's path shows its editor, and the node's user object holds the label
		// with that widget.
		tree(conf).setSelectionPath(new TreePath(node.getPath()));
		return (LabelComponent)node.getUserObject();
	}

	/**
	 * Takes the first declared method with that name and argument count, so overloads with equal
	 * counts are not told apart.
	 */
	private static Object call(DradadexConfigurator conf, String name, Object... args) throws Exception {
		for (Method m : DradadexConfigurator.class.getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(conf, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static Object get(DradadexConfigurator conf, String name) throws Exception {
		Field f = DradadexConfigurator.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(conf);
	}

	private static JTree tree(DradadexConfigurator conf) throws Exception {
		return (JTree)get(conf, "tree");
	}

	private static DefaultMutableTreeNode root(DradadexConfigurator conf) throws Exception {
		return (DefaultMutableTreeNode)tree(conf).getModel().getRoot();
	}

	/**
	 * Gives the first child whose label equals the name, or null when none does.
	 */
	private static DefaultMutableTreeNode child(DefaultMutableTreeNode node, String name) {
		for (int i = 0; i < node.getChildCount(); i++)
			if (node.getChildAt(i).toString().equals(name))
				return (DefaultMutableTreeNode)node.getChildAt(i);
		return null;
	}

	private static String names(DefaultMutableTreeNode node) {
		// Gives the children's labels as one list string, such as [Name, Addr, Peer, Peer,
		// PeerNum].
		return java.util.Collections.list(node.children()).toString();
	}
}
