/*
 * Turns an XML Schema into an editable Swing JTree and reads and writes XML configuration
 * documents through that tree. A parsed schema comes either from the bundled dradadex3.0.xsd
 * resource or from a chosen .xsd file. findPropertyElement locates its element named "Public", and
 * constructDispTreeFromSchemaFile builds nodes recursively, each carrying an editor component as
 * its user object. Opening an XML file resets the tree with resetTreeNodeRecursively, checks it
 * with isCompatible and fills it with loadXMLElementRecursively; saving walks the tree back into a
 * DOM with createDocument. The fields openedSchemaFile, isTreeEmpty, selectedNode and tree are
 * shared by all of these, and initializeDisplay must run before any menu action or tree build
 * because it creates the widgets they use.
 */
package dradadex.util;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A panel that is its own listener for every menu item, for tree selection and for mouse clicks on
 * the tree, so actionPerformed tells events apart by their source component.
 */
public class DradadexConfigurator extends JPanel
implements  ActionListener,
									TreeSelectionListener,
									MouseListener
{
	// Flags for debugging
	public final static boolean debug = false;
	// Constants definitions
	public final static int FRAME_WIDTH = 620;
	public final static int FRAME_HEIGHT = 620;
	public final static int LABEL_WIDTH = 300;
	public final static int LABEL_HEIGHT = 20;
	public final static int COMBOX_WIDTH = 300;
	public final static int COMBOX_HEIGHT = 20;
	public final static int SPINNER_WIDTH = 300;
	public final static int SPINNER_HEIGHT = 20;
	public final static int SPINNERFORNUMBER_WIDTH = 60;
	public final static int TEXTFIELD_WIDTH = 300;
	public final static int TEXTFIELD_HEIGHT = 20;

	/**
	 * Value of the name attribute that findPropertyElement(Document) looks for among the top-level
	 * children of the schema element; the element it finds becomes the root of the property tree.
	 */
	public final static String ROOT_ATTRIBUTE_ELEMENT_NAME = "Public";
  public static final String DEFAULT_FILENAME = "dradadex.xml";
	
 /**
  * Built by initializeDisplay and attached to the frame by main, which reads this private field
  * directly.
  */
 private JMenuBar menu;
	
 // 'File' menu
 private JMenuItem loaditem;
 private JMenuItem newitem;
 private JMenuItem openitem;
 private JMenuItem saveitem;
 private JMenuItem saveasitem;
 private JMenuItem exititem;
 
 // Popup menu
 private JPopupMenu popupmenu;
 /**
  * These two items are reachable only through the popup that mouseClicked shows over a selected
  * non-leaf node.
  */
 private JMenuItem expanditem;
 private JMenuItem collapseitem;

 // For the schema file
 private Document openedXMLFile = null;
 /**
  * Set only after a chosen XML file has parsed, and cleared again when the compatibility check or
  * the load fails; Save writes back to it without a dialog, while Save As never changes it.
  */
 private File XMLFile = null;
 /**
  * Parsed schema used by every New and Open; null means none is loaded, and
  * buildTreeFromSchemaFile sets it back to null when the schema cannot produce a tree, so the next
  * action falls back to the bundled schema.
  */
 private Document openedSchemaFile = null;
 private File SchemaFile = null;
 /**
  * Used only in status messages; it is null until a schema has been loaded.
  */
 private String schemaFileName = null;
 private JMenuItem xmlfileitem;
 private JMenuItem schemafileitem;
 private JMenuItem validateitem;
  private String validateSchemaFileName = null;
  private String validateXMLFileName = null;


 private JMenuItem aboutitem;
 	
 private JScrollPane treePanel;
 private JPanel editPanel;
 private JTextField infoField;
 private JTextField schemafileLoadInfoField;
 
 /**
  * The single tree whose model root is replaced by each build; its placeholder root from
  * initializeDisplay has no user object.
  */
 private JTree tree;
 /**
  * True until buildTreeFromSchemaFile succeeds, and set back to true whenever a schema loads, so
  * the next Open rebuilds the tree first; Save and Save As refuse to run while it is true.
  */
 private boolean isTreeEmpty = true;
 /**
  * The editor currently shown in editPanel; hidden() is called on it before it is replaced or
  * forgotten, so that only one editor is shown at a time.
  */
 private dispAndEditor selectedNode = null;

 // public members
  
	public DradadexConfigurator() {
	}
	
	/**
	 * Only a file whose name ends in .xsd, in any letter case, is taken; any other name leaves the
	 * object as the no-argument constructor would. Parse errors go to standard error and leave
	 * openedSchemaFile null. initializeDisplay must still be called, and it ends with
	 * loadDefaultSchemaFile, which replaces this schema whenever the bundled resource is found and
	 * parses.
	 */
	public DradadexConfigurator(File inputFile) {
  	String filename = inputFile.getName();
	  if (filename.toLowerCase().endsWith(".xsd")) {
	    SchemaFile = inputFile;
	    schemaFileName =  filename;
	    
	    try {
	      openedSchemaFile = XmlUtil.createDocument(inputFile);
	    } catch (java.io.IOException ex1) {
	  	  System.err.println("Cannot load schema file "+ schemaFileName + ".");
	    } catch (java.text.ParseException ex2) {
	  	  System.err.println("Failed in parsing" +
	                        "schema  file "+ schemaFileName + ".");
	    }
	    if (openedSchemaFile != null)
	      XmlUtil.removeComments(openedSchemaFile, openedSchemaFile);
	    isTreeEmpty = true;
	    if (selectedNode !=  null)
	      selectedNode.hidden();
	    selectedNode = null;
	  }
	}
 
	/**
	 * Creates every widget and registers this object as their listener, and ends by loading the
	 * bundled schema; the tree stays hidden until a New or Open builds it.
	 */
	public void initializeDisplay() {
	  // Create the menu	  
	  menu = new JMenuBar();
	  JMenu filemenu;
	  JMenu helpmenu;
	  filemenu = new JMenu("File");
	  loaditem = new JMenuItem("Load");
	  newitem = new JMenuItem("New");
	  openitem = new JMenuItem("Open");
	  saveitem = new JMenuItem("Save");
	  saveasitem = new JMenuItem("Save As");
	  exititem = new JMenuItem("Exit");

	  filemenu.add(loaditem);
	  filemenu.addSeparator();
	  filemenu.add(newitem);
	  filemenu.add(openitem);
	  filemenu.add(saveitem);
	  filemenu.add(saveasitem);
	  filemenu.addSeparator();
	  filemenu.add(exititem);
	  menu.add(filemenu);
		
	  loaditem.addActionListener(this);
	  newitem.addActionListener(this);
	  openitem.addActionListener(this);
	  saveitem.addActionListener(this);
	  saveasitem.addActionListener(this);
	  exititem.addActionListener(this);
		
	  helpmenu = new JMenu("Help");
	  aboutitem = new JMenuItem("About DradaDex configuration editor");
	  helpmenu.add(aboutitem);
	  menu.add(helpmenu);
	  aboutitem.addActionListener(this);

	  // Create the popup menu.
	  popupmenu = new JPopupMenu();
	  expanditem = new JMenuItem("Expand Subtree");
	  collapseitem = new JMenuItem("Collapse Subtree");
	  popupmenu.add(expanditem);
	  popupmenu.add(collapseitem);
	  expanditem.addActionListener(this);
	  collapseitem.addActionListener(this);


	  // The border is a 5-pixel margin outside a lowered bevel, with a second 5-pixel margin
	  // inside it.
	  Border emptyBorder = new EmptyBorder(5, 5, 5, 5);
	  Border bevelBorder = new BevelBorder(BevelBorder.LOWERED);
	  setBorder(new CompoundBorder(new CompoundBorder(emptyBorder, bevelBorder),
	                               emptyBorder));

	  // A placeholder root with no user object; valueChanged ignores it, and
	  // buildTreeFromSchemaFile replaces it with the real root.
	  DefaultMutableTreeNode top = new DefaultMutableTreeNode(null);
	  DefaultTreeModel dtm = new DefaultTreeModel(top);
	  tree = new JTree(dtm);
	  tree.addTreeSelectionListener(this);
	  tree.addMouseListener(this);

	  tree.setVisible(false);
	  treePanel = new JScrollPane(tree);
	  editPanel = new JPanel();
	  // editPanel has no layout manager, so any component added to it must set its own bounds.
	  editPanel.setLayout(null);

	  // The tree sits above the edit panel, and the divider starts 413 pixels from the top.
	  JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, treePanel, editPanel);
	  splitPane.setContinuousLayout(true);
	  splitPane.setDividerLocation(413);
		
	  setLayout(new BorderLayout());
	  add(splitPane, BorderLayout.CENTER);

	  // the infomation displaying field setup
	  JPanel infoPanel = new JPanel();
	  infoPanel.setLayout(new BorderLayout());
	  add(infoPanel, BorderLayout.SOUTH);
	  
	  // Two read-only status lines: the upper one names the loaded schema, and the lower one
	  // (infoField) receives every message from the actions.
	  schemafileLoadInfoField = new JTextField("Schema file loaded:");
	  schemafileLoadInfoField.setHorizontalAlignment(JTextField.CENTER);
	  schemafileLoadInfoField.setEditable(false);
	  infoPanel.add(schemafileLoadInfoField, BorderLayout.CENTER);

	  infoField = new JTextField("");
	  infoField.setHorizontalAlignment(JTextField.CENTER);
	  infoField.setEditable(false);
	  infoPanel.add(infoField, BorderLayout.SOUTH);

	  loadDefaultSchemaFile();
	}

	/**
	 * When "-printdefault" is the only argument, the XML built from the bundled schema's defaults
	 * goes to standard output and the program exits without showing a frame; otherwise the editor
	 * window opens.
	 */
	public static void main(String[] args) {
		if ( args.length == 1 && args[0].equals("-printdefault") ) {
		  // Print the default properties
		  new DradadexConfigurator().printDefaultConfigulationFile();
		  System.exit(0);
		} 

		JFrame frame = new JFrame("DradaDex configuration editor");
		frame.addWindowListener(new WindowAdapter() {
		  public void windowClosing(WindowEvent e) {System.exit(0);}});
		DradadexConfigurator p = new DradadexConfigurator();
		// The icon is loaded before initializeDisplay, from a resource next to this class.
		frame.setIconImage(p.createIcon("dradadex_logo.jpg").getImage());
		
    p.initializeDisplay();		

		Container c = frame.getContentPane();
		c.add(p, BorderLayout.CENTER);
		// The menu bar belongs to the frame and not to the panel, so it is installed here after
		// initializeDisplay has created it.
		frame.setJMenuBar(p.menu);
		  

		frame.setSize(FRAME_WIDTH, FRAME_HEIGHT);
		frame.setVisible(true);
	}

  /**
   * initializeDisplay creates the components (the frame is never shown) and loads the bundled
   * schema; a tree is then built from that schema and converted to a DOM holding the default
   * values. Each failure prints the same message to standard error and stops.
   */
  private void printDefaultConfigulationFile() {
    initializeDisplay();
		
    if (buildTreeFromSchemaFile() == false) {
      System.err.println("Printing is failed.");
      return;
    }

    Document doc = createDocument(tree);
    if (doc == null) {
      System.err.println("Printing is failed.");
      return;
    }
    try {
      XmlUtil.writeXml(doc, System.out);
    } catch (java.io.IOException e1) {
      System.err.println("Printing is failed.");
    }
  }
  
	
	/**
	 * The resource is resolved relative to this class's package on the classpath.
	 */
	private ImageIcon createIcon(String filename) {
		java.net.URL imageURL = getClass().getResource(filename);
		return new ImageIcon(imageURL);
	}
	
	public void stateChanged(ChangeEvent e) {
  }
  
  /**
   * Reads dradadex3.0.xsd from the classpath next to this class. It is called by initializeDisplay
   * and by New or Open when no schema is loaded. Unlike the file-based load, it neither sets
   * SchemaFile nor runs removeComments. A missing resource returns at once and leaves
   * openedSchemaFile as it was.
   */
  private void loadDefaultSchemaFile() {
    InputStream defaultSchemaIS = getClass().getResourceAsStream("dradadex3.0.xsd");
    if (defaultSchemaIS == null) {
      infoField.setText("No schema file "+ schemaFileName + " is loaded.");
      return;
    }
    
  		try {
  			openedSchemaFile = XmlUtil.createDocument(defaultSchemaIS, "dradadex3.0.xsd");
	    } catch (java.io.IOException ex1) {
	  	  infoField.setText("Cannot load schema file "+ schemaFileName + ".");
	  	}

      if (openedSchemaFile == null) {
        infoField.setText("Poor formated schema file: dradadex3.0.xsd");
        return;
      } else {
	      // On success the tree is marked empty and the shown editor is hidden, so the next New or
	      // Open rebuilds from this schema.
	      schemaFileName = "dradadex3.0.xsd";
	      isTreeEmpty = true;
	      if (selectedNode !=  null)
	        selectedNode.hidden();
	      selectedNode = null;
	      
	      schemafileLoadInfoField.setText("Schema file loaded: dradadex3.0.xsd");
        infoField.setText("");
      } 
  }
  
	/**
	 * A new JFileChooser is created for every event, including events that show no dialog, so the
	 * chooser keeps no directory between actions; each dialog starts in the working directory.
	 */
	public void actionPerformed(ActionEvent evt) {
	  JFileChooser fc = new JFileChooser();
	  File selectedFile = null;

	  // Load: the .xsd check is repeated after the dialog because the user can type a name that
	  // the filter would not list.
	  if (evt.getSource().equals(loaditem)) {
	    TypeBased_FileFilter filter = new TypeBased_FileFilter();
	    filter.addFileType("xsd");
	    filter.setDescription("Schema file");
	    fc.setFileFilter(filter);
	    fc.setCurrentDirectory(new File("."));
	    int returnVal = fc.showOpenDialog(DradadexConfigurator.this);
	    if (returnVal == JFileChooser.APPROVE_OPTION) {
	      selectedFile = fc.getSelectedFile();
	      
	    	String filename = selectedFile.getName();
	      
	      if (filename.toLowerCase().endsWith(".xsd") == false) {
	        infoField.setText("Unknown file type!");
	        return;
	      }

	      // Clearing openedSchemaFile first means a failed parse leaves no schema, so the next New
	      // or Open falls back to the bundled one, while SchemaFile and schemaFileName keep their
	      // old values.
	      openedSchemaFile = null;
	      try {
	        openedSchemaFile = XmlUtil.createDocument(selectedFile);
	      } catch (java.io.IOException ex1) {
	    	  infoField.setText("Cannot load schema file "+ selectedFile.getName() + ".");
	      } catch (java.text.ParseException ex2) {
	    	  infoField.setText("Failed in parsing" +
	                          "schema  file "+ selectedFile.getName() + ".");
	      }
	      
	      if (openedSchemaFile == null) {
	        infoField.setText("Poor formated schema file: " + filename);
	        return;
	      } else {
	        SchemaFile = selectedFile;
	        schemaFileName = filename;
	        
	        XmlUtil.removeComments(openedSchemaFile, openedSchemaFile);
	        // The tree is only marked empty here; the visible tree still shows the old schema
	        // until the next New or Open rebuilds it.
	        isTreeEmpty = true;
	        if (selectedNode !=  null)
	          selectedNode.hidden();
	        selectedNode = null;
	        
	        schemafileLoadInfoField.setText("Schema file loaded: " + filename);
	        infoField.setText("");
	      }
	    } 

	  } else if (evt.getSource().equals(newitem)) {
	    // Try to build the property tree from the schema file.
	    if (openedSchemaFile == null) loadDefaultSchemaFile();
	    // New: builds a fresh tree of default values from the current schema, loading the bundled
	    // schema first when none is present; on failure buildTreeFromSchemaFile has already
	    // written the message.
	    boolean newtreeSuccess = buildTreeFromSchemaFile();
	    
	    if (newtreeSuccess) {
	      infoField.setText("The new property tree is built from schema file "+
	                        schemaFileName + ".");
	    }
	  } else if (evt.getSource().equals(openitem)) {
	    // Open: an XML file can only be read into a tree, so a schema and a built tree are ensured
	    // before the file is parsed.
	    TypeBased_FileFilter filter = new TypeBased_FileFilter();
	    filter.addFileType("xml");
	    filter.setDescription("XML file");
	    fc.setFileFilter(filter);
	    fc.setCurrentDirectory(new File("."));
	    int returnVal = fc.showOpenDialog(DradadexConfigurator.this);
	    if (returnVal == JFileChooser.APPROVE_OPTION) {
	      selectedFile = fc.getSelectedFile();
	      
	    	String filename = selectedFile.getName();
	    	// This message is overwritten whenever one of the later checks fails.
	    	infoField.setText("File "+ filename + " is opened.");
	    	
	      if (filename.toLowerCase().endsWith(".xml") == false) {
	        infoField.setText("Unknown file type!");
	        return;
	      }
	      
        if (openedSchemaFile == null) loadDefaultSchemaFile();
        if (isTreeEmpty) { // Initial the tree.
          boolean newtreeSuccess = buildTreeFromSchemaFile();
          if (newtreeSuccess == false) return;
        }

	      // A failed load must not fall back to the previously opened document.
	      openedXMLFile = null;
	      try {
	        openedXMLFile = XmlUtil.createDocument(selectedFile);
	      } catch (java.io.IOException ex1) {
	    	  infoField.setText("Cannot load XML file "+ selectedFile.getName() + ".");
	      } catch (java.text.ParseException ex2) {
	    	  infoField.setText("Failed in parsing XML  file "+
	                             selectedFile.getName() + ".");
	      }
	      
	      if (openedXMLFile == null) {
	        infoField.setText("Poor formated XML file: " + filename);
	        return;
	      } else {
	        XMLFile = selectedFile;
	        
	        XmlUtil.removeComments(openedXMLFile, openedXMLFile);

	        // The document's first child is taken as the root element to match against the tree
	        // root.
	        Element rootXMLElement = (Element)openedXMLFile.getChildNodes().item(0);
	        DefaultMutableTreeNode rootNode =
	          (DefaultMutableTreeNode)(tree.getModel().getRoot());
            
	        // Order matters: the tree is first reset to schema defaults so that values from an
	        // earlier file cannot survive, then checked for name compatibility, and only then
	        // loaded. An incompatible file therefore leaves the reset defaults in place.
	        resetTreeNodeRecursively(tree, rootNode);
	        boolean compatible = isCompatible(tree, rootNode, rootXMLElement);
	        if (!compatible) {
	          XMLFile = null;
	          infoField.setText("The XML file "+filename+
	                            " is not validated with "+schemaFileName);
	          return;
	        }
	        boolean loadSuccess = loadXMLElementRecursively(tree, rootNode,
	                                                        rootXMLElement);

	        if (loadSuccess == false) {
	           openedXMLFile = null;
	           XMLFile = null;
	          infoField.setText("Cannot rebuild the property tree " +
	                            "from XML file: " + filename + "!");
	          // Rebuilding from the schema discards values from a partly finished load.
	          buildTreeFromSchemaFile();
	        } else {
	          infoField.setText("The property tree is rebuilt " +
	                            "from XML file: " + filename);
            // reload is needed because the loaders change the tree through DefaultMutableTreeNode
            // insert and remove, which do not notify the model, so the JTree would otherwise keep
            // showing the old structure.
            DefaultMutableTreeNode root =
              (DefaultMutableTreeNode)(tree.getModel().getRoot());
            ((DefaultTreeModel)tree.getModel()).reload(root);
          }

	        
	        // The editor that was shown may belong to a node that is no longer in the tree, so it
	        // is hidden and forgotten.
	        if (selectedNode !=  null)
	          selectedNode.hidden();
	        selectedNode = null;
	      }



	      
	    }

	  } else if (evt.getSource().equals(saveitem)) {
	    // Save: with no built tree there is nothing to serialise.
	    if (isTreeEmpty) {
	    	infoField.setText("Nothing to save.");
	    	return;
	    }
	    
	    File outfile = null;
	    
	    // Writes back to the last opened XML file without asking; otherwise a save dialog is
	    // shown, and cancelling it leaves outfile null, so nothing is written.
	    if (XMLFile != null) {
	      outfile = XMLFile;
	    } else {
	      TypeBased_FileFilter filter = new TypeBased_FileFilter();
	      filter.addFileType("xml");
	      filter.setDescription("XML file");
	      fc.setFileFilter(filter);
	      fc.setCurrentDirectory(new File("."));
	      int returnVal = fc.showSaveDialog(DradadexConfigurator.this);
	      if (returnVal == JFileChooser.APPROVE_OPTION) {
	        outfile = fc.getSelectedFile();
	      }
	    }

	    if (outfile != null) {
	    	String filename = outfile.getName();

            Document tmpDoc = createDocument(tree);
              
            // try-with-resources closes the stream on success and on failure alike.
            try (FileOutputStream out = new FileOutputStream(outfile)) {
              XmlUtil.writeXml(tmpDoc, out);
              
              infoField.setText("The file "+ filename + " is saved.");
            } catch (java.io.IOException ex) {
          	  infoField.setText("Saving to file "+ filename + " is failed.");
            }
	    }
	  } else if (evt.getSource().equals(saveasitem)) {
	    // Save As: always asks for a file and never changes XMLFile, so a later Save still targets
	    // the opened file.
	    if (isTreeEmpty) {
	    	infoField.setText("Nothing to save.");
	    	return;
	    }

	    TypeBased_FileFilter filter = new TypeBased_FileFilter();
	    filter.addFileType("xml");
	    filter.setDescription("XML file");
	    fc.setFileFilter(filter);
	    fc.setCurrentDirectory(new File("."));
	    int returnVal = fc.showSaveDialog(DradadexConfigurator.this);
	    if (returnVal == JFileChooser.APPROVE_OPTION) {
	      selectedFile = fc.getSelectedFile();
	      
	    	String filename = selectedFile.getName();
	        
	        Document tmpDoc = createDocument(tree);
	        if (tmpDoc == null) {
	    		infoField.setText("Saving to file "+ filename + " is failed.");
	    		return;
	        }

	        try (FileOutputStream out = new FileOutputStream(selectedFile)) {
	          XmlUtil.writeXml(tmpDoc, out);
	          infoField.setText("The file "+ filename + " is saved.");
	        } catch (java.io.IOException ex) {
	      	  infoField.setText("Saving to file "+ filename + " is failed.");
	        }
	    }
	  } else if (evt.getSource().equals(expanditem)) {
		// Acts on the current selection rather than on the clicked point, and leaves are skipped
		// because they have nothing to expand.
		if ( tree.getLastSelectedPathComponent() != null ) {
		  DefaultMutableTreeNode node = (DefaultMutableTreeNode)
		                                tree.getLastSelectedPathComponent();
                  if (((DefaultTreeModel)tree.getModel()).isLeaf(node)) return;
		  expandAll(tree, node);
		}
	  } else if (evt.getSource().equals(collapseitem)) {
		// Same selection and leaf rules as Expand, using collapseAll on the selected node.
		if ( tree.getLastSelectedPathComponent() != null ) {
		  DefaultMutableTreeNode node = (DefaultMutableTreeNode)
		                                tree.getLastSelectedPathComponent();
                  if (((DefaultTreeModel)tree.getModel()).isLeaf(node)) return;
		  collapseAll(tree, node);
		}
	  } else if (evt.getSource().equals(exititem)) {
	  	System.exit(0);
	  } else if (evt.getSource().equals(aboutitem)) {
	    infoField.setText("DradaDex configuration editor: edits DradaDex configuration files.");
	  } else {
		  // Any other source, for example one registered elsewhere, is only reported by its class
		  // name.
		  infoField.setText(
		  	"Unhandled Event: "+evt.getSource().getClass().getName());
	  }
	}
	
	private boolean validateXMLFile(String xmlName, String schemaName) {
	  // the 2 parameters are file names for the XMLfile and the schema file.
	  return true;
	}

	/**
	 * Returns false with no message when no schema is loaded. When the schema lacks the "Public"
	 * element or tree construction fails, it shows a message and drops the schema. On success the
	 * new root replaces the model root, the tree is shown, and isTreeEmpty becomes false.
	 */
	private boolean buildTreeFromSchemaFile() {
    if (openedSchemaFile == null) return false;

    Element rootSchemaElement = findPropertyElement(openedSchemaFile);
    if (rootSchemaElement == null) {
      infoField.setText("Poor formated schema file: " + schemaFileName);
      SchemaFile = null;
      openedSchemaFile = null;
      return false;
    }
    
    DefaultMutableTreeNode root =
      constructDispTreeFromSchemaFile(rootSchemaElement);
    if (root == null) {
      infoField.setText("Cannot construct property tree from schema file: " +
                        schemaFileName);
      SchemaFile = null;
      openedSchemaFile = null;
      return false;
    } 
    
    ((DefaultTreeModel)tree.getModel()).setRoot(root);
    ((DefaultTreeModel)tree.getModel()).reload(root);
    tree.setVisible(true);
    isTreeEmpty = false;
    
    return true;
	}
	
  /**
	* Get the default DradaDex properties.
	*/
  public Properties getDefaultProperties() {
  	return null;
  }
	
   /** Collapse every node in the <code>JTree</code> <code>tree</code>. */ 
	public static void collapseAll (final JTree tree) {
		// Starts from the model root; an empty model does nothing.
		Object root = tree.getModel ().getRoot ();
		if (root != null) {
			 collapseAll (tree, new TreePath (root));
		}
	}

	public static void collapseAll (final JTree tree, final Object treeNode) {
		if (treeNode != null) {
			// getPathToRoot builds the path from the root down to the node, so the node must be a
			// DefaultMutableTreeNode in this tree's model.
			collapseAll (tree, new TreePath (((DefaultTreeModel)tree.getModel()).getPathToRoot((DefaultMutableTreeNode)treeNode))); 
		}
	}

	public static void collapseAll (final JTree tree, final TreePath path) {
		// A leaf has no expansion state, so there is nothing to collapse.
		if (tree.getModel ().isLeaf (path.getLastPathComponent ())) {
			return;
		}
		collapseAllImpl (tree, tree.getModel (), path);
	}

	/**
	 * Collapses in post-order, children before their parent. JTree remembers the expansion state
	 * of descendants, so collapsing only the parent would bring them back expanded when it
	 * reopens. Leaf children are skipped because they cannot be expanded.
	 */
	private static void collapseAllImpl (final JTree tree, final TreeModel treeModel, final TreePath path)  {
		Object treeNode = path.getLastPathComponent ();
		int childCount = treeModel.getChildCount (treeNode);
		for (int cdx = 0; cdx < childCount; ++ cdx) {
			Object child = treeModel.getChild (treeNode, cdx);
			if (! treeModel.isLeaf (child)) {
				collapseAllImpl (tree, treeModel, path.pathByAddingChild (child));
			}
		}
		// Collapsing only paths that are expanded avoids changing paths that are already closed.
		if (tree.isExpanded (path)) {
			tree.collapsePath (path);
		}
	}

  /** Expand every node in the <code>JTree</code> <code>tree</code>. */ 
	public static void expandAll (final JTree tree) {
		// Starts from the model root; an empty model does nothing.
		Object root = tree.getModel ().getRoot ();
		if (root != null) {
			expandAll (tree, new TreePath (root));
		}
	}

	/**
	 * The node is turned into a full root-to-node path in the same way as in collapseAll.
	 */
	public static void expandAll (final JTree tree, final Object treeNode) {
		if (treeNode != null) {
			expandAll (tree, new TreePath (((DefaultTreeModel)tree.getModel()).getPathToRoot((DefaultMutableTreeNode)treeNode))); 
		}
	}
	/**
	 * expandPath also expands every ancestor of the path it is given, so expanding only the
	 * deepest non-leaf paths opens the whole subtree with the fewest calls.
	 */
	public static void expandAll (final JTree tree, final TreePath path) {
		for (Iterator el = extremalPaths (tree.getModel (), path, new HashSet ()).iterator (); el.hasNext ();) {
			tree.expandPath ((TreePath) el.next ());
		}
	}
	
	/**
	 * The collection passed in is cleared and then filled, so callers can reuse one; a leaf path
	 * gives an empty result.
	 */
	public static Collection extremalPaths (final TreeModel treeModel, final TreePath path, final Collection paths) {
		paths.clear ();
		if (treeModel.isLeaf (path.getLastPathComponent ())) {
			return paths;
		}

		extremalPathsImpl (treeModel, path, paths);
		return paths;
	}

	/**
	 * A node is extreme when none of its children is a non-leaf. Example: root has a leaf A and a
	 * node B whose children c and d are leaves; root is not extreme because of B, B is extreme,
	 * and the result is {root/B}. Expanding that one path opens both root and B.
	 */
	private static void extremalPathsImpl (final TreeModel treeModel, final TreePath path, final Collection paths) {
		Object treeNode = path.getLastPathComponent ();
		boolean isExtreme = true;
		int childCount = treeModel.getChildCount (treeNode);
		for (int cdx = 0; cdx < childCount; ++ cdx) {
			Object child = treeModel.getChild (treeNode, cdx);
			if (! treeModel.isLeaf (child)) { isExtreme = false; }
		}
		if (isExtreme) {
			paths.add (path);
		} else {
			for (int cdx = 0; cdx < childCount; ++ cdx) {
				Object child = treeModel.getChild (treeNode, cdx);
				if (! treeModel.isLeaf (child)) {
					extremalPathsImpl (treeModel, path.pathByAddingChild (child), paths);
				}
			}
		}
	}
 	
 
  /**
   * The status line shows any selected node. The editor is switched only for non-leaf nodes whose
   * user object is a dispAndEditor, so value leaves and the placeholder root change nothing. The
   * previous editor is hidden before the new one is displayed.
   */
  public void valueChanged(TreeSelectionEvent evt) {
    // Find out which node was selected from the event.
    if ( tree.getLastSelectedPathComponent() != null ) {
      infoField.setText("Node selected in the Tree: " +
                        tree.getLastSelectedPathComponent().toString());

      DefaultMutableTreeNode node = (DefaultMutableTreeNode)
        tree.getLastSelectedPathComponent();
      if ( node.getUserObject() == null ) return;
      if ( ((DefaultTreeModel)tree.getModel()).isLeaf(node) ) return;
	    
      Object o = node.getUserObject();
	    
      if ( o instanceof dispAndEditor ) {
        dispAndEditor tmpNode = (dispAndEditor)o;
	      
        // Clear the old node
        if ( selectedNode != null ) {
          selectedNode.hidden();
        }
        selectedNode = tmpNode;
	      
        // Show up the new node
        selectedNode.display();
      }
    }
    return;
  }
  	
  /**
   * Only the right button (BUTTON3) opens the popup. It acts on the node that is already selected,
   * which this code does not change to the node under the pointer, and leaves get no popup.
   */
  public void mouseClicked(MouseEvent e) {
    if (e.getButton() == MouseEvent.BUTTON3
          && tree.getLastSelectedPathComponent()!= null) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)
        tree.getLastSelectedPathComponent();
      if (((DefaultTreeModel)tree.getModel()).isLeaf(node)) 
        return;
      
      popupmenu.show(e.getComponent(), e.getX(), e.getY());
    }
  }
  public void    mouseEntered(MouseEvent e) {}
  public void     mouseExited(MouseEvent e) {}
  public void   mousePressed(MouseEvent e) {}
  public void  mouseReleased(MouseEvent e) {}
  
  /**
   * Builds a new DOM with a single root element converted from the tree root; the result reflects
   * whatever each choice node currently shows and the current dependent copies.
   */
  private Document createDocument(JTree tree) {
  	DefaultMutableTreeNode root =
  	  (DefaultMutableTreeNode)
      ((DefaultTreeModel)(tree.getModel())).getRoot();
    Document doc = XmlUtil.createDocument();

    doc.appendChild(
      CreateSubXmlTreeFromJTree(doc, tree, root));

    return doc;
  }

  /**
   * A non-leaf becomes an element named by the node's string form (its user object's toString),
   * with its children converted recursively in order. A leaf under a simple-type editor becomes a
   * text node, and any other leaf becomes an empty element. Example: a simple node whose text is
   * port, with a value leaf whose text is 80, gives <port>80</port>; a schema element with no
   * children and no restriction gives an empty element.
   */
  private Node CreateSubXmlTreeFromJTree(Document doc,
                                         JTree tree,
                                         DefaultMutableTreeNode node) {
  	DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
    dispAndEditor parentNode = null;
    Node returnElem = null;
    
    if (model.isLeaf(node) == false) {
      returnElem = doc.createElement(node.toString());
      for (int i = 0; i < node.getChildCount(); i++) {
      	returnElem.appendChild(
          CreateSubXmlTreeFromJTree(
            doc, tree, ((DefaultMutableTreeNode)node.getChildAt(i))));
      }
      return returnElem;
    } else { // Leaf
      DefaultMutableTreeNode parent = null;
      if (node.getParent() != null) {
      	parent = (DefaultMutableTreeNode) node.getParent();
      }

      // For a leaf the parent's editor decides the form; only a simple-type parent means the leaf
      // carries a value.
      parentNode = (dispAndEditor) parent.getUserObject();
     
      if ((parentNode != null) && parentNode.isSimpleType()) {
      	returnElem = doc.createTextNode(node.toString());
      } else {
      	returnElem = doc.createElement(node.toString());
      }
      
      return returnElem;
    }
  }

  /**
   * Chooses between the two builders by isComplexElement; a null result from either one propagates
   * up and aborts the whole build.
   */
  private DefaultMutableTreeNode constructDispTreeFromSchemaFile(Element schemaNode) {
    if (isComplexElement(schemaNode)) {
      return handleComplexElement(schemaNode);
    } else { // A simple element
      return handleSimpleElement(schemaNode);
    }
  }
  
  /**
   * Builds the node for a complexType element, either as a choice or as a plain group of children,
   * and then gives it its editor. Children come from getChildrenOfComplexElement in document
   * order.
   */
  private DefaultMutableTreeNode handleComplexElement(Element schemaNode) {
    DefaultMutableTreeNode childNode;
    String nodeName = schemaNode.getAttribute("name");
    DefaultMutableTreeNode thisNode = new DefaultMutableTreeNode(nodeName);
    Vector children = getChildrenOfComplexElement(schemaNode); 
    
    if ( hasChoiceOnChildren(schemaNode) ) {
      
      // getAttribute gives "" when the attribute is absent, and that is why the tests below treat
      // empty and null alike.
      String defaultStr = schemaNode.getAttribute("default"); 
      
      Vector subNodes = new Vector();
      Vector nameList = new Vector();
      DefaultMutableTreeNode defaultChild = null;

      for (int i = 0 ; i < children.size() ; i++) {
        Element childNode1 = (Element) children.elementAt(i);
        if (childNode1 != null) {
          childNode = constructDispTreeFromSchemaFile(childNode1);
          if (childNode == null)
            return null;
        
          // The default alternative is the first child when the element has no default attribute,
          // and otherwise the child whose name equals it. Example: default="tcp" with children udp
          // and tcp selects tcp. If no name matches, no child is attached at all.
          if ((((defaultStr == null) || defaultStr.equals("")) && i == 0) ||
              ((defaultStr != null) && !(defaultStr.equals("")) &&
                     defaultStr.equals(childNode1.getAttribute("name")))) {
            defaultChild = childNode;
          }


          subNodes.addElement(childNode);
          nameList.addElement(childNode1.getAttribute("name"));
        }
      }
      if(defaultChild != null)
        thisNode.add(defaultChild);

      // Every alternative is built, and all of them, with their names, go to the ChoiceComponent,
      // so another alternative can be swapped in later; only the default one is in the tree.
      ChoiceComponent swingElement = new ChoiceComponent(
                            editPanel, tree, thisNode, nodeName, subNodes,
                            nameList, defaultStr);
      swingElement.setSchemaElement(schemaNode);
      swingElement.setDradaDexConf(this);
      thisNode.setUserObject(swingElement);

    } else {
      for (int i = 0 ; i < children.size() ; i++) {
        Element childNode1 = (Element) children.elementAt(i);
        childNode = constructDispTreeFromSchemaFile(childNode1); 
        if (childNode == null)
          return null;
        
        // maxOccurs of "unbounded" or a number above 1 marks the child as a dependent, a
        // repeatable group. Example: "4" gives true, while "1" or an absent attribute ("") gives
        // false.
        String maxOccur = childNode1.getAttribute("maxOccurs");
        boolean maxOccure = (maxOccur.equals("unbounded")) ||
                            (!maxOccur.equals("") &&
                             (new Integer(maxOccur).intValue() > 1));
        
        if (maxOccure) {
          ((dispAndEditor)childNode.getUserObject()).setDependentFlag(true);
        }

        thisNode.add(childNode);
      }

      LabelComponent swingElement = new LabelComponent(
                                    editPanel, tree, thisNode, nodeName);
      swingElement.setSchemaElement(schemaNode);
      swingElement.setDradaDexConf(this);
      thisNode.setUserObject(swingElement);

      // Must run after the children are added and the editor is set, because it reads the
      // children's editors and inserts extra copies among them.
      handleDependence(editPanel, tree, thisNode);
    }
    getTip(schemaNode); // the tip is not displayed
    return thisNode;
  }

  /**
   * An element without a simpleType restriction becomes a plain label node with no value leaf and
   * no simple-type flag, so createDocument later writes it as an empty element. Otherwise the
   * editor type follows the restriction's base and facets.
   */
  private DefaultMutableTreeNode handleSimpleElement(Element schemaNode) {
    String nodeName = schemaNode.getAttribute("name");
    String defaultStr = schemaNode.getAttribute("default");

    DefaultMutableTreeNode thisNode = new DefaultMutableTreeNode(nodeName);
    
    getTip(schemaNode); // the tip is not displayed
    
    Element childNode0 = getRestrictionElement(schemaNode);

    dispAndEditor swingElement = null;
    if (childNode0 == null) {
      // Having no restriction.
      swingElement = new LabelComponent(
                       editPanel, tree, thisNode, nodeName);
      swingElement.setSchemaElement(schemaNode);
      thisNode.setUserObject(swingElement);
      return thisNode;
    }

    String type = childNode0.getAttribute("base");
    NodeList children = childNode0.getChildNodes();

    // The value leaf starts with the element's default attribute, or "" when there is none.
    DefaultMutableTreeNode valueLeaf = new DefaultMutableTreeNode(defaultStr);
    
    // A restriction with no child nodes has no facets, so the editor is chosen from the base type
    // alone; with facets, handleComplexRestriction may return null, and that aborts the tree
    // build.
    if ( children.getLength() == 0 ) {
      swingElement = handleSimpleRestrition(editPanel, tree, valueLeaf,
                                            nodeName, type, defaultStr);
    } else {
      swingElement = handleComplexRestriction(editPanel, tree, valueLeaf,
                                              nodeName, type, children, defaultStr);
    }

    if (swingElement == null)
      return null;
    
    // The editor is bound to valueLeaf through its constructor, while thisNode holds the editor as
    // its user object; the leafNodeDisplayHelper links the two and becomes the value leaf's user
    // object.
    swingElement.setSchemaElement(schemaNode);
    swingElement.setDradaDexConf(this);
    swingElement.setIsSimpleType(true);
    
    thisNode.setUserObject(swingElement);
    
    leafNodeDisplayHelper dispHelper = new leafNodeDisplayHelper(
                                           swingElement);
    swingElement.setDispHelper(dispHelper);
    valueLeaf.setUserObject(dispHelper);
    
    thisNode.add(valueLeaf);
  	
    return thisNode;
  }

  /**
   * True only when the element has exactly one child, its complexType, and that child has exactly
   * one child whose name contains "choice". An annotation next to the complexType makes two
   * children and therefore gives false. Matching by substring means any namespace prefix is
   * accepted.
   */
  public static boolean hasChoiceOnChildren(Element schemaNode) {
    NodeList classList = schemaNode.getChildNodes();
    
    if (classList.getLength() != 1) 
      return false;
    
    NodeList complexElemList = classList.item(0).getChildNodes();
    if (complexElemList.getLength() != 1)
      return false;
    
    Node choiceNode = complexElemList.item(0);
    String nodeName = choiceNode.getNodeName();
    if (nodeName.indexOf("choice") >= 0)
      return true;
    return false;
  }

  /**
   * Annotation children are skipped, and the first other child decides: a name containing
   * complexType means complex, anything else means simple. An element with no other children is
   * simple.
   */
  public static boolean isComplexElement(Element schemaNode) {
    NodeList classList = schemaNode.getChildNodes();
    String tmpName;
    for (int i = 0; i < classList.getLength(); i++) {
      tmpName = classList.item(i).getNodeName();
      if ( tmpName.indexOf("annotation") >= 0 ) continue;
      if ( tmpName.indexOf("complexType") >= 0 ) return true;
      else return false;
    }
    return false;
  }

  /**
   * Finds the first complexType child, skipping annotations. If that child's only child is named
   * exactly xs:sequence or xs:choice, the wrapper is unwrapped; otherwise the complexType's own
   * children are used. Only Element nodes are kept, in document order, and a missing complexType
   * gives an empty Vector.
   */
  public static Vector getChildrenOfComplexElement(Element schemaNode) {
    Vector returnList = new Vector();
    NodeList complexNodeList = schemaNode.getChildNodes();
    Node complexNode = null;

    String tmpName;
    for (int i = 0; i < complexNodeList.getLength(); i++) {
      Node childN = complexNodeList.item(i);
      tmpName = complexNodeList.item(i).getNodeName();
      if ( tmpName.indexOf("annotation") >= 0 ) continue;
      if ( tmpName.indexOf("complexType") >= 0 ) {
        complexNode = childN;
        break;
      }
    }
    
    if (complexNode == null) return returnList;
    NodeList contentList = complexNode.getChildNodes();
    NodeList childrenList = null;
    
    if ( contentList.getLength() == 0 ) {
      return returnList;
    } else if ((contentList.getLength() == 1) &&
                ( contentList.item(0).getNodeName().equals("xs:sequence") ||
                  contentList.item(0).getNodeName().equals("xs:choice"))) {
      childrenList = contentList.item(0).getChildNodes();
    } else {
      childrenList = contentList;
    }

    for (int i = 0; i < childrenList.getLength(); i++) {
      Node childNode = childrenList.item(i);
      if (childNode instanceof Element) {
        Element childElement = (Element) childNode;
        returnList.addElement(childElement);
      }
    }

    return returnList;
  }

  public static Element findPropertyElement(Document doc) {
    return findPropertyElement(doc, ROOT_ATTRIBUTE_ELEMENT_NAME);
  }

  /**
   * Takes the first document-level node whose name contains "schema", then the first direct child
   * element whose name attribute equals rootElementName. Returns null when either is missing; only
   * a missing schema element is reported, on standard error.
   */
  public static Element findPropertyElement(Document doc, String rootElementName) {
    // Find Root Node
    Element rootElement = null;
    NodeList nodes = doc.getChildNodes();
    Element schemaElement = null;
    
    for (int i = 0; i < nodes.getLength(); i++) {
      Node node = nodes.item(i);
      if (node.getNodeName().indexOf("schema") >= 0) {
        schemaElement = (Element)node;
        break;
      }
    }
    
    if (schemaElement == null) {
        System.err.println("Poorly structured schame file!");
        return null;
    }

    nodes = schemaElement.getChildNodes();
    
    for (int i = 0; i < nodes.getLength(); i++) {
      Node node = nodes.item(i);
      if (node instanceof Element) {
        Element element = (Element)node;
        String elementName = element.getAttribute("name");
        if ((elementName != null) && elementName.equals(rootElementName)) {
          rootElement = element;
          break;
        }
      }
    }

    return rootElement;
  }

  /**
   * Returns the text of the first annotation child when that annotation has a single text child,
   * and "" in every other case.
   */
  private String getTip(Element schemaNode) {
    NodeList classList = schemaNode.getChildNodes();
    
    Node annotatNode = null;
    for (int i = 0; i < classList.getLength(); i++) {
      Node childN = classList.item(i);
      if (childN.getNodeName().indexOf("annotation") >=0 ) {
        annotatNode = childN;
        break;
      }
    }

    if (!(annotatNode == null) &&
        annotatNode.getChildNodes().getLength() == 1) {
        Node documentNode = annotatNode.getChildNodes().item(0);
        if (documentNode.getNodeType() != Node.TEXT_NODE) {
          return "";
        }

      return documentNode.getNodeValue();
    }
  
    return "";
  }

  /**
   * Takes the first child whose name contains simpleType and returns its single child when that
   * child's name contains "restriction". Any other shape, such as a simpleType holding several
   * nodes, gives null.
   */
  public static Element getRestrictionElement(Element schemaNode) {
    NodeList classList = schemaNode.getChildNodes();
    
    Node restrictNode = null;
    for (int i = 0; i < classList.getLength(); i++) {
      Node childN = classList.item(i);
      if (childN.getNodeName().indexOf("simpleType") >= 0) {
        restrictNode = childN;
        break;
      }
    }

    if (!(restrictNode == null) && restrictNode.getChildNodes().getLength() == 1) {
        Element simpleTypeElement = (Element)restrictNode.getChildNodes().item(0);
        if (simpleTypeElement.getNodeName().indexOf("restriction") < 0) {
          return null;
        }
      return simpleTypeElement;
    }
    
    return null;
  }

  /**
   * A base containing "string" gets a TextFieldComponent, and any other base, for example
   * xs:boolean, gets a GroupComponent, so this method never returns null.
   */
  private dispAndEditor handleSimpleRestrition(JPanel editPanel, JTree tree,
                                               DefaultMutableTreeNode leaf,
                                               String nodeName,
                                               String type,
                                               String defaultStr) {
    LabelComponent swingElement = null;

    if (type.indexOf("string") >= 0) {
      swingElement = new TextFieldComponent(editPanel, tree, leaf,
                                            nodeName, defaultStr);
    } else {
      swingElement = new GroupComponent(editPanel, tree, leaf,
                                        nodeName, defaultStr);
    }
    return swingElement;
  }

  /**
   * An integer base gives a spinner bounded by the value attributes of minInclusive and
   * maxInclusive, each "" when absent. A string base gives a ComboxComponent listing every
   * non-empty value attribute, which covers enumeration facets. Any other base gives null, and the
   * tree build then fails.
   */
  private dispAndEditor handleComplexRestriction(JPanel editPanel, JTree tree,
                                                 DefaultMutableTreeNode leaf,
                                                 String nodeName,
                                                 String type,
                                                 NodeList children,
                                                 String defaultStr) {
    LabelComponent swingElement = null;
		
    if (type.indexOf("integer") >= 0) {
      
      String maxNum = "";
      String minNum = "";
      for (int i = 0; i < children.getLength(); i++) {
        Element rNode =(Element) children.item(i);
        if (rNode.getNodeName().indexOf("minInclusive") >= 0) {
          minNum  = rNode.getAttribute("value");
        }
        if (rNode.getNodeName().indexOf("maxInclusive") >= 0) {
          maxNum = rNode.getAttribute("value");
        }
      }

      swingElement = new SpinnerComponent(editPanel, tree, leaf, nodeName,
                                          defaultStr, minNum, maxNum);

    } else if (type.indexOf("string") >= 0) {
      // Enumeration
      Vector enuList = new Vector();
      String valueStr = null;
      for (int i = 0; i < children.getLength(); i++) {
        Element rNode = (Element) children.item(i);
        valueStr = rNode.getAttribute("value");
        if (!valueStr.equals("")) 
          enuList.addElement(valueStr);
      }
      
      swingElement = new ComboxComponent(editPanel, tree, leaf, nodeName,
                                         enuList, defaultStr);

    }
    return swingElement;
  }

  /**
   * Expands repeatable groups to the count held by a sibling named with a "Num" suffix. Example: a
   * dependent child server next to serverNum whose value is "3": serverNum is told which group it
   * controls, and two more copies built from the schema are inserted after the first server,
   * giving three. Keying the map by name means each group is handled once. Without a Num sibling
   * or with an empty value, one copy remains.
   */
  private void handleDependence(JPanel editPanel, JTree tree,
                                DefaultMutableTreeNode root) {
    Map depends = new HashMap();
    TreeModel treeModel = tree.getModel();
    DefaultMutableTreeNode treeNode;
    dispAndEditor dispUnit;

    for (int i = 0; i < treeModel.getChildCount(root); i++) {
      treeNode = (DefaultMutableTreeNode) treeModel.getChild(root, i);
      dispUnit = (dispAndEditor) treeNode.getUserObject();
      if (dispUnit.isDependent()) {
        depends.put(dispUnit.getName(), treeNode);
      }
    }

    Iterator it = depends.entrySet().iterator();

    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry)it.next();
      String depName = (String)entry.getKey();
      DefaultMutableTreeNode numNode = findChildWithName(tree, root,
                                                         depName+"Num");
      if (numNode == null) continue;
      String valueStr = getValueString(numNode);
      if (valueStr.equals("")) continue;
      
      ((dispAndEditor)(numNode.getUserObject())).setDependentStr(depName); 

      // The count must be an integer string; key starts at the first copy's index and moves
      // forward, so each new copy follows the previous one, e.g. first copy at index 2 gives
      // inserts at 3 and 4.
      int number = (new Integer(valueStr)).intValue();
      int key = findIndexWithName(tree, root, depName);
      Element schemaElement =
        ((dispAndEditor)(((DefaultMutableTreeNode)entry.getValue()).getUserObject())).
            getSchemaElement();
      for (int i = 0; i < number - 1; i++) { 
        DefaultMutableTreeNode newChild;
        newChild = constructDispTreeFromSchemaFile(schemaElement);
        ((dispAndEditor)(newChild.getUserObject())).setDependentFlag(true);
        root.insert(newChild, key + 1);
        key++;
      }

    }
  }

  /**
   * Resizes the group of children named elementName to number copies. Example: copies at indices
   * 2, 3 and 4 with number 1 removes 4 and then 3, working from the end so the stored indices stay
   * valid. With number 5 it builds two new copies from the first copy's schema element and inserts
   * them after index 4. A count or number of 0 changes nothing, so the last copy is never removed.
   */
  public void updateDependent(JPanel editPanel, JTree tree, 
                               DefaultMutableTreeNode root, int number,
                               String elementName) {
    TreeModel treeModel = tree.getModel();

    Vector keys = findChildrenWithName(tree, root, elementName);
    int count = keys.size();
    if (count == 0 || number == 0 || count == number)
      return;
    
    if (count > number) {
      int fewerNum = count - number;  
      for (int i = 0; i < fewerNum; i++) {   
        root.remove(((Integer)keys.elementAt(count-1-i)).intValue());
      } 
    } else {
      int fewerNum = number - count;
      DefaultMutableTreeNode sampleNode = 
          (DefaultMutableTreeNode)treeModel.getChild(root,
                          ((Integer)keys.elementAt(0)).intValue());
      Element schemaElement =
          ((dispAndEditor)(sampleNode.getUserObject())).getSchemaElement();
   
      int key = ((Integer)keys.elementAt(keys.size()-1)).intValue();
      for (int i = 0; i < fewerNum; i++) {   
        DefaultMutableTreeNode newChild;
        newChild = constructDispTreeFromSchemaFile(schemaElement);
        ((dispAndEditor)(newChild.getUserObject())).setDependentFlag(true);
        root.insert(newChild, key+1);
        key++;
      } 
    }
    ((DefaultTreeModel)tree.getModel()).reload(root);
  }


  /**
   * For each child that controls a group, its current value is parsed as an integer and the group
   * is resized to match. The loop re-reads the child count because resizing inserts and removes
   * siblings.
   */
  public void updateDependent(JPanel editPanel, JTree tree,
                               DefaultMutableTreeNode root ) {
    TreeModel treeModel = tree.getModel();
    DefaultMutableTreeNode treeNode;
    dispAndEditor dispUnit;
    String depName;
    int dependentNum;

    for (int i = 0; i < treeModel.getChildCount(root); i++) {   
      treeNode = (DefaultMutableTreeNode) treeModel.getChild(root, i);
      dispUnit = (dispAndEditor) treeNode.getUserObject();
      if (dispUnit.hasDependents()) {
        depName = dispUnit.getDependentStr();
        dependentNum =  (new Integer(dispUnit.getValueString())).intValue();
        updateDependent(editPanel, tree, root, dependentNum, depName);
      } 
    }
  }

  /**
   * Returns the first direct child whose editor name matches, or null; every child must carry a
   * dispAndEditor user object.
   */
  private static DefaultMutableTreeNode findChildWithName(JTree tree,
                                 DefaultMutableTreeNode root, String name) {
    TreeModel treeModel = tree.getModel();
    DefaultMutableTreeNode treeNode;

    for (int i = 0; i < treeModel.getChildCount(root); i++) {
      treeNode = (DefaultMutableTreeNode) treeModel.getChild(root, i);
      dispAndEditor tmp = (dispAndEditor)(treeNode.getUserObject());
      if ((tmp.getName()).equals(name)) { 
        return treeNode;
      }
    }
    return null;
  }

  /**
   * Index of the first matching child, or -1 when none matches.
   */
  private int findIndexWithName(JTree tree,
                                 DefaultMutableTreeNode root, String name) {
    TreeModel treeModel = tree.getModel();
    DefaultMutableTreeNode treeNode;

    for (int i = 0; i < treeModel.getChildCount(root); i++) {
      treeNode = (DefaultMutableTreeNode) treeModel.getChild(root, i);
      dispAndEditor tmp = (dispAndEditor)(treeNode.getUserObject());
      if ((tmp.getName()).equals(name)) { 
        return i;
      }
    }
    return -1;
  }

  /**
   * Indices of all matching children in ascending order, as Integer objects.
   */
  private static Vector findChildrenWithName(JTree tree,                               
                                DefaultMutableTreeNode root, String name){
    Vector keys = new Vector();
    TreeModel treeModel = tree.getModel();
    DefaultMutableTreeNode treeNode;
    
    for ( int i = 0; i < treeModel.getChildCount(root); i++) {
      treeNode = (DefaultMutableTreeNode) treeModel.getChild(root, i);
      dispAndEditor tmp = (dispAndEditor)(treeNode.getUserObject());
      if ((tmp.getName()).equals(name)) {
        keys.addElement(new Integer(i));
      }
    }
  
    return keys;
  }

  /**
   * Indices count every child node, text nodes included, so they can be passed straight back to
   * getChildNodes().item; names must match exactly, prefix included.
   */
  private static Vector findXMLChildrenWithName(Node XMLNode, String name) {
    Vector keys = new Vector();
    NodeList list = XMLNode.getChildNodes();
    
    for ( int i = 0; i < list.getLength(); i++) {
      
      if (list.item(i).getNodeName().equals(name)) {
        keys.addElement(new Integer(i));
      }
    }
    
    return keys;
  }

  private static String getValueString(DefaultMutableTreeNode node) {
    dispAndEditor tmp = (dispAndEditor) node.getUserObject();

    return tmp.getValueString(); 
  }

// return a copy of the input tree.
  private static DefaultMutableTreeNode cloneSubtree(JPanel editPanel, 
                              JTree tree, DefaultMutableTreeNode inputNode) {
    DefaultMutableTreeNode outputNode = new DefaultMutableTreeNode(inputNode.toString());

    dispAndEditor inputDispUnit = (dispAndEditor) inputNode.getUserObject();

    dispAndEditor outputDispUnit = cloneSwingUnit(editPanel,
                                              tree, inputDispUnit, outputNode);
    outputNode.setUserObject(outputDispUnit);

    if (!inputDispUnit.isSimpleType()) {
      if (inputDispUnit instanceof ChoiceComponent ) {
        DefaultMutableTreeNode tmpChild; 
        Vector inputChildren = ((ChoiceComponent) inputDispUnit).getChildren();
        Vector outputChildren = new Vector();
        for (int i = 0; i < inputChildren.size(); i++) {
           tmpChild = cloneSubtree(editPanel, tree, 
                          (DefaultMutableTreeNode)inputChildren.elementAt(i));
           outputChildren.addElement(tmpChild);
           if(((dispAndEditor)inputNode.getUserObject()).getDefaultValueString()
              .equals(((dispAndEditor)tmpChild.getUserObject()).getName())) {
             outputNode.add(tmpChild);
           }
        }
        ((ChoiceComponent) outputDispUnit).setChildren(outputChildren);
        return outputNode;
      } 

      if (inputDispUnit.isDependent()) {
        outputDispUnit.setDependentFlag(true);
      } else if (inputDispUnit.hasDependents()) {
        outputDispUnit.setDependentStr(inputDispUnit.getDependentStr());
      }

      TreeModel treeModel = tree.getModel();
      for (int i = 0; i < treeModel.getChildCount(inputNode); i++) {
        outputNode.add(cloneSubtree(editPanel, tree,
                                    (DefaultMutableTreeNode)treeModel.getChild(inputNode, i)));
      }
      return outputNode; 
    } else {
      outputDispUnit.setIsSimpleType(true);
      DefaultMutableTreeNode valueLeaf = 
        new DefaultMutableTreeNode(inputDispUnit.getDefaultValueString());
      
      leafNodeDisplayHelper dispHelper = new leafNodeDisplayHelper(
                                           outputDispUnit);
      outputDispUnit.setDispHelper(dispHelper);
      valueLeaf.setUserObject(dispHelper);
      
      outputNode.add(valueLeaf);

      return outputNode;
    } 
  } 

  private static dispAndEditor cloneSwingUnit(JPanel editPanel, JTree tree,
                                             dispAndEditor inputUnit,
                                             DefaultMutableTreeNode root) {
    LabelComponent outputUnit = null;

    if ( inputUnit instanceof ChoiceComponent ) {
      outputUnit = new ChoiceComponent(editPanel, tree, root, 
          inputUnit.getName(), 
          ((ChoiceComponent) inputUnit).getChildren(),
          ((ChoiceComponent) inputUnit).getChildrenNames(),
          inputUnit.getDefaultValueString());  
    } else if ( inputUnit instanceof TextFieldComponent  ) {
      outputUnit = new TextFieldComponent(editPanel, tree, root,
          inputUnit.getName(),
          inputUnit.getDefaultValueString());
    } else if ( inputUnit instanceof SpinnerComponent ) {
      outputUnit = new SpinnerComponent(editPanel, tree, root,
          inputUnit.getName(), inputUnit.getDefaultValueString(),
          ((SpinnerComponent) inputUnit).getMinValue(), 
          ((SpinnerComponent) inputUnit).getMaxValue());
    } else if ( inputUnit instanceof ComboxComponent ) {
      outputUnit = new ComboxComponent(editPanel, tree, root, 
          inputUnit.getName(),
          ((ComboxComponent) inputUnit).getValueList(),
          inputUnit.getDefaultValueString());
    } else if ( inputUnit instanceof GroupComponent ) {
      outputUnit = new GroupComponent(editPanel, tree, root,
          inputUnit.getName(),
          inputUnit.getDefaultValueString());
    } else if ( inputUnit instanceof LabelComponent ) {
      outputUnit = new LabelComponent(editPanel, tree, root, inputUnit.getName());
    } 

    return outputUnit;
  }

  /**
   * Leaves are skipped. A simple node only has resetValue called on it. A choice node whose
   * default alternative is found and which shows exactly one child has that child replaced by the
   * default alternative. Every alternative is then reset, shown or not, so any alternative swapped
   * in later also starts reset. Other nodes reset their children first and then resize repeated
   * groups.
   */
  private void resetTreeNodeRecursively(JTree tree, DefaultMutableTreeNode root) {
    TreeModel treeModel  = tree.getModel();
    DefaultMutableTreeNode treeNode;
    dispAndEditor dispUnit = (dispAndEditor)root.getUserObject();
    
    if (treeModel.isLeaf(root)) 
      return;
  
    if (dispUnit.isSimpleType()) {
      dispUnit.resetValue();      
      return;
    } else {
      if (dispUnit instanceof ChoiceComponent) {

        Vector childrenList = ((ChoiceComponent) dispUnit).getChildren();
        for (int i = 0; i < childrenList.size(); i++) {
          treeNode = (DefaultMutableTreeNode)childrenList.elementAt(i);
          String defaultChildName = dispUnit.getDefaultValueString();
          if (defaultChildName.equals(getTreeNodeName(treeNode))) {
            if (root.getChildCount() == 1) {
              // choose the default child
              root.remove(0);
              root.add(treeNode); 
              dispUnit.resetValue(); 
            }
            break;
          }
        }

        for (int i = 0; i < childrenList.size(); i++) {
          treeNode = (DefaultMutableTreeNode)childrenList.elementAt(i);
          resetTreeNodeRecursively(tree, treeNode);
        }

        return;
      }
      
      for (int i = 0; i < treeModel.getChildCount(root); i++) {
        treeNode = (DefaultMutableTreeNode) treeModel.getChild(root, i);
        resetTreeNodeRecursively(tree, treeNode);
      }
      
      // Runs after the children are reset, so groups are resized to the count values those
      // children now hold.
      updateDependent(editPanel, tree, root);
      
      return;
    }
  }

  /**
   * This method loads the content of the given XML element to this item.
   */
  private boolean loadXMLElementRecursively(JTree tree, 
                                            DefaultMutableTreeNode root, 
                                            Element XMLElement) {
    // Walks the tree node and the XML element together: names must match, simple nodes take the
    // element's text, and complex nodes match each XML child to a tree child. Any unmatched name
    // returns false, and the caller then rebuilds the tree.
    TreeModel treeModel = tree.getModel();
    DefaultMutableTreeNode treeNode;
    dispAndEditor dispUnit = (dispAndEditor)root.getUserObject();

    if (treeModel.isLeaf(root)) { // An element with value.
                          // This should not be the case. Just return.
      return true;
    } else { // No value of its own.

      if (!getTreeNodeName(root).equals(XMLElement.getNodeName())) {
        return false;
      }
      
      // Only an element with exactly one child node gives a value; an empty element keeps what the
      // reset left.
      if (dispUnit.isSimpleType()) {
        NodeList list = XMLElement.getChildNodes();
        if (list.getLength() == 1) {
          dispUnit.resetValue(
            XMLElement.getChildNodes().item(0).getNodeValue());
        } else {
          return true;
        }
      
        return true;
      } else {
        NodeList list = XMLElement.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {

          String childName;
          // A text child is matched by its content rather than a node name, so text inside a
          // choice element selects the alternative of that name.
          if (list.item(i).getNodeType() == Node.TEXT_NODE) {
            childName = list.item(i).getNodeValue();
          } else {
            childName = list.item(i).getNodeName(); 
          }

          // This local shadows the field of the same name; it holds the matched tree child, not
          // the displayed editor.
          DefaultMutableTreeNode selectedNode = null;
          if (dispUnit instanceof ChoiceComponent) {
            Vector children = ((ChoiceComponent)dispUnit).getChildren();
            treeNode = null;
            for (int j = 0; j < children.size(); j++) {
              treeNode = (DefaultMutableTreeNode)children.elementAt(j);
              if ( childName.equals(getTreeNodeName(treeNode)) ) {
                // The alternative is swapped in only when the choice shows exactly one child, and
                // resetValue receives the chosen name.
                if (root.getChildCount() == 1) {
                  // choose the child corresponding to the one in the XML.
                  root.remove(0);
                  root.add(treeNode); 
                  dispUnit.resetValue(childName); 
                }
                selectedNode = treeNode;
                break;
              }
            }
          } else {
            // find the nodes with this name
            selectedNode = findChildWithName(tree, root, childName);
            // Repeated-group copies are skipped in this pass because their number is known only
            // after the count node has loaded; they are filled in the second pass below.
            if ((selectedNode != null) && 
                ((dispAndEditor)selectedNode.getUserObject()).isDependent()) {
              // Handle this dependent node later.
              continue;
            }
          }

          if (selectedNode == null) {
            return false;
          }

          if (list.item(i) instanceof Element) {
            if (!loadXMLElementRecursively(tree, selectedNode, (Element)list.item(i))) {
              return false;
            }
          }
          
          dispAndEditor childDispUnit = (dispAndEditor)selectedNode.getUserObject();
          
          // If this child has dependent, then update the dependent.
          if (childDispUnit.hasDependents()) {
            String depName = childDispUnit.getDependentStr();
            int dependentNum = (new Integer(
              childDispUnit.getValueString())).intValue();
            updateDependent(editPanel, tree, root, dependentNum, depName);
          } 
        }

        // Load the dependent XML elements for dependent nodes.
        TreeModel treeModel2 = tree.getModel();
        String depName;
      
        // Second pass: the j-th tree copy of each group is paired with the j-th XML element of the
        // same name, and this happens only when the tree has at least as many copies as the XML.
        // Example: copies at tree indices 2, 3 and 4 and XML elements at child indices 1, 3 and 5
        // give the pairs (2,1), (3,3) and (4,5). Results of these recursive loads do not affect
        // the return value.
        for (int i = 0; i < treeModel2.getChildCount(root); i++) {   
          treeNode = (DefaultMutableTreeNode) treeModel2.getChild(root, i);
          dispAndEditor tmpDispUnit = (dispAndEditor)(treeNode.getUserObject());
          if (tmpDispUnit.hasDependents()) {
            depName = tmpDispUnit.getDependentStr();

            Vector keys1 = findChildrenWithName(tree, root, depName);
            Vector keys2 = findXMLChildrenWithName(XMLElement, depName);
            if (keys1.size() >= keys2.size()) {

              NodeList nodeList2 = XMLElement.getChildNodes();
            
              for (int j = 0; j < keys2.size(); j++) {
                Element selectedXMLNode = (Element)
                  nodeList2.item(((Integer)keys2.elementAt(j)).intValue());
                DefaultMutableTreeNode sameNameNode = (DefaultMutableTreeNode)
                  treeModel2.getChild(root, ((Integer)keys1.elementAt(j)).intValue());
            
                loadXMLElementRecursively(tree, sameNameNode, selectedXMLNode);
              }
            }
          }
        }
        
      }

      return true;
    }
  }

  /**
   * This method checks whether the given XML element is compatible with
   * the structure of this subtree.
   */
  private boolean isCompatible(JTree tree, DefaultMutableTreeNode root, 
                               Element XMLElement) {
    // Makes the same walk as loadXMLElementRecursively without changing anything. A simple node
    // passes when it has exactly one child, its value leaf, whatever the XML text is. A choice
    // accepts any alternative's name. Other nodes look up the first child with a matching name, so
    // every repeated XML element is checked against the first copy.
    TreeModel treeModel = tree.getModel();
    DefaultMutableTreeNode treeNode;
    dispAndEditor dispUnit = (dispAndEditor)root.getUserObject();

    if (treeModel.isLeaf(root)) { // An element with value.
                          // This should not be the case. Just return.
      return true;
    } else { // No value of its own.

      if (!getTreeNodeName(root).equals(XMLElement.getNodeName())) {
        return false;
      }
      
      if (dispUnit.isSimpleType()) {
        if (root.getChildCount() == 1) {
          return true;
        } else {
          return false;
        }
      } else {
        NodeList list = XMLElement.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {

          String childName;
          if (list.item(i).getNodeType() == Node.TEXT_NODE) {
            childName = list.item(i).getNodeValue();
          } else {
            childName = list.item(i).getNodeName(); 
          }

          DefaultMutableTreeNode selectedNode = null;
          if (dispUnit instanceof ChoiceComponent) {
            Vector children = ((ChoiceComponent)dispUnit).getChildren();
            treeNode = null;
            for (int j = 0; j < children.size(); j++) {
              treeNode = (DefaultMutableTreeNode)children.elementAt(j);
              if ( childName.equals(getTreeNodeName(treeNode)) ) {
                selectedNode = treeNode;
                break;
              }
            }
          } else {
            // find the nodes with this name
            selectedNode = findChildWithName(tree, root, childName);
          }

          if (selectedNode == null) {
            return false;
          }

          if (list.item(i) instanceof Element) {
            if (!isCompatible(tree, selectedNode, (Element)list.item(i))) {
              return false;
            }
          }
          
        }

        return true;
      }
    }
  }
  /**
   * A node without a user object gives "", so name comparisons against it fail instead of
   * throwing.
   */
  private String getTreeNodeName(DefaultMutableTreeNode node) {
    Object o = node.getUserObject();
    dispAndEditor dispUnit  = null;
    
    if (o != null) 
      dispUnit = (dispAndEditor)o;
    else
      return "";
    
    return dispUnit.getName();
  }
}
